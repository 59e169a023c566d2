/*
 * Draws one cell of the ladder opponent grid, for a Pet or an empty slot. setItem only stores the
 * target. draw compares it with cachedTarget and cachedData and calls onShow to rebuild the layout
 * variant and labels only when one of them changed. Each draw also steps a brightness pulse on
 * healthBar and retries placing effectLayer until its effect stage is loaded. bindLayout must run
 * before any drawing, since it resolves every element reference and the cell size; newCell repeats
 * it on a copied layout.
 */
package app.ladder;

import app.model2.Pet;
import engine.Actor;
import app.battle.screen.FormationScreen;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.CenteredImageElement;
import app.layout2.LabelLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.team.RuneSlots;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

// 天梯对手格子。
public final class LadderOpponentPanel extends TileCell {

    // ====== 对象引用 ======

    public Pet target;

    public LayoutNode view;

    public UiCache uiCache;

    public TextLayer nameText;

    public TextLayer label4;

    /**
     * Pulse value from 0 to 255, stepped by 10 per draw; fadeDirection true means it is falling.
     */
    public int alpha;
    public TextLayer label5;
    public TextLayer label6;

    public CenteredImageElement sprite;

    public NestedEffectLayer effectLayer;

    public LabelLayer healthBar;

    /**
     * cachedTarget and cachedData record the target object and pet id (-1 for an empty slot) that
     * onShow last built the labels for.
     */
    public Actor cachedTarget;

    public boolean fadeDirection;

    // ====== 成员变量 ======

    public int cachedData;

    public LadderOpponentPanel() {
        alpha = 255;
        fadeDirection = true;
    }

    private void updateLevelIcon() {
        // Acts only while effectLayer is hidden, so a placed effect stays put. Until the effect's
        // stage is loaded the layer stays hidden and is tried again on the next draw.
        if (!effectLayer.visible) {
            if (!effectLayer.effect.stage.isLoaded()) {
                effectLayer.visible = false;
            } else {
                Rect rect = view.computeRect(11);
                GameState.adjustCamera(effectLayer, rect, 3);
                effectLayer.visible = true;
            }
        }
    }

    private int getRankValue() {
        // Converts the grid slot back to list order, the reverse of the slotForIndex remap used to
        // fill the grid, and returns RuneSlots.defaultValue for that position.
        int slot = FormationScreen.indexForSlot(index);
        RuneSlots runeSlots = host.petData.pets.petBook;
        return RuneSlots.defaultValue(slot);
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        if (uiCache != null) uiCache.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.width2 = (short) screenX;
        view.height2 = (short) screenY;

        int a = pointerState;
        view.alpha = Canvas2.blend(opacity, a);

        // onShow runs when the target is a different object, when an empty slot's cache still
        // holds a pet id, or when the same object's petId changed. onShow updates both caches, so
        // it runs once per change.
        if (target != cachedTarget) {
            onShow();
        } else if (target == null) {
            if (cachedData != -1) {
                onShow();
            }
        } else {
            if (cachedData != target.petId) {
                onShow();
            }
        }

        if (fadeDirection) {
            // From 255 the value drops 10 per draw to 5, then -5 clamps to 0 and the direction
            // flips. Rising from 0 it reaches 250, then 260 clamps to 255 and flips back, giving
            // 26 steps each way.
            alpha -= 10;
            if (alpha < 0) {
                alpha = 0;
                fadeDirection = false;
            }
        } else {
            alpha += 10;
            if (alpha > 255) {
                alpha = 255;
                fadeDirection = true;
            }
        }

        if (target != null) {
            updateLevelIcon();

            // onShow hides these elements. Every draw with a target shows them again, and onLayout
            // hides them again.
            sprite.visible = true;
            healthBar.visible = true;
            label4.visible = true;
            label5.visible = true;
            label6.visible = true;

            healthBar.color = Canvas2.packColor(255, alpha, alpha, alpha);
        }

        // A highlighted cell hides effectLayer after it was placed, so updateLevelIcon places it
        // again on the next draw without a highlight.
        if (highlighted) {
            effectLayer.visible = false;
        }

        view.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int screenCenterX, int screenCenterY) {
        // Centres the layout on the given point instead of the widget origin, with the sprite,
        // healthBar and labels hidden.
        view.posX = (short) (screenCenterX - screenX / 2);
        view.posY = (short) (screenCenterY - screenY / 2);
        view.width2 = (short) screenX;
        view.height2 = (short) screenY;

        int a = pointerState;
        view.alpha = Canvas2.blend(opacity, a);

        sprite.visible = false;
        healthBar.visible = false;
        label4.visible = false;
        label5.visible = false;
        label6.visible = false;

        if (target != null) updateLevelIcon();

        view.draw(canvas);
    }

