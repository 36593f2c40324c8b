/*
 * Checks both ways of taking meditation text from a notepad note: the preferences entry that opens
 * SelectAndSetNote, and the start screen spinner's last entry. Each test adds notes through the
 * in-memory notes provider. It answers the activity's pick request with a note URI, as the notepad
 * would. The note then shows in the text that Start hands on.
 */
package org.bratafen.MeditationWords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import notepad.NotesProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomNoteTest {
	private static final String NO_NOTEPAD = "Please install OI Notepad to use this feature.";

	@Before
	public void installNotepad() {
		// Registered before each test so that the note URIs handed back to the activities resolve
		// to a provider.
		Robolectric.setupContentProvider(NotesProvider.class, NotesProvider.AUTHORITY);
	}

	private static Uri addNote(String text) {
		ContentValues values = new ContentValues();
		values.put("note", text);
		// The stub numbers notes from 1, so the first note added in a test gets the URI ending in
		// /1.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(NotesProvider.NOTES, values);
	}

	/* The notepad pick that the activity asked for; the tests answer it as the notepad would. */
	private static Intent nextPick(Activity activity) {
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("vnd.android.cursor.dir/vnd.openintents.notepad.note", pick.getType());
		return pick;
	}

	private static void answerPick(Activity activity, Intent pick, Uri note) {
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(note));
	}

	@Test
	public void noteChosenInThePreferencesBecomesTheText() {
		MeditationWords start = Host.acceptAndStart().get();
		EditPreferences preferences = Host.openPreferences(start);
		Intent choose = preferences.findPreference("choose_custom_note_pref").getIntent();
		assertEquals(SelectAndSetNote.class.getName(), choose.getComponent().getClassName());

		// Two notes in turn show that a later pick replaces the earlier text while the stored
		// choice stays NOTE_PICK; the first note's newline is kept in the text handed on.
		for (String note : new String[] {"My first note\nwith two lines", "My second note"}) {
			SelectAndSetNote select = Robolectric.buildActivity(SelectAndSetNote.class, choose).setup().get();
			answerPick(select, nextPick(select), addNote(note));
			assertTrue(select.isFinishing());
			assertEquals("NOTE_PICK", PreferenceManager.getDefaultSharedPreferences(start)
					.getString("meditation_text_pref", null));
			assertEquals(note, Host.textHandedOn(start));
		}
		SelectAndSetNote cancelled = Robolectric.buildActivity(SelectAndSetNote.class, choose).setup().get();
		// A cancelled pick has no data; the activity still finishes and the last picked note stays
		// the text.
		shadowOf(cancelled).receiveResult(nextPick(cancelled), Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		assertEquals("My second note", Host.textHandedOn(start));
	}

	@Test
	public void spinnerNoteEntryOpensThePickerWhenNoNoteIsStored() {
		MeditationWords start = Host.acceptAndStart().get();
		((Spinner) start.findViewById(R.id.select_words_spinner)).setSelection(3);
		Host.idle(100);
		Intent pick = nextPick(start);
		// Until the pick is answered, the text handed on is still the default simple breathing
		// text.
		assertEquals(start.getString(R.string.simple_breathing), Host.textHandedOn(start));

		answerPick(start, pick, addNote("Words of my own"));
		assertEquals("Words of my own", Host.textHandedOn(start));
		assertEquals("Words of my own", PreferenceManager.getDefaultSharedPreferences(start)
				.getString("NOTE_CONTENT", null));
	}

	@Test
	public void withoutANotepadBothPathsSaySo() {
		MeditationWords start = Host.acceptAndStart().get();
		// With activity checking on, Robolectric refuses to start an intent that no installed
		// activity handles, so the pick fails as it would without a notepad.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		((Spinner) start.findViewById(R.id.select_words_spinner)).setSelection(3);
		Host.idle(100);
		assertEquals(NO_NOTEPAD, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Built with no intent, SelectAndSetNote gives the same toast.
		Robolectric.buildActivity(SelectAndSetNote.class).setup();
		assertEquals(NO_NOTEPAD, ShadowToast.getTextOfLatestToast());
	}
}
