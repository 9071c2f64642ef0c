package cyrivik;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvorix.dp3k.launch.R;

/**
 * Dialog with up to two buttons and a message or custom view, built through Builder.
 */
public class MyDialog2btn extends Dialog {

	public MyDialog2btn(Context context) {
		super(context);
	}

	public MyDialog2btn(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters return this for chaining. create() reads the values at call time, so later changes
	 * do not affect a dialog already built.
	 */
	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private String message;
		private View contentView;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence. The cast throws ClassCastException for styled
			// resource text.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog content view
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A button whose text is null is hidden. A button with text but no listener shows and does
		 * nothing on click. A message takes precedence over contentView, and with neither set the
		 * layout's own text stays.
		 */
		public MyDialog2btn create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MyDialog2btn dialog = new MyDialog2btn(context,
					R.style.Dialog);
			// Inflated without a parent; its size comes from the LayoutParams given to
			// addContentView.
			View layout = inflater.inflate(R.layout.dialog_2btn_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton2))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					((Button) layout.findViewById(R.id.positiveButton2))
							.setOnClickListener(new View.OnClickListener() {
								// The dialog and BUTTON_POSITIVE are passed so one listener can
								// tell the buttons apart. Nothing here dismisses the dialog, so
								// the listener must do it.
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton2).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton2))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negativeButton2))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// As above, the listener must dismiss the dialog itself.
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton2).setVisibility(
						View.GONE);
			}
			// set the dialog message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message2))
						.setText(message);
			} else if (contentView != null) {
				// if no message set the contentView takes the message's place in the dialog body
				View text = layout.findViewById(R.id.message2);
				ViewGroup body = (ViewGroup) text.getParent();
				int index = body.indexOfChild(text);
				body.removeViewAt(index);
				body.addView(contentView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