    @Override
    public final void setItem(Actor item) {
        target = (Pet) item;
    }

    public final void bindLayout(LayoutNode node) {
        view = node;
        // Each lookup runs with its element's variant selected: 7 from variant 6, the rest from
        // variant 5, which stays selected afterwards.
        view.resourceId = 6; // 空位
        nameText = (TextLayer) view.findById(7);
        nameText.size = -1;
        view.resourceId = 5; // 有敌人
        sprite = (CenteredImageElement) view.findById(9);
        healthBar = (LabelLayer) view.findById(8);
        effectLayer = (NestedEffectLayer) view.findById(11);
        label4 = (TextLayer) view.findById(12);
        label4.size = -1;
        label5 = (TextLayer) view.findById(2);
        label6 = (TextLayer) view.findById(38);
        label6.size = -1;
        view.hasPendingTasks();
        // The cell size comes from the layout. LadderMainPanel spaces the grid with it, and draw
        // writes it back into the view every frame.
        screenX = view.width2;
        screenY = view.height2;
    }

    @Override
    public final void runTasks() { }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return target != null;
    }

    @Override
    public final Actor getItem() {
        return target;
    }

    @Override
    public final TileCell newCell() {
        // The new cell is bound to a copied layout, so it resolves its own element references
        // instead of sharing this cell's.
        LayoutNode node = view.createCopy();
        LadderOpponentPanel res = new LadderOpponentPanel();
        res.bindLayout(node);
        return res;
    }

    @Override
    public final void onHide() { }

    @Override
    public final void onShow() {
        sprite.visible = false;
        healthBar.visible = false;
        effectLayer.visible = false;
        label4.visible = false;
        label5.visible = false;
        label6.visible = false;

        cachedTarget = target;
        // Empty slot: if fewer pets are active than getRankValue, variant 6 shows ">:" plus that
        // value; otherwise variant 7 is used. For example, value 4 with 2 active pets selects
        // variant 6.
        if (target == null) {
            cachedData = -1;
            int index = getRankValue();
            if (host.petData.getActivePets().size() < index) {
                view.resourceId = 6;

                Text s = Text.valueOf(index);
                Text a = new Text(">:").append(s);
                nameText.setShiftedText(a, (char) 48);
            } else {
                view.resourceId = 7;
            }
        } else {
            cachedData = target.petId;

            view.resourceId = 5;

            Text a = Text.valueOf(target.template.maxLevel - 1);
            healthBar.setText(a);

            // effectLayer was hidden above, so the next draw's updateLevelIcon places this new
            // effect once its stage is loaded.
            effectLayer.effect = host.pakCache.getPakById(target.template.id, null);

            a = Text.valueOf(target.getLevel());
            Text s = new Text(">:").append(a);
            label4.setShiftedText(s, (char) 48);

            a = Text.valueOf(target.template.rank - 1);
            label5.setShiftedText(a, (char) 48);

            int l = target.getStarLevel();
            a = Text.valueOf(l);
            label6.setShiftedText(a, (char) 48);
        }
    }
}
