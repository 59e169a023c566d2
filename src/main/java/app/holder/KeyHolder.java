package app.holder;

import app.mathutil.Text;
import app.session.Response;

/**
 * Response carrying a single key; key stays null until something assigns it.
 */
public final class KeyHolder extends Response
{
	///////////////////////////// The fields of KeyHolder /////////////////////////////////
	// fields: key
	public Text key;
}
