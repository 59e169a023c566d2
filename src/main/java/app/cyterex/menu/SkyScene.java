/*
 * Runs a state machine that loads a sky background and five item sprites, places each item over a
 * background frame, fades the items in, and then reacts to touches. runTasks first applies any
 * pendingState (−1 means none) and runs that state's one-time setup. It then runs the per-tick
 * work of the current state, which sets pendingState to move on. State 0 loads and scales the
 * background, 1 passes straight to 2, 2 waits for every item to load, 3 waits for the fade tasks,
 * and 4 handles touches and clouds. Touching an item opens a SkyDetailScreen popup for its index,
 * and a press on no item closes it.
 */
package app.cyterex.menu;

import app.anim.FadeAction;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.config.GameState;
import m.ao.scene.battle.BattleScene;
import app.effect.sky.SkyCloudFade;
import app.effect.sky.SkyCloudMotion;
import app.scene.Scene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Sky world scene showing a background and the sky items placed on it.
 * Items fade in, clouds drift across, and touching an item enlarges it and opens its detail popup.
 */
public final class SkyScene extends Scene {
    /**
     * state is the stage run on each tick. pendingState, when not −1, is applied at the start of
     * the next runTasks, and its starting value of 0 makes the first call load resources.
     */
    public int state = -1;
    public int pendingState = 0;

    public SkyDetailScreen detailPopup;
    public ObjectList skyItems;
    public Sprite sceneSprite;
    public UiCache uiManager;
    public LayoutNode skyPanel;
    /**
     * Index of the touched item, or −1 for none; it decides which item is enlarged and whether a
     * touch opens a new popup.
     */
    public int hoveredIndex;
    public int tickCounter;
    /**
     * One entry per item: 0 until its sprite has loaded and been positioned, then 1, so each item
     * is placed only once.
     */
    public IntList itemStates;

    public SkyScene() {
        GameState gameState = GameState.getInstance();
        // Pushes a layer on the shared pak cache before anything is loaded.
        gameState.pakCache.pushLayer();
        this.uiManager = gameState.createUiCache();
        this.hoveredIndex = -1;
    }

    @Override
    public void setContent(Actor content) { }

    @Override
    public Widget findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public Rect findById(int elementId) {
        // Works only after state 0 has created skyPanel.
        return this.skyPanel.computeRect(elementId);
    }

    @Override
    public void update() {
        this.uiManager.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action key) {
        Group.addChild(this, child, key);
    }

    @Override
    public void draw(Canvas2 g) {
        // The background is drawn centred once it has loaded, and items only in states 3 and 4,
        // after they are positioned. Children such as the popup are drawn last, so they appear on
        // top.
        if (this.sceneSprite.stage.isLoaded()) {
            int centerX = this.width / 2;
            int centerY = this.height / 2;
            this.sceneSprite.draw(g, centerX, centerY);
        }

        switch (this.state) {
            case 3:
            case 4:
                int count = this.skyItems.size();

                for (int i = 0; i < count; ++i) {
                    Sprite item = (Sprite) this.skyItems.get(i);
                    item.draw(g, 0, 0);
                }
        }

        Group.drawChildren(this, g);
    }

