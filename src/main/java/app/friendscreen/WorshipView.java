/*
 * Popup for worshipping the friend being visited. open loads layout screen 146, binds the level
 * banner, title, count text and progress bar, fills them through refreshInfo from
 * friendData.current, and fades the view in centred on the screen. Tapping element 35 checks
 * whether worship is allowed, applies the experience and any level-up locally, sends worshipFriend
 * with no reply handler, and fades the view out. Element 36 only fades it out. The pak layer
 * pushed in the constructor is popped in update, which then notifies the listener if one is set.
 */
package app.friendscreen;

import app.anim2.ResourceAnimation;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.layout.AnchorPanel;
import app.anim.FadeAction;
import app.friend2.FriendData;
import app.friend2.WorshipStrings;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class WorshipView extends Group {
    public LayoutNode scene;
    /**
     * open clears this, so update notifies only a listener assigned after open.
     */
    public Listener listener;

    public AnchorPanel popup;
    public UiCache resources;
    /**
     * Rect of progress element 32; its position, width and height bound the filled bar.
     */
    public Rect altAnchor;
    /**
     * Rect that draw uses to place the banner: element 30 normally, and briefly the level-up spot
     * while the animation is set up.
     */
    public Rect anchor;
    public NestedEffectLayer bgSprite;
    public TiledImageLayer titleSprite;
    public SpriteLayer progress;
    public TextLayer countBar;

    /**
     * The layer pushed here is popped in update, so the two calls stay paired.
     */
    public WorshipView() {
        host.pakCache.pushLayer();
        resources = host.createUiCache();
    }

    @Override
    public Rect findById(int id) {
        // Ids below 1000 map to layout rects; any larger id yields null.
        if (id < 1000) {
            return scene.computeRect(id);
        }
        return null;
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void removeChild(Widget child, Action delta) {
        Group.removeChild(this, child, delta);
    }

    /**
     * Starts a fade whose arguments mirror the one in open and hands it to the container's
     * removeChild, so the view is removed with that transition.
     */
    private void openBuildTip() {
        FadeAction delta = new FadeAction();
        final boolean active = true;
        final int mode = 6;
        int targetAlpha = 255;

        FadeAction.start(delta, this, active, mode, targetAlpha, 0);
        container.removeChild(this, delta);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        if (popup != null) {
            // Input bit 27 closes the open popup; clearing the reference makes sure it is closed
            // only once.
            if (Input.isPressed(1 << 27)) {
                popup.close();
                popup = null;
            }
        }
        int clicked = scene.renderFrame();
        switch (clicked) {
            case 35: {
                // A stale manor plays sound 13, refreshes, and skips the worship.
                if (host.isManorStale()) {
                    host.sound.play(13);
                    host.session.manor.refreshManor();
                    break;
                }
                host.sound.play(0);
                Text errorMessage = null;
                // All five negative states block here, checked for the visited player's userId.
                int pvpEntryState = host.friendData.checkEnterState(host.visit.player.userId);
                switch (pvpEntryState) {
                    case -5: {
                        errorMessage = WorshipStrings.getWorshipText(587298);
                        break;
                    }
                    case -4: {
                        errorMessage = WorshipStrings.getWorshipText(587281);
                        break;
                    }
                    case -3: {
                        errorMessage = WorshipStrings.getWorshipText(587292);
                        break;
                    }
                    case -2: {
                        errorMessage = WorshipStrings.getWorshipText(587289);
                        break;
                    }
                    case -1: {
                        errorMessage = WorshipStrings.getWorshipText(587283);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (errorMessage == null) {
                    Text latest = new Text("").append(WorshipStrings.getWorshipText(587293));
                    Text formatted = Text.valueOf(host.friendData.current.reputationFriend);
                    Text prompt = latest.replace(host.placeholder0, formatted);
                    MatchScreen promptDialog = new MatchScreen();
                    promptDialog.castSpell(prompt, 6, 1, null);
                    // add the gained experience and level up when it is full
                    int worshipExpFriend = host.friendData.current.worshipExpFriend;
                    FriendData data = host.friendData;
                    boolean levelUp = false;
                    // At the final level no experience is added and levelUp stays false.
                    if (!data.current.isFinished()) {
                        // The gain is added to the stored level experience. For example, 30 added
                        // to 80 gives 110; against an upLevelExp of 100 the level goes up and the
                        // experience resets to 0, dropping the extra 10. Adding 30 to 50 just
                        // stores 80.
                        worshipExpFriend += data.getWLevelExp();
                        if (worshipExpFriend >= data.current.upLevelExp) {
                            data.setWLevel(data.getWLevel() + 1);
                            worshipExpFriend = 0;
                            data.setWLevelExp(worshipExpFriend);

                            // Re-selects so that current points at the entry for the new level
                            // before it is read again.
                            data.selectCurrent();

                            levelUp = true;
                        } else {
                            data.setWLevelExp(worshipExpFriend);

                            levelUp = false;
                        }
                    }
                    if (levelUp) {
                        host.friendData.selectCurrent();
                        // Screen 146 sets resourceId 1 in open, so the animation centres on rect
                        // 31; any other resourceId uses rect 2.
                        switch (scene.resourceId) {
                            case 1: {
                                anchor = scene.computeRect(31);
                                break;
                            }
                            default: {
                                anchor = scene.computeRect(2);
                                break;
                            }
                        }
                        ResourceAnimation anim = new ResourceAnimation();
                        int centerX = anchor.x + anchor.width/2;
                        int centerY = anchor.y + anchor.height/2;
                        anim.init(new Text("feetLevelup"), 0, centerX, centerY);
                        Widget.addTask(this, anim);
                        // Set back to the banner rect before refreshInfo hides the banner, so draw
                        // places the new level's image there.
                        anchor = scene.computeRect(30);
                        refreshInfo();
                    }
                    // No handler is passed, so nothing here reacts to the server's reply; the
                    // local level and experience are already updated.
                    host.session.manor.worshipFriend(null, host.visit.player.userId, host.visit.player.serverId);
                    refreshInfo();
                    // The view fades out after each worship that is allowed.
                    openBuildTip();
                } else {
                    MatchScreen dlgErr = new MatchScreen();
                    dlgErr.castSpell(errorMessage, 6, 1, null);
                }

                break;
            }
            case 36:
            	host.sound.play(0);
                openBuildTip();
                break;

            default:
                break;
        }
        // Child input is dispatched after this view's own tap handling.
        Group.dispatchInput(this);
    }



    @Override
    public void queueTask(Action delta) {
        Widget.addTask(this, delta);
    }

    @Override
    public void addChild(Widget child, Action delta) {
        Group.addChild(this, child, delta);
    }

    @Override
    public void draw(Canvas2 g) {
        scene.posX = (short)Widget.originX(this);
        scene.posY = (short)Widget.originY(this);
        scene.alpha = Canvas2.blend(opacity, pointerState);
        // refreshInfo hides the banner; it comes back on the first draw after its atlas loads,
        // synced to friendData and placed at anchor.
        if (!bgSprite.visible) {
            if (bgSprite.effect.stage.isLoaded()) {
                FriendData.syncPosition(host.friendData, bgSprite.effect);
                GameState.adjustCamera(bgSprite, anchor, 3);
                bgSprite.visible = true;
            }
        }
        NestedEffectLayer giftIcon = (NestedEffectLayer) scene.findById(31);
        if (!giftIcon.visible) {
            if (giftIcon.effect.stage.isLoaded()) {
                GameState.adjustCamera(giftIcon, scene.computeRect(31), 3);
                giftIcon.visible = true;
            }
        }
        // The experience count is hidden at the final level.
        if (host.friendData.current.isFinished()) {
            countBar.visible = false;
        } else {
            countBar.visible = true;
        }
        scene.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public void update() {
        // Popping here matches the push in the constructor.
        resources.clear();
        Group.updateChildren(this);
        host.pakCache.popLayer();
        if (listener != null) {
            listener.onComplete(this);
        }
    }

    @Override
    public Widget findChild(Text name, boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    public void open() {
        listener = null;
        resources.loadScreen(146, -1);
        scene = resources.createView(146);
        // Makes the level-up animation use rect 31.
        scene.resourceId = 1;
        scene.hasPendingTasks();
        anchor = scene.computeRect(30);
        bgSprite = (NestedEffectLayer) scene.findById(30);
        titleSprite = (TiledImageLayer) scene.findById(3);
        countBar = (TextLayer) scene.findById(33);
        countBar.size = -1;
        altAnchor = scene.computeRect(32);
        progress = (SpriteLayer) scene.findById(32);

        refreshInfo();

        NestedEffectLayer giftIcon = (NestedEffectLayer) scene.findById(31);
        Text bgResPath = new Text("juanzengicon");
        giftIcon.effect = host.pakCache.getPakByName(bgResPath, null);
        giftIcon.visible = false;

        Text buf = Text.valueOf(host.friendData.current.reputationFriend);
        TiledImageLayer reputation = (TiledImageLayer) scene.findById(34);
        reputation.image = WorshipStrings.getWorshipText(587294);
        reputation.image = reputation.image.replace(host.placeholder0, buf);

        // Centres the view; a screen 800 wide and a layout 400 wide give an x of 200.
        int centerX = (screenX - scene.width2) / 2;
        int centerY = (screenY - scene.height2) / 2;
        FadeAction delta = new FadeAction();
        FadeAction.start(delta, this, false, 6, 0, 255);
        Widget.beginTask(this, delta, centerX, centerY, scene.width2, scene.height2);
    }

    private void refreshInfo() {
        int worshipProgress = 0;
        // Level 1 uses the bare prefix; a higher level appends an underscore and the level, so
        // level 3 loads "3022_3".
        Text imgPrefix = new Text("3022");
        int wLevel = host.friendData.current.wLevel;
        if (wLevel > 1) {
            imgPrefix = imgPrefix.append("_").append(wLevel);

        }
        bgSprite.effect = host.pakCache.getPakByName(imgPrefix, null);
        bgSprite.visible = false;
        titleSprite.image = host.friendData.current.name;
        int wLevelExp = host.friendData.getWLevelExp();
        // Built as the level experience, then ":=:", then the level's upLevelExp, and passed to
        // setShiftedText with '0'.
        Text liveStat = Text.valueOf(wLevelExp).append(":=:").append(host.friendData.current.upLevelExp);
        countBar.setShiftedText(liveStat, '0');
        int upLevelExp = host.friendData.current.upLevelExp;

        // At the final level the bar fills its full width. Otherwise MathUtil.scaleBetween maps
        // wLevelExp against upLevelExp to a width, and an upLevelExp of 0 leaves the width at 0.
        Rect bar = altAnchor;
        // if it is the max level, set the progress maximum
        if (host.friendData.current.isFinished()) {
            worshipProgress = bar.width;
        } else if (upLevelExp > 0) {
            worshipProgress = MathUtil.scaleBetween(wLevelExp, 0, 10, upLevelExp, bar.width);
        }
        // The width is applied only when the progress element was found.
        if (progress != null) {
            progress.applyLayout(scene.width2, scene.height2, bar.x, bar.y, worshipProgress, bar.height);
        }
    }

}
