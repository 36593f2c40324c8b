/*
 * Drives MeditationAnimation from the real Start intent and checks its timing, repeat mode, ocean
 * sound, speech and bell timer. Preferences are committed before launch because the activity reads
 * them as it starts. Private fields are read by reflection, so renaming mWakeLock, mediaPlayer or
 * meditationTimer breaks these tests. The four lines alternate between the top and bottom views.
 */
package org.bratafen.MeditationWords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.animation.AnimationSet;
import android.widget.TextView;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeditationAnimationTest {
	/**
	 * The default simple breathing text, split at its newlines; the lines appear in this order.
	 */
	private static final String[] LINES = {"Breathing in, I know I am breathing in",
			"Breathing out, I know I am breathing out", "In", "Out"};

	private SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/* Starts the words as the start screen's Start button does. */
	private ActivityController<MeditationAnimation> launch(boolean repeat) {
		MeditationWords start = Host.acceptAndStart().get();
		if (repeat) {
			start.findViewById(R.id.repeat_words_check).performClick();
		}
		return Robolectric.buildActivity(MeditationAnimation.class, Host.pressStart(start)).setup();
	}

	@Test
	public void linesFadeInTurnAtTheBreathingSpeedThenFinish() {
		prefs().putString("breathing_speed_pref", "10").putBoolean("toggle_yellow_in_breath_pref", true).commit();
		MeditationAnimation anim = launch(false).get();
		PowerManager.WakeLock lock = ReflectionHelpers.getField(anim, "mWakeLock");
		assertNotNull(anim.findViewById(R.id.start_view).getAnimation());
		assertTrue(lock.isHeld());

		// 10 breaths a minute: the first fade takes 3000 ms, the next ones 2857 ms (10.5 a minute).
		Host.idle(2500);
		TextView top = anim.findViewById(R.id.display_text_top);
		assertEquals(LINES[0], top.getText().toString());
		// Yellow because the yellow in-breath preference is on and the first line is an in-breath.
		assertEquals(Color.YELLOW, top.getCurrentTextColor());
		// Each fade lasts half a breath: 60000 / 10 / 2 = 3000 ms here, and 60000 / 10.5 / 2 ≈
		// 2857 ms for the next line.
		assertEquals(3000, fadeInDuration(top));
		// At 6000 ms in all, the second line has started in the bottom view.
		Host.idle(3500);
		TextView bottom = anim.findViewById(R.id.display_text_bottom);
		assertEquals(LINES[1], bottom.getText().toString());
		assertEquals(2857, fadeInDuration(bottom));
		Host.idle(3100);
		assertEquals(LINES[2], top.getText().toString());
		Host.idle(3100);
		assertEquals(LINES[3], bottom.getText().toString());
		assertFalse(anim.isFinishing());
		Host.idle(3100);
		// After the fourth line, the activity finishes on its own and lets go of the wake lock
		// taken at start.
		assertTrue(anim.isFinishing());
		assertFalse(lock.isHeld());
	}

	private static long fadeInDuration(TextView view) {
		return ((AnimationSet) view.getAnimation()).getAnimations().get(0).getDuration();
	}

	@Test
	public void repeatModeStartsTheTextOver() {
		MeditationAnimation anim = launch(true).get();
		// After 24 s the activity still runs and the top view shows the first line again, so the
		// text started over.
		Host.idle(24_000);
		assertFalse(anim.isFinishing());
		assertEquals(LINES[0], ((TextView) anim.findViewById(R.id.display_text_top)).getText().toString());
	}

	@Test
	public void oceanSoundPlaysWithTheWordsAndTheMenuTogglesIt() {
		prefs().putBoolean("toggle_audio_pref", true).commit();
		ActivityController<MeditationAnimation> controller = launch(false);
		MeditationAnimation anim = controller.get();
		MediaPlayer ocean = ReflectionHelpers.getField(anim, "mediaPlayer");
		assertTrue(ocean.isPlaying());
		// Pausing and resuming must leave the sound looping and the wake lock held.
		controller.pause().resume();
		assertTrue(ocean.isLooping());
		assertTrue(((PowerManager.WakeLock) ReflectionHelpers.getField(anim, "mWakeLock")).isHeld());

		RoboMenu menu = new RoboMenu(anim);
		anim.onCreateOptionsMenu(menu);
		MenuItem toggle = menu.getItem(0);
		assertEquals("Sound on/off", toggle.getTitle().toString());
		// The toggle stops the ocean sound, and a second press starts it again.
		anim.onOptionsItemSelected(toggle);
		assertFalse(ocean.isPlaying());
		anim.onOptionsItemSelected(toggle);
		assertTrue(ocean.isPlaying());

		Host.idle(10_000);
		assertTrue(ocean.isPlaying());
		// By 30 s in all, the words are done; finishing turns looping off and stops the sound.
		Host.idle(20_000);
		assertTrue(anim.isFinishing());
		assertFalse(ocean.isLooping());
		assertFalse(ocean.isPlaying());
	}

	@Test
	public void eachLineIsSpokenInTheChosenVoiceAndRate() {
		prefs().putBoolean("use_text_to_speech_pref", true).putString("tts_voices_pref", "tts_voice_uk")
				.putString("tts_speed_pref", "1.2").commit();
		// Only the UK locale is marked available, so the US voice in the next test is refused.
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		launch(false);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test calls the init listener itself to stand for the engine becoming ready.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.UK, shadowOf(tts).getCurrentLanguage());
		// The speed 1.2 reaches the engine as a rate of 120, the factor times 100.
		assertEquals(120, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

		// Each line is spoken as it appears: the first by 2500 ms, the second by 8000 ms.
		Host.idle(2500);
		assertEquals(LINES[0], shadowOf(tts).getLastSpokenText());
		Host.idle(5500);
		assertEquals(LINES[1], shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void unsupportedLanguageIsToldInAToast() {
		prefs().putBoolean("use_text_to_speech_pref", true).putString("tts_voices_pref", "tts_voice_us").commit();
		launch(false);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Text to speech is not supported for language: US", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bellTimerRunsDuringTheWordsUntilTheyStop() {
		prefs().putBoolean("toggle_timer_during_words_pref", true).commit();
		ActivityController<MeditationAnimation> controller = launch(false);
		MeditationTimer timer = ReflectionHelpers.getField(controller.get(), "meditationTimer");
		assertTrue(timer.isTimerActive());
		// With no interval stored, the bell uses 10 minutes.
		assertEquals("Bell will ring every 10 minutes.", ShadowToast.getTextOfLatestToast());
		// Stopping the activity must stop the timer it started.
		controller.pause().stop();
		assertFalse(timer.isTimerActive());
	}
}
