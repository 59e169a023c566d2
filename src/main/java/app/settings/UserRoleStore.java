/*
 * Keeps one record per user holding the security code and remember flag in a RecordStore, and
 * writes the whole store to UserRoleSCode.sav after every update.
 */
package app.settings;

import engine.Actor;
import app.config.GameState;
import app.mathutil.RecordStore;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;
import app.texture.Encryptor;

public final class UserRoleStore
extends Actor
{
    public RecordStore store = null;
    public Text fileName = new Text();

    public UserRoleStore()
    {
        fileName.value = "UserRoleSCode.sav";
        store = new RecordStore();
    }

    public void save()
    {
        if (store != null)
        {
            ResourceBuffer buffer = new ResourceBuffer();
            buffer.loadMode = 2;
            RecordStore store = this.store;
            store.writeTo(buffer);
            buffer.saveResource(fileName);
        }
    }

    /**
     * game.savedSCode is set to the role before the flag suffix is added. Example: role "abc" with
     * save true becomes "abc,1", which is passed through Encryptor.encrypt and stored under the
     * player's user name.
     */
    public void updateRole(Text role, boolean save)
    {
        GameState game = GameState.getInstance();
        game.savedSCode = role;

        if (save)
        {
            role = role.append(",1");
        }

        else
        {
            role = role.append(",0");
        }

        Text value = Text.copy(role);
        value = Encryptor.encrypt(value);
        Text pieces = game.player.userName;
        Text key = Text.copy(pieces);

        // Any existing record for the user is removed first, so each user keeps a single entry.
        if (store.contains(key))
        {
            store.remove(key);
        }

        RecordStore store = this.store;
        store.putString(key, value);
        save();
    }
}
