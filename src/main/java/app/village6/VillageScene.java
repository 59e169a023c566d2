/*
 * A full-screen scene that shows a background layout with a picture element scaled to fit, plays
 * music, and lets the player either close it or enter the village. The width field holds the
 * current state and height a pending one. runTasks moves height into width and, for state 1, sends
 * a village statement request. VillageStatementListener then stores the returned key and calls
 * loadVillage, or calls showDialog on failure. In state 0, a renderFrame result of 1 closes the
 * scene; a result of 2 enters the village when a key is already cached, and otherwise queues state
 * 1. showDialog fades the scene out and removes it from the screen stack.
 */
package app.village6;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Response;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.session.GameSession;
import app.ui.Action;
import app.ui.Widget;
import ads.CounterReset;

public final class VillageScene extends Widget {
    public GameState game = (GameState) PLACEHOLDER;
    public UiCache view;
    public LayoutNode background;
    public Response camera;

    /**
     * Loads layout screen 16, binds camera as the image of element 3, sizes that element to fit
     * rect 4, and starts music track 103.
     */
    public VillageScene() {
        game = GameState.getInstance();
        view = game.createUiCache();
        view.loadScreen(16, -1);
        background = view.createView(16);
        background.hasPendingTasks();
        camera = new Response();

        Rect bounds = background.computeRect(4);
        SpriteElement element = (SpriteElement) background.findById(3);
        element.image = this.camera;
        element.rotation = 0;
        // scale (in 1/10000 units) so the picture fits inside the element bounds
        int scaleX = bounds.width * 10000 / this.screenX;
        int scaleY = bounds.height * 10000 / this.screenY;
        // The smaller of the two ratios is used for both axes, to keep the aspect ratio. For
        // example, 160x90 bounds on a 320x240 screen give 5000 and 3750, so the scale is 3750.
        int scale = MathUtil.min(scaleX, scaleY);
        element.scaleY = scale;
        element.scaleX = scale;

        GameState gs = game;
        gs.sound.playMusic(103);
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    /**
     * The layout cache is cleared on every update call.
     */
    @Override
    public final void update() {
        this.view.clear();
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    /**
     * Position and alpha are recomputed on each draw, so moving or fading the widget takes effect
     * at the next frame.
     */
    @Override
    public final void draw(Canvas2 canvas) {
        this.background.posX = (short) Widget.originX(this);
        this.background.posY = (short) Widget.originY(this);
        this.background.alpha = Canvas2.blend(this.pointerState, this.opacity);
        this.background.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // A height of -1 means no state change is pending; it is reset after the move, so the
        // request in state 1 is sent only once per change.
        if (this.height != -1) {
            this.width = this.height;
            this.height = -1;

            switch (this.width) {
                case 1: {
                    VillageStatementListener listener = new VillageStatementListener();
                    listener.village = this;
                    ManorRequests network = this.game.session.buildingModule;
                    GameState gs = GameState.getInstance();

                    String API_PAGE_VILLAGE = "village";
                    Text pageKey = new Text(API_PAGE_VILLAGE);
                    String API_ACTION_STATEMENT = "statement";
                    Text actionKey = new Text(API_ACTION_STATEMENT);
                    JsonObject params = new JsonObject();
                    Text paramKey = new Text();
                    paramKey.value = "id";
                    int id = 1;
                    params.put(paramKey, id);

                    paramKey.value = "bp";
                    // Passes the session's channel tag as bp.
                    Text bpId = GameSession.getChannelTag();
                    params.put(paramKey, bpId);

                    AppState app = AppState.getInstance();
                    // This id must match the code that VillageStatementListener checks, or the
                    // reply is ignored.
                    int requestId = 0x417;
                    gs.session.send(app.baseUrl, pageKey, actionKey, null, requestId, params, false, true, true, listener);
                    break;
                }
                default:
                    break;
            }
        }

        // Only state 0 handles input. In state 1 the scene just draws until the listener answers.
        switch (this.width) {
            case 0:
                int stateResult = this.background.renderFrame();
                switch (stateResult) {
                    case 1:
                        GameState gs = this.game;
                        gs.sound.play(0);
                        this.showDialog();
                        return;
                    case 2:
                        gs = this.game;
                        gs.sound.play(0);
                        gs = this.game;
                        Text villageKey = gs.villageAccessKey;
                        if (villageKey != null) {
                            this.loadVillage();
                            return;
                        }
                        // With no cached key, state 1 is queued, and the next runTasks sends the
                        // statement request.
                        this.height = 1;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Resets the shared counter and then closes this scene the same way showDialog does.
     */
    public final void loadVillage() {
        GameState gs = this.game;
        Text villageKey = gs.villageAccessKey;

        Response picture = this.camera;
        CounterReset.resetCounter();
        this.showDialog();
    }

    public final void showDialog() {
        FadeAction transition = new FadeAction();
        // Fades the scene out, with alpha going from 255 to 0, as it is removed.
        FadeAction.start(transition, this, true, 6, 255, 0);
        this.game.screens.removeChild(this, transition);
    }
}
