/*
 * Listener that acts on mode when it fires. Mode 0 advances the catch-cat screen. Mode 1 writes
 * the level id into the board's text layer, reports the board's reward to the server as win and
 * fades the board out. Mode 2 checks gold against the buy-times price and sends a buy request, and
 * mode 3 sets up the exchange board. init sets only villageStep and mode, so petStep and
 * exchangeStep have to be assigned directly before modes 1 and 3 fire.
 */
package game.catchcat;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.TextLayer;
import app.mathutil.Text;
import app.scene.SceneConfig;
import app.ui.Listener;

public final class VillageStepRunner extends Listener {
    private static final int STATE_CATCHCAT = 0;
    private static final int STATE_PET_REWARD = 1;
    private static final int STATE_BUY_TIMES = 2;
    private static final int STATE_EXCHANGE = 3;

    public int mode;
    public CatchCatScreen villageStep = (CatchCatScreen) VillageStepRunner.EMPTY;
    public BoardScene petStep = (BoardScene) VillageStepRunner.EMPTY;
    public BoardScene exchangeStep = (BoardScene) VillageStepRunner.EMPTY;

    @Override
    public void onComplete(Actor sender) {
        switch (mode) {
            case STATE_CATCHCAT:
                villageStep.advanceStage();
                break;
            case STATE_PET_REWARD: {
                BoardScene dim = petStep;
                Text mapName = Text.valueOf(dim.game.gameData.levelId);
                TextLayer textLayer = (TextLayer) dim.root.findById(5);
                textLayer.setShiftedText(mapName, '0');
                SceneConfig sc = dim.game.session.plantModule;
                // reward is read when the listener fires, so the value sent is whatever the board
                // holds at that moment.
                int win = dim.reward;
                GameState gameState = GameState.getInstance();
                Text villageText = new Text("villagecp");
                Text minigameText = new Text("mg_catchcat");
                Text endText = new Text("end");
                JsonObject params = new JsonObject();
                new Text();
                params.put(new Text("win"), win);
                AppState appState = AppState.getInstance();
                // Goes to villagecp, mg_catchcat, end with code 10503; the fade below starts at
                // once instead of waiting for the reply.
                gameState.session.send(appState.baseUrl,
                        villageText, minigameText, endText,
                        10503, params, true, true, true, null);
                FadeAction fa = new FadeAction();
                FadeAction.start(fa, dim, true, 1, 255, 0);
                DialogManager.show(dim, fa);
                break;
            }
            case STATE_BUY_TIMES: {
                GameState gameState = GameState.getInstance();
                int requiredItems = gameState.catchCatConfig.timesFbPrice;
                // Too little gold plays sound 13 and shows text 22050, the same text
                // completeExchange shows for too little gold, and nothing is sent. Unlike
                // completeExchange, no gold is deducted locally here.
                if (gameState.getGold() < requiredItems) {
                    gameState.sound.play(13);
                    Text glitchMsg = NameResolver.nameOf(22050);
                    new MatchScreen().castSpell(glitchMsg, 6, 1, null);
                } else {
                    gameState.sound.play(0);
                    SceneConfig sc = gameState.session.plantModule;
                    GameState gs = GameState.getInstance();
                    Text villageText = new Text("villagecp");
                    Text minigameText = new Text("mg_catchcat");
                    Text catchcatText = new Text("buyTimes");
                    JsonObject params = new JsonObject();
                    AppState appState = AppState.getInstance();
                    // The buy request carries an empty parameter object and uses code 10504.
                    gs.session.send(appState.baseUrl,
                            villageText, minigameText, catchcatText,
                            10504, params, true, true, true, null);
                }
            }
            break;
            case STATE_EXCHANGE: {
                exchangeStep.initBoard();
                break;
            }
        }
    }

    /**
     * Sets only the catch-cat screen and mode, which is all mode 0 needs.
     */
    public void init(CatchCatScreen originScreen, int type) {
        villageStep = originScreen;
        mode = type;
    }
}
