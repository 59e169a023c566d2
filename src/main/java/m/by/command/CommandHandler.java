/*
 * Dispatches server responses by command type. Only type 6200 is handled: it reloads the player
 * from `user` and stores the tech id and level in the shared TechTable for UpgradeCallback to
 * apply. Every path returns null.
 */
package m.by.command;

import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;
import app.session.Response;

public final class CommandHandler
{
    public static Response handleCommand(final int cmdType, final JsonObject data)
    {
        switch (cmdType)
        {
            // Tech upgrade response: `user` carries the updated user state,
            // `techId` and `techLevel` identify the upgraded tech.
            case 6200:
            {
                final GameState game = GameState.getInstance();

                final Text userKey = new Text("user");
                final JsonObject userData = data.getObject(userKey);
                game.player.loadFrom(userData, true);

                final Text techIdKey = new Text("techId");
                // The id lands in techCount and the level in levelCount, and UpgradeCallback reads
                // both back after the response.
                game.techTable.techCount = data.getInt(techIdKey);
                final Text techLevelKey = new Text("techLevel");
                game.techTable.levelCount = data.getInt(techLevelKey);

                break;
            }
        }

        return null;
    }
}
