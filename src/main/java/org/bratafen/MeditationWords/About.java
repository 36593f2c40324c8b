/*
 * Sets the about layout as its whole content; it keeps no state and reads no preferences.
 */
package org.bratafen.MeditationWords;

import android.app.Activity;
import android.os.Bundle;

/* Shows what the app is; opened from the start screen's options menu. */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
