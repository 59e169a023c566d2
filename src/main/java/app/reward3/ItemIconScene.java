/*
 * Shows one treasure map as a cell of a scrolling list. onShow fills the bound layout with the
 * map's icon pak, its name, a description or unlocked text, and the sweep-queue marker. draw
 * reveals the icon once its pak has loaded, and calls onShow again if the unlock state has
 * changed. bindScene must run before the other methods, because they read the scene and panel it
 * stores. runTasks turns taps on actions 89 and 90 into calls to onUse and onBack with the current
 * slot, unless the manor is stale.
 */
package app.reward3;

import app.manor.net.ManorRequests;
import app.treasure.TreasureNames;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ItemIconScene extends TileCell {
    public ItemSlot slot;
    /**
     * Unlock state captured at the last onShow; draw compares it every frame to decide whether to
     * rebuild the cell.
     */
    public boolean unlocked;
    public LayoutNode scene;
    /**
     * Only the template cell built in TownScene gets a cache assigned; cells made by newCell leave
     * it null, which update checks.
     */
    public UiCache display;
    public Listener onUse;
    /**
     * False from onShow until draw sees the icon pak loaded, so the panel is revealed one time per
     * show.
     */
    public boolean iconLoaded;
    public Listener onBack;
    public NestedEffectLayer panel;
    public Sprite icon = null;

    public ItemIconScene() {
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final TileCell newCell() {
        // Each list cell gets its own copy of the layout but shares the template's two listeners,
        // so every cell reports taps to the same handlers.
        LayoutNode template = scene.createCopy();
        ItemIconScene widget = new ItemIconScene();
        widget.bindScene(template, onUse, onBack);
        return widget;
    }

    @Override
    public final Actor getItem() {
        return slot;
    }

    @Override
    public final void setItem(Actor item) {
        // The cast requires an ItemSlot; any other Actor type throws ClassCastException here.
        this.slot = (ItemSlot) item;
    }

    @Override
    public final void onLayout(Canvas2 canvas, int slotW, int slotH) {
    }

    @Override
    public final void onHide() {
        ready = false;
    }

    @Override
    public final void onShow() {
        ready = true;
        // Resource 53 is the state the cell is left in; the block below switches to 52 only
        // briefly.
        scene.resourceId = 53;
        Text base = new Text("tmicon");
        Text fileName = base.append(slot.item.id);
        // The icon pak is looked up by "tmicon" joined with the map id.
        panel.effect = game.pakCache.getPakByName(fileName, null);
        // The panel stays hidden until draw sees the pak's stage loaded.
        panel.visible = false;
        iconLoaded = false;
        // A negative id skips the labels and the sweep marker, and unlocked keeps its previous
        // value.
        if (slot.item.id >= 0) {
            unlocked = game.treasure.isUnlocked(slot.item.id);

            ((TiledImageLayer) scene.findById(70)).image = game.nameTable.nameOf(slot.item.id);
            // the label holds two parts separated by "|"
            Text separator = new Text("|");
            Text name = slot.item.mapName;
            // The name keeps text up to one character before the pipe, and the other part starts
            // three characters after it, so the label must contain a pipe with that spacing.
            int pipePos = name.indexOf(separator);
            Text nameOnly = name.substring(0, pipePos - 1);
            Text otherOnly = name.substringFrom(pipePos + 3);
            AnimatedLayer nameElem = (AnimatedLayer) scene.findById(69);
            nameElem.name = nameOnly;
            AnimatedLayer desc = (AnimatedLayer) scene.findById(68);
            if (unlocked) {
                // An unlocked map shows a fixed text and frame width in place of its own second
                // part.
                desc.name = TreasureNames.getNameById(536191);
                desc.frameWidth = -44544;
            } else {
                desc.name = otherOnly;
            }

            // Switches to resource 52 so that child 6 of the node's result can be marked, then
            // switches back to 53.
            scene.resourceId = 52;
            IndexedElement slot2 = (IndexedElement) scene.runTasks().getChild(6);
            // Child 6 takes index 56 when the map id is in the sweep queue, otherwise 55.
            if (game.treasure.sweepQueue.indexOf(slot.item.id) >= 0) {
                slot2.resourceIndex = 56;
            } else {
                slot2.resourceIndex = 55;
            }
            scene.resourceId = 53;
        }
    }

    public final void bindScene(LayoutNode view, Listener cbAdd, Listener onBack) {
        scene = view;
        onUse = cbAdd;
        this.onBack = onBack;
        scene.resourceId = 53;
        scene.hasPendingTasks();
        // Element 74 holds the icon; icon keeps the effect present at bind time, while onShow
        // later replaces panel.effect.
        panel = (NestedEffectLayer) scene.findById(74);
        icon = panel.effect;
        // The widget takes the layout's size as its own.
        screenX = scene.width2;
        screenY = scene.height2;
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void update() {
        if (display != null) {
            display.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void runTasks() {
        boolean mark = false;
        Group.layoutChildren(this);
        // renderFrame reports the action id of the element acted on this frame; the id is only
        // used after a tap.
        int act = scene.renderFrame();

        if (Input.isTapped()) {
            switch (act) {
                case 89: {
                    // Both buttons only call their listener when isManorStale() is false;
                    // otherwise a refresh request is sent.
                    if (!game.isManorStale()) {
                        game.sound.play(0);
                        if (onUse != null) {
                            // The listener receives this cell's ItemSlot; in TownScene, onUse is
                            // the step-1 handler and onBack is the step-2 handler.
                            onUse.onComplete(slot);
                        }
                        break;
                    }
                    game.sound.play(13);
                    ManorRequests manor2 = game.session.buildingModule;
                    ManorRequests.refreshManor();
                    break;
                }
                case 90: {
                    if (!game.isManorStale()) {
                        game.sound.play(0);
                        if (onBack != null) {
                            onBack.onComplete(slot);
                        }
                        break;
                    }
                    game.sound.play(13);
                    ManorRequests manor = game.session.buildingModule;
                    ManorRequests.refreshManor();
                    break;
                }
                default:
                    break;
            }
        }
        // A press inside element 69's rectangle restarts the name animation; mark stays false when
        // there is no press.
        if (Input.isPressed(134217728)) {
            Rect dest = scene.computeRect(69);
            mark = Input.isInside(dest.x, dest.y, dest.width, dest.height);
        }
        if (mark) {
            ((AnimatedLayer) scene.findById(69)).animation.restart();
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Position and size are copied into the layout every frame as shorts, so values outside
        // the short range wrap.
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.width2 = (short) screenX;
        scene.height2 = (short) screenY;
        scene.alpha = Canvas2.blend(opacity, pointerState);
        // Reveals the icon the first time its stage reports loaded, and turns looping off.
        if (!iconLoaded && panel.effect.stage.isLoaded()) {
            iconLoaded = true;
            panel.visible = true;
            panel.loop = false;
        }
        // rebuild the cell when the unlock state has changed
        boolean back = game.treasure.isUnlocked(slot.item.id);
        // onShow stores the new state in unlocked, so the rebuild happens once per change.
        if (unlocked != back) {
            ready = false;
            onShow();
        }
        scene.draw(canvas);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final Widget findChild(Text text, boolean z) {
        return Group.findChildAt(this, text, z);
    }

    @Override
    public final Rect findById(int i) {
        // Always null: the cell exposes no element rectangles.
        return null;
    }
}
