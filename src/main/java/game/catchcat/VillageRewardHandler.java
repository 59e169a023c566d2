/*
 * Handles server replies for the catch-cat village screens. Code 10500 sets the home scene's
 * nextState to 0. Code 10505 shows a message naming the exchanged pet when
 * catchCatConfig.exchangePet is set, adding a level suffix for pets above rank 3. Errors are
 * ignored.
 */
package game.catchcat;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class VillageRewardHandler extends BaseHandler {
    /**
     * The home scene updated on reply 10500; it must be assigned before that reply arrives.
     */
    public HomeScene petState = (HomeScene) VillageRewardHandler.EMPTY;

    @Override
    public void onError(int id) {
    }

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            case 10500: {
                HomeScene ga = petState;
                // Response 10500 moves the home scene on from waiting (state 1) to its buttons.
                ga.nextState = 0;
                break;
            }
            case 10505: {
                GameState gameState = GameState.getInstance();
                if (gameState.catchCatConfig.exchangePet != 0) {
                    Text textPrefix = gameState.nameTable.nameOf(404801);
                    Text name = gameState.nameTable.nameOf(gameState.catchCatConfig.exchangePet);
                    textPrefix = textPrefix.replace(gameState.placeholder0, name);

                    // The suffix appears only above rank 3, with rank minus 3 put into
                    // placeholder1: rank 5 shows 2, while rank 3 or lower adds nothing.
                    if (gameState.petData.petSlots.getPetById(gameState.catchCatConfig.exchangePet).rank - 3 > 0) {
                        Text withLevel = textPrefix.append(gameState.nameTable.nameOf(404810));
                        Text level = Text.valueOf(gameState.petData.petSlots.getPetById(gameState.catchCatConfig.exchangePet).rank - 3);
                        textPrefix = withLevel.replace(gameState.placeholder1, level);
                    }
                    new MatchScreen().castSpell(textPrefix, 6, 3, null);
                }
                break;
            }
        }
    }
}
