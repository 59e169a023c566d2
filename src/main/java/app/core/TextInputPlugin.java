/*
 * Opens the text input dialog for the renderer and passes the result back: submitted text as state
 * 8 with a Text value, and cancellation as state 9. The constructor stores its options and posts
 * message 0, so the dialog is built later in handleMessage on the handler's thread.
 */
package app.core;

import android.os.Message;
import android.text.InputType;

import engine.BaseRenderer;
import app.mathutil.MessageHandler;
import app.mathutil.Text;
import platform.sdk.SdkCallback;

public final class TextInputPlugin extends BaseRenderer implements
		MessageHandler {
	private int flags;
	private boolean password;
	private Text initialText;
	/** Never set, so the reads below find null. */
	static SdkCallback sdkCallback;

	public TextInputPlugin(int argument1, boolean argument2, Text argument3) {
		flags = argument1;
		password = argument2;
		initialText = argument3;
		Message m = new Message();
		m.what = 0;
		m.obj = this;
		handler.sendMessage(m);
	}

	public static void notifyCancel() {
		renderer.setState(9, null);
		if (sdkCallback != null) {
			SdkCallback current = sdkCallback;
		}
	}

	public static void notifySubmit(String argument) {
		renderer.setState(8, new Text(argument));
		if (sdkCallback != null) {
			SdkCallback current = sdkCallback;
		}
	}

	@Override
	public final void handleMessage(Message object) {
		InputDialog dialog = new InputDialog(this, getActivity());
		int inputType = flags;
		boolean password = this.password;
		String initialText = null;
		if (this.initialText != null) {
			initialText = this.initialText.value;
		}
		// Focus is requested before show, so the field already holds focus when onStart raises the
		// keyboard.
		dialog.editText.requestFocus();
		// The password flag switches the field to masked text input; otherwise the field keeps its
		// default input type.
		if (password) {
			dialog.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		dialog.show();

	}
}
