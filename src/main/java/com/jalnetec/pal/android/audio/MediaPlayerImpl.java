/*
 * Plays an audio file from the app's private files through the Android media player, routing it to
 * a Bluetooth headset when one is connected. play binds the headset proxy on first use and waits
 * for the link. It then picks the voice-call stream for a headset or the alarm stream otherwise,
 * saves that stream's volume, sets a volume mapped from a 0 to 4 app level, and solos the stream
 * while playing. cleanupPlayer undoes these steps and is reached from stop(), from completion or
 * error, and from play when starting fails or a new play replaces the old one.
 */
package com.jalnetec.pal.android.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.jalnetec.pal.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

public class MediaPlayerImpl extends MediaPlayer {

  private static final String TAG                  = "VZMediaPlayer";

  private android.media.MediaPlayer mAndroidPlayer          = null;

  /**
   * Stream volume saved by play before it changes the level; -1 means there is nothing to restore.
   */
  private int                mCurrentSystemvolume  = -1;

  /**
   * True only from a successful start until the next cleanupPlayer; it is not a live query of the
   * player.
   */
  private boolean            mIsPlaying            = false;

  Context                    mContext;

  public MediaPlayerImpl(Context appc) {
    super();
    mContext = appc;
  }

  public boolean isPlaying() {
    return mIsPlaying;
  }

  /**
   * Stream used for volume, solo and playback. play overwrites it with voice call or alarm before
   * using it, so a value from setStreamStype holds only until the next play.
   */
  private int streamType = android.media.AudioManager.STREAM_VOICE_CALL;

  /**
   * -1 is ignored and leaves the current stream type.
   */
  public void setStreamStype(int aStreamType) {
    if (aStreamType != -1)
      this.streamType = aStreamType;
  }

  /**
   * Filled in asynchronously by the service listener after play requests the profile proxy; null
   * until the proxy is bound.
   */
  private BluetoothHeadset mBluetoothHeadset = null;

  private BluetoothHeadset.ServiceListener mBluetoothHeadsetServiceListener = new BluetoothHeadset.ServiceListener() {

    // Runs when the headset proxy binds, which can be after play has already chosen a stream; if a
    // headset is connected then, SCO audio is started here unless it is already on.
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
      mBluetoothHeadset = (BluetoothHeadset) proxy;
      if (mBluetoothHeadset != null) {
        if (headsetState() == BluetoothHeadset.STATE_CONNECTED) {
          Log.e(TAG, "mBluetoothHeadsetServiceListener : "
              + mBluetoothHeadset);
          AudioManager audiomanager = (AudioManager) mContext
              .getSystemService("audio");

          if (!audiomanager.isBluetoothScoOn())
            audiomanager.startBluetoothSco();
        }

      }
    }

