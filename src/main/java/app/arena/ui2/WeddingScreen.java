/*
 * Full-screen scene showing one wedding: a background image, the couple's names and avatars, a
 * date range, a level text and two scrolling text lists. openSubscreen decides whether a wedding
 * may be opened and hands the scene a WeddingData through setContent. The first runTasks builds
 * the layout and sends the first request, and WeddingMessageHandler then fills the labels and
 * lists and sets ready5. Until ready5 is true only child widgets are drawn, no button is handled
 * and forward navigation is refused. After that the scene requests the data again every waitTicks
 * while input is active.
 */
package app.arena.ui2;

import engine.Actor;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.dialog.PagedList;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.session2.RingMember;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class WeddingScreen extends Scene {

    public boolean initialized;
    public UiCache canvas;
    public LayoutNode sprite;
    public PagedList topLayer;
    public PagedList bottomLayer;
    public TextureElement leftButton;
    public TextureElement rightButton;
    public TiledImageLayer nameLabel;
    public TiledImageLayer rankLabel;
    public TiledImageLayer coupleLabel;
    public TiledImageLayer distanceLabel;
    public TiledImageLayer costLabel;
    public GroupElement prevButton;
    public AnimatedLayer nextButton;
    /**
     * Tick after which the next automatic refresh is sent; the handler also moves it forward after
     * a 9815 success.
     */
    public int nextTick;
    /**
     * Refresh interval in clock ticks, set to 15 on the first run.
     */
    public int waitTicks;
    /**
     * Set by a successful 9816 reply; it gates drawing of the layout, button handling and
     * canGoForward.
     */
    public boolean ready5;

    public WeddingData selection;
    /**
     * Backing lists of the two paged lists, refilled in place by the handler.
     */
    public ObjectList topLines = null;
    public ObjectList bottomLines = null;
    public Sprite portrait = null;

    public WeddingScreen() {
        topLines = new ObjectList();
        bottomLines = new ObjectList();
        bounds = new Text("Subscreen_Wedding");
    }

    public static void openSubscreen(int weddingId) {
        GameState state = GameState.getInstance();
        WeddingData data = new WeddingData();
        data.weddingId = weddingId;
        // A match with the player's own id opens without a partner record; otherwise a ring record
        // must exist for the key.
        data.partnerValid = MathUtil.equal(weddingId, state.player.userId);
        if (data.partnerValid) {
            data.partner = null;
            // Clearing couple means it holds data again only after the next 9816 reply.
            state.weddingManager.couple = null;
            state.screens.setScene(48, 1, false).setContent(data);
        }
        else {
            // The key is the wedding id text with the player id appended: wedding 12 and player 34
            // give "1234". With no record for the key, nothing opens.
            Text key = Text.valueOf(weddingId).append(state.player.userId);
            if (state.weddingManager.ringRecords.hasKey(key)) {
                state.weddingManager.couple = null;
                data.partner = (RingMember) state.weddingManager.ringRecords.get(key);
                state.screens.setScene(48, 1, false).setContent(data);
            }
        }
    }

    @Override
    public final void removeChild(Widget x, Action cb) {
        Group.removeChild(this, x, cb);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        return selection;
    }

    @Override
    public final void addChild(Widget x, Action cb) {
        Group.addChild(this, x, cb);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (initialized) {
            if (ready5) {
                // The background waits until its pak is loaded. A scaleX still at 10000 triggers a
                // one-time scale that fits the screen height: screenY 480 with image height 960
                // gives 5000 for both axes.
                if ((portrait != null) && portrait.stage.isLoaded()) {
                    if (portrait.scaleX == 10000) {
                        int scale = screenY * 10000 / portrait.bounds.height;
                        portrait.scaleX = scale;
                        portrait.scaleY = scale;
                    }
                    // Drawn at the screen centre, before the layout and children.
                    int centerX = screenX / 2;
                    int centerY = screenY / 2;
                    portrait.draw(canvas, centerX, centerY);
                }
                sprite.posX = (short) Widget.originX(this);
                sprite.posY = (short) Widget.originY(this);
                sprite.alpha = Canvas2.blend(opacity, pointerState);
                sprite.draw(canvas);
            }
            Group.drawChildren(this, canvas);
        }
    }

    @Override
    public final void queueTask(Action x) {
        Widget.addTask(this, x);
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Pops the pak cache layer pushed on the first runTasks.
        canvas.clear();
        Group.updateChildren(this);
        host.pakCache.popLayer();
    }

    @Override
    public final int isEnabled() {
        return 4;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final void runTasks() {
        // One-time setup on the first tick; selection must already be set through setContent,
        // since the first request reads it.
        if (!initialized) {
            initialized = true;
            waitTicks = 15;
            nextTick = host.clock.now();
            host.pakCache.pushLayer();
            canvas = host.createUiCache();
            Text name = new Text("bg_jiehun");
            portrait = host.pakCache.getPakByName(name, null);
            {
                canvas.loadScreen(159, -1);
                sprite = canvas.createView(159);
                sprite.resourceId = 9;
                sprite.width2 = (short) screenX; sprite.height2 = (short) screenY;

                coupleLabel = (TiledImageLayer) sprite.findById(39);
                distanceLabel = (TiledImageLayer) sprite.findById(40);
                costLabel = (TiledImageLayer) sprite.findById(38);
                prevButton = (GroupElement) sprite.findById(35);
                nextButton = (AnimatedLayer) sprite.findById(36);
                leftButton = (TextureElement) sprite.findById(47);
                rightButton = (TextureElement) sprite.findById(48);
                nameLabel = (TiledImageLayer) sprite.findById(49);
                rankLabel = (TiledImageLayer) sprite.findById(50);

                // Elements 41 and 42 give the areas of the top and bottom lists, and each list
                // gets its own WeddingSubScreen template sized to its area.
                Rect bounds = sprite.computeRect(41);
                WeddingSubScreen s = new WeddingSubScreen();
                s.setSize(bounds.width, bounds.height);
                topLayer = new PagedList();
                PagedList.init(topLayer, false, topLines, s, null);
                Widget.setBounds(topLayer, bounds.x, bounds.y, bounds.width, bounds.height);
                Group.addChild(this, topLayer, null);

                Rect bounds2 = sprite.computeRect(42);
                WeddingSubScreen s2 = new WeddingSubScreen();
                s2.setSize(bounds2.width, bounds2.height);
                bottomLayer = new PagedList();
                PagedList.init(bottomLayer, false, bottomLines, s2, null);
                Widget.setBounds(bottomLayer, bounds2.x, bounds2.y, bounds2.width, bounds2.height);
                Group.addChild(this, bottomLayer, null);
            }
            WeddingMessageHandler handler = new WeddingMessageHandler();
            handler.configure(selection.weddingId, selection.partnerValid);
            // First request; its successful 9816 reply sets ready5.
            host.session.weddingRequests.requestWedding(selection.weddingId, handler);
        }
        Group.layoutChildren(this);
        // Nothing below runs while the root screen has pending tasks.
        if (!Widget.hasPending(host.rootScreen)) {
            if (ready5) {
                // Periodically refresh the wedding info
                if (Input.isActive()) {
                    int time = host.clock.now();
                    // The comparison is strict: with nextTick 115 the refresh is sent at tick 116
                    // or later.
                    if (nextTick < time) {
                        WeddingMessageHandler handler = new WeddingMessageHandler();
                        handler.configure(selection.weddingId, selection.partnerValid);
                        host.session.weddingRequests.requestWedding(selection.weddingId, handler);
                        nextTick = time + waitTicks;
                    }
                }
                // Buttons are hidden each frame and shown only for an unmarked partner record in
                // which the player is neither userId nor userId2; an own wedding, with a null
                // partner, never shows them.
                prevButton.visible = false;
                nextButton.visible = false;
                if (selection.partner != null && !selection.partner.marked) {
                    if ((selection.partner.userId != host.player.userId) && (selection.partner.userId2 != host.player.userId)) {
                        prevButton.visible = true;
                        nextButton.visible = true;
                    }
                }
                LayoutNode sprite = this.sprite;
                int frame = sprite.renderFrame();
                switch (frame) {
                    case 35: // prevButton
                        // Joining needs money of at least joinCost; otherwise text 22066 is shown
                        // and no request is sent.
                        if (host.player.getMoney() < host.weddingManager.joinCost) {
                            new MatchScreen().castSpell(NameResolver.nameOf(22066), 6, 1, null);
                            break;
                        }
                        WeddingMessageHandler handler = new WeddingMessageHandler();
                        // Uses host.weddingManager.couple, which is filled in by the 9816 response;
                        // ready5 being true means that response arrived.
                        handler.configure(host.weddingManager.couple.x, selection.partnerValid);
                        host.session.weddingRequests.requestJoinWedding(host.weddingManager.couple.x, handler);
                        break;
                    default:
                        break;
                }
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canGoForward() {
        // Forward navigation is allowed only after a successful 9816 reply.
        return ready5;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final void createCopy() {
    }

    @Override
    public final void setContent(Actor object) {
        selection = (WeddingData) object;
    }

}
