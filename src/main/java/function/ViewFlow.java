/*
 * Declares only the callback that a view flow sends with the shown view and its position.
 */
package function;

import android.view.View;

/**
 * The flow view that a FlowIndicator follows; only its switch callback is used.
 */
public class ViewFlow {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
