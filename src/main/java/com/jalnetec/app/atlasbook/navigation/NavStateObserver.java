/*
 * Holds the navigation trip state as static fields shared by the whole process: the overall
 * status, an error code and a recalculation-retry step, each with getters and setters. Each
 * instance also runs the retry flow. It keeps a retry counter limited by RETRY_LIMITED, builds a
 * single cached retry AlertDialog, and counts down from 5 seconds with a Handler that posts itself
 * once per second. The countdown ends with the retry status set to requesting the current fix.
 * reset returns all of this state to its initial values.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;

public class NavStateObserver
{

    public static final int  TRIP_NOT_INITIALED    = -1;

    public static final int  TRIP_STATIC_NAV       = 1;

    public static final int  TRIP_NAV_INITIAL      = 2;

    public static final int  TRIP_NAV_TRACKING     = 3;

    public static final int  TRIP_NAV_RECALCULATING = 4;

    public static final int  TRIP_NAV_CONFIRM_REC  = 5;

    public static final int  TRIP_NAV_ERROR        = 6;

    public static final int  TRIP_NAV_ERROR_RETRY  = 7;

    public static final int  TRIP_NAV_PAUSE        = 8;

    public static final int  TRIP_NAV_ARRIVED      = 10;

    /**
     * One status for the whole process, shared by every instance and every static caller.
     */
    private static int       mTripStatus           = TRIP_NOT_INITIALED;

    public static boolean hasNavigationStarted()
    {
        // This is true only for codes 1 to 9, so the not-initialized code (-1) and the arrived
        // code (10) both count as not started.
        return mTripStatus>0 && mTripStatus<10;
    }
    
    public static int getNavigationStatus()
    {
        return mTripStatus;
    }
    
    static void setNavigationStatus( int status )
    {
        mTripStatus = status;
    }

    public static final byte TRIP_NO_ERROR               = 0;

    public static final byte TRIP_ERROR_GPS_ERROR        = 100;

    public static final byte TRIP_ERROR_GPS_TIME_OUT     = 101;

    public static final byte TRIP_ERROR_NETWORK_ERROR    = 102;

    public static final byte TRIP_ERROR_OTHER            = 103;

    private static byte mTripErrorStatus = TRIP_NO_ERROR;

    static byte getNavErrorStatus()
    {
        return mTripErrorStatus;
    }

    static void setNavErrorStatus( byte errorStatus )
    {
        mTripErrorStatus = errorStatus;
    }
    
    public static final byte TRIP_RECALC_RETRY_PENDING               = 0;

    public static final byte TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX        = 1;
    
    public static final byte TRIP_RECALC_RETRY_REQUESTING_ROUTE     = 2;

    public static final byte TRIP_RECALC_RETRY_GPS_ERROR_POPUP    = 3;
    
    public static final byte TRIP_RECALC_TIME_OUT_AND_VOICE_CALLING    = 4;
    
    public static final byte TRIP_RECALC_RETRY_NONE       = -1;

    /**
     * The recalculation-retry step. The dialog's OK button and the end of the countdown both move
     * it to TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX.
     */
    private static byte mTripRetryStatus = TRIP_RECALC_RETRY_NONE;

    public static final int TRIP_PROCESSING = 0;
    
	public static final int TRIP_RECALC_RETRY_GPS_RECOVERED	= 10000;
	public static final int TRIP_DOWNLOADING_GPS_NOTIFY		= 10001;
	
    public static void setNavRetryStatus( byte retryStatus )
    {
    	// Every change to the retry step is logged.
    	Nimlog.i("RETRY STATUS", " set to "+retryStatus);
        mTripRetryStatus = retryStatus;
    }
    
    public static byte getNavRetryStatus()
    {
        return mTripRetryStatus;
    }
    
    static boolean hasNavigationPaused()
    {
        // An error retry counts as paused as well as an explicit pause.
        return ( mTripStatus == TRIP_NAV_PAUSE ) || isRetrying();
    }
    
    static boolean isRetrying()
    {
        return mTripStatus == TRIP_NAV_ERROR_RETRY;
    }

    static boolean isTracking()
    {
        // Any code from TRIP_NAV_INITIAL upward counts, including pause, the error codes and
        // arrived.
        return mTripStatus >= TRIP_NAV_INITIAL;
    }

    
    /**
     * Static, so retry attempts are counted across instances until reset or retrySuccess.
     */
    private static int             mRetryTimes   = 0;
    
    public static final int TRIP_GIVEUP_RETRY = -2;
    
    private NavigatorView.NavigatorEventListener mListener;
    
    private Context                context;

    NavStateObserver( NavigatorView.NavigatorEventListener listener, Context context )
    {
        mListener = listener;
        this.context = context;
    }

    void reset()
    {
        // This clears the static status fields and the cached dialog, so the next getRetryDialog
        // call builds a new dialog with the current context.
        mTripStatus = TRIP_NOT_INITIALED;
        mTripErrorStatus = TRIP_NO_ERROR;
        mTripRetryStatus = TRIP_RECALC_RETRY_NONE;
        mRetryTimes = 0;
        mCountDown=5;
        mErrorRetryDialog = null;
    }

    void addRetryTime()
    {
        mRetryTimes++;
    }

    boolean ableToRetry()
    {
        // The limit is inclusive. After three addRetryTime calls the count is 3 and a retry is
        // still allowed, while a fourth makes it 4 and ends retrying.
        return ( mRetryTimes <= RETRY_LIMITED );
    }
    
    public static final int       RETRY_LIMITED   = 3;
    
    public static final int       RETRY_INTERVAL   = 5000;
    
    boolean ableToCountDown()
    {
        return ( mCountDown > 0 );
    }
    
    void retryFailed()
    {
        
    }
    
    void retrySuccess()
    {
        // This restores the same retry fields as reset but leaves the trip and error status
        // unchanged.
        mTripRetryStatus = TRIP_RECALC_RETRY_NONE;
        mRetryTimes = 0;
        mCountDown = 5;
    }
    
    void giveUpRetry()
    {
        Nimlog.i( this, "Give up retry." );
    }

    private AlertDialog     mErrorRetryDialog;
    
    /**
     * The seconds left in the retry countdown. It is static, and initRetryDialog, retrySuccess and
     * reset restore it to 5.
     */
    private static int mCountDown= 5;
    
    
