/*
 * A popup group that shows details of one hunt entry. The constructor pushes a pak-cache layer,
 * and update pops it after clearing the UI cache and updating the children. buildScene must run
 * before the first draw, because draw and runTasks use hunterSprite. buildScene fills the layout
 * from the entry and adds a pet cell and a stats panel. It then adds either three candidate pet
 * sprites or a scroll list of breeding children, and starts a fade-in. Each draw reveals a pet
 * sprite once its data has loaded. When the layout's frame step reports 7, runTasks plays a sound,
 * fades out and slides the scene.
 */
package app.arena.ui;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.arena.messages.HuntTextBase;
import app.breeding.screen.BreedScreen;
import app.breeding.screen.VillageEntry;
import app.config.GameState;
import app.dialog.ScrollList;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.HuntEntry;
import app.model2.Pet;
import app.model2.PetRoster;
import app.pet.data.PetTextLookup;
import app.pet.feed.StatsPanel;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import pets.PetBreedRecord;

public final class HuntScene extends Group {

    public UiCache drawer;
    public LayoutNode hunterSprite;
    /**
     * The three pet sprite fields are set only on the inactive branch of buildScene; otherwise
     * they stay null, which draw checks before use.
     */
    public NestedEffectLayer petSpriteC;
    public NestedEffectLayer petSpriteB;
    public NestedEffectLayer petSpriteA;

    public HuntScene() {
        // Matched by the popLayer in update.
        host.pakCache.pushLayer();
        drawer = host.createUiCache();
    }

    @Override
    public Widget findChild(Text id, boolean includeHidden) {
        return Group.findChildAt(this, id, includeHidden);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        drawer.clear();
        Group.updateChildren(this);
        // The pop comes after the children update, so children still see the layer pushed by the
        // constructor.
        host.pakCache.popLayer();
    }

    @Override
    public void queueTask(Action a) {
        Widget.addTask(this, a);
    }

    @Override
    public void addChild(Widget w, Action a) {
        Group.addChild(this, w, a);
    }

