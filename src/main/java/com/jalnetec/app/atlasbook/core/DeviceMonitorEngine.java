/*
 * Tracks two device conditions for the app: data roaming and voice calls. Roaming comes from a
 * connectivity broadcast receiver that start() registers and stop() removes. When the reported
 * roaming flag differs from the stored one, the receiver stores it, notifies IRoamingListener
 * objects and, on entering roaming, opens the roaming prompt activity. Call state comes from a
 * TelephonyManager listener installed on first use of the call methods; it records call start and
 * end times and notifies VoiceCallListener objects. isCallTriggered uses those times to treat a
 * call within the last minute as still relevant.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalnetec.app.atlasbook.roaming.IRoamingListener;
import com.jalnetec.app.atlasbook.roaming.RoamingPromptionActivity;
import com.jalnetec.app.util.log.Nimlog;

import java.util.ArrayList;

public class DeviceMonitorEngine 
{
    private Context ctx;
	private BroadcastReceiver roamingReceiver;
	private boolean roamingState;
	private ArrayList<IRoamingListener> listenerSet;
	private boolean receiverRegistered = false;

	private ArrayList<VoiceCallListener> mListnerList;

	/**
	 * Wall-clock milliseconds of the latest call start and end; 0 means no call has been seen
	 * since initTelMgr last ran, which the idle branch and isCallTriggered rely on.
	 */
	private long startTime = 0;
	private long endTime = 0;


	DeviceMonitorEngine(Context ctx) {
		// The application context is kept, so registering the receiver and starting the prompt
		// activity don't depend on the lifetime of the caller's context.
		this.ctx = ctx.getApplicationContext();
		listenerSet = new ArrayList<IRoamingListener>();
		// reset the roaming state
		initRoamingState();
		mListnerList = new ArrayList<VoiceCallListener>();
	}

	public void setVoiceCallListner(final VoiceCallListener listener)
	{
		// The telephony listener is installed here on first use, so call callbacks only arrive
		// once a listener is added or a call check has run.
		if (telMgr == null)
		{
			initTelMgr();
		}
		
		if (listener != null && listener instanceof VoiceCallListener
				&& mListnerList != null)
		{
			// The same listener added twice is stored twice and is notified twice per event.
			mListnerList.add(listener);
		}
	}
	
	public void removeVoiceCallListener(final VoiceCallListener listener)
	{
		if (listener != null && listener instanceof VoiceCallListener
				&& mListnerList != null)
		{
			// ArrayList.remove drops only the first matching entry, so a listener added twice
			// needs two removals.
			mListnerList.remove(listener);
		}
	}

	private void notifyListener(boolean bStart)
	{
		if (mListnerList != null && mListnerList.size() > 0)
		{
			// The count is taken before looping, so a listener added by a callback isn't called in
			// this round.
			int size = mListnerList.size();
			if (bStart)
			{
				Nimlog.i(this, "+++++++ Notify listener + "+ size+" ++++"+bStart);
				
				for(int i = 0; i < size; i++)
				{
					mListnerList.get(i).onCallStart();
				}
			}
			else
			{
				for(int i = 0; i < size; i++)
				{
					mListnerList.get(i).onCallEnd();
				}
			}
		}
	}
	
	public interface VoiceCallListener
	{
		public void onCallStart();
		
		public void onCallEnd();
	}
	
	public void initTelMgr()
	{
		Log.i("DeviceMonitorEngine", "init Telephony Manager!");
		// Resets both times so each new telephony listener starts with no recorded call; each call
		// to initTelMgr registers another listener.
		startTime = 0;
		endTime = 0;
		telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		telMgr.listen(new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) 
			{
				Log.i("DeviceMonitorEngine", "Call State ==" + state);
				switch (state) 
				{

				case TelephonyManager.CALL_STATE_IDLE:
					// An idle report with no recorded start, such as one arriving before any call,
					// ends nothing, so onCallEnd follows only after some start was recorded.
					if (startTime != 0)
					{
						endTime = System.currentTimeMillis();
						notifyListener(false);
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					startTime = System.currentTimeMillis();
					notifyListener(true);
					break;
				// Ringing also counts as a start. An answered incoming call reports ringing and
				// then off-hook, so listeners get onCallStart twice and startTime moves to the
				// pickup time.
				case TelephonyManager.CALL_STATE_RINGING:
					startTime = System.currentTimeMillis();
					notifyListener(true);
					break;
				default:
					break;
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		},
		PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void start() 
	{
		registerRoamingReceiver();
	}

	// stop the engine and unregister the broadcast receiver
	public void stop() 
	{
		unRegisterRoamingReceiver();
	}

	// other components can add the roaming listener
	public void addListener(IRoamingListener newListener) 
	{
		listenerSet.add(newListener);
	}
	
	// other components can remove the roaming listener
	public void removeListener(IRoamingListener newListener) 
	{
		listenerSet.remove(newListener);
	}
	
	private void initRoamingState() 
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// the roaming state always starts as false
		roamingState = false;
	}

	public synchronized boolean isRoamingState() {
		return roamingState;
	}

	/**
	 * Stores the flag and notifies every roaming listener even when the value is unchanged, which
	 * lets roamingDebugControl force a state.
	 */
	public synchronized void setRoamingState(boolean newState) {
		roamingState = newState;
		// signal all listener
		for (IRoamingListener listener : listenerSet) {
			listener.roamingStatusChanged(roamingState);
		}
	}
	
	private void registerRoamingReceiver() 
	{
		// reset the roaming state
		initRoamingState();
		// register the receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is created once and reused across start/stop cycles; receiverRegistered
		// keeps start() from registering it twice and stop() from unregistering it when it isn't
		// registered.
		if (roamingReceiver == null) 
		{
			roamingReceiver = new BroadcastReceiver() 
			{
						@Override
						public void onReceive(Context context, Intent intent) 
						{
							NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
							Nimlog.i(DeviceMonitorEngine.this, "Receving broadcast for connection changed, roaming is:" + info.isRoaming());
							
							// Only a change against the stored flag leads to notification and,
							// when entering roaming, the prompt; repeated broadcasts with the same
							// roaming value are ignored.
							if (roamingState != info.isRoaming()) 
							{
								setRoamingState(info.isRoaming());
								// signal all listener
								for (IRoamingListener listener : listenerSet) 
								{
									listener.roamingStatusChanged(roamingState);
								}// end of for
								if (info.isRoaming())
								{
									startNotificationActivity();
								}
							}// end of if
						}// end of onReceive()
						
						private void startNotificationActivity()
						{
							Intent intent = new Intent(ctx, RoamingPromptionActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is required because the activity is started
							// from the application context rather than from an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(intent);			
						}
						
					}// end of class
			;
		}// end of if 
		if (!receiverRegistered)
		{
			ctx.registerReceiver(roamingReceiver, filter);
			receiverRegistered = true;
		}
	}// end of method

	private void unRegisterRoamingReceiver() 
	{
		if (receiverRegistered)
		{
			if (roamingReceiver != null) 
			{
				ctx.unregisterReceiver(roamingReceiver);
			}
			receiverRegistered = false;
		}
	}
	
	public void roamingDebugControl(boolean testState) {
		setRoamingState(testState);
	}
	
	private TelephonyManager telMgr;
	
	public boolean isCallTriggered()
	{
		
		if (telMgr == null)
		{
			initTelMgr();
		}
		
		// Any non-idle state, ringing or off-hook, counts immediately.
		if (telMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE)
		{
			return true;
		}
		else
		{
			boolean bInTimeRange = false;
			long currentTime = System.currentTimeMillis();
			long oneMinuteOut = currentTime - 60 * 1000;
			// Example: at now = 100000 ms the window starts at 40000. A call from 30000 to 50000
			// matches here because it ended inside the window, and a call starting at 45000
			// matches the next branch. A call from 10000 to 20000, or no call at all with both
			// times 0, gives false.
			if (endTime >= oneMinuteOut && startTime <= oneMinuteOut)
			{
				bInTimeRange = true;
			}
			else if (oneMinuteOut <= startTime)
			{
				bInTimeRange = true;
			}
			return bInTimeRange;
		}
	}
	
	public boolean isCurrentOnCall()
	{
		if (telMgr == null)
		{
			initTelMgr();
		}
		
		// Unlike isCallTriggered, there is no grace period: only the live call state decides.
		if (telMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
