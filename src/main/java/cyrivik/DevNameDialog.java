package cyrivik;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvorix.dp3k.launch.IcamService;
import com.welvorix.dp3k.launch.R;

import java.util.ArrayList;

/**
 * Lists device names. Tapping one starts a login and closes the dialog.
 */
public class DevNameDialog extends Dialog {

	/**
	 * Static, so getDevId returns the last pick made in any instance.
	 */
	static int mDevID;

	public DevNameDialog(Context context) {
		super(context);
	}

	public int getDevId() {
		return mDevID;
	}

	public DevNameDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		String message;
		String mUserName;
		String mPassword;
		private View contentView;
		private ArrayList<String> mStrs;
		private boolean mFlag[];

		private MydialogListener positiveButtonClickListener;
		private MydialogListener negativeButtonClickListener;

		/**
		 * str must not be null, because its size is read here. The adapter shows this same list.
		 */
		public Builder(Context context, ArrayList<String> str) {
			this.context = context;
			mStrs = str;
			mFlag = new boolean[mStrs.size()];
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
		 * These credentials are read when an item is tapped, so set them before showing the
		 * dialog.
		 */
		public void setUserInfo(String username, String password) {
			this.mUserName = username;
			this.mPassword = password;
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
				MydialogListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				MydialogListener listener) {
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
				MydialogListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				MydialogListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * This stays null until create() has run.
		 */
		private ListView mDevList;

		public ListView getListView() {
			return mDevList;
		}

		public DevNameDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DevNameDialog dialog = new DevNameDialog(context,
					R.style.Dialog);
			// Touching outside does not close the dialog; only an item tap or back does.
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.devname, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message3))
						.setText(message);
			} else if (contentView != null) {
				// if no message set the contentView takes the message's place in the dialog body
				View text = layout.findViewById(R.id.message3);
				ViewGroup body = (ViewGroup) text.getParent();
				int index = body.indexOfChild(text);
				body.removeViewAt(index);
				body.addView(contentView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			
			mDevList = (ListView)layout.findViewById(R.id.devName);
			
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context,
					R.layout.layout_list, mStrs);
			mDevList.setAdapter(mAdapter);
			mDevList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {    
					
					// position indexes the adapter, which matches the index in mStrs.
					mDevID = position;
					// Child indices count only visible rows, so the tapped row is found by its view.
					for (int i = 0;i < parent.getChildCount(); i++) {
						if(parent.getChildAt(i) == view) {
							view.setBackgroundColor(0xff00ffff);
						} else {
							parent.getChildAt(i).setBackgroundColor(0xff888888);
						}
					}


					// the last entry logs in through the server, the others on the LAN
					if(position == parent.getCount() -1) {
						// This runs on the UI thread, unlike the LAN login below.
						IcamService.instance().mJniInstance.DPLogin(mUserName, mPassword, IcamService.instance().ReadVal("serverurl","192.168.1.1"));
					} else {
						// The LAN login runs on its own thread and is given message and the chosen
						// index.
						new Thread(new Runnable(){
							public void run() {
								IcamService.instance().mJniInstance.DPLanLogin(mUserName, mPassword,message,mDevID); 
							}}).start();
					}
					
					// The dialog closes straight away without waiting for either login to finish.
					dialog.dismiss();
					
				}
			});
			
			
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
