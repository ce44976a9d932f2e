package com.jalnetec.ab.servermessage;

/**
 * The list of ServerMessage objects the server returned, with the list's timestamp.
 */
public interface ServerMessageInformation {

	public int size();

	public ServerMessage getMessage(int index) throws IndexOutOfBoundsException;

	public long getTimestamp();

	/**
	 * Sorts by descending priority, or else by ascending message id.
	 */
	public void sort(boolean byPriority);

	/**
	 * @param type <code>ServerMessage.TYPE_*</code>
	 */
	public boolean hasMessageOfType(int type);
}
