/*
 * Handles the server reply to a gift request. Only response code 11000 is acted on, and errors are
 * ignored. The reply is read as an OwnerHolder: its owner object is handed to PetPool.addNewPets,
 * which shows message 127301 when it returns false. Each entry of its "myGiftStuff" object is
 * copied into the game's gift counter. Finally the linked CityScreen's nextState is reset to 0.
 */
package app.event.gift;

import app.village.data.TextLookup;
import app.model2.PetPool;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class GiftEventHandler extends BaseHandler
{
    /**
     * Taken from the placeholder at construction; onResponse writes its nextState.
     */
    public CityScreen player;

    @Override
    public final void onError(int i)
    {
    }

    @Override
    public final void onResponse(Response response)
    {
        GameState gameState = GameState.getInstance();
        switch (response.code)
        {
        default:
            return;

        // Any other code returns at once, so neither pets nor counters change for it.
        case 11000:
            OwnerHolder ownerHolder = (OwnerHolder)response;
            PetPool pool = gameState.petData.pets;
            // A false result only shows the message; the gift counts are still updated below.
            if (!PetPool.addNewPets(ownerHolder.owner))
            {
                Text message = TextLookup.getText(127301);
                (new MatchScreen()).castSpell(message, 6, 1, null);
            }
            Text giftKey = new Text("myGiftStuff");
            if (ownerHolder.owner.has(giftKey))
            {
                JsonObject giftStuff = ownerHolder.owner.getObject(giftKey);
                ObjectList keys = giftStuff.keys();
                int size = keys.size();
                int j = 0;
                while (j < size)
                {
                    // Keys come from the gift object itself, so every item present there is
                    // copied, with its integer value as the new count.
                    Text itemKey = (Text)keys.get(j);
                    int k = giftStuff.getInt(itemKey);
                    gameState.giftCounter.setCount(itemKey, k);
                    j++;
                }
            }
            // The screen is reset even when there was no "myGiftStuff" object.
            player.nextState = 0;
            return;
        }
    }

    public GiftEventHandler()
    {
        player = (CityScreen)GiftEventHandler.placeholder;
    }
}
