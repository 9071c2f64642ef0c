/*
 * Shows an alarm-mode row inflated from set_alarm_list, with an icon and a name both set from
 * resource ids through setBg.
 */
package function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvorix.dp3k.launch.R;

public class alarmModeView extends RelativeLayout {
	private TextView tv1;
	private TextView tv2;
	private ImageView iv;

	/**
	 * Inflates set_alarm_list and sets iv and tv1; the one-argument constructor comes here too.
	 */
	public alarmModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.set_alarm_list, this,
				true);
		// The inflated views are attached as children, so these lookups find them.
		this.iv = (ImageView) findViewById(R.id.alarm_icon);
		this.tv1 = (TextView) findViewById(R.id.alarm_name);
	}

	public void setBg(int id_iv, int id_tv1, int id_tv2) {
		this.iv.setBackgroundResource(id_iv);
		// The int overload of setText treats the value as a string resource id.
		this.tv1.setText(id_tv1);
	}

	public alarmModeView(Context context) {
		this(context, null);
	}

}
