package app.holder;

import app.json.JsonObject;
import app.session.Response;

/**
 * Response carrying a single owner object; it stays null until something assigns it.
 */
public final class OwnerHolder extends Response
{
	///////////////////////////// The fields of OwnerHolder /////////////////////////////////
	// fields: owner
	public JsonObject owner;
	// The reply's type field (ManorRequests' replies).
	public int type;
}
