package com.jalnetec.pal.media;

/**
 * Base for players that report state changes to registered listeners, each identified by object
 * identity.
 */
public abstract class MediaPlayer {

	private int lcount;
	private IMediaPlayerListener[] listeners;

	public static interface IMediaPlayerListener {
		/** Unknown event occured. */
		public static final int UNKNOWN_EVENT = 0;
		/** MediaPlayer is close and released all resource. */
		public static final int CLOSED = 1;
		/** Media play device is ready to use. */
		public static final int DEVICE_AVAILABLE = 2;
		/** Media play device is not ready to use. */
		public static final int DEVICE_UNAVAILABLE = 3;
		/** Duration of the media data has been updated. */
		public static final int DURATION_UPDATED = 4;
		/** End of media has been reached. */
		public static final int END_OF_MEDIA = 5;
		/** An error occurred while playing. */
		public static final int ERROR = 6;
		/** Playing has started. */
		public static final int STARTED = 7;
		/** Playing has stopped. */
		public static final int STOPPED = 8;
		/** Volume has been changed. */
		public static final int VOLUME_CHANGED = 9;

		/** A low priority operation has preempted playing. */
		public static final int PREEMPTED = 10;

		/** Playing has paused. */
		public static final int PAUSED = 11;

		/** Playing has resumed. */
		public static final int RESUME = 12;

		/**
		 * Called when the state of the MediaPlayer changes for some reason.
		 * 
		 * @param player
		 *            MediaPlayer that generated the event.
		 * @param what
		 *            Type of event (i.e. the state that was changed).
		 * @param data
		 *            Object containing optional additional information.
		 */
		public void onMediaPlayerUpdate(final MediaPlayer player, final int what, final Object data);
	}

	/**
	 * Starts with an empty array so the first addListener grows it instead of meeting null.
	 */
	public MediaPlayer() {
		lcount = 0;
		listeners = new IMediaPlayerListener[0];
	}

	/**
	 * Adding the same listener twice has no effect; the check compares references, not equals.
	 */
	public synchronized void addListener(final IMediaPlayerListener listener) {
		for (int i = 0; i < lcount; i++) {
			if (listeners[i] == listener) {
				return;
			}
		}

		// Grows four slots at a time. For example, the fifth listener turns a capacity of 4 into
		// 8.
		if (lcount == listeners.length) {
			final IMediaPlayerListener[] lsa = new IMediaPlayerListener[lcount + 4];
			System.arraycopy(listeners, 0, lsa, 0, listeners.length);
			listeners = lsa;
		}
		listeners[lcount] = listener;
		lcount++;

	}

	/**
	 * Callbacks run while this player's lock is held, so a listener calling another synchronized
	 * method of this player on another thread may block.
	 */
	protected synchronized void broadcastPlayerUpdate(final int what, final Object data) {
		final int count = lcount;
		final IMediaPlayerListener[] snapshot = new IMediaPlayerListener[count];
		System.arraycopy(listeners, 0, snapshot, 0, count);
		for (int i = 0; i < count; i++) {
			snapshot[i].onMediaPlayerUpdate(this, what, data);
		}
	}

	/**
	 * Shifts later entries left to keep slots 0 to lcount-1 filled, then clears the freed last
	 * slot.
	 */
	public synchronized void removeListener(final IMediaPlayerListener listener) {
		for (int i = 0; i < lcount; i++) {
			if (listeners[i] == listener) {
				if (i < lcount - 1) {
					System.arraycopy(listeners, i + 1, listeners, i, lcount - i - 1);
				}
				listeners[lcount - 1] = null;
				lcount--;
			}
		}
	}

	public abstract boolean isPlaying();

	public abstract void play(Object data, int offset);

	public abstract void stop();

}
