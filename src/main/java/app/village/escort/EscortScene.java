/*
 * Shows the result popup for a finished escort. start loads screen 93, takes the message template,
 * fills it with zeros and fades in. It then requests the player's escort through an
 * EscortListener, whose 6609 reply calls setPosition with the stored money and reputation. When
 * runTasks sees element 52, the scene refreshes the manor if it is stale. Otherwise it drops the
 * player's own entry from the shared escort list, sends finishEscort, and fades out while removing
 * itself. update clears the scene's cached layers and then notifies the listener, if one is set.
 */
package app.village.escort;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.escort.command.EscortCommands;
import app.escort.data.EscortManager;
import app.escort.data.EscortRecord;
import app.escort.data.NpcLookup;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class EscortScene extends Widget {
    public LayoutNode layout;
    public Listener listener;
    public GameState game = (GameState) EscortScene.NIL;
    public UiCache layers;
    public Text escortMessage;

    public EscortScene() {
        this.game = GameState.getInstance();
        // Each scene owns its own UiCache, which update clears.
        this.layers = this.game.createUiCache();
    }

    @Override
    public final Widget findChild(final Text name, final boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(final int id) {
        return this.layout.computeRect(id);
    }

    @Override
    public final void update() {
        this.layers.clear();
        // start sets the listener to null, so this callback only runs if something assigns a
        // listener after start.
        if (null != this.listener) {
            this.listener.onComplete(null);
        }
    }

    /**
     * Requires start to have run first, because it reads the layout and the escortMessage
     * template. The gold value replaces placeholder1 and the reputation replaces placeholder2, in
     * that order.
     */
    public final void setPosition(final int gold, final int rep) {
        final Text goldText = Text.valueOf(gold);
        final Text repText = Text.valueOf(rep);
        final AnimatedLayer label = (AnimatedLayer)this.layout.findById(1);
        label.name = this.escortMessage
                .replace(this.game.placeholder1, goldText)
                .replace(this.game.placeholder2, repText);
    }

    @Override
    public final void queueTask(final Action action) {
        addTask(this, action);
    }

    @Override
    public final void draw(final Canvas2 canvas) {
        this.layout.posX = (short)originX(this);
        this.layout.posY = (short)originY(this);
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.layout.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // renderFrame returns an element id. Only 52 is handled, and any other value does nothing.
        switch (this.layout.renderFrame()) {
            case 52: {
                // A stale manor plays sound 13 and refreshes instead of finishing, so the escort
                // stays listed and the button can be pressed again.
                if (this.game.isManorStale()) {
                    this.game.sound.play(13);
                    final ManorRequests manorRequests = this.game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    this.game.sound.play(0);

                    // drop the player's own escort from the list
                    final EscortManager escorts = this.game.escorts;
                    if (escorts.npcList != null) {
                        // The list is walked from the end, and the break stops after the first
                        // match, so at most one entry is removed.
                        for (int index = escorts.npcList.size() - 1; index >= 0; index--) {
                            if (((EscortRecord)escorts.npcList.get(index)).ownerId == escorts.game.player.userId) {
                                escorts.npcList.removeAt(index);
                                break;
                            }
                        }
                    }

                    final EscortCommands commands = escorts.game.session.escortCommands;
                    final GameState state = GameState.getInstance();
                    final Text path = new Text("villagecp");
                    final Text module = new Text("escort");
                    final Text action = new Text("finishEscort");
                    final JsonObject payload = new JsonObject();
                    final AppState config = AppState.getInstance();
                    // finishEscort is sent with code 6606 and a null handler, so this scene
                    // handles no reply to it.
                    state.session.send(
                            config.baseUrl, path, module, action,
                            6606, payload,
                            true, true, true, null);

                    final FadeAction fade = new FadeAction();
                    FadeAction.start(fade, this, true, 6, 255, 0);
                    // The fade-out is handed to the container together with the removal.
                    this.container.removeChild(this, fade);
                }
                break;
            }
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    public final void start() {
        this.listener = null;

        // Screen 93 is loaded before createView builds the layout from it.
        this.layers.loadScreen(93, -1);
        this.layout = this.layers.createView(93);
        this.layout.width2 = (short)this.screenX;
        this.layout.height2 = (short)this.screenY;

        this.layout.findById(1);
        this.escortMessage = NpcLookup.getNpcRecord(134317);

        // The popup shows zeros until the 6609 reply fills in the real values.
        this.setPosition(0, 0);

        final FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, false, 6, 0, 255);
        // The fade runs from alpha 0 to 255 and starts together with the interaction over the full
        // widget size.
        beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);

        final EscortListener handler = new EscortListener();
        // The handler keeps this scene so that its reply can rewrite the label.
        handler.escort = this;
        final EscortCommands escortCommands = this.game.session.escortCommands;
        EscortCommands.sendGetMyEscort(handler);
    }
}
