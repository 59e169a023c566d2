/*
 * Tile cell that shows one Pet from the layout of screen 101: template level, star level, name,
 * current level, template maxLevel minus 1 and type minus 101, plus an effect sprite once it has
 * loaded. draw shows every label and calls onShow again whenever the pet's petId differs from
 * lastTypeId, while onLayout draws a centred copy with the labels hidden. createScene or newCell
 * binds the layout, and setItem must come before the first onShow.
 */
package game.village.magic;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageNpc extends TileCell {
    public LayoutNode sprite;
    public TextLayer levelLabel;
    public TextLayer countLabel;
    public TiledImageLayer nameText;
    public TextLayer powerLabel;
    public TextLayer expLabel;
    public TextLayer cooldownLabel;
    public Pet target;
    /**
     * petId the labels were last filled for, or -1 with no pet; a mismatch in draw refills them.
     */
    public int lastTypeId;
    public NestedEffectLayer effectSprite;
    /**
     * When set, the effect sprite is kept hidden.
     */
    public boolean suppressed;
    public UiCache scene;

    /**
     * Binds the layout as resourceId 5 and caches its label and effect layers by element id; the
     * cell's size comes from the layout.
     */
    private void bindLayout(final LayoutNode layout_node) {
        this.sprite = layout_node;
        this.sprite.resourceId = 5;
        this.sprite.hasPendingTasks();
        this.levelLabel = (TextLayer)this.sprite.findById(4);
        this.effectSprite = (NestedEffectLayer)this.sprite.findById(36);
        (this.countLabel = (TextLayer)this.sprite.findById(37)).size = -1;
        this.nameText = (TiledImageLayer)this.sprite.findById(5);
        (this.powerLabel = (TextLayer)this.sprite.findById(35)).size = -1;
        this.expLabel = (TextLayer)this.sprite.findById(56);
        this.cooldownLabel = (TextLayer)this.sprite.findById(57);
        this.screenX = this.sprite.width2;
        this.screenY = this.sprite.height2;
    }

    /**
     * Shows the effect only once its stage has loaded, placing it on layout rect 36 through
     * GameState.adjustCamera. An effect that is already visible is left alone, so it is placed
     * once per showing. When suppressed or not yet loaded, it is hidden. effectSprite.effect must
     * have been set by onShow first.
     */
    private void updateEffect() {
        if (!this.suppressed) {
            if (this.effectSprite.visible) {
                return;
            }
            if (this.effectSprite.effect.stage.isLoaded()) {
                final Rect frame_rect = this.sprite.computeRect(36);
                GameState.adjustCamera(this.effectSprite, frame_rect, 3);
                this.effectSprite.visible = true;
                return;
            }
        }
        this.effectSprite.visible = false;
    }

    @Override
    public final Widget findChild(Text name, final boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    @Override
    public final Rect findById(final int id) {
        return null;
    }

    @Override
    public final void update() {
        if (this.scene != null) {
            this.scene.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(final Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void setItem(final Actor item) {
        this.target = (Pet)item;
    }

    @Override
    public final void draw(final Canvas2 canvas) {
        this.sprite.posX = (short)Widget.originX(this);
        this.sprite.posY = (short)Widget.originY(this);
        this.sprite.width2 = (short)this.screenX;
        this.sprite.height2 = (short)this.screenY;
        this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Without a pet only lastTypeId is reset, so the labels keep their last text.
        if (this.target == null) {
            if (this.lastTypeId != -1) {
                this.lastTypeId = -1;
            }
        }
        else {
            if (this.lastTypeId != this.target.petId) {
                this.onShow();
            }
            final Text level = Text.valueOf(this.target.getLevel());
            // The level label is refreshed every frame, so a level set elsewhere, as MagicPanel
            // does, shows at once.
            this.powerLabel.setShiftedText(level, '0');
        }
        this.levelLabel.visible = true;
        this.countLabel.visible = true;
        this.powerLabel.visible = true;
        this.expLabel.visible = true;
        this.cooldownLabel.visible = true;
        if (this.target != null) {
            this.updateEffect();
        }
        // Highlighting hides the effect after updateEffect has run; on the next frame without
        // highlight, updateEffect places it and shows it again.
        if (this.highlighted) {
            this.effectSprite.visible = false;
        }
        this.sprite.draw(canvas);
    }

    @Override
    public final void onLayout(final Canvas2 canvas, final int item_id, final int size_limit) {
        // Centres the layout on the given point, like SpellAuraSprite.onLayout.
        this.sprite.posX = (short)(item_id - this.screenX / 2);
        this.sprite.posY = (short)(size_limit - this.screenY / 2);
        this.sprite.width2 = (short)this.screenX;
        this.sprite.height2 = (short)this.screenY;
        this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.levelLabel.visible = false;
        this.countLabel.visible = false;
        this.powerLabel.visible = false;
        this.expLabel.visible = false;
        this.cooldownLabel.visible = false;
        if (this.target != null) {
            this.updateEffect();
        }
        this.sprite.draw(canvas);
    }

    @Override
    public final void addChild(final Widget widget, final Action tile) {
        Group.addChild(this, widget, tile);
    }

    @Override
    public final void removeChild(final Widget widget, final Action tile) {
        Group.removeChild(this, widget, tile);
    }

    @Override
    public final void runTasks() {
        // Only the layout frame is rendered; children are not laid out and input is not dispatched
        // here.
        this.sprite.renderFrame();
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return true;
    }

    @Override
    public final Actor getItem() {
        return this.target;
    }

    @Override
    public final TileCell newCell() {
        final LayoutNode new_sprite = this.sprite.createCopy();
        final VillageNpc target = new VillageNpc();
        target.bindLayout(new_sprite);
        return target;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Needs a non-null target. Hiding the effect below makes updateEffect place the new pet's
        // effect afresh.
        this.lastTypeId = this.target.petId;
        final Text level = Text.valueOf(this.target.template.level);
        this.levelLabel.setShiftedText(level, '0');
        this.effectSprite.visible = false;
        final int sprite_id = this.target.template.id;
        this.effectSprite.effect = game.pakCache.getPakById(sprite_id, null);
        final int stars = this.target.getStarLevel();
        final Text power_level = Text.valueOf(stars);
        this.countLabel.setShiftedText(power_level, '0');
        final int fullkey = this.target.template.id;
        final Text new_name = game.nameTable.nameOf(fullkey);
        this.nameText.image = new_name;
        final int power_level_i = this.target.getLevel();
        final Text power_level_2 = Text.valueOf(power_level_i);
        this.powerLabel.setShiftedText(power_level_2, '0');
        final Text power_exp = Text.valueOf(this.target.template.maxLevel - 1);
        this.expLabel.setShiftedText(power_exp, '0');
        // cooldownLabel shows template.type minus 101, so type 103 displays 2.
        final int cooldown = this.target.template.type;
        final Text power_cooldown = Text.valueOf(cooldown - 101);
        this.cooldownLabel.setShiftedText(power_cooldown, '0');
    }

    /**
     * Loads screen 101 into a new UiCache and binds a view of it; MagicPanel calls this before
     * setItem.
     */
    public final void createScene() {
        (this.scene = game.createUiCache()).loadScreen(101, -1);
        final LayoutNode new_sprite = this.scene.createView(101);
        this.bindLayout(new_sprite);
    }
}
