package org.bratafen.MeditationWords;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

/* This class will bring up the OI Notepad picker and store the contents of a user's
selected note to be used as meditation text. This class manages the interaction with
Notepad and finishes afterwards */
public class SelectAndSetNote extends Activity {
	private static int REQUEST_NOTE_PICK = 1;
	private static String TAG="SelectAndSetNote";
	private boolean debug=true;
	private String meditationStr;
	private SharedPreferences sharedPreference;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        startGetNote();
	}
	
	/* Called by the onCreate method. Tries to use Notepad to let the user select a note */
	private void startGetNote() {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("vnd.android.cursor.dir/vnd.openintents.notepad.note");

		try {
			// This request code is checked again in onActivityResult.
			startActivityForResult(i, REQUEST_NOTE_PICK);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Please install OI Notepad to use this feature.",Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/* Brings the contents of the user's selected note into a string and saves it in the preferences */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the preferences unchanged.
		if (requestCode == REQUEST_NOTE_PICK && resultCode == Activity.RESULT_OK) {
			Uri notePath = data.getData();
			Cursor cur = managedQuery(notePath, null, null, null, null);
			// If the query returns no rows, an empty string is saved.
			meditationStr = "";
			if (cur.moveToFirst()) {
				int colNo = cur.getColumnIndex("note");
				meditationStr = cur.getString(colNo);
				if(debug) {
					Log.d(TAG,meditationStr);
				}
			}
			SharedPreferences.Editor e = sharedPreference.edit();
			e.putString(this.getString(R.string.NOTE_CONTENT_KEY), meditationStr);
			// Also points the meditation text preference at the note-pick key alongside the stored
			// content.
			e.putString(this.getString(R.string.meditation_text_pref), this.getString(R.string.NOTE_PICK_KEY));
			e.commit();
		}
		// Runs for every result, including a cancelled pick, so this activity always closes once
		// the picker returns.
		finish(); //No matter what happens, close this activity
	}
}
