/*
 * Checks the start screen end to end: the EULA gate, the text and interval spinners, the options
 * menu, the bell timer, the check boxes and the link with the preferences screen. Each test but
 * the first starts through Host.acceptAndStart, then changes a view or a preference. It lets the
 * looper run with Host.idle and reads the stored preference or the text that Start hands to
 * MeditationAnimation.
 */
package org.bratafen.MeditationWords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void eulaGatesTheAppUntilAccepted() {
		Host.knowSounds();
		MeditationWords first = Robolectric.setupActivity(MeditationWords.class);
		// With no acceptance stored, the start screen finishes at once and has queued only the
		// EULA.
		assertTrue(first.isFinishing());
		Intent eula = shadowOf(first).getNextStartedActivity();
		assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());

		EulaActivity refused = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
		refused.findViewById(R.id.button2).performClick();
		assertTrue(refused.isFinishing());
		// Refusing starts nothing and stores nothing, so the next launch is gated again.
		assertNull(shadowOf(refused).getNextStartedActivity());
		assertTrue(Robolectric.setupActivity(MeditationWords.class).isFinishing());

		MeditationWords start = Host.acceptAndStart().get();
		assertFalse(start.isFinishing());
		assertNotNull(start.findViewById(R.id.start_view));
	}

	@Test
	public void chosenMeditationIsStoredAndStarted() {
		MeditationWords start = Host.acceptAndStart().get();
		Spinner words = start.findViewById(R.id.select_words_spinner);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < words.getCount(); i++) {
			titles.add(words.getItemAtPosition(i).toString());
		}
		// Spinner order matters: other tests select by position, and position 3 is the custom
		// note.
		assertEquals(Arrays.asList("Simple breathing", "Calm", "Present moment", "Custom note…"), titles);

		words.setSelection(1);
		// The selection listener runs from the looper, so time must pass before the preference is
		// read.
		Host.idle(100);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(start);
		// The spinner stores the code CALM, not the title, and Start hands on that meditation's
		// four lines.
		assertEquals("CALM", prefs.getString("meditation_text_pref", null));
		assertEquals("Breathing in, I calm my body\nBreathing out, I smile\nCalm\nSmile",
				Host.textHandedOn(start));
	}

	@Test
	public void aboutOpensFromTheOptionsMenu() {
		MeditationWords start = Host.acceptAndStart().get();
		RoboMenu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		MenuItem about = menu.getItem(0);
		assertEquals("About", about.getTitle().toString());
		// Item 1 opens the preferences, also for a result, so that intent is drained first and the
		// About intent is the next one.
		start.onOptionsItemSelected(menu.getItem(1));
		assertEquals(EditPreferences.class.getName(),
				shadowOf(start).getNextStartedActivityForResult().intent.getComponent().getClassName());
		start.onOptionsItemSelected(about);

		Intent intent = shadowOf(start).getNextStartedActivityForResult().intent;
		About aboutScreen = Robolectric.buildActivity(About.class, intent).setup().get();
		assertEquals(start.getString(R.string.about_content),
				((TextView) aboutScreen.findViewById(R.id.about_text)).getText().toString());
	}

	@Test
	public void bellTimerRingsEveryIntervalUntilStopped() {
		ActivityController<MeditationWords> controller = Host.acceptAndStart();
		MeditationWords start = controller.get();
		Spinner interval = start.findViewById(R.id.select_timer_spinner);
		// The default interval is 10 minutes; position 1 stores "5" as a string.
		assertEquals("10 minutes", interval.getSelectedItem().toString());
		interval.setSelection(1);
		Host.idle(100);
		assertEquals("5", PreferenceManager.getDefaultSharedPreferences(start).getString("timer_interval_pref", null));

		TextView button = start.findViewById(R.id.timer_button);
		TextView widget = start.findViewById(R.id.timer_value_widget);
		MeditationTimer timer = ReflectionHelpers.getField(start, "meditationTimer");
		MediaPlayer bell = ReflectionHelpers.getField(timer, "mediaPlayer");
		button.performClick();
		// Starting the timer rings the bell at once and takes a wake lock.
		assertTrue(bell.isPlaying());
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		assertEquals("Bell will ring every 5 minutes.", ShadowToast.getTextOfLatestToast());
		assertEquals("Stop bell", button.getText().toString());
		assertEquals("Bell timer: 5 min", widget.getText().toString());

		// At 4 min 59 s the first ring has ended; 2 s later, past 5 min, the bell rings again.
		Host.idle(4 * 60_000 + 59_000);
		assertFalse(bell.isPlaying());
		Host.idle(2_000);
		assertTrue(bell.isPlaying());

		button.performClick();
		assertFalse(timer.isTimerActive());
		// Stopping releases the wake lock and puts both labels back.
		assertFalse(wakeLock.isHeld());
		assertEquals("Start bell", button.getText().toString());
		assertEquals("and bell timer", widget.getText().toString());

		button.performClick();
		wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// setTimer(15) while running, then a stop: no ring follows within 15 min 1 s.
		timer.setTimer(15);
		button.performClick();
		Host.idle(15 * 60_000 + 1_000);
		assertFalse(bell.isPlaying());

		button.performClick();
		wakeLock = ShadowPowerManager.getLatestWakeLock();
		// Left running, the timer has stopped itself within an hour of host time, with the lock
		// released and the button reset.
		Host.idle(60 * 60_000);
		assertFalse(timer.isTimerActive());
		assertFalse(wakeLock.isHeld());
		assertEquals("Start bell", button.getText().toString());

		button.performClick();
		wakeLock = ShadowPowerManager.getLatestWakeLock();
		// Pausing and stopping the activity also stops the timer and releases the lock.
		controller.pause().stop();
		assertFalse(timer.isTimerActive());
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void checkboxesShowAndWriteTheirPreferences() {
		MeditationWords start = Host.acceptAndStart().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(start);
		// The flag is written first and a new start screen is built, so the check box shows the
		// stored value.
		prefs.edit().putBoolean("toggle_audio_pref", true).commit();
		ActivityController<MeditationWords> controller =
				Robolectric.buildActivity(MeditationWords.class).setup();
		start = controller.get();
		assertTrue(((CheckBox) start.findViewById(R.id.ocean_waves_checkbox)).isChecked());
		assertFalse(((CheckBox) start.findViewById(R.id.repeat_words_check)).isChecked());

		// Each click flips its check box and writes the matching preference at once.
		start.findViewById(R.id.ocean_waves_checkbox).performClick();
		start.findViewById(R.id.bell_during_words_checkbox).performClick();
		start.findViewById(R.id.repeat_words_check).performClick();
		assertFalse(prefs.getBoolean("toggle_audio_pref", true));
		assertTrue(prefs.getBoolean("toggle_timer_during_words_pref", false));
		assertTrue(prefs.getBoolean("toggle_loop_words_pref", false));

		Intent animation = Host.pressStart(start);
		// The repeat check box reaches the animation as a boolean extra.
		assertTrue(animation.getBooleanExtra("org.bratafen.EXTRA.REPEAT_WORDS", false));
		assertEquals("Breathing in, I know I am breathing in\nBreathing out, I know I am breathing out\nIn\nOut",
				animation.getStringExtra("org.bratafen.EXTRA.TEXT"));
	}

	@Test
	public void preferenceChangesShowOnTheStartScreen() {
		MeditationWords start = Host.acceptAndStart().get();
		EditPreferences screen = Host.openPreferences(start);
		ListPreference text = (ListPreference) screen.findPreference("meditation_text_pref");
		// The preference list offers the same entries as the spinner.
		assertEquals("[Simple breathing, Calm, Present moment, Custom note…]", Arrays.toString(text.getEntries()));

		text.setValue("PRESENT_MOMENT");
		((CheckBoxPreference) screen.findPreference("toggle_audio_pref")).setChecked(true);
		((ListPreference) screen.findPreference("timer_interval_pref")).setValue("15");
		// Preference changes reach the open start screen through the looper, so time must pass
		// first.
		Host.idle(100);
		assertEquals("Present moment",
				((Spinner) start.findViewById(R.id.select_words_spinner)).getSelectedItem().toString());
		assertTrue(((CheckBox) start.findViewById(R.id.ocean_waves_checkbox)).isChecked());
		assertEquals("15 minutes",
				((Spinner) start.findViewById(R.id.select_timer_spinner)).getSelectedItem().toString());
		assertEquals("Here\nNow\nPresent moment\nWonderful moment", Host.textHandedOn(start));
		start.findViewById(R.id.timer_button).performClick();
		// The timer picks up the 15 minute interval set in the preferences.
		assertEquals("Bell will ring every 15 minutes.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadableOrUnknownChoicesFallBack() {
		MeditationWords start = Host.acceptAndStart().get();
		PreferenceManager.getDefaultSharedPreferences(start).edit().putString("timer_interval_pref", "soon").commit();
		// An unreadable stored interval gives back the default passed in, here 7.
		assertEquals(7, MeditationTimer.getTimerIntervalpref(start, 7));
		// An unknown text code falls back to the simple breathing text.
		assertEquals(start.getString(R.string.simple_breathing), start.getMeditationContent("NO_SUCH_TEXT", false));
	}
}
