package org.bratafen.MeditationWords;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Drives a repeating bell from one fixed-length CountDownTimer and mirrors its state on a button
 * and a text widget. It also holds a wake lock while running, so the bell keeps ringing with the
 * screen off.
 */
public class MeditationTimer {

	private final Activity parentActivity;

	private CountDownTimer countDownTimer;

	// TODO: code to support pause and resume?

	private long maxTimerLength = 60; // one hour in minutes
	private final Button bellTimerButton; // button whose value to edit while running
	private final TextView timerValueWidget;  // widget duplicating state of bell timer button
	private boolean isTimerActive = false;
	private long timerIntervalMinutes;
	private MediaPlayer mediaPlayer;
	private String TAG = "MeditationTimer";
	private boolean debug = true;
	private int minuteCount = 0;
			
    private PowerManager.WakeLock mWakeLock;

    /**
     * Wake locks are reference counted by default, so this flag keeps acquire and release paired
     * one to one.
     */
    private boolean mWakeLockLocked =false; // allow for single acquire and single release

	/**
	 * 
	 * Requires a surrounding Activity in order to play audio and to set the button text 
	 * during the ticks of the clock.  The audio resource 'zen_gong' must be available
	 * in the package.
	 * 
	 * @param parentActivityIn
	 * @param intervalMinutesIn
	 * @param bellTimerButtonIn
	 * @param timerValueWidgetIn
	 */
	public MeditationTimer( Activity parentActivityIn, long intervalMinutesIn,
			Button bellTimerButtonIn, TextView timerValueWidgetIn ) {
		parentActivity = parentActivityIn;
        // Created once and reused for every ring; stopTimer re-prepares it so later starts still
        // play.
        mediaPlayer = MediaPlayer.create(parentActivity.getApplicationContext(), R.raw.zen_gong );
        mediaPlayer.setLooping(false);
        bellTimerButton = bellTimerButtonIn;
        timerValueWidget = timerValueWidgetIn;
        timerIntervalMinutes = intervalMinutesIn;
        resetTimer();        
        setPowerManager();
	}

	/**
	 * Builds a new wake lock from the keep-screen-on preference. Only the flags differ: a
	 * bright-screen lock when the preference is set, otherwise a partial lock that keeps only the
	 * CPU awake.
	 */
	public void setPowerManager() {
        final PowerManager pm = (PowerManager) parentActivity.getSystemService(Context.POWER_SERVICE);
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(parentActivity);
		boolean keepScreenOnPreference = sharedPreference.getBoolean( 
				parentActivity.getString(R.string.toggle_keep_screen_on_during_bell_pref), false);
		if( keepScreenOnPreference ) {
        	this.mWakeLock = pm.newWakeLock(
        			PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
        			| PowerManager.ON_AFTER_RELEASE, TAG);
		} else {
        	this.mWakeLock = pm.newWakeLock(
        			PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
        			| PowerManager.ON_AFTER_RELEASE, TAG);
		}
	}

	public void toggleTimer() {
		if( isTimerActive ) {
			stopTimer();
		} else {
			startTimer();
		}
	}

	public void setTimer( long minutesIn ) {
		countDownTimer.cancel();
		timerIntervalMinutes = minutesIn;
		resetTimer();
		if( isTimerActive ) {
			countDownTimer.start();
		}
	}

	/** Start the counter, and ring the bell every N minutes */
	public void startTimer( ) {
        // Re-reads the preference so a keep-screen-on change made since the last run applies to
        // this one.
        setPowerManager();
		wakeLock();

		//TODO: set button text from here? Probably not
		soundBell();
		isTimerActive = true;
		// Rebuilds the countdown so minuteCount restarts at 0 for this run.
		resetTimer();
		countDownTimer.start();
		setBellTimerButtonAndWidget( true, timerIntervalMinutes );
		if( debug ) {
			Log.d( TAG, "timer minutes: " + timerIntervalMinutes );
		}
		Toast.makeText(
				parentActivity,
				"Bell will ring every "
						+ timerIntervalMinutes
						+ " minute"
						+ (timerIntervalMinutes == 1 ? "." : "s."), Toast.LENGTH_LONG).show();
	}


