/*
 * Shows a three-button alert and reports which button was pressed through a callback. show builds
 * the dialog from string resources. Each button's handler first passes its result code to the
 * listener and then dismisses the dialog, so the listener runs before the dialog closes. The
 * listener must not be null, because it is called without a check.
 */
package com.welvorix.dp3k.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvorix.dp3k.launch.R;

public class MainExitNotifyDialog {
	
	/**
	 * Codes passed to getResult: 1 for the positive button, 2 for the neutral one and 3 for the
	 * negative one.
	 */
	public static final int DIALOG_OK 	  = 1;
	public static final int DIALOG_BACKGROUND 	  = 2;
	public static final int DIALOG_CANCEL 	  = 3;
	
	public interface DialogListener
	{
		public void getResult(int Result);
	}
	
	
public static void show(Context context,final DialogListener listener){
			
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.MainExitNotify));
		builder.setTitle(context.getString(R.string.Notify));
		builder.setPositiveButton(context.getString(R.string.NotifyOK), new android.content.DialogInterface.OnClickListener() {
			 
 			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.getResult(DIALOG_OK);
 				dialog.dismiss();
			}
		});
		builder.setNeutralButton(context.getString(R.string.NotifyBg), new android.content.DialogInterface.OnClickListener() {
			 
 			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.getResult(DIALOG_BACKGROUND);
 				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(context.getString(R.string.NotifyCancel), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.getResult(DIALOG_CANCEL);
 				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

}
