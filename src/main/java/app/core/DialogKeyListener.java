/*
 * Key listener for the input field that turns the back key into a cancel.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

final class DialogKeyListener implements View.OnKeyListener {
	final InputDialog owner;

	DialogKeyListener(InputDialog instanceOfInputDialog) {
		owner = instanceOfInputDialog;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean isProcess = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				owner.dismiss();
				TextInputPlugin.notifyCancel();
			}
			// Back is consumed on both press and release, but only the release dismisses and
			// reports cancel; it calls dismiss directly rather than dismissDialog.
			isProcess = true;
		}
		return isProcess;
	}
}
