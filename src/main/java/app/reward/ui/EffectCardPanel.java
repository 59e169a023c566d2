/*
 * Tile cell that shows one Gem as an icon, a level label and two effect layers, built from a
 * LayoutNode passed to init. init must run before any other method, since it resolves the layers
 * they use; newCell makes more cells from a copy of the view. draw compares the gem's id and level
 * with cachedType and cachedSlot, and calls onShow to rebuild when either has changed. onShow
 * assigns the effect resources, and updateTimers reveals each one once it is loaded. onLayout
 * draws the same view centred on a point, without the icon.
 */
package app.reward.ui;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.gem.Gem;

public final class EffectCardPanel extends TileCell {
    public Gem item;
    public UiCache canvas;
    public LayoutNode view;
    public LabelLayer icon;
    public TextLayer countLabel;
    public NestedEffectLayer glowEffect;
    public NestedEffectLayer gemEffect;
    /**
     * cachedType and cachedSlot hold the gem id and level from the last onShow, or -1 for an empty
     * cell. They have no initializer, so both start at 0.
     */
    public int cachedType;
    public int cachedSlot;

    @Override
    public final Widget findChild(Text query, boolean recursive) {
        return Group.findChildAt(this, query, recursive);
    }

    @Override
    public final void update() {
        // canvas is null for cells made by newCell, which never sets it.
        if (canvas != null) {
            canvas.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action position) {
        Group.addChild(this, child, position);
    }

    @Override
    public final void runTasks() {
    }

    @Override
    public final void removeChild(Widget child, Action position) {
        Group.removeChild(this, child, position);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final boolean isTappable() {
        return item != null;
    }

    @Override
    public final Actor getItem() {
        return item;
    }

    @Override
    public final void draw(Canvas2 graphics) {
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = graphics.blend(this.opacity, this.pointerState);
        // Rebuild the card when the shown gem changed since the last build
        if (this.item == null) {
            // A fresh empty cell has 0 in both fields, so its first draw calls onShow. onShow sets
            // both to -1, which stops further rebuilds while the cell stays empty.
            if (this.cachedType != -1) {
                onShow();
            } else if (this.cachedSlot != -1) {
                onShow();
            }
        } else if (this.cachedType != this.item.gemId) {
            onShow();
        } else if (this.cachedSlot != this.item.level) {
            onShow();
        }
        // The icon is forced visible on each draw, undoing the hide in onShow and onLayout.
        this.icon.visible = true;
        if (this.item != null) {
            updateTimers();
            this.countLabel.visible = true;
            // The label text is ">:" plus the level, for example ">:3" for level 3.
            this.countLabel.setShiftedText(new Text(">:").append(this.item.level), '0');
        } else {
            this.glowEffect.visible = false;
            this.gemEffect.visible = false;
            this.countLabel.visible = false;
        }
        // Highlighting hides the effects and the label even after updateTimers has shown them. On
        // a later draw without highlight, updateTimers shows the effects again.
        if (this.highlighted) {
            this.glowEffect.visible = false;
            this.gemEffect.visible = false;
            this.countLabel.visible = false;
        }
        this.view.draw(graphics);
    }

    @Override
    public final void onLayout(Canvas2 graphics, int x, int y) {
        // Centres the view on (x, y): a width of 80 at x 200 starts at 160.
        this.view.posX = (short) (x - this.screenX / 2);
        this.view.posY = (short) (y - this.screenY / 2);
        this.view.width2 = (short) this.screenX;
        this.view.height2 = (short) this.screenY;
        this.view.alpha = graphics.blend(this.opacity, this.pointerState);
        this.icon.visible = false;
        if (this.item != null) {
            updateTimers();
            this.countLabel.visible = true;
        } else {
            this.glowEffect.visible = false;
            this.gemEffect.visible = false;
            this.countLabel.visible = false;
        }
        this.view.draw(graphics);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void setItem(Actor item) {
        this.item = (Gem) item;
    }

    @Override
    public final TileCell newCell() {
        // The new cell is built from createCopy of this view and starts with no item or canvas.
        LayoutNode v = this.view.createCopy();
        EffectCardPanel c = new EffectCardPanel();
        c.init(v);
        return c;
    }

    public final void init(LayoutNode v) {
        this.view = v;
        this.view.resourceId = 38;
        this.view.hasPendingTasks();
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
        this.icon = (LabelLayer) this.view.findById(11);
        this.glowEffect = (NestedEffectLayer) this.view.findById(12);
        this.gemEffect = (NestedEffectLayer) this.view.findById(13);
        this.countLabel = (TextLayer) this.view.findById(17);
        this.countLabel.size = -1;
    }

    // Start the effects once their resources are loaded
    private void updateTimers() {
        if (!this.glowEffect.visible && this.glowEffect.effect != null && this.glowEffect.effect.stage.isLoaded()) {
            // Scale 5000 is set on both axes. Setting visible afterwards makes this setup run
            // once, until onShow hides the layer again.
            this.glowEffect.effect.scaleX = 5000;
            this.glowEffect.effect.scaleY = this.glowEffect.effect.scaleX;
            this.glowEffect.visible = true;
        }
        if (!this.gemEffect.visible && this.gemEffect.effect.stage.isLoaded()) {
            this.gemEffect.effect.scaleX = 5000;
            this.gemEffect.effect.scaleY = this.gemEffect.effect.scaleX;
            this.gemEffect.visible = true;
        }
    }

    @Override
    public final void onShow() {
        // Hiding everything here means the effects reappear only once updateTimers sees the newly
        // assigned resources loaded.
        this.icon.visible = false;
        this.glowEffect.visible = false;
        this.gemEffect.visible = false;
        this.countLabel.visible = false;
        // Cleared here so that qualities outside 4 to 6 show no glow.
        this.glowEffect.effect = null;
        if (this.item == null) {
            this.cachedType = -1;
            this.cachedSlot = -1;
            this.icon.setText(Text.valueOf(0));
            return;
        }
        this.cachedType = this.item.gemId;
        this.cachedSlot = this.item.level;
        Text iconName;
        // Qualities 1 to 3 use icons 1 to 3, qualities 4 to 6 share icon 4 and add the glow, and
        // any other quality uses icon 0. For example, quality 5 gives icon 4 with the glow.
        switch (this.item.getDefinition().quality) {
            case 1:
                iconName = Text.valueOf(1);
                break;
            case 2:
                iconName = Text.valueOf(2);
                break;
            case 3:
                iconName = Text.valueOf(3);
                break;
            case 4:
            case 5:
            case 6:
                iconName = Text.valueOf(4);
                this.glowEffect.effect = game.pakCache.getPakByName(new Text("baoshieffect"), null);
                break;
            default:
                iconName = Text.valueOf(0);
                break;
        }
        this.icon.setText(iconName);
        this.gemEffect.effect = game.pakCache.getPakById(this.item.gemId, null);
    }
}
