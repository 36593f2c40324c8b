/*
 * Shared test helpers that drive the app as a user and the Android host would. knowSounds must run
 * before any activity creates a media player, and acceptAndStart calls it first. idle is the only
 * way the tests move time, so every timed check depends on it stepping the main looper.
 */
package org.bratafen.MeditationWords;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/* The host's part in the tests: it knows the app's two sounds, draws a frame each time its clock
passes one, and starts the app as Android does, behind the EULA, accepted through its button. */
final class Host {
	/**
	 * Length of one drawn frame; idle never advances the clock by more than this at once.
	 */
	private static final long FRAME_MS = 16;

	static void knowSounds() {
		// With the choreographer paused, frame callbacks run only when the main looper's clock is
		// advanced, which idle does.
		ShadowChoreographer.setPaused(true);
		addSound(R.raw.zen_gong, 3000);
		addSound(R.raw.ocean_white_noise_short_loud, 4000);
	}

	private static void addSound(int id, int durationMs) {
		// Registers the raw resource URI with a duration, so the shadow player can prepare it and
		// report that duration.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://org.bratafen.MeditationWords/" + id),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/* Launches MeditationWords, accepts the EULA it shows and returns the start screen. */
	static ActivityController<MeditationWords> acceptAndStart() {
		knowSounds();
		// The first launch finds no acceptance, so it finishes and queues the EULA intent that is
		// read next.
		MeditationWords first = Robolectric.setupActivity(MeditationWords.class);
		Intent eula = shadowOf(first).getNextStartedActivity();
		EulaActivity eulaActivity = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
		eulaActivity.findViewById(R.id.button1).performClick();
		Intent start = shadowOf(eulaActivity).getNextStartedActivity();
		ActivityController<MeditationWords> startScreen =
				Robolectric.buildActivity(MeditationWords.class, start).setup();
		idle(FRAME_MS);
		return startScreen;
	}

	/* Presses the settings button and opens the preferences screen that it asks for. */
	static EditPreferences openPreferences(MeditationWords start) {
		start.findViewById(R.id.settings_button).performClick();
		// The settings button starts the preferences for a result, so the intent is taken from
		// that queue.
		return Robolectric.buildActivity(EditPreferences.class,
				shadowOf(start).getNextStartedActivityForResult().intent).setup().get();
	}

	/* Presses Start and returns the intent that it starts MeditationAnimation with. */
	static Intent pressStart(MeditationWords start) {
		start.findViewById(R.id.start_button).performClick();
		return shadowOf(start).getNextStartedActivity();
	}

	/* Presses Start and returns the text that it hands to MeditationAnimation. */
	static String textHandedOn(MeditationWords start) {
		return pressStart(start).getStringExtra("org.bratafen.EXTRA.TEXT");
	}

	/* Lets ms of the host's time pass, one frame at a time. */
	static void idle(long ms) {
		// idle(100) steps six times by 16 ms and once by 4 ms, so frame work runs between the
		// steps.
		for (long left = ms; left > 0; left -= FRAME_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, FRAME_MS)));
		}
	}
}