    public void buildScene(HuntEntry hunt) {
        GameState state = GameState.getInstance();
        // A throwaway Pet at level 1 and star level 1, used only to ask PetRoster whether the
        // entry counts as inactive.
        Pet pet = new Pet();
        pet.template = hunt;
        pet.setLevel(1);
        pet.setStarLevel(1);
        drawer.loadScreen(0x68, -1);
        hunterSprite = drawer.createView(0x68);
        // Inactive entries use variant 4 and the rest use variant 3; the same test later chooses
        // between sprites and the breeding list.
        if (PetRoster.isInactive(pet)) {
            hunterSprite.resourceId = 4;
        } else {
            hunterSprite.resourceId = 3;
        }
        // The layout gets the scene's current size before any rectangle is computed, and at the
        // end the scene takes the layout's size back.
        hunterSprite.width2 = (short) screenX;
        hunterSprite.height2 = (short) screenY;
        // Rectangle 0x12 holds the pet cell and 0x11 holds the stats panel.
        Rect bounds = hunterSprite.computeRect(0x12);
        HuntSceneParams params = new HuntSceneParams();
        params.active = true;
        params.hunt = hunt;
        HuntPetView petView = new HuntPetView();
        // The order setup, setItem, onShow is needed because onShow reads params and the bound
        // layout.
        petView.setup();
        petView.setItem(params);
        petView.onShow();
        Group.addChild(this, petView, null);
        Widget.setBounds(petView, bounds.x, bounds.y, bounds.width, bounds.height);
        bounds = hunterSprite.computeRect(0x11);
        StatsPanel statsPanel = new StatsPanel();
        statsPanel.display.loadScreen(0x90, -1);
        statsPanel.layout = statsPanel.display.createView(0x90);
        statsPanel.layout.resourceId = 0;
        statsPanel.layout.hasPendingTasks();
        Text str = Text.valueOf(hunt.health);
        ((TiledImageLayer) statsPanel.layout.findById(0x25)).image = str;
        TiledImageLayer levelLayer = (TiledImageLayer) statsPanel.layout.findById(0x36);
        levelLayer.image = Text.valueOf(hunt.level);
        // Attribute 6 of the player is used as the level limit.
        int maxLevel = statsPanel.host.player.attributes.get(6);
        // red when the level is above the player's limit
        if (hunt.level <= maxLevel) {
            levelLayer.originX = -1;
        } else {
            // Level 12 against a limit of 10 lands here; level 10 against 10 keeps -1, because the
            // test is inclusive.
            levelLayer.originX = 0xffff0000;
        }
        ((TiledImageLayer) statsPanel.layout.findById(0x35)).image = statsPanel.host.nameTable.nameOf(hunt.element);
        ((TiledImageLayer) statsPanel.layout.findById(0x23)).image = Text.valueOf(hunt.attack);
        ((TiledImageLayer) statsPanel.layout.findById(0x22)).image = Text.valueOf(hunt.defense);
        ((TiledImageLayer) statsPanel.layout.findById(0x20)).image = PetTextLookup.get(hunt.rank);
        ((TiledImageLayer) statsPanel.layout.findById(0x21)).image = Text.valueOf(hunt.speed);
        TiledImageLayer typeLayer = (TiledImageLayer) statsPanel.layout.findById(0x30);
        typeLayer.image = statsPanel.host.nameTable.nameOf(hunt.type);
        NestedEffectLayer ratingA = (NestedEffectLayer) statsPanel.layout.findById(0x38);
        // Frame indexes come from offsets: type 0x66 selects frame 1, and element 3 selects frame
        // 2.
        ratingA.effect.setFrame(hunt.type - 0x65, 0);
        NestedEffectLayer ratingB = (NestedEffectLayer) statsPanel.layout.findById(0x37);
        ratingB.effect.setFrame(hunt.element - 1, 0);
        Group.addChild(this, statsPanel, null);
        Widget.setBounds(statsPanel, bounds.x, bounds.y, bounds.width, bounds.height);
        if (PetRoster.isInactive(pet)) {
            // three consecutive pet ids; only the slot matching the entry's index keeps looping
            int baseId = pet.template.id - (pet.template.index - 1);
            // Entry id 502 with index 2 gives base 501, so A, B and C load 501, 502 and 503, and
            // each label gets the matching name.
            petSpriteA = (NestedEffectLayer) hunterSprite.findById(0x27);
            petSpriteA.effect = state.pakCache.getPakById(baseId, null);
            // Each sprite stays hidden until draw sees its data loaded.
            petSpriteA.visible = false;
            ((AnimatedLayer) hunterSprite.findById(0x13)).name = state.nameTable.nameOf(baseId);
            baseId++;
            petSpriteB = (NestedEffectLayer) hunterSprite.findById(0x28);
            petSpriteB.effect = state.pakCache.getPakById(baseId, null);
            petSpriteB.visible = false;
            ((AnimatedLayer) hunterSprite.findById(0x14)).name = state.nameTable.nameOf(baseId);
            baseId++;
            petSpriteC = (NestedEffectLayer) hunterSprite.findById(0x24);
            petSpriteC.effect = state.pakCache.getPakById(baseId, null);
            petSpriteC.visible = false;
            ((AnimatedLayer) hunterSprite.findById(0x15)).name = state.nameTable.nameOf(baseId);
            // Index 1 leaves A looping, 2 leaves B and 3 leaves C; any other index turns off no
            // sprite.
            switch (pet.template.index) {
                case 1:
                    petSpriteB.loop = false;
                    petSpriteC.loop = false;
                    break;
                case 2:
                    petSpriteA.loop = false;
                    petSpriteC.loop = false;
                    break;
                case 3:
                    petSpriteB.loop = false;
                    petSpriteA.loop = false;
                    break;
            }
        } else {
            Text petKey = Text.valueOf(hunt.id);
            // Breeding records are keyed by the entry id as text; with no record, nothing is added
            // here.
            if (state.village.breedRecords.contains(petKey)) {
                Rect breedBounds = hunterSprite.computeRect(9);
                ObjectList numbers = ((PetBreedRecord) state.village.breedRecords.getViewByKey(petKey)).childIds.values();
                ObjectList villageEntries = new ObjectList();
                int count = numbers.size();
                for (int i = 0; i < count; i++) {
                    VillageEntry entry = new VillageEntry();
                    // Each child id is stored as text and parsed; a non-numeric value throws
                    // NumberFormatException.
                    entry.cellIndex = Integer.parseInt(((Text) numbers.get(i)).value);
                    entry.pId = hunt.id;
                    villageEntries.add(entry);
                }
                BreedScreen breedScreen = new BreedScreen();
                breedScreen.buildScene();
                ScrollList scrollList = new ScrollList();
                ScrollList.init(scrollList, true, villageEntries, breedScreen, null);
                // The gaps are equal, counting both edges: width 300, cell width 60 and 3 children
                // give (300-180)/4 = 30. The list is then 180+60 = 240 wide and is centred at
                // x+30.
                scrollList.spacing = (breedBounds.width - breedScreen.screenX * count) / (count + 1);
                scrollList.scrollPos = 0;
                Group.addChild(this, scrollList, null);
                int listWidth = breedScreen.screenX * count + scrollList.spacing * (count - 1);
                Widget.setBounds(scrollList, breedBounds.x + (breedBounds.width - listWidth) / 2, breedBounds.y, listWidth, breedBounds.height);
            }
        }
        TiledImageLayer nameLayer = (TiledImageLayer) hunterSprite.findById(3);
        Text nameArg = Text.valueOf(hunt.textId);
        // The title is text 233526 with placeholder0 replaced by the entry's textId.
        nameLayer.image = HuntTextBase.getText(233526).replace(state.placeholder0, nameArg);
        screenX = hunterSprite.width2;
        screenY = hunterSprite.height2;
        FadeAction fadeAction = new FadeAction();
        // Starts the fade from alpha 0 to 0xff and opens interaction over the whole layout area.
        FadeAction.start(fadeAction, this, false, 6, 0, 0xff);
        Widget.beginInteraction(this, fadeAction, 0, 0, hunterSprite.width2, hunterSprite.height2);
    }

