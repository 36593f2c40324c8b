/*
 * Gates the app on one boolean in the default shared preferences. checkEula reads it. Only the
 * accept handler writes it, and then it starts MeditationWords anew. A caller that gets false from
 * checkEula has already been finished and should stop its own setup.
 */
package org.bratafen.MeditationWords;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

/* Shows the license agreement until it is accepted. Only the accept button stores the acceptance;
refusing closes the app. */
public class EulaActivity extends Activity {
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/* Returns true once the EULA has been accepted; otherwise shows it and closes the caller. */
	static boolean checkEula(Activity activity) {
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(activity);
		if (sharedPreference.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return true;
		}
		activity.startActivity(new Intent(activity, EulaActivity.class));
		// Finishing the gated activity means Back from the agreement does not return to it.
		activity.finish();
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// commit writes at once, so the MeditationWords started next finds the flag set.
				PreferenceManager.getDefaultSharedPreferences(EulaActivity.this).edit()
						.putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
				startActivity(new Intent(EulaActivity.this, MeditationWords.class));
				finish();
			}
		});
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
