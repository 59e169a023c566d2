package app.signin.ui;

import app.dialog.LayoutRow;

/**
 * One day of the sign-in list: its reward shown in the row layout.
 */
public final class SignInRow extends LayoutRow {

	@Override
	protected final LayoutRow newRow() {
		return new SignInRow();
	}
}
