/*
 * Callback for a click on a DevNameDialog, given the dialog and a which code.
 */
package cyrivik;

public interface MydialogListener {
	public void onClick(DevNameDialog dialog,int which);
}
