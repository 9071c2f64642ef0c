/*
 * A compound view that inflates the imagetextview layout into itself and keeps its icon and label
 * views for the setters to change.
 */
package cyrivik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvorix.dp3k.launch.R;

/**
 * A call button: an icon with its label.
 */
public class imagetextview extends RelativeLayout {
	private ImageView iv;
	private TextView tv;

	public imagetextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated views become children of this layout and
		// findViewById below can find them.
		LayoutInflater.from(context).inflate(R.layout.imagetextview, this, true);
		this.iv = (ImageView) findViewById(R.id.imgView);
		this.tv = (TextView) findViewById(R.id.tv);
	}

	public void setImageResource(int resId) {
		this.iv.setImageResource(resId);
	}

	public void setTextViewText(String text) {
		this.tv.setText(text);
	}

	public void setTextViewCenterHorizontal() {
		// The cast holds only when tv's parent is a RelativeLayout; setting the changed params
		// back makes the view lay out again.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv.setLayoutParams(params);
	}
}
