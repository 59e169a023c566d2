/*
 * Full-screen translucent dialog with a single-line text field at its bottom, used to collect one
 * line of text. Its key, editor-action and cancel listeners report the outcome through
 * TextInputPlugin and close it. onStart forces the soft keyboard open, and dismissDialog toggles
 * it back.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import engine.BaseRenderer;

final class InputDialog extends Dialog {
	final TextInputPlugin owner;
	EditText editText;
	
	/**
	 * 创建全屏透明的输入对话框，输入框位于底部。
	 * 
	 * @param plugin    发起输入的插件。
	 * @param context   对话框所在的上下文。
	 */
	public InputDialog(TextInputPlugin plugin, Context context) {
		super(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		owner = plugin;

		LinearLayout l = new LinearLayout(BaseRenderer.getActivity());
		l.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity places the field at the lower edge of the full-screen layout.
		l.setGravity(Gravity.BOTTOM);
		editText = new EditText(BaseRenderer.getActivity());
		l.addView(editText, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		editText.setSingleLine();
		editText.setOnKeyListener(new DialogKeyListener(this));
		// 6 is IME_ACTION_DONE, so the keyboard shows a done key, which EditorActionHandler treats
		// as submit.
		editText.setImeOptions(6);
		setContentView(l, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		editText.setOnEditorActionListener(new EditorActionHandler(this));
		this.setOnCancelListener(new DialogCancelListener(this));
	}

	final void dismissDialog() {
		this.dismiss();

		InputMethodManager imm = (InputMethodManager) BaseRenderer.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips visibility, so this hides the keyboard only while the one onStart
		// showed is still open.
		imm.toggleSoftInput(0, 0);
	}

	@Override
	protected final void onStart() {
		super.onStart();

		InputMethodManager imm = (InputMethodManager) BaseRenderer.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Masking with 0xFF drops the pointer index bits, so multi-touch actions compare as a
		// plain up or cancel.
		switch (event.getAction() & 0xFF) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any finished touch that reaches the dialog counts as a cancel.
			TextInputPlugin.notifyCancel();
			dismissDialog();
		default:
			break;
		}

		return super.onTouchEvent(event);
	}
}
