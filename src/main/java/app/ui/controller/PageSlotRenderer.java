/*
 * Renders one build slot as a tile cell. It is set up through its public attach, or by newCell
 * copying a bound cell's layout tree. onShow fills the preview name, caption, icon index, coin and
 * mode-specific label from the slot that setItem holds. draw positions the tree each frame,
 * rebuilds it when the slot index changes, and swaps in the slot's sprite once it has loaded.
 * Unlike the cell in PageRenderer, a locked slot's caption becomes 0 when its locked flag is set,
 * and a slot with no minimum level shows its width.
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

public final class PageSlotRenderer extends TileCell {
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
        PageSlotRenderer cell = new PageSlotRenderer();
        cell.attach(copy, mode);
        return cell;
    }

    @Override
    public void onShow() {
        TiledImageLayer preview = (TiledImageLayer)frame.findById(16);
        preview.image = (LandNames.lookupName(settings.index));
        IndexedElement indexElement = (IndexedElement)frame.findById(3);
        TextLayer textLayer = (TextLayer)frame.findById(19);
        textLayer.size = -1;
        // Unlocked slots show the unlock day after the prefix, with icon index 5 and no option
        // states. All other slots get option states and one of two captions.
        if (settings.isUnlocked()) {
            textLayer.setShiftedText((new Text(">:")).append(settings.unlockDay), '0');
            indexElement.resourceIndex = 5;
            options.hasStates = false;
        } else {
            options.hasStates = true;
            // With a minimum level the icon index is 4 and the caption is that level, for example
            // 12, or 0 while the locked flag is set.
            if (settings.minLevel > 0) {
                Text label = new Text();
                if (settings.locked) {
                    label.value = "0";
                } else {
                    label = Text.valueOf(settings.minLevel);
                }
                textLayer.setShiftedText(label, '0');
                indexElement.resourceIndex = 4;
            } else {
                // Without a minimum level the icon index is 3 and the caption is the width, again
                // 0 while locked.
                Text label = new Text();
                if (settings.locked) {
                    label.value = "0";
                } else {
                    label = Text.valueOf(settings.width);
                }
                textLayer.setShiftedText(label, '0');
                indexElement.resourceIndex = 3;
            }
        }
        // Recorded so that draw can tell when the cell has been given a different slot.
        this.pageIndex = settings.index;
        // Resetting to the layout's own effect and clearing applied keeps the previous slot's
        // sprite off screen while the new one loads.
        this.node.effect = savedValue;
        this.applied = false;
        // the slot's sprite is shown in draw once it has finished loading
        this.pendingValue = game.pakCache.getPakById(settings.index, null);
        TiledImageLayer coin = (TiledImageLayer)frame.findById(2);
        // Locked slots show the coin by default; the mode switch may hide it.
        coin.visible = MathUtil.invert(settings.isUnlocked());
        TextLayer label = (TextLayer)frame.findById(4);
        // Mode 1 hides the coin and shows the label, which reads the width less 101 (width 150
        // gives 49) only when the width is positive. Modes 2 and 3 only hide the coin. Mode 4
        // writes a plus sign, the quota and a percent sign into the coin, giving +15% for quota
        // 15. Other modes keep the default.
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
        // The tree is positioned, sized and faded from the cell's current state on every draw.
        frame.posX = (short)Widget.originX(this);
        frame.posY = (short)Widget.originY(this);
        frame.width2 = (short)screenX;
        frame.height2 = (short)screenY;
        frame.alpha = Canvas2.blend(opacity, pointerState);
        // A changed slot index triggers a full hide and show, which also restarts the sprite
        // request.
        if (settings.index != pageIndex) {
            onHide();
            onShow();
        }
        // Polls the sprite requested in onShow on each frame until its stage is loaded. It then
        // installs the sprite once and fits the camera to element 17's rectangle.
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

    /**
     * Binds a layout tree. It keeps elements 5 and 17, saves element 17's starting effect so
     * onShow and onHide can restore it, and takes the cell size from the tree. It must run before
     * onShow or draw, which read these fields.
     */
    public void attach(LayoutNode frame, int mode) {
        this.frame = frame;
        this.mode = mode;
        this.frame.resourceId = 10;
        options = (GroupElement)this.frame.findById(5);
        frame.hasPendingTasks();
        node = (NestedEffectLayer)frame.findById(17);
        savedValue = node.effect;
        screenX = frame.width2;
        screenY = frame.height2;
    }
}
