/*
 * Card cell that shows one pet's portrait, name and stat numbers from layout screen 109. load
 * builds a prototype that owns a UiCache, and newCell clones that prototype's layout for each
 * further cell, leaving stage null in the copies. setItem assigns the pet. When draw sees a
 * changed pet id it calls onShow, which refills the labels and fetches the creature sprite; the
 * sprite is shown only after its stage has loaded. onLayout paints a compact version centred on a
 * point with every stat label hidden.
 */
package app.breeding.screen;

import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;

public final class BreedingScreen2
extends TileCell {
    public UiCache stage;
    public LayoutNode view;
    public TextLayer sizeLabel;
    public TextLayer ageLabel;
    public TiledImageLayer nameText;
    public TextLayer healthLabel;
    public TextLayer speedLabel;
    public TextLayer powerLabel;
    public Pet breed;
    public NestedEffectLayer creatureSprite;
    /**
     * Id last loaded by onShow; draw compares it with breed.petId so that a cell reused for
     * another pet reloads its labels.
     */
    public int loadedBreedId = -1;

    /**
     * Caches the layer references by their ids in screen 109 and takes the layout's size as this
     * cell's size.
     */
    private void bindLayout(LayoutNode layout) {
        this.view = layout;
        this.view.resourceId = 9;
        this.view.hasPendingTasks();
        this.creatureSprite = (NestedEffectLayer)this.view.findById(36);
        this.sizeLabel = (TextLayer)this.view.findById(4);
        this.ageLabel = (TextLayer)this.view.findById(37);
        this.nameText = (TiledImageLayer)this.view.findById(5);
        this.healthLabel = (TextLayer)this.view.findById(35);
        this.speedLabel = (TextLayer)this.view.findById(56);
        this.powerLabel = (TextLayer)this.view.findById(57);
        this.screenX = this.view.width2;
        this.screenY = this.view.height2;
    }

    @Override
    public final Widget findChild(Text text, boolean deep) {
        return Group.findChildAt(this, text, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Only the prototype built by load has a stage; cells from newCell keep it null.
        if (this.stage != null) {
            this.stage.clear();
        }
        Group.updateChildren(this);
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
    public final void draw(Canvas2 canvas) {
        this.view.posX = (short)Widget.originX(this);
        this.view.posY = (short)Widget.originY(this);
        this.view.width2 = (short)this.screenX;
        this.view.height2 = (short)this.screenY;
        this.view.alpha = Canvas2.blend(this.pointerState, this.opacity);
        // A changed pet id refreshes every label and the sprite before this frame is drawn.
        if (this.loadedBreedId != this.breed.petId) {
            this.onShow();
        }
        // The creature sprite appears only when not highlighted and once its stage is loaded; the
        // camera fit to rect 36 runs on the draw that first finds it loaded and hidden.
        if (!this.highlighted) {
            if (!this.creatureSprite.visible) {
                if (this.creatureSprite.effect.stage.isLoaded()) {
                    Rect rect = this.view.computeRect(36);
                    GameState.adjustCamera(this.creatureSprite, rect, 3);
                    this.creatureSprite.visible = true;
                } else {
                    this.creatureSprite.visible = false;
                }
            }
        } else {
            this.creatureSprite.visible = false;
        }
        this.sizeLabel.visible = true;
        // Star levels above 99 hide the age label.
        if (this.breed.getStarLevel() > 99) {
            this.ageLabel.visible = false;
        } else {
            this.ageLabel.visible = true;
        }
        this.healthLabel.visible = true;
        this.speedLabel.visible = true;
        this.powerLabel.visible = true;
        this.view.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
        // Centres the layout on (x, y); for example, x=100 with a width of 60 gives posX 70.
        this.view.posX = (short)(x - this.screenX / 2);
        this.view.posY = (short)(y - this.screenY / 2);
        this.view.width2 = (short)this.screenX;
        this.view.height2 = (short)this.screenY;
        this.view.alpha = Canvas2.blend(this.pointerState, this.opacity);
        if (!this.creatureSprite.visible) {
            if (this.creatureSprite.effect.stage.isLoaded()) {
                Rect rect = this.view.computeRect(36);
                GameState.adjustCamera(this.creatureSprite, rect, 3);
                this.creatureSprite.visible = true;
            } else {
                this.creatureSprite.visible = false;
            }
        }
        // The compact form keeps only the portrait and the name image.
        this.sizeLabel.visible = false;
        this.ageLabel.visible = false;
        this.healthLabel.visible = false;
        this.speedLabel.visible = false;
        this.powerLabel.visible = false;
        this.view.draw(canvas);
    }

    @Override
    public final void setItem(Actor item) {
        this.breed = (Pet)item;
    }

    @Override
    public final void runTasks() {
        this.view.renderFrame();
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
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
        return this.breed;
    }

    @Override
    public final TileCell newCell() {
        // The layout is cloned and bound before the copy is returned, so the copy never draws with
        // a null view.
        LayoutNode layout = this.view.createCopy();
        BreedingScreen2 screen = new BreedingScreen2();
        screen.bindLayout(layout);
        return screen;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Labels show template fields shifted down (rank-1, element-1, type-101, so type 103 shows
        // 2); the sprite stays hidden until draw finds its stage loaded.
        this.loadedBreedId = this.breed.petId;
        Text sizeText = Text.valueOf(this.breed.template.rank - 1);
        this.sizeLabel.setShiftedText(sizeText, '0');
        this.creatureSprite.visible = false;
        this.creatureSprite.effect = game.pakCache.getPakById(this.breed.template.id, null);
        this.ageLabel.size = -1;
        int starLevel = this.breed.getStarLevel();
        Text ageText = game.starText(starLevel);
        this.ageLabel.setShiftedText(ageText, '0');
        this.nameText.image = game.nameTable.nameOf(this.breed.template.id);
        this.healthLabel.size = -1;
        Text healthText = Text.valueOf(this.breed.getLevel());
        this.healthLabel.setShiftedText(healthText, '0');
        Text speedText = Text.valueOf(this.breed.template.element - 1);
        this.speedLabel.setShiftedText(speedText, '0');
        Text powerText = Text.valueOf(this.breed.template.type - 101);
        this.powerLabel.setShiftedText(powerText, '0');
    }

    /**
     * Must run before the card is drawn or cloned, because view stays null until bindLayout runs.
     */
    public final void load() {
        this.stage = game.createUiCache();
        this.stage.loadScreen(109, -1);
        this.bindLayout(this.stage.createView(109));
    }
}