//  ===============================
// ====== TRIP ERROR RETRY MANAGE
    
    Dialog getRetryDialog( Context context )
    {
        // The dialog is built only once, and later calls return it even when they pass another
        // context. It cannot be cancelled, so only OK or the end of the countdown closes it.
        if ( mErrorRetryDialog == null )
        {
            mErrorRetryDialog = new AlertDialog.Builder( context )
            .setTitle( R.string.IDS_RETRY )
            .setMessage( context.getString( R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST )
                    + Utilities.formatString( context, R.string.IDS_PRESS_OK_TO_RETRY_IN_SECONDS,
                    		new Object[] { mCountDown }) )
            .setCancelable( false )
            .setPositiveButton( R.string.IDS_OK, new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick( DialogInterface dialog, int whichButton )
                {
                    // OK does nothing when no listener was supplied.
                    if ( mListener != null )
                    {
                        if ( ableToRetry() )
                        {
                            // Removing message 0 stops the pending countdown tick before the retry
                            // step is advanced, so the timer cannot advance it a second time.
                            mHandler.removeMessages( 0 );
                            setNavRetryStatus( TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX );
                        }
                        else
                        {
                            mListener.quitToMainView();
                        }
                    }
                }
            } ).create();
        }
        return mErrorRetryDialog;
    }
    
      // retry dialog start handler
      
      class DialogRefreshHandler extends Handler
      {
          @Override
          public void handleMessage( Message msg )
          {
              if ( mErrorRetryDialog != null )
              {
                  // Trace after initRetryDialog, which shows 5: the tick at 1 s shows 5 and lowers
                  // it to 4, and so on until the tick at 5 s shows 1 and lowers it to 0. The tick
                  // at 6 s dismisses the dialog.
                  if ( ableToCountDown() )
                  {
                      mErrorRetryDialog
                              .setMessage( context.getString( R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST )
                                      + Utilities.formatString( context,
                                              R.string.IDS_PRESS_OK_TO_RETRY_IN_SECONDS,
                                      		new Object[] { mCountDown }));
                      mCountDown--;
                      // Each tick schedules the next one, so the countdown runs only while ticks
                      // keep rescheduling.
                      sleep( 1000 );
                  }
                  else
                  {
                      mErrorRetryDialog.dismiss();
                      // When the countdown ends, the same retry step is set as a press on OK would
                      // set.
                      setNavRetryStatus( TRIP_RECALC_RETRY_REQUESTING_CURRENT_FIX );
                  }
              }
          }
    
          public void sleep( long delayMillis )
          {
              Message msg = this.obtainMessage( 0 );
              this.sendMessageDelayed( msg, delayMillis );
          }
      }
      
      /**
       * A Handler made with no arguments binds to the Looper of the constructing thread, so the
       * observer must be created on a thread that has one.
       */
      private DialogRefreshHandler mHandler = new DialogRefreshHandler();
      
      void initRetryDialog( AlertDialog dialog )
      {
          // When a retry is allowed, the countdown restarts at 5 and the first tick is posted one
          // second later. Otherwise the cached dialog shows the error text without a countdown.
          if ( ableToRetry() )
          {
              mCountDown = 5;
              dialog.setMessage( context.getString( R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST )
                      + Utilities.formatString(context, R.string.IDS_PRESS_OK_TO_RETRY_IN_SECONDS,
                              new Object[] { mCountDown }) );
              mHandler.sleep( 1000 );
          }
          else
          {
              if ( mErrorRetryDialog != null )
              {
                  mErrorRetryDialog
                          .setMessage( context
                                  .getString( R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST ) );
              }
          }
      }
}
