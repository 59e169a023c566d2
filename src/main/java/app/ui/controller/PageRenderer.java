/*
 * Renders one build slot as a tile cell in a list. start or newCell binds a layout tree through
 * attach, setItem supplies the slot, and onShow fills the tree's preview name, caption, icon
 * index, coin and label from it. draw places the tree at the cell's position each frame. The
 * slot's sprite is requested in onShow, and draw swaps it into the effect layer only after it has
 * loaded. onHide and the next onShow put back the effect the layout started with.
 */
package app.ui.controller;

import game.village.model.LandNames;
import engine.Actor;
import app.config.GameState;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.village.model.BuildSlot;

public final class PageRenderer extends TileCell {
    public BuildSlot settings;
    public int mode;
    public NestedEffectLayer node;
    public Sprite savedValue = null;
    public GroupElement options;
    public Sprite pendingValue = null;
    public boolean applied;
    public int pageIndex = 0;

    public UiCache task;
    public LayoutNode frame;

    @Override
    public TileCell newCell() {
        LayoutNode copy = frame.createCopy();
        PageRenderer cell = new PageRenderer();
        cell.attach(copy, mode);
        return cell;
    }
    public void start(int mode) {
        // Only a cell set up through start owns a UiCache here, and update clears it.
        task = game.createUiCache();
        task.loadScreen(22, -1);
        LayoutNode frame = task.createView(22);
        attach(frame, mode);
    }
    private void attach(LayoutNode frame, int mode) {
        this.frame = frame;
        this.mode = mode;
        this.frame.resourceId = 10;
        options = (GroupElement)this.frame.findById(5);
        frame.hasPendingTasks();
        node = (NestedEffectLayer)frame.findById(17);
        // Keeps the effect the layout was built with, so onShow and onHide can put it back when
        // the slot's own sprite is not shown.
        savedValue = node.effect;
        // The cell's size comes from the layout, and draw writes it back to the tree on each
        // frame.
        screenX = frame.width2;
        screenY = frame.height2;
    }
    @Override
    public void onShow() {
        TiledImageLayer preview = (TiledImageLayer)frame.findById(16);
        preview.image = (LandNames.lookupName(settings.index));
        IndexedElement indexElement = (IndexedElement)frame.findById(3);
        TextLayer textLayer = (TextLayer)frame.findById(19);
        textLayer.size = -1;
        // Exactly one branch sets the caption and icon index. An unlocked slot shows its unlock
        // day after the prefix, with index 5 and no option states. A locked slot shows minLevel
        // with index 4 when that is above zero, and otherwise expReward with index 3.
        if (settings.isUnlocked()) {
            textLayer.setShiftedText((new Text(">:")).append(settings.unlockDay), '0');
            indexElement.resourceIndex = 5;
            options.hasStates = false;
        } else {
            options.hasStates = true;
            if (settings.minLevel > 0) {
                textLayer.setShiftedText(Text.valueOf(settings.minLevel), '0');
                indexElement.resourceIndex = 4;
            } else {
                textLayer.setShiftedText(Text.valueOf(settings.expReward), '0');
                indexElement.resourceIndex = 3;
            }
        }
        // Remembering the index lets draw notice when the cell has been handed another slot, so it
        // can rebuild it.
        this.pageIndex = settings.index;
        // Starting from the layout's own effect with applied false makes draw install the new
        // sprite once it loads, so a reused cell does not keep the previous slot's sprite.
        this.node.effect = savedValue;
        this.applied = false;
        // the slot's sprite is shown in draw once it has finished loading
        this.pendingValue = game.pakCache.getPakById(settings.index, null);
        TiledImageLayer coin = (TiledImageLayer)frame.findById(2);
        // The coin shows only for locked slots, unless the mode below hides it.
        coin.visible = MathUtil.invert(settings.isUnlocked());
        TextLayer label = (TextLayer)frame.findById(4);
        // Modes 1 to 3 hide the coin. Mode 1 also shows the label; with width 105 it reads 4
        // (width minus 101), and it is left unchanged when width is zero or less. Mode 4 writes
        // the quota as a percentage into the coin, so quota 20 gives +20%, and keeps the
        // lock-based visibility. Any other mode changes nothing.
        switch (mode) {
            default:
                break;
            case 1: {
                coin.visible = false;
                label.visible = true;
                if (settings.width > 0) {
                    label.setShiftedText(Text.valueOf(settings.width - 101), '0');
                }
            } break;
            case 2: {
                coin.visible = false;
            } break;
            case 3: {
                coin.visible = false;
            } break;
            case 4: {
                Text percent = new Text("%");
                coin.image = new Text("+");
                coin.image = coin.image.append(settings.quota);
                coin.image = coin.image.append(percent);
            } break;
        }
    }

    @Override
    public void onHide() {
        node.effect = savedValue;
    }

    @Override
    public void draw(Canvas2 root) {
        // Position, size and alpha are copied into the layout tree on every frame, before it
        // draws.
        frame.posX = (short)Widget.originX(this);
        frame.posY = (short)Widget.originY(this);
        frame.width2 = (short)screenX;
        frame.height2 = (short)screenY;
        frame.alpha = Canvas2.blend(opacity, pointerState);
        // A slot index that differs from the one onShow recorded means the cell now holds another
        // slot, so it is hidden and filled again.
        if (settings.index != pageIndex) {
            onHide();
            onShow();
        }
        // Runs at most once per onShow. pendingValue is set there and polled each frame until its
        // stage reports loaded. The sprite then replaces the layout's own effect, and the camera
        // is fitted to element 17's rectangle.
        if (!applied) {
            if ((pendingValue).stage.isLoaded()) {
                applied = true;
                node.effect = pendingValue;
                Rect r = frame.computeRect(17);
                GameState.adjustCamera(node, r, 3);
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
        settings = (BuildSlot)item;
    }
    @Override
    public Actor getItem() {
        return settings;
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
        if (task != null) {
            task.clear();
        }
        Group.updateChildren(this);
    }
    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
