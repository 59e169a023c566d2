/*
 * Renders one role skill in the skill grid: an effect icon (layer 19), a level label (layer 26),
 * an XP bar (layer 17) and a progress text (layer 45). setRoot caches these layers and the bar's
 * full rectangle once. draw re-runs onShow when the bound entry, its level or its XP changes. Each
 * frame it resizes the bar and refreshes the progress text. While highlighted, draw does nothing
 * and onLayout draws only the effect at the touch point.
 */
package game.stage.map;

import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class LevelNode extends TileCell {
    public int sceneWidth;
    public int sceneHeight;
    public UiCache rootLayer;
    public LayoutNode scene;
    public SkillEntry level;
    /**
     * Level value captured by the last onShow, used to detect level changes.
     */
    public int levelNumber;
    /**
     * expInLevel captured by the last onShow, used to detect XP changes.
     */
    public int levelSlot;
    public SkillEntry lastLevel;
    public NestedEffectLayer levelLabel;
    /**
     * Full rectangle of the bar layer, computed once; the bar's width is scaled inside it.
     */
    public Rect bounds24;
    public TiledImageLayer detailText;

    @Override
    public final void draw(Canvas2 canvas) {
        if (!this.highlighted) {
            Group.drawChildren(this, canvas);
            this.scene.posX = (short) Widget.originX(this);
            this.scene.posY = (short) Widget.originY(this);
            this.scene.width2 = (short) sceneWidth;
            this.scene.height2 = (short) sceneHeight;
            this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
            // Any of these differences reloads the effect, which hides the icon until it has
            // loaded again.
            boolean xpChanged = this.levelNumber != this.level.level || this.levelSlot != this.level.expInLevel
                    || this.level != this.lastLevel;
            if (xpChanged) {
                this.onShow();
            }
            // The tick is wrapped into [0, 225) for entries with progress and [0, 100) otherwise;
            // a tick of -30 with period 225 becomes (-30 % 225 + 225) % 225 = 195, and the min
            // then returns it unchanged.
            if (!this.levelLabel.visible && this.levelLabel.effect.stage.isLoaded()) {
                this.levelLabel.visible = true;
                if (this.level.hasProgress()) {
                    int remainder = (this.levelLabel.effect.tick % 225 + 225) % 225;
                    this.levelLabel.effect.tick = MathUtil.min(remainder, 225);
                } else {
                    int remainder = (this.levelLabel.effect.tick % 100 + 100) % 100;
                    this.levelLabel.effect.tick = MathUtil.min(remainder, 100);
                }
            }
            int maxLevel = game.skillData.lvExpEntries.size();
            LayoutElement barLayer = this.scene.findById(17);
            // At the top level the bar is drawn full as 100 of 100, since expRange is not used
            // there.
            if (this.level.level == maxLevel) {
                this.layoutLabel(barLayer, this.bounds24, 100, 100);
            } else {
                this.layoutLabel(barLayer, this.bounds24, this.level.expInLevel, this.level.expRange);
            }
            // Progress text appears only for entries with progress; the check is repeated each
            // frame, so it follows changes without onShow.
            if (this.level.hasProgress()) {
                this.detailText.visible = true;
                if (this.level.level == maxLevel) {
                    Text maxText = new Text("Max");
                    this.detailText.image = maxText;
                } else {
                    Text progress = Text.valueOf(this.level.expInLevel).append(" / ").append(this.level.expRange);
                    this.detailText.image = progress;
                }
            } else {
                this.detailText.visible = false;
            }
            this.scene.draw(canvas);
        }
    }

    @Override
    public final void onLayout(Canvas2 canvas, int cellW, int cellH) {
        // Only the effect is drawn during the highlighted state, not the whole scene; the first
        // pass after loading only makes it visible.
        if (this.highlighted) {
            if (this.levelLabel.visible) {
                this.levelLabel.effect.draw(canvas, cellW, cellH);
            } else if (this.levelLabel.effect.stage.isLoaded()) {
                this.levelLabel.visible = true;
            }
        }
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = this.scene.createCopy();
        LevelNode cell = new LevelNode();
        cell.setRoot(copy);
        return cell;
    }

    public final void setRoot(LayoutNode root) {
        this.scene = root;
        // Resource 10 is fixed for this cell type; onShow never changes it.
        this.scene.resourceId = 10;
        this.scene.hasPendingTasks();
        this.detailText = (TiledImageLayer) this.scene.findById(45);
        this.levelLabel = (NestedEffectLayer) this.scene.findById(19);
        this.bounds24 = this.scene.computeRect(17);
        this.sceneWidth = this.scene.width2;
        this.sceneHeight = this.scene.height2;
        // the grid takes its cells' size from the sample cell's screen size
        this.screenX = this.sceneWidth;
        this.screenY = this.sceneHeight;
    }

    @Override
    public final boolean isTappable() {
        // Also the gate MapEventListener uses before a long-press on a skill can be dropped onto a
        // rig slot.
        return this.level.hasProgress();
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
        this.levelNumber = this.level.level;
        this.levelSlot = this.level.expInLevel;
        this.lastLevel = this.level;
        // Each call replaces the icon effect, and the icon stays hidden until draw sees the new
        // stage loaded.
        Text effectKey = new Text("xunskill").append(this.level.info.skillId);
        this.levelLabel.effect = game.pakCache.getPakByName(effectKey, null);
        this.levelLabel.visible = false;
        TextLayer levelText = (TextLayer) this.scene.findById(26);
        levelText.visible = false;
        if (this.level.level > 0) {
            levelText.visible = true;
            Text levelStr = new Text(">:").append(this.level.level);
            levelText.setShiftedText(levelStr, '0');
        }
    }

    private void layoutLabel(LayoutElement element, Rect targetRect, int current, int max) {
        // Clamping keeps a bar with XP above its range no wider than the full rectangle.
        current = MathUtil.min(current, max);
        int width;
        if (max > 0) {
            int raw = MathUtil.scaleBetween(current, 0, 0, max, targetRect.width);
            // The width is kept at least 2, so any result of 2 or less, including zero XP, hides
            // the bar below; max 0 or less also hides it.
            width = MathUtil.clamp(raw, 2, targetRect.width);
        } else {
            width = 0;
        }
        if (width <= 2) {
            element.visible = false;
        } else {
            element.visible = true;
            int x = targetRect.x;
            int y = targetRect.y;
            // The bar keeps the rectangle's origin and height and varies only its width.
            element.applyLayout(this.scene.width2, this.scene.height2, x, y, width, targetRect.height);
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
        // Only the sample cell built by MapScreen owns a rootLayer.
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
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

}
