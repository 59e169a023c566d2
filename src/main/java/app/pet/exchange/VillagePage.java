/*
 * Displays one owned pet in the decompose list, built like the exchange rows. setItem binds a Pet,
 * setRoot caches layout nodes by id, and newCell clones the tree. onShow refills the pet-specific
 * layers when petId differs from lastState. Each draw refreshes the rank and fragment texts, then
 * shows button group 9 only when no blocking condition applies. A tap on that group opens a
 * confirmation GameDialog whose PetDecomposeAction listener sends the decompose request for this
 * page's pet.
 */
package app.pet.exchange;

import app.dialog.GameDialog;

import engine.Actor;
import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.model2.Pet;
import app.model3.GameTextLookup;
import app.pet.data.PetTextLookup;
import app.pet.data.FragmentEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillagePage extends TileCell {
    public UiCache uiCache;
    public LayoutNode root;
    public Pet pet;
    public TextLayer levelLayer;
    public NestedEffectLayer effectA;
    public NestedEffectLayer effectB;
    public AnimatedLayer animLayer;
    public TiledImageLayer imageLayer;
    public GroupElement groupElement;
    public Text textA;
    /**
     * Holds the petId last filled by onShow; draw compares against it to detect a rebind.
     */
    public int lastState;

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
        if (uiCache != null) {
            uiCache.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(final Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(final Widget widget, final Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void draw(final Canvas2 canvas2) {
        if (lastState != pet.petId) {
            onShow();
        }
        final int screenX = Widget.originX(this);
        final int screenY = Widget.originY(this);
        root.posX = (short)screenX;
        root.posY = (short)screenY;
        root.width2 = (short)super.screenX;
        root.height2 = (short)super.screenY;
        root.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Unlike the level text set in onShow, the rank text here is rewritten on every draw, as
        // template rank minus 1.
        levelLayer.setShiftedText(Text.valueOf(this.pet.template.rank - 1), '0');
        // Works the same as the exchange row: the camera is fitted to node 18 once per loaded
        // effect, and onShow resets visible.
        if (!effectA.visible && effectA.effect.stage.isLoaded()) {
            final Rect bounds = root.computeRect(18);
            GameState.adjustCamera(effectA, bounds, 3);
            effectA.visible = true;
        }
        // Fragment counts are keyed by the pet's template id, not its own petId, so every pet of
        // one species shows the same count.
        imageLayer.image = textA.replace(this.game.placeholder0, Text.valueOf(((FragmentEntry)this.game.petExchange.fragmentEntries.getViewByKey(Text.valueOf(this.pet.template.id))).fragmentCount));
        // Checks run in order, and the first match wins: contract, formation, habitat, pending
        // gift count, then membership in idSet. Only the idSet case shows the button and clears
        // the message. A pet that is both in formation and has gifts pending shows the formation
        // text.
        if (this.pet.hasContract()) {
            groupElement.visible = false;
            animLayer.name = PetTextLookup.get(411821);
        }
        else if (this.pet.isFormation()) {
            groupElement.visible = false;
            animLayer.name = PetTextLookup.get(411822);
        }
        else if (this.pet.isHabitat()) {
            groupElement.visible = false;
            animLayer.name = PetTextLookup.get(411833);
        }
        else if (this.game.giftCounter.getCount(this.pet.petId) > 0) {
            groupElement.visible = false;
            animLayer.name = PetTextLookup.get(411832);
        }
        else if (this.game.petData.idSet.hasKey(Text.valueOf(this.pet.template.id))) {
            groupElement.visible = true;
            animLayer.name = this.game.emptyText;
        }
        else {
            groupElement.visible = false;
            animLayer.name = PetTextLookup.get(411826);
        }
        root.draw(canvas2);
    }

    @Override
    public final void onLayout(final Canvas2 canvas2, int offsetX, final int offsetY) {
    }

    @Override
    public final void setItem(final Actor actor) {
        pet = (Pet)actor;
    }

    /**
     * resourceId 5 and the node ids here belong to this page's layout. textA is looked up once and
     * reused every frame.
     */
    public final void setRoot(final LayoutNode root) {
        this.root = root;
        this.root.resourceId = 5;
        this.root.hasPendingTasks();
        super.screenX = this.root.width2;
        super.screenY = this.root.height2;
        levelLayer = (TextLayer)this.root.findById(12);
        effectA = (NestedEffectLayer)this.root.findById(18);
        effectB = (NestedEffectLayer)this.root.findById(23);
        animLayer = (AnimatedLayer)this.root.findById(24);
        imageLayer = (TiledImageLayer)this.root.findById(21);
        groupElement = (GroupElement)this.root.findById(9);
        textA = PetTextLookup.get(411818);
    }

    @Override
    public final void runTasks() {
        // Only a tap whose pressed id is 9, the button group that draw may hide, opens the dialog.
        final int pressed = root.renderFrame();
        if (Input.isTapped()) {
            switch (pressed) {
                case 9: {
                    this.game.sound.play(0);
                    // page and step are set before the dialog is shown, because the listener reads
                    // this page's pet only when it completes, and only step 0 sends anything.
                    final PetDecomposeAction petDecomposeAction = new PetDecomposeAction();
                    petDecomposeAction.page = this;
                    petDecomposeAction.step = 0;
                    // The message template gets the species name in placeholder0. The listener is
                    // handed to the dialog together with argument 6.
                    new GameDialog().showWithListeners(GameTextLookup.getText(554198),
                            PetTextLookup.get(411829).replace(this.game.placeholder0, this.game.nameTable.nameOf(this.pet.template.id)), 6, petDecomposeAction, null);
                    break;
                }
            }
        }
    }

    @Override
    public final void removeChild(final Widget widget, final Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return pet;
    }

    /**
     * Clones the layout so each row owns separate layer objects; setRoot rebinds them.
     */
    @Override
    public final TileCell newCell() {
        final LayoutNode copy = root.createCopy();
        final VillagePage villagePage = new VillagePage();
        villagePage.setRoot(copy);
        return villagePage;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        lastState = pet.petId;
        // The effect pak is chosen by template id, and hiding it lets draw refit the camera once
        // it has loaded.
        effectA.effect = this.game.pakCache.getPakById(pet.template.id, null);
        effectA.visible = false;
        // effectB's frame uses rank minus 1. Node 8 gets the species name and node 7 the pet's
        // current level.
        effectB.effect.setFrame(pet.template.rank - 1, 0);
        ((TiledImageLayer)root.findById(8)).image = this.game.nameTable.nameOf(pet.template.id);
        ((TextLayer)root.findById(7)).setShiftedText(Text.valueOf(pet.getLevel()), '0');
    }

}
