/*
 * Launches the app through the accepted EULA and prints the title, then every shown text view in
 * the window, depth first in layout order.
 */
package org.bratafen.MeditationWords;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* Not a test: starts the app under Robolectric as Android would (the EULA accepted through its
button) and prints what the start screen shows. Run it with the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		MeditationWords start = Host.acceptAndStart().get();
		System.out.println("== " + start.getTitle());
		print(start.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Groups are only walked, never printed, so the output lists just the leaf views.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.isShown()) {
			// Check boxes and other compound buttons show their state as [x] or [ ] before the
			// text.
			String checked = view instanceof CompoundButton
					? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
			System.out.println(view.getClass().getSimpleName() + ": " + checked + ((TextView) view).getText());
		}
	}
}
