/*
 * Handles editor actions from the input field: it submits the field's text on unspecified, send or
 * done, then closes the dialog.
 */
package app.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 处理用户完成输入时的动作响应。
 */
final class EditorActionHandler implements TextView.OnEditorActionListener {
	final InputDialog owner;

	EditorActionHandler(InputDialog instanceOfInputDialog) {
		owner = instanceOfInputDialog;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionCode,
			KeyEvent event) {
		switch (actionCode) {
		case EditorInfo.IME_ACTION_UNSPECIFIED:
		case EditorInfo.IME_ACTION_SEND:
			TextInputPlugin.notifySubmit(view.getText().toString());
			break;
		case EditorInfo.IME_ACTION_DONE:
			TextInputPlugin.notifySubmit(view.getText().toString());
			break;
		}

		// Runs for every action code, so any other action closes the dialog without reporting
		// text; returning false also leaves the event to default handling.
		owner.dismissDialog();
		return false;
	}
}