	public void stopTimer( ) {
		countDownTimer.cancel();
		wakeUnlock();
		setBellTimerButtonAndWidget( false, timerIntervalMinutes );
		isTimerActive = false;
		if( mediaPlayer.isPlaying() ) {
			// After stop() the player must be prepared again before start() can play. seekTo(0)
			// rewinds so the next ring starts from the beginning.
			mediaPlayer.stop();
			
			try {
				mediaPlayer.prepare();
				mediaPlayer.seekTo(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isTimerActive() {
		return this.isTimerActive;
	}

	public void soundBell( ) {
		mediaPlayer.start();
	}

	/* Set up a countdown ticking every minute, ringing the bell every timerIntervalMinutes */
	private void resetTimer( ) {
	    minuteCount = 0;
		countDownTimer = new CountDownTimer(maxTimerLength * 60 * 1000, 60 * 1000) {
			public void onTick(long millisUntilFinished) {
				//TODO: client to pass in Types for textBox and timerBox
				setBellTimerButtonAndWidget( true, (long) minuteCount );
				// minuteCount counts ticks from 0, so with a 10-minute interval the bell rings at
				// counts 0, 10, 20, ... 50.
				if( minuteCount % timerIntervalMinutes == 0 ) {
					soundBell();
				}
				minuteCount++;
			}

			public void onFinish() {
				//TODO: client to pass in Types for textBox and timerBox
				soundBell();
				isTimerActive = false;
				wakeUnlock();
				setBellTimerButtonAndWidget( false, null );
			}
		};
	}
	
	private void wakeUnlock() {
		if( mWakeLockLocked ) {
			if( debug ) {
				Log.d( TAG, "WakeLock: unlocking" );
			}
			mWakeLock.release();
			mWakeLockLocked = false;
		}
	}

	private void wakeLock() {
		if( ! mWakeLockLocked ) {
			if( debug ) {
				Log.d( TAG, "WakeLock: locking" );
			}
			mWakeLock.acquire();
			mWakeLockLocked = true;
		}
	}


	/**
	 * Sets the bell timer button text and the corresponding TextView to show whether
	 * the timer is running and, if so, the given timer value.
	 * 
	 * @param textForRunningTimer
	 * @param timerValue
	 */
	private void setBellTimerButtonAndWidget( boolean textForRunningTimer, Long timerValue ) {
		String buttonText;
		if( textForRunningTimer ) {
			buttonText = parentActivity.getString( R.string.button_stop_timer );
		} else {
			buttonText = parentActivity.getString( R.string.button_start_timer );
		}
		int backgroundColor;
		if( textForRunningTimer ) {
			backgroundColor = Color.GRAY;
		} else {
			backgroundColor = Color.TRANSPARENT;
		}
		String widgetText;
		// A null value shows the idle widget text even while running.
		if( textForRunningTimer && timerValue != null ) {
			widgetText = parentActivity.getString(R.string.timer_value_widget, timerValue);
		} else {
			widgetText = parentActivity.getString( R.string.and_bell_timer );
		}
        // Either view may be null; only the non-null ones are updated.
        if( bellTimerButton != null ) {
        	bellTimerButton.setText( buttonText );
        }

        if( timerValueWidget != null ) {
        	timerValueWidget.setText( widgetText );
        	timerValueWidget.setBackgroundColor( backgroundColor );
        }
	}
	
	public static long getTimerIntervalpref( Activity act, long defaultTimerIntervalMinutes ) {
	    long intervalMinutes;
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(act);
		// Stored as a string. A missing preference yields 10 whatever the argument is; only
		// unparseable text falls back to defaultTimerIntervalMinutes. " 15 " parses to 15 after
		// trim.
		String intervalString = sharedPreference.getString( act.getString(R.string.timer_interval_pref), "10" );
        try {
            // Get Meditation interval value
            intervalMinutes = Long.valueOf( intervalString.trim() );
            System.out.println("timer minutes: " + intervalMinutes);
        } catch (NumberFormatException nfe) {
        	Log.d("MeditationTimer", "NumberFormatException: " + nfe.getMessage());
        	intervalMinutes = defaultTimerIntervalMinutes;
        }
        return intervalMinutes;
	}
}
