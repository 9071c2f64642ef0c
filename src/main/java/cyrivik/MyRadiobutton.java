/*
 * Builds a tab-style indicator from the tab_indicator layout, with an icon and a text badge;
 * callers change the icon image, its selected state, the badge text and visibility, and the
 * background color.
 */
package cyrivik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvorix.dp3k.launch.R;

public class MyRadiobutton extends RelativeLayout {
	private ImageView iv;
	private TextView tv;

	public MyRadiobutton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching to this layout makes the inflated views its children, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.tab_indicator, this, true);
		this.iv = (ImageView) findViewById(R.id.tab_icon);
		this.tv = (TextView) findViewById(R.id.new_msg);
	}

	/**
	 * Inflates the layout as the two-argument constructor does.
	 */
	public MyRadiobutton(Context context) {
		this(context, null);
	}

	public void setImageResource(int resId) {
		this.iv.setImageResource(resId);
	}

	/**
	 * 设置消息提示可见或者消失
	 * 
	 * @param visible
	 */
	public void setTextShow(int visible) {
		// Expects View.VISIBLE, View.INVISIBLE or View.GONE.
		this.tv.setVisibility(visible);
	}

	/**
	 * 设置未读消息的数量
	 * 
	 * @param new_msg
	 */
	public void setTextViewText(String new_msg) {
		this.tv.setText(new_msg);
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param id
	 */
	public void setBkcolor( int id) {
		// Takes a color value, not a resource id.
		setBackgroundColor(id);
	}

	public void setCheck(boolean isCheck){
		// Sets the icon's selected state, which state-list images use to pick their look.
		iv.setSelected(isCheck);
	}
}
