/*
 * Launches the app through Host, prints the class of the first screen and walks its view tree,
 * then closes the host.
 */
package com.welvorix.dp3k.launch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -B test -Dtest=AppStart. Under Robolectric it launches the app as the launcher
 * would and prints the screen it comes up at, with its fields.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		Activity shown = host.launch();
		System.out.println("Screen shown: " + shown.getClass().getSimpleName());
		print(shown.getWindow().getDecorView(), "  ");
		host.close();
	}

	private static void print(View view, String indent) {
		// INVISIBLE and GONE views are skipped together with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The order of the checks matters: EditText, CheckBox and Button are all TextViews, and
		// CheckBox is also a Button, so the more specific checks must come first.
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println(indent + "[field] " + edit.getHint() + ": " + edit.getText());
		} else if (view instanceof CheckBox) {
			CheckBox box = (CheckBox) view;
			System.out.println(indent + "[" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
		} else if (view instanceof Button) {
			System.out.println(indent + "[button] " + ((Button) view).getText());
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent is passed on unchanged, so nested views print at the same depth.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
