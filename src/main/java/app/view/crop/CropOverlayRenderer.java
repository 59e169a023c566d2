/*
 * Draws one crop entry, held as a ManorSlot, as a list cell. attach binds a layout tree and keeps
 * its effect layer and starting effect. onShow writes the crop's name, caption, icon index, and a
 * timing line built from its rate and duration. It also requests the crop's sprite, which draw
 * installs once it has loaded and sets to the strip's last frame. draw repositions the tree on
 * every frame and calls onShow when the slot's level differs from the level setItem recorded.
 * onHide does nothing, so a loaded sprite stays until the next onShow.
 */
package app.view.crop;

import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.manor.model.ManorSlot;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.config.GameState;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.village.model.LandNames;

public final class CropOverlayRenderer extends TileCell {
    public ManorSlot page;
    public int mode;
    public NestedEffectLayer node;
    public Sprite cacheEntry = null;
    public GroupElement layout;
    public Sprite overlay = null;
    public boolean applied;
    /**
     * Set by setItem to the item's level; it holds -2 until then.
     */
    public int lastPage = -2;

    public UiCache job;
    public LayoutNode frame;

    @Override
    public void draw(Canvas2 root) {
        frame.posX = (short)Widget.originX(this);
        frame.posY = (short)Widget.originY(this);
        frame.width2 = (short)screenX;
        frame.height2 = (short)screenY;
        frame.alpha = Canvas2.blend(opacity, pointerState);
        // Rebuilds the cell when the slot's level no longer matches the value setItem stored.
        if (page.level != lastPage) {
            onShow();
        }
        // Waits, frame after frame, for the sprite requested in onShow to load, then installs it
        // once per onShow.
        if (!applied) {
            if ((cacheEntry).stage.isLoaded()) {
                applied = true;
                node.effect = cacheEntry;
                // show the last frame of the loaded strip
                int stripOffset = node.effect.stage.maskData.size() - 1;
                // Four mask entries give offset 3, the highest frame index.
                node.effect.setFrame(stripOffset, 0);
            }
        }
        frame.draw(root);
    }

    @Override
    public void onLayout(Canvas2 root, int x, int y) {}

    @Override
    public Widget findChild(Text path, boolean mapScene) {
        return Group.findChildAt(this, path, mapScene);
    }
    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }
    @Override
    public void runTasks() {
        this.frame.renderFrame();
    }
    @Override
    public Rect findById(int id) {
        return null;
    }
    @Override
    public void setItem(Actor item) {
        // The item must be a ManorSlot. Its level is stored so that draw does not rebuild the cell
        // straight after this call.
        page = (ManorSlot)item;
        lastPage = page.level;
    }
    @Override
    public Actor getItem() {
        return page;
    }
    @Override
    public boolean isTappable() {
        return false;
    }
    @Override
    public void addChild(Widget page, Action task) {
        Group.addChild(this, page, task);
    }
    @Override
    public void removeChild(Widget page, Action task) {
        Group.removeChild(this, page, task);
    }
    @Override
    public void update() {
        if (job != null) {
            job.clear();
        }
        Group.updateChildren(this);
    }
    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public TileCell newCell() {
        LayoutNode copy = frame.createCopy();
        CropOverlayRenderer cell = new CropOverlayRenderer();
        cell.attach(copy, mode);
        return cell;
    }

    public void attach(LayoutNode frame, int mode) {
        this.frame = frame;
        this.mode = mode;
        this.frame.resourceId = 10;
        frame.hasPendingTasks();
        layout = (GroupElement)this.frame.findById(5);
        node = (NestedEffectLayer)frame.findById(17);
        // Here the layout's starting effect is kept in overlay, while cacheEntry holds the crop's
        // sprite once onShow requests it.
        overlay = node.effect;
        screenX = frame.width2;
        screenY = frame.height2;
    }

    @Override
    public void onShow() {
        TiledImageLayer preview = (TiledImageLayer)frame.findById(16);
        preview.image = LandNames.lookupName(page.level);
        IndexedElement indexElement = (IndexedElement)frame.findById(3);
        TextLayer textLayer = (TextLayer)frame.findById(19);
        textLayer.size = -1;
        // A crop with capacity shows the capacity after the prefix, with icon index 5 and no
        // option states. Otherwise current is shown with index 4 when it is positive, and else
        // start with index 3.
        if (page.hasCapacity()) {
            textLayer.setShiftedText((new Text(">:")).append(page.capacity), '0');
            textLayer.size = -1;
            indexElement.resourceIndex = 5;
            layout.hasStates = false;
        } else {
            layout.hasStates = true;
            if (page.current > 0) {
                textLayer.setShiftedText(Text.valueOf(page.current), '0');
                indexElement.resourceIndex = 4;
            } else {
                textLayer.setShiftedText(Text.valueOf(page.start), '0');
                indexElement.resourceIndex = 3;
            }
        }
        // Restoring the starting effect and clearing applied makes draw swap in the new crop's
        // sprite only after it has loaded.
        node.effect = overlay;
        applied = false;
        cacheEntry = game.pakCache.getPakById(page.level, null);
        AnimatedLayer text = (AnimatedLayer)frame.findById(2);
        // The template's two placeholders receive the rate, and then the formatted duration.
        Text txt = LandNames.lookupName(69223);
        Text label = Text.valueOf(page.rate);
        txt = txt.replace(game.placeholder0, label);
        text.direction = 36;
        Text s = new Text("s");
        Text m = new Text("m");
        Text h = new Text("h");
        // count is in seconds; shown in the largest fitting unit
        if (page.count < 60) {
            // A count of 45 gives 45s, 150 gives 2m and 7300 gives 2h, because the integer
            // divisions drop any remainder.
            label = Text.valueOf(page.count);
            label = label.append(s);
        } else if (page.count < 3600) {
            label = Text.valueOf(page.count / 60);
            label = label.append(m);
        } else {
            label = Text.valueOf(page.count / 60 / 60);
            label = label.append(h);
        }
        text.name = txt.replace(game.placeholder1, label);
    }
    @Override
    public void onHide() {
    }
}