    @Override
    public Actor renderFrame() {
        return null;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean canGoForward() {
        return true;
    }

    @Override
    public boolean canSkip() {
        return false;
    }

    /**
     * Leaves this scene by entering a new BattleScene.
     */
    @Override
    public void createCopy() {
        (new BattleScene()).enter();
    }

    @Override
    public int isEnabled() {
        return -1;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void runTasks() {
        boolean keepPopup = true;
        int scaleIndex = 0;
        Group.layoutChildren(this);
        if (this.pendingState != -1) {
            // A pending state is consumed once, so the setup below runs a single time per
            // transition.
            this.state = this.pendingState;
            this.pendingState = -1;
            switch (this.state) {
                case 0: {
                    // Loads screen 171 and builds a panel that covers the whole scene.
                    this.uiManager.loadScreen(171, -1);
                    this.skyPanel = this.uiManager.createView(171);
                    this.skyPanel.resourceId = 0;
                    this.skyPanel.setBounds(0, 0, this.width, this.height);
                    Text pakName = new Text();
                    pakName.value = "sky_background";
                    this.sceneSprite = game.pakCache.getPakByName(pakName, null);
                    // The five items are added in a fixed order. Each item's list index is both
                    // the background frame it sits on in state 2 and the value the popup uses to
                    // choose its texts.
                    this.skyItems = new ObjectList();
                    pakName.value = "sky_null";
                    Sprite nullItem = game.pakCache.getPakByName(pakName, null);
                    nullItem.tick = (byte) game.random.nextInt(0, 128);
                    this.skyItems.add(nullItem);
                    pakName.value = "sky_shop";
                    Sprite shopItem = game.pakCache.getPakByName(pakName, null);
                    shopItem.tick = (byte) game.random.nextInt(0, 128);
                    this.skyItems.add(shopItem);
                    pakName.value = "sky_baizhanting";
                    Sprite battleHallItem = game.pakCache.getPakByName(pakName, null);
                    battleHallItem.tick = (byte) game.random.nextInt(0, 128);
                    this.skyItems.add(battleHallItem);
                    pakName.value = "sky_clone";
                    Sprite cloneItem = game.pakCache.getPakByName(pakName, null);
                    cloneItem.tick = (byte) game.random.nextInt(0, 128);
                    this.skyItems.add(cloneItem);
                    pakName.value = "sky_dragon";
                    Sprite dragonItem = game.pakCache.getPakByName(pakName, null);
                    dragonItem.tick = (byte) game.random.nextInt(0, 128);
                    this.skyItems.add(dragonItem);
                    int count = this.skyItems.size();
                    this.itemStates = new IntList();
                    // Sized to match skyItems and zeroed, which marks every item as not yet
                    // placed.
                    this.itemStates.resize(count);
                    for (int i = 0; i < count; ++i) {
                        this.itemStates.values[i] = 0;
                    }
                    break;
                }
                case 3: {
                    int count = this.skyItems.size();
                    for (int i = 0; i < count; ++i) {
                        Sprite item = (Sprite) this.skyItems.get(i);
                        SkyCloudFade fadeTask = new SkyCloudFade();
                        // One fade task per item, with i * 5 as the second argument, so the five
                        // tasks get 0, 5, 10, 15 and 20. State 3 ends when all of them have
                        // finished.
                        fadeTask.start(item, i * 5, 10000);
                        Widget.addTask(this, fadeTask);
                    }
                    break;
                }
                case 4:
                    // Three cloud tasks start at once, each initialised with a random value from
                    // nextInt(10, width); clouds added later in state 4 use 0 instead.
                    for (int i = 0; i < 3; ++i) {
                        SkyCloudMotion cloudTask = new SkyCloudMotion();
                        cloudTask.init(this, game.random.nextInt(10, this.width));
                        Widget.addTask(this, cloudTask);
                    }
                    break;
            }
        }

        switch (this.state) {
            case 0:
                // Waits for the background to load, then scales it to cover the screen using the
                // larger of the height and width ratios, where 10000 means one. For a 960×640
                // scene and a 1024×512 sprite, heightScale = 640*10000/512 = 12500 and widthScale
                // = 960*10000/1024 = 9375. Both axes then use 12500, so the sprite overflows the
                // width instead of leaving gaps.
                if (this.sceneSprite.stage.isLoaded()) {
                    int spriteHeight = this.sceneSprite.bounds.height;
                    int spriteWidth = this.sceneSprite.bounds.width;
                    int heightScale = this.height * 10000 / spriteHeight;
                    int widthScale = this.width * 10000 / spriteWidth;
                    this.sceneSprite.scaleY = MathUtil.max(heightScale, widthScale);
                    this.sceneSprite.scaleX = this.sceneSprite.scaleY;
                    this.pendingState = 1;
                }
                break;
            case 1:
                // State 1 only advances, so state 2 starts on the next tick.
                this.pendingState = 2;
                break;
            case 2: {
                int count = this.skyItems.size();
                boolean allReady = true;
                // An item still at 0 that has not loaded keeps allReady false, and placed items
                // are skipped, so the scene moves to state 3 only once every item is placed.
                for (int i = 0; i < count; ++i) {
                    int itemState = this.itemStates.values[i];
                    Sprite item = (Sprite) this.skyItems.get(i);
                    if (itemState == 0) {
                        if (item.stage.isLoaded()) {
                            this.itemStates.values[i] = 1;
                            // centre the item on the background frame with the same index
                            Margin anchor = (Margin) this.sceneSprite.frameList.get(i);
                            Margin frame = (Margin) item.frameList.get(0);
                            // The anchor is background frame i's left plus half its bottom across,
                            // and its top plus half its offsetX down, measured from the scene
                            // centre where the background is drawn. The item's own frame 0 offsets
                            // are added on top. For example, with width 960, anchor.left −100 and
                            // anchor.bottom 80, anchorX = 480 − 100 + 40 = 420.
                            int anchorX = this.width / 2 + anchor.left + anchor.bottom / 2;
                            int anchorTop = this.height / 2 + anchor.top;
                            int anchorY = anchor.offsetX / 2 + anchorTop;
                            int frameX = frame.left + frame.bottom / 2;
                            short frameTop = frame.top;
                            item.setScreenXY(anchorX + frameX, anchorY + (frame.offsetX / 2 + frameTop));
                        } else {
                            allReady = false;
                        }
                    }
                }
                if (allReady) {
                    this.pendingState = 3;
                }
                break;
            }
            case 3:
                // With no tasks pending, every fade task added on entry has finished.
                if (!Widget.hasPending(this)) {
                    this.pendingState = 4;
                }
                break;
            case 4: {
                // While no popup is open, a cloud task is added every 100 ticks (ticks 0, 100,
                // 200…); tickCounter rises at the end of each runTasks.
                if (this.detailPopup == null && this.tickCounter % 100 == 0) {
                    SkyCloudMotion cloudTask = new SkyCloudMotion();
                    cloudTask.init(this, 0);
                    Widget.addTask(this, cloudTask);
                }

                int count = this.skyItems.size();
                for (int i = 0; i < count; ++i) {
                    this.skyItems.get(i);
                }

                // Items are hit-tested against their frame 0 box in index order. The first touched
                // item that is not already hovered replaces the popup and ends the scan with
                // keepPopup still true. A touched item that is already hovered only sets touching.
                // Reaching the end sets keepPopup to touching, so a press on no item closes the
                // popup and clears hoveredIndex.
                if (Input.isPressed()) {
                    count = this.skyItems.size();
                    int index = 0;
                    boolean touching = false;

                    while (true) {
                        if (index >= count) {
                            keepPopup = touching;
                            break;
                        }

                        Sprite item = (Sprite) this.skyItems.get(index);
                        Margin frame = (Margin) item.frameList.get(0);
                        if (Input.isInside(item.screenX + frame.left, item.screenY + frame.top, frame.bottom, frame.offsetX)) {
                            if (this.hoveredIndex != index) {
                                this.hoveredIndex = index;
                                Margin popupFrame = (Margin) item.frameList.get(0);
                                // The popup uses the item frame's x and width, but starts 40
                                // higher and is 60 taller, so it reaches 20 below the frame. For
                                // example, frame top 10 and offsetX 100 on an item at y 300 give
                                // popupY 270 and a height of 160.
                                short popupWidth = popupFrame.bottom;
                                int popupHeight = popupFrame.offsetX + 60;
                                int popupX = item.screenX + popupFrame.left;
                                int popupY = item.screenY + popupFrame.top - 40;
                                // Only one popup exists at a time; the old one is detached before
                                // the new one is built.
                                if (this.detailPopup != null) {
                                    Group.removeChild(this, this.detailPopup, null);
                                    this.detailPopup = null;
                                }

                                this.detailPopup = new SkyDetailScreen();
                                HeatList message = new HeatList();
                                message.value = index;
                                this.detailPopup.setItem(message);
                                SkyDetailScreen popup = this.detailPopup;
                                popup.uiManager = game.createUiCache();
                                popup.uiManager.loadScreen(172, -1);
                                // setItem above must come before setPanel, since setPanel calls
                                // onShow; the popup gets its own UI cache and screen 172.
                                popup.setPanel(popup.uiManager.createView(172));
                                Widget.setBounds(this.detailPopup, popupX, popupY, popupWidth, popupHeight);
                                // The popup's callback is a MenuActionHandler in mode 1 that
                                // targets this scene; the popup calls it when its panel returns 2.
                                MenuActionHandler handler = new MenuActionHandler();
                                handler.target = this;
                                handler.mode = 1;
                                this.detailPopup.callback = handler;
                                FadeAction fadeIn = new FadeAction();
                                FadeAction.start(fadeIn, this.detailPopup, false, 6, 0, 255);
                                Group.addChild(this, this.detailPopup, fadeIn);
                                break;
                            }

                            touching = true;
                        }

                        ++index;
                    }

                    if (!keepPopup && this.detailPopup != null) {
                        Group.removeChild(this, this.detailPopup, null);
                        this.detailPopup = null;
                        this.hoveredIndex = -1;
                    }
                }

                // enlarge the hovered item, reset the others
                for (; scaleIndex < count; ++scaleIndex) {
                    Sprite item = (Sprite) this.skyItems.get(scaleIndex);
                    if (this.hoveredIndex == scaleIndex) {
                        // count still holds the item total from above. The hovered item gets
                        // 10600, 6% over the 10000 used for the rest, and a hoveredIndex of −1
                        // resets every item.
                        item.scaleX = 10600;
                        item.scaleY = item.scaleX;
                    } else {
                        item.scaleX = 10000;
                        item.scaleY = item.scaleX;
                    }
                }
                break;
            }
        }

        // The counter drives the 100-tick cloud interval in state 4; input goes to the children
        // after the scene's own handling.
        ++this.tickCounter;
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action key) {
        Group.removeChild(this, child, key);
    }
}
