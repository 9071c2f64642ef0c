/*
 * Builds a notice dialog from the dialog_normal_layout layout, puts the message into its message
 * view and makes the positive button dismiss it, then shows it at once.
 */
package com.welvorix.dp3k.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvorix.dp3k.launch.R;

/**
 * One-button notice in the Dialog style; the button only closes it.
 */
public class CommonDialog {

	public static void show(Context context, String message) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The dialog is final so that the anonymous click listener can capture it and dismiss this
		// very instance.
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView) layout.findViewById(R.id.message)).setText(message);
		layout.findViewById(R.id.positiveButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setContentView(layout);
		dialog.show();
	}
}
