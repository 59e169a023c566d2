/*
 * Runs when the input dialog is cancelled: it reports cancel to the renderer as state 9, then
 * closes the dialog and toggles the keyboard.
 */
package app.core;

import android.content.DialogInterface;

/**
 * 输入框被取消时的监听。
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final InputDialog owner;

	DialogCancelListener(InputDialog instanceOfInputDialog) {
		owner = instanceOfInputDialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		TextInputPlugin.notifyCancel();
		owner.dismissDialog();
	}
}
