/*
 * Runs a full-screen breathing exercise that shows a text one line at a time. Each line fades in
 * and out on alternating text views, at a pace derived from a breaths-per-minute preference.
 * onCreate reads the text and loop flag from the launching intent and prepares the wake lock,
 * timer, looping ocean sound and optional speech; fadeAndBegin then fades out the start view and
 * hands over to startWords. Each StepListener fires when a line has faded in, loads the next line
 * into the other view and chains a new step, restarting or finishing at the end. The line array,
 * pointer and loop count carry progress between steps.
 */
package org.bratafen.MeditationWords;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class MeditationAnimation extends Activity implements
		TextToSpeech.OnInitListener {
	private TextToSpeech tts;
	// CONSTANTS
	private static final int MENU_TOGGLE_SOUND = 2;

	// players
	private MediaPlayer mediaPlayer;

	// views and animations
	private TextView topView;
	private TextView bottomView;
	private boolean debug = true;
	// these should all be preferences
	private float defaultSpeed = 6; // breaths / min
	private float fadeMin = 0.0f;
	private float fadeMax = 1.0f;
	private int fastBreath = 2000;
	/**
	 * Field initializers run in order, so defaultSpeed is already 6 here: 60000/6 = 10000 ms per
	 * breath, halved to 5000 ms per fade. The next line uses 6.5 and gets 4615 ms. onCreate
	 * recomputes both from the preference.
	 */
	private int normalSpeed = bpmToSpeed(defaultSpeed);
	private int initialSpeed = bpmToSpeed(defaultSpeed + 0.5);
	private float ttsSpeedDefault = 0.9f;

	// text - things to display, text to speech, etc
	private String[] contentStr;
	/**
	 * StepListener compares the line count with the next-line index to decide whether to show
	 * another line, restart or finish.
	 */
	private int thisAnimationLength = -1;
	private int thisAnimationPointer = 0;
	/**
	 * Remaining restarts in loop mode. onCreate sets it to 100, so a looping exercise shows the
	 * text at most 101 times.
	 */
	private int continuousLoopLength;
	private boolean continuousLoop = false;
	private float speedPref = defaultSpeed;

	// timer
	private MeditationTimer meditationTimer;

	private SharedPreferences sharedPreference;
	private SharedPreferences.OnSharedPreferenceChangeListener sharedPrefsListener;
	private String TAG = "MeditationAnimation";
	private boolean mWakeLockLocked = false; // is the screen wake lock on?
	private WakeLock mWakeLock; // the useful wakelock object
	private long defaultTimerIntervalMinutes = 10;

	// start animation
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (debug)
			Log.d(TAG, "onCreate");
		setContentView(R.layout.start);

		// collect info from parent intent
		Intent i = getIntent();
		// The extra is split into one displayed line per newline; it must be present, since split
		// is called on it directly.
		setMeditationStr(i.getStringExtra("org.bratafen.EXTRA.TEXT"));

		// preferences
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		continuousLoop = i.getBooleanExtra(
				"org.bratafen.EXTRA.REPEAT_WORDS", false);
		// speed preference: note default speed is already set above
		speedPref = getSpeedPref();
		// update speed elements
		normalSpeed = bpmToSpeed(speedPref);
		// Half a breath per minute faster than the chosen pace: at 6 bpm the early steps last 4615
		// ms instead of 5000.
		initialSpeed = bpmToSpeed(speedPref + 0.5);
		// Number of repeats in continuous loop mode
		continuousLoopLength = 100;

		// setup
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// if something very weird is going, you can use: PowerManager.FULL_WAKE_LOCK
		// Keep the screen bright, wake it when acquired and keep it on a
		// little after release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, TAG);

		// The interval comes from the timer's own preference, with 10 minutes as the fallback. The
		// timer is only started in fadeAndBegin, when its preference is on.
		meditationTimer = new MeditationTimer(this, MeditationTimer.getTimerIntervalpref(this,defaultTimerIntervalMinutes), null, null);

		// The sound is prepared here but only plays once the audio preference or the menu toggle
		// starts it.
		mediaPlayer = MediaPlayer.create(this.getApplicationContext(),
				R.raw.ocean_white_noise_short_loud);
		mediaPlayer.setLooping(true);

		// The engine reports back through onInit, which sets its language and rate.
		if (sharedPreference.getBoolean(
				getString(R.string.use_text_to_speech_pref), false)) {
			this.tts = new TextToSpeech(getApplicationContext(), this);
		}
		// run animation
		this.fadeAndBegin();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (debug)
			Log.d(TAG, "onPause");
		cleanup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (debug)
			Log.d(TAG, "onResume");
		// Takes back what cleanup let go on pause: the wake lock, and the ocean audio if mediaStop
		// ended it (it turns looping off).
		this.wakeLock();
		if (!mediaPlayer.isLooping()) {
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (debug)
			Log.d(TAG, "onStart");
		try {
			// Unregister any preference change listener
			sharedPreference
					.unregisterOnSharedPreferenceChangeListener(sharedPrefsListener);
		} catch (Exception e) {
			Log.e(TAG, "exception during onStart()");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (debug)
			Log.d(TAG, "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (debug)
			Log.d(TAG, "onStop");
		if (meditationTimer != null) {
			meditationTimer.stopTimer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (debug)
			Log.d(TAG, "onDestroy");
		if (meditationTimer != null) {
			meditationTimer.stopTimer();
		}
		// Releases the sound and the wake lock even if onPause already did; the wake lock flag
		// skips a second release.
		this.cleanup();
		if (this.tts != null) {
			this.tts.shutdown();
		}
	}

	// ===========================================
	// ANIMATION
	// ===========================================
	public void fadeAndBegin() {
		AlphaAnimation fadeOut;
		// Keeps the screen on until wakeUnlock runs at the end of the words, on pause or on
		// destroy.
		this.wakeLock();

		// play audio if preference set.
		if (playAudioPref()) {
			if (mediaPlayer.isPlaying() == false) {
				mediaPlayer.start();
				if (debug)
					Log.d(TAG, "started audio");
			}
		}

		// main fade out of start view
		View startView = findViewById(R.id.start_view);
		// The start screen fades out over fastBreath, 2000 ms, and startWords runs only when that
		// animation ends.
		fadeOut = makeBasicFadeOut(fastBreath);

		//Start the timer if requested
		if(this.sharedPreference.getBoolean(getString(R.string.toggle_timer_during_words_pref), false)){
			meditationTimer.startTimer();
		}

		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				startWords();
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		startView.startAnimation(fadeOut);
	}

	private void startWords() {

		// The layout swap replaces the start view, so the text views are looked up only after this
		// call.
		setContentView(R.layout.animation);

		if (debug)
			Log.d(TAG, "startWords" + this.contentStr);

		this.thisAnimationLength = this.contentStr.length;
		this.thisAnimationPointer = 0;
		this.topView = (TextView) findViewById(R.id.display_text_top);

		this.topView.setText(this.contentStr[this.thisAnimationPointer]);
		ttsSay(this.contentStr[this.thisAnimationPointer]);
		// The pointer now names the second line, which StepListener shows once this first line has
		// faded in.
		this.thisAnimationPointer++;

		this.bottomView = (TextView) findViewById(R.id.display_text_bottom);
		this.bottomView.setVisibility(View.INVISIBLE);
		this.bottomView.setGravity(Gravity.BOTTOM);

		this.topView.setVisibility(View.INVISIBLE);

		boolean yellowText = sharedPreference.getBoolean(
				getString(R.string.toggle_yellow_in_breath_pref), false);
		if (yellowText) {
			this.topView.setTextColor(Color.YELLOW);
		}

		// The first step animates the top view at normalSpeed. Its listener fills the bottom view
		// next, and each later step swaps the two roles.
		AnimationSet animSet = makeInOut(
				new StepListener(this.bottomView, this.topView), normalSpeed);
		this.topView.startAnimation(animSet);
	}

	private AlphaAnimation makeBasicFadeOut(int speed) {
		AlphaAnimation fadeOut = new AlphaAnimation(fadeMax, fadeMin);
		fadeOut.setDuration(speed);
		return fadeOut;
	}

	private AlphaAnimation makeBasicFadeIn(int speed) {
		AlphaAnimation fadeIn = new AlphaAnimation(fadeMin, fadeMax);
		fadeIn.setDuration(speed);
		return fadeIn;
	}

	private AnimationSet makeInOut(Animation.AnimationListener listener,
			int speed) {

		// Both fades get the same duration, so one full set spans twice speed, which is one
		// breath.
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation fadeIn = makeBasicFadeIn(speed);

		// fade out starts once the fade in is done
		AlphaAnimation fadeOut = makeBasicFadeOut(speed);
		// With speed 5000 the view fades in over 0–5000 ms and out over 5000–10000 ms.
		fadeOut.setStartOffset(speed);

		// listener gets called at end of animation, for setting view backwards
		// and new text.
		fadeIn.setAnimationListener(listener);

		// The listener sits on the fade-in only, so it fires halfway through the set. The next
		// line then fades in on the other view while this one fades out.
		animSet.addAnimation(fadeIn);
		animSet.addAnimation(fadeOut);

		return animSet;
	}

	/**
	 * Handles one step. fadingInView receives the next line, and the listener created for that
	 * line swaps the two views, so lines alternate between top and bottom.
	 */
	private class StepListener implements Animation.AnimationListener {
		private TextView fadingInView;
		private TextView fadingOutView;

		public StepListener(TextView inFadingInView, TextView inFadingOutView) {
			this.fadingInView = inFadingInView;
			this.fadingOutView = inFadingOutView;
		}

		public void onAnimationEnd(Animation a) {
			int speed;

			// first cycles are calibration, little bit slower
			if (thisAnimationPointer < 4) {
				// The pointer is already past the line just shown, so it is 1 on the first call.
				// Lines at indices 1 to 3 use initialSpeed; the first line used normalSpeed from
				// startWords.
				speed = initialSpeed;
			} else {
				speed = normalSpeed;
			}

			if (debug)
				Log.d(TAG, "speed: " + speed);

			if (thisAnimationLength > thisAnimationPointer) {
				// do another animation

				fadingInView.setText(contentStr[thisAnimationPointer]);
				ttsSay(contentStr[thisAnimationPointer]);
				thisAnimationPointer++;

				fadingInView.clearAnimation();
				// Clears any earlier set left on this view before the new one starts.
				fadingInView.startAnimation(makeInOut(new StepListener(
						fadingOutView, this.fadingInView), speed));
			} else if (continuousLoop && continuousLoopLength > 0) {
				// reset content to beginning
				thisAnimationLength = contentStr.length;
				// Restarts at the first line. The speed was chosen before this reset, from the
				// pointer value at the end of the pass.
				thisAnimationPointer = 0;

				fadingInView.setText(contentStr[thisAnimationPointer]);
				ttsSay(contentStr[thisAnimationPointer]);
				thisAnimationPointer++;

				fadingInView.clearAnimation();

				// now lower loop length
				continuousLoopLength -= 1;

				fadingInView.startAnimation(makeInOut(new StepListener(
						fadingOutView, this.fadingInView), speed));
			} else {
				// After the last pass the sound plays out its final seconds, the screen is
				// released and the activity closes.
				mediaStop();
				wakeUnlock();
				// clean up and end
				MeditationAnimation.this.finish();

			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}

	}

	// ===========================================
	// TTS
	// ===========================================
	public void initTextToSpeech(int status, Locale locale,
			String localeString, float speed) {
		// Creates an engine only if none exists yet, so the calls below have an object to query.
		ttsNew();
		if (status == TextToSpeech.SUCCESS) {
			if (locale == null) {
				locale = Locale.getDefault();
			}

			// A missing-data result shows a notice and opens the installer. An unsupported
			// language only shows a notice. Any available level sets language and rate; other
			// results leave the engine's defaults.
			int result = this.tts.isLanguageAvailable(locale);
			switch (result) {
			case TextToSpeech.LANG_MISSING_DATA:
				Toast.makeText(
						this,
						"Missing "
								+ localeString
								+ " dictionary. Install or change preferences.",
						Toast.LENGTH_LONG).show();
				Log.d(TAG, "missing language data: " + localeString);
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
				break;
			case TextToSpeech.LANG_NOT_SUPPORTED:
				Toast.makeText(
						this,
						"Text to speech is not supported for language: "
								+ localeString, Toast.LENGTH_LONG).show();
				Log.d(TAG, "language not supported");
				break;
			case TextToSpeech.LANG_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
				Log.d(TAG, "Language supported");
				this.tts.setLanguage(locale);
				this.tts.setSpeechRate(speed);
				break;
			}

		}
	}

	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status) {
		// Nothing is configured while speech is switched off.
		if (sharedPreference.getBoolean(
				getString(R.string.use_text_to_speech_pref), false)) {
			// read preferences
			String voiceType = sharedPreference.getString(
					getString(R.string.tts_voices_pref),
					"tts_voice_default");
			Locale locale = Locale.getDefault(); //Default is default language
			// The voice preference maps to a locale; any unknown value keeps the device default.
			if (voiceType.equals("tts_voice_default")) {
				locale = Locale.getDefault();
			} else if (voiceType.equals("tts_voice_uk")) {
				locale = Locale.UK;
			} else if (voiceType.equals("tts_voice_us")) {
				locale = Locale.US;
			}

			String localeString;
			if (locale.equals(Locale.UK)) {
				localeString = "UK";
			} else if (locale.equals(Locale.US)) {
				localeString = "US";
			} else {
				localeString = locale.getDisplayName();
			}
			// read speed, falling back to the default
			float speed = ttsSpeedDefault;
			// The rate is stored as text; a value that does not parse, such as "fast", falls back
			// to 0.9.
			try {
				speed = Float
						.parseFloat(sharedPreference
								.getString(
										getString(R.string.tts_speed_pref),
										String.valueOf(ttsSpeedDefault)));
			} catch (NumberFormatException e) {
				speed = ttsSpeedDefault;
			}
			initTextToSpeech(status, locale, localeString, speed);
		}
	}

	public void ttsSay(String whatToSay) {
		if (sharedPreference.getBoolean(
				getString(R.string.use_text_to_speech_pref), false)) {
			// TTS mode is set!
			this.ttsNew();
			// QUEUE_ADD appends to the queue, so a new line does not cut off one still being
			// spoken.
			this.tts.speak(whatToSay, TextToSpeech.QUEUE_ADD, null);
		}
	}

	public void ttsNew() {
		// Creates the engine lazily, which covers speech switched on after onCreate.
		if (this.tts == null) {
			this.tts = new TextToSpeech(getApplicationContext(), this);
		}
	}

	// ===========================================
	// MENU
	// ===========================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_TOGGLE_SOUND, 0, R.string.menu_toggle_sound).setIcon(
				android.R.drawable.ic_lock_silent_mode_off);
		return true;
	}

	public int bpmToSpeed(double bpm) {
		// Divides a minute by the rate and halves it, one half for the fade in and one for the
		// fade out. A rate of 0 gives infinity, which the int cast turns into Integer.MAX_VALUE.
		double msPerBreath = 60000.0 / bpm;
		return (int) Math.floor(msPerBreath / 2);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r;
		switch (item.getItemId()) {
		case MENU_TOGGLE_SOUND:
			// The toggle pauses rather than stops, so starting again resumes at the same point in
			// the loop.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				if (debug)
					Log.d(TAG, "stopping audio");
			} else {
				mediaPlayer.start();
				if (debug)
					Log.d(TAG, "starting audio");
			}
			r = true;
			break;

		default:

			r = false;
			break;
		}
		return r;
	}

	public void setMeditationStr(String meditation) {
		// split drops trailing empty lines, but blank lines in the middle stay and show as empty
		// steps.
		contentStr = meditation.split("\n");
	}

	private void wakeUnlock() {
		// The flag means only one hold is ever released, even though finish, pause and destroy all
		// call this.
		if (mWakeLockLocked == true) {
			if (debug)
				Log.d(TAG, "WakeLock: unlocking");
			mWakeLock.release();
			mWakeLockLocked = false;
		}
	}

	private void wakeLock() {
		// Acquires only when no hold is present; onResume and fadeAndBegin both call this.
		if (mWakeLockLocked == false) {
			if (debug)
				Log.d(TAG, "WakeLock: locking");
			mWakeLock.acquire();
			mWakeLockLocked = true;
		}
	}

	private void mediaStop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				// now stop and over-write the looping nature
				mediaPlayer.setLooping(false);
				// With looping off and a seek to 2500 ms before the end, the clip plays its last
				// 2.5 seconds and stops. onResume checks isLooping to know it must restart the
				// sound.
				mediaPlayer.seekTo(mediaPlayer.getDuration() - 2500);
			}
		}

	}

	private boolean playAudioPref() {
		return sharedPreference.getBoolean(
				getString(R.string.toggle_audio_pref), false);
	}

	private float getSpeedPref() {
		String s = sharedPreference
				.getString(getString(R.string.breathing_speed_pref), "6");
		float f;
		try {
			// The value is trimmed before parsing; anything that fails to parse falls back to
			// defaultSpeed, 6.
			f = Float.valueOf(s.trim()).floatValue();
			System.out.println("float f = " + f);
		} catch (NumberFormatException nfe) {
			if (debug)
				Log.d(TAG, "NumberFormatException: " + nfe.getMessage());
			f = defaultSpeed;
		}
		return f;
	}

	private void cleanup() {
		// Runs on pause and destroy; onResume takes back both the sound and the wake lock.
		mediaStop();
		wakeUnlock();
	}
}