    public void onServiceDisconnected(int profile) {
    }

  };

  /**
   * STATE_CONNECTED while the headset proxy is bound and has a connected headset.
   */
  private int headsetState() {
    return mBluetoothHeadset != null && !mBluetoothHeadset.getConnectedDevices().isEmpty()
        ? BluetoothHeadset.STATE_CONNECTED : BluetoothHeadset.STATE_DISCONNECTED;
  }

  /**
   * App volume levels accepted by play; calcSystemMusicVolume turns each into a step of the
   * current stream's range.
   */
  public class Volume {
    public static final int NoVolume    = 0;

    public static final int Low         = 1;

    public static final int Medium      = 2;

    public static final int MediumHigh  = 3;

    public static final int Highest     = 4;

  }

  /**
   * Uses a quarter of the stream maximum, at least 1, as a step. With a maximum of 15 the step is
   * 3, so Low gives 4, Medium 7, MediumHigh 12 and Highest 15. With a maximum of 7 the step is 1,
   * giving 2, 3, 6 and 7. An unknown level falls to the default and yields 0.
   */
  private int calcSystemMusicVolume(int appVolume) {
    AudioManager audiomanager = (AudioManager) mContext
        .getSystemService("audio");

    int currentMax = audiomanager.getStreamMaxVolume(this.streamType);

    int vol = currentMax / Volume.Highest;

    if (vol == 0)
      vol = 1;
    int targetLevel = 0;

    switch (appVolume) {
    case Volume.NoVolume:
      targetLevel = 0;
      break;
    case Volume.Low:
      targetLevel = (currentMax / 2 - vol);
      break;
    case Volume.Medium:
      targetLevel = (currentMax / 2);
      break;
    case Volume.MediumHigh:
      targetLevel = (currentMax - vol);
      break;
    case Volume.Highest:
      targetLevel = currentMax;
      break;
    default:
      break;
    }

    if (targetLevel > currentMax)
      targetLevel = currentMax;
    // A negative result, such as Low with a maximum of 1 (0 minus a step of 1), is raised to the
    // full maximum rather than to 0.
    if (targetLevel < 0)
    	targetLevel = currentMax;
    
    Log.i( "MediaPlayerImpl", "volume is " + targetLevel );
    return targetLevel;
  }

  

  /**
   * ref must be a String naming a file in the app's private files; another type throws
   * ClassCastException before any cleanup. The call blocks its thread for about two seconds.
   */
  public void play( Object ref, int volume ) {
    String fileName = (String) ref;
    // The previous player is released first so its saved volume and solo state are restored before
    // new values are saved.
    if (mAndroidPlayer != null)
      cleanupPlayer(mAndroidPlayer);
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // The proxy is requested only while none is bound. It arrives later through the listener, so
    // the headset checks below see a connected headset only after the listener has run.
    if (adapter != null && mBluetoothHeadset == null)
      adapter.getProfileProxy(mContext, mBluetoothHeadsetServiceListener, BluetoothProfile.HEADSET);
    mAndroidPlayer = new android.media.MediaPlayer();

    int appVolume = volume;

    AudioManager audiomanager = (AudioManager) mContext
        .getSystemService(Context.AUDIO_SERVICE);

    if (mAndroidPlayer != null) {
      try {
        Log.i(TAG, "mPlayer start: mBluetoothHeadset" + mBluetoothHeadset
            + "mBluetoothHeadset State : " + headsetState());

        if (mBluetoothHeadset != null) {
          if (headsetState() == BluetoothHeadset.STATE_CONNECTED) {
            Log.e(TAG, "mBluetoothHeadsetServiceListener : "
                + mBluetoothHeadset);

            if (!audiomanager.isBluetoothScoOn())
              audiomanager.startBluetoothSco();
          }
        }

        // give the headset time to set up its audio link
        Thread.sleep(2000);

        // The stream is chosen after the wait, so a proxy that bound during it is taken into
        // account.
        if (mBluetoothHeadset != null
            && headsetState() == BluetoothHeadset.STATE_CONNECTED) {
          streamType = android.media.AudioManager.STREAM_VOICE_CALL;
        } else {
          streamType = android.media.AudioManager.STREAM_ALARM;
        }

        // Saved before the change so cleanupPlayer can put the earlier level back.
        mCurrentSystemvolume = audiomanager.getStreamVolume(streamType);

        int systemVolume = calcSystemMusicVolume(appVolume);

        audiomanager
            .setStreamVolume(streamType, systemVolume, 0);

        // The input stream is closed right after setDataSource, whether or not that call throws.
        FileInputStream fi = mContext.openFileInput(fileName);
        try {
          mAndroidPlayer.setDataSource(fi.getFD());
        } finally {
          fi.close();
        }

        mAndroidPlayer.setAudioStreamType(streamType);
        mAndroidPlayer.prepare();

        // Listeners are set after prepare and before start. Both release the finished or failed
        // player through cleanupPlayer, and the error listener returns true so the error counts as
        // handled.
        mAndroidPlayer
            .setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
              public void onCompletion(android.media.MediaPlayer mp) {
                cleanupPlayer(mp);
              }
            });

        mAndroidPlayer
            .setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
              public boolean onError(android.media.MediaPlayer mp, int type,
                  int what) {
                cleanupPlayer(mp);
                return true;
              }
            });

        // Other streams stay muted until cleanupPlayer turns solo off.
        audiomanager.setStreamSolo(streamType, true);
        mAndroidPlayer.start();
        
        mIsPlaying = true;
      } catch (IOException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
      catch( Exception e )
      {
    	  Log.i(TAG, e.toString());
      }
      // Any failure before start leaves mIsPlaying false, so the half-set-up player is released
      // and the saved volume restored here.
      if (!mIsPlaying)
        cleanupPlayer(mAndroidPlayer);
    }
  }

  /**
   * Shared by completion, error and stop(). The volume is restored first, even when mp is null,
   * and only once per play because the saved value is reset to -1. After release the player field
   * is cleared, so a later stop() does not undo solo and SCO twice.
   */
  private void cleanupPlayer(android.media.MediaPlayer mp) {
    AudioManager audiomanager = (AudioManager) mContext
        .getSystemService(Context.AUDIO_SERVICE);

    // restore the volume saved before playback
    if (mCurrentSystemvolume != -1) {
      audiomanager.setStreamVolume(streamType,
          mCurrentSystemvolume, 0);
      mCurrentSystemvolume = -1;
    }
    if (mp != null) {
      try {
        // stop throws IllegalStateException on a player that never started; it is caught so
        // release still runs.
        mp.stop();
      } catch (IllegalStateException ise) {
        ise.printStackTrace();
      }
      try {

        audiomanager.setStreamSolo(streamType, false);

        Log.i(TAG, "mPlayer start: mBluetoothHeadset" + mBluetoothHeadset
            + "mBluetoothHeadset State : " + headsetState());

        if (mBluetoothHeadset != null) {
          if (headsetState() == BluetoothHeadset.STATE_CONNECTED) {
            audiomanager.stopBluetoothSco();
          }
        }

        mp.release();
        // Only the current player clears the field, so a callback from a replaced player cannot
        // drop a newer one.
        if (mp == mAndroidPlayer)
          mAndroidPlayer = null;

      } catch (IllegalStateException ise) {
        ise.printStackTrace();
      }
    }
    mIsPlaying = false;
  }

  /**
   * With no player, this only restores a saved volume, if any, and clears mIsPlaying.
   */
  public void stop() {
    cleanupPlayer(mAndroidPlayer);
  }
}
