/*
 * Draws the layout node for one escort record and reacts to the layout's frame result. draw moves
 * the layout to the widget origin, blends opacity and pointer state into its alpha, swaps in the
 * owner's avatar from the image cache, and then renders. A frame result of 44 runs showPanel's
 * fade. A result of 52 tries a rob, checking manor staleness, the player's rob count, the cooldown
 * and the target's robbed count in that order, then sends finishRob with a ReportCallback.
 */
package app.village.handler;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.manor.net.ManorRequests;
import app.escort.data.EscortRecord;
import app.escort.data.NpcLookup;
import village.request2.VillageRequests;
import app.config.AppState;
import app.config.GameState;
import app.config.image.ImageRef;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.MatchScreen;
import app.ui.Action;
import app.ui.Widget;

public final class VillageHandler extends Widget
{
    public LayoutNode config;
    /**
     * Starts as the cast placeholder and is replaced by the singleton in the constructor.
     */
    public GameState game = (GameState) VillageHandler.placeholder;
    public EscortRecord scene;
    public TextureElement session;
    public UiCache ui;

    public VillageHandler()
    {
        this.game = GameState.getInstance();
        this.ui = this.game.createUiCache();
    }

    @Override
    public final Widget findChild(Text key, boolean recursive)
    {
        // Always returns null, so no child can be found by key.
        return null;
    }

    @Override
    public final Rect findById(int rect_id)
    {
        // config is not set by the constructor, so it must be assigned before this method or draw
        // runs.
        return this.config.computeRect(rect_id);
    }

    @Override
    public final void update()
    {
        this.ui.clear();
    }

    @Override
    public final void queueTask(Action task)
    {
        addTask(this, task);
    }

    @Override
    public final void draw(Canvas2 g)
    {
        // The origin is cast to short, so coordinates outside the short range wrap.
        this.config.posX = (short) originX(this);
        this.config.posY = (short) originY(this);
        this.config.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // The current session image is passed to fetch along with the owner avatar, and is then
        // replaced by the fetched entry's image on every draw.
        ImageRef entry = this.game.imageCache.fetch(this.scene.ownerAvatar, this.session.image);
        this.session.image = entry.getImage();
        this.config.draw(g);
    }

    @Override
    public final void runTasks()
    {
        // Only results 44 and 52 do anything, and any other value is ignored.
        switch (this.config.renderFrame())
        {
            case 44:
                this.game.sound.play(0);
                this.showPanel();
                break;
            case 52:
                // Each refusal branch plays sound 13 and shows a message, and only the final
                // branch plays sound 0 and sends the request.
                if (this.game.isManorStale())
                {
                    this.game.sound.play(13);
                    ManorRequests requests = this.game.session.buildingModule;
                    ManorRequests.refreshManor();
                }
                else if (this.game.escorts.robTimes >= this.game.escorts.refreshConfig.robTimes)
                {
                    this.game.sound.play(13);
                    Text record = NpcLookup.getNpcRecord(134312);
                    new MatchScreen().castSpell(record, 6, 1, null);
                }
                else
                {
                    // Any positive remaining cooldown for the current clock value refuses the rob.
                    int today_index = this.game.clock.now();

                    if (this.game.escorts.getRemainingCooldown(today_index) > 0)
                    {
                        this.game.sound.play(13);
                        Text record = NpcLookup.getNpcRecord(134306);
                        new MatchScreen().castSpell(record, 6, 1, null);
                    }
                    else if (this.scene.robbedTimes >= this.game.escorts.refreshConfig.robbedTimes)
                    {
                        this.game.sound.play(13);
                        Text record = NpcLookup.getNpcRecord(134318);
                        new MatchScreen().castSpell(record, 6, 1, null);
                    }
                    else
                    {
                        this.game.sound.play(0);
                        ReportCallback callback = new ReportCallback();
                        callback.owner = this;
                        int opdate = this.game.clock.now();

                        // The rob date and count are updated locally before sending, so they
                        // change even when the reply fails, and ReportCallback.onError does
                        // nothing.
                        this.game.escorts.robDateline = opdate;
                        ++this.game.escorts.robTimes;

                        callback = new ReportCallback();
                        callback.owner = this;
                        VillageRequests requests = this.game.session.villageRequests;
                        int opponentId = this.scene.ownerId;
                        GameState current = GameState.getInstance();
                        Text controller = new Text("villagecp");
                        Text action = new Text("escort");
                        Text fn = new Text("finishRob");
                        JsonObject body = new JsonObject();
                        Text key = new Text();
                        key.value = "oppuId";
                        body.put(key, opponentId);
                        AppState conf = AppState.getInstance();
                        // The 6608 sent here matches the only code ReportCallback handles.
                        current.session.send(conf.baseUrl, controller, action, fn, 6608, body, true, true, true, callback);
                    }
                }
                break;

        }
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return hasPending(this);
    }

    public final void showPanel()
    {
        FadeAction action = new FadeAction();
        // Starts a fade on this widget with true, 6, 0xFF and 0x00, then shows the widget through
        // DialogManager together with that action.
        FadeAction.start(action, this, true, 6, 0xFF, 0x00);
        DialogManager.show(this, action);
    }

}