    @Override
    public void draw(Canvas2 c) {
        // Unlike HuntPetView, the layout is drawn before the children, so the pet cell, stats
        // panel and list appear on top of it.
        hunterSprite.posX = (short) Widget.originX(this);
        hunterSprite.posY = (short) Widget.originY(this);
        hunterSprite.alpha = Canvas2.blend(this.opacity, pointerState);
        if (petSpriteA != null && !petSpriteA.visible && petSpriteA.effect.stage.isLoaded()) {
            petSpriteA.visible = true;
            // Rectangles 39, 36 and 40 are 0x27, 0x24 and 0x28, the same ids as the layers found
            // for A, C and B in buildScene.
            Rect pos = hunterSprite.computeRect(39);
            GameState.adjustCamera(petSpriteA, pos, 3);
        }
        if (petSpriteC != null && !petSpriteC.visible && petSpriteC.effect.stage.isLoaded()) {
            petSpriteC.visible = true;
            Rect pos = hunterSprite.computeRect(36);
            GameState.adjustCamera(petSpriteC, pos, 3);
        }
        if (petSpriteB != null && !petSpriteB.visible && petSpriteB.effect.stage.isLoaded()) {
            petSpriteB.visible = true;
            Rect pos = hunterSprite.computeRect(40);
            GameState.adjustCamera(petSpriteB, pos, 3);
        }
        hunterSprite.draw(c);
        Group.drawChildren(this, c);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // Only a frame result of 7 starts the close; every other result is ignored.
        switch (hunterSprite.renderFrame()) {
            case 7: {
                host.sound.play(0);
                FadeAction fade = new FadeAction();
                // Fades from 0xff to 0 and hands the fade to DialogManager.
                FadeAction.start(fade, this, true, 15, 0xff, 0);
                app.dialog.DialogManager.show(this, fade);
                BoundsAction bAction = new BoundsAction();
                // The bounds move from (left, top) to (left, 0) over the same step count, keeping
                // the size.
                BoundsAction.start(bAction, this, false, 15, left, top, screenX, screenY, left, 0, screenX, screenY);
                Widget.addTask(this, bAction);
                break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget w, Action a) {
        Group.removeChild(this, w, a);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
