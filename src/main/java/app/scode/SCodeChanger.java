/*
 * Builds JSON parameter objects for the security code requests and sends them through the shared
 * game session to service user, area base. Each request carries its own request code, 9900 or 24,
 * and is answered through the given handler.
 */
package app.scode;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;

public final class SCodeChanger
{
    public static void changeSCode(BaseHandler handler, Text oldCode, Text newCode, Text phone, Text email)
    {
        GameState gameState = GameState.getInstance();
        Text service = new Text("user");
        Text area = new Text("base");
        Text grant = new Text("setSCode");
        JsonObject params = new JsonObject();
        Text entry = new Text("");
        entry.value = "sCodeOld";
        params.put(entry, oldCode);
        entry.value = "sCodeNew";
        params.put(entry, newCode);

        // Phone and email go into the request only when not null; the old and new codes always go
        // in.
        if (phone != null)
        {
            entry.value = "phone";
            params.put(entry, phone);
        }

        if (email != null)
        {
            entry.value = "email";
            params.put(entry, email);
        }

        AppState stateObj = AppState.getInstance();
        Text locale = stateObj.localeTag;
        // The locale comes from AppState here, whereas validateSCode takes it from the caller.
        gameState.session.send(locale, service, area, grant, 9900, params, true, true, true, handler);
    }

    /**
     * Sends a vaildateSCode request (24): checks the security code of the player's role on the
     * server sid.
     */
    public static void validateSCode(BaseHandler handler, Text locale, int serverId, Text userName, Text code)
    {
        GameState gameState = GameState.getInstance();
        JsonObject params = new JsonObject();
        params.put(new Text("sid"), serverId);
        params.put(new Text("uName"), userName);
        params.put(new Text("sCode"), code);
        gameState.session.send(locale, new Text("user"), new Text("base"), new Text("vaildateSCode"), 24, params, true, true, true, handler);
    }
}
