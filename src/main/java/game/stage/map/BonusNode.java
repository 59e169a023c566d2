/*
 * Renders one rig slot in the rig grid from a copied layout scene. setRoot caches the scene's
 * size, and newCell gives each grid cell its own copy of the sample cell's scene. setItem binds a
 * SkillEntry. draw then calls onShow whenever the bound entry differs from the one last shown.
 * onShow picks the scene's resourceId and fills its layers by the entry's pending state. onLayout
 * redraws the scene centred on a touch point while the cell is highlighted, and draw forces
 * resourceId 9 on the in-place cell.
 */
package game.stage.map;

import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillEntry;
import app.skill.SkillNames;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BonusNode extends TileCell {
    public int sceneWidth;
    public int sceneHeight;
    public UiCache rootLayer;
    public LayoutNode scene;
    /**
     * Entry bound by setItem; its pending field selects the rendering in onShow.
     */
    public SkillEntry level;
    /**
     * Entry onShow last rendered, compared by identity in draw.
     */
    public SkillEntry lastLevel;

    @Override
    public final void draw(Canvas2 canvas) {
        Group.drawChildren(this, canvas);
        this.scene.posX = (short) Widget.originX(this);
        this.scene.posY = (short) Widget.originY(this);
        this.scene.width2 = (short) sceneWidth;
        this.scene.height2 = (short) sceneHeight;
        this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Only a different entry object triggers onShow here, so changes to fields of the same
        // entry are not redrawn until another entry is bound.
        boolean xpChanged = this.level != this.lastLevel;
        if (xpChanged) {
            this.onShow();
        }
        // Applied after any onShow call, so the highlighted look overrides the resourceId chosen
        // for the entry on every frame.
        if (this.highlighted) {
            this.scene.resourceId = 9;
        }
        // onShow leaves layer 20 hidden after assigning its effect; it is shown on the first frame
        // its stage reports loaded.
        if (this.isTappable()) {
            NestedEffectLayer effectLayer = (NestedEffectLayer) this.scene.findById(20);
            if (effectLayer != null) {
                if (!effectLayer.visible && effectLayer.effect.stage.isLoaded()) {
                    effectLayer.visible = true;
                }
            }
        }
        this.scene.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int cellW, int cellH) {
        // For example, with cellW 300 and sceneWidth 80, posX becomes 260, centring the scene
        // horizontally on the touch.
        if (this.highlighted) {
            this.onShow();
            this.scene.posX = (short) (cellW - this.sceneWidth / 2);
            // Vertical position follows the touch only outside the rig panel
            if (this.container != null
                    && this.container.bounds != game.rigPanelName) {
                this.scene.posY = (short) (cellH - this.sceneHeight / 2);
            }
            this.scene.width2 = (short) sceneWidth;
            this.scene.height2 = (short) sceneHeight;
            this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
            NestedEffectLayer effectLayer = (NestedEffectLayer) this.scene.findById(20);
            if (!effectLayer.visible && effectLayer.effect.stage.isLoaded()) {
                effectLayer.visible = true;
            }
            this.scene.draw(canvas);
        }
    }

    @Override
    public final TileCell newCell() {
        // Copying keeps per-cell resourceId and layer visibility from being shared between cells.
        LayoutNode copy = this.scene.createCopy();
        BonusNode cell = new BonusNode();
        cell.setRoot(copy);
        return cell;
    }

    /**
     * Resource 8 is the default look until onShow replaces it; the result of hasPendingTasks is
     * discarded.
     */
    public final void setRoot(LayoutNode root) {
        this.scene = root;
        this.scene.resourceId = 8;
        this.scene.hasPendingTasks();
        this.sceneWidth = this.scene.width2;
        this.sceneHeight = this.scene.height2;
        // the grid takes its cells' size from the sample cell's screen size
        this.screenX = this.sceneWidth;
        this.screenY = this.sceneHeight;
    }

    /**
     * Only pending 1, which MapScreen assigns to slots holding an equipped skill, counts as
     * tappable.
     */
    @Override
    public final boolean isTappable() {
        boolean tappable;
        switch (this.level.pending) {
            case 1:
                tappable = true;
                break;
            default:
                tappable = false;
                break;
        }
        return tappable;
    }

    @Override
    public final void setItem(Actor actor) {
        this.level = (SkillEntry) actor;
    }

    @Override
    public final Actor getItem() {
        return this.level;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Recorded first so that draw stops re-running onShow for this entry.
        this.lastLevel = this.level;
        switch (this.level.pending) {
            case 0:
                this.scene.resourceId = 7;
                break;
            case 1: {
                this.scene.resourceId = 8;
                NestedEffectLayer effectLayer = (NestedEffectLayer) this.scene.findById(20);
                effectLayer.visible = true;
                // The effect is looked up by "xunskill" followed by the skill id.
                Text effectKey = new Text("xunskill").append(this.level.info.skillId);
                effectLayer.effect = game.pakCache.getPakByName(effectKey, null);
                effectLayer.visible = false;
                TextLayer levelText = (TextLayer) this.scene.findById(33);
                levelText.visible = false;
                // Level 0 leaves the level text hidden; level 3 would show ">:3".
                if (this.level.level > 0) {
                    levelText.visible = true;
                    Text levelStr = new Text(">:").append(this.level.level);
                    levelText.setShiftedText(levelStr, '0');
                }
                TiledImageLayer detailImage = (TiledImageLayer) this.scene.findById(46);
                detailImage.visible = true;
                int maxLevel = game.skillData.lvExpEntries.size();
                // The top level equals the number of lvExpEntries, and at that level the detail
                // shows "Max" instead of progress such as "40 / 100".
                if (this.level.level == maxLevel) {
                    Text maxText = new Text("Max");
                    detailImage.image = maxText;
                } else {
                    Text progress = Text.valueOf(this.level.expInLevel)
                            .append(" / ").append(this.level.expRange);
                    detailImage.image = progress;
                }
                break;
            }
            // Pending 2, an open slot, hides the effect, level and detail layers.
            case 2: {
                this.scene.resourceId = 8;
                this.scene.findById(20).visible = false;
                TextLayer levelText = (TextLayer) this.scene.findById(33);
                levelText.visible = false;
                TiledImageLayer detailImage = (TiledImageLayer) this.scene.findById(46);
                detailImage.visible = false;
                break;
            }
            // Pending 3, a locked slot, fills layer 41 from a name template whose placeholder0 is
            // replaced by the rigLvEntries value keyed by this entry's index; MapScreen compares
            // that value with the player level.
            case 3: {
                this.scene.resourceId = 7;
                TiledImageLayer lockText = (TiledImageLayer) this.scene.findById(41);
                Text format = SkillNames.getSkillName(58198);
                HeatList rigEntry = (HeatList) game.skillData.rigLvEntries
                        .getViewByKey(Text.valueOf(this.level.index));
                Text costText = Text.valueOf(rigEntry.value);
                lockText.image = format.replace(game.placeholder0, costText);
                break;
            }
            // Pending values not listed here leave the scene unchanged.
            case 4:
                this.scene.resourceId = 9;
                break;
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Widget findChild(Text findBy, boolean canExchange) {
        return Group.findChildAt(this, findBy, canExchange);
    }

    @Override
    public final Rect findById(int kind) {
        // Always null, so no rectangle lookup is served by this cell.
        return null;
    }

    @Override
    public final void update() {
        // Only the sample cell built by MapScreen has a rootLayer; copies made by newCell leave it
        // null.
        if (this.rootLayer != null) {
            this.rootLayer.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final void runTasks() {
        // Children are laid out before input is dispatched to them.
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }
}
