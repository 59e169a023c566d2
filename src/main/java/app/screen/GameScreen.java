/*
 * Runs a pet selection screen with three parts: a scrolling carousel of pet effects, the selected
 * pet's stats, and a mode handler beside them. pushModel or setContent call loadModels, which
 * fills modelList, picks currentModel and builds the handler through changeMode. The first
 * runTasks builds the layout and adds the first carousel item via selectModel. On each frame,
 * runTasks turns arrow input into a wrapped selectedIndex and lets showModel add or reuse a
 * FadeTask in itemList. It then drops finished items, eases scrollOffset toward the panel center
 * and advances a pulse timer that draw uses for fading alphas.
 */
package app.screen;

import app.anim2.FrameAnimation;
import app.artifact.ui.ArtifactScene;
import game.ui.ContractScene;
import app.cyterex.form.CyteRexForm;
import app.main.HomeScreen;
import app.model2.Pet;
import app.model2.PetSorter;
import app.city.scene.BattleScene;
import app.petcare.PetScene;
import m.bk.c.effect.FadeTask;
import app.pet.feed.MainPanel;
import m.bk.c.layout.ActionHandler;
import m.bk.c.layout.Panel;
import m.bk.c.layout.Slot;
import app.resource2.VillageScreen;
import game.town.view.TownScene;
import app.pet.train.ui.PetTrainScene;
import app.config.GameState;
import engine.Actor;
import app.layout2.LabelLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.dialog.ScrollList;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Pet selection screen.
 * Shows a carousel of pets with previous/next buttons, the selected
 * pet's details, and the active mode beside them.
 */
public final class GameScreen extends Scene {

    /**
     * Returns false without switching when HomeScreen.checkStartup fails. Otherwise it asks the
     * screen stack for scene 21 and loads it in mode 5, which changeMode maps to MainPanel. A null
     * items list makes loadModels use the sorted active pets, and a null model selects the first
     * of them.
     */
    public static boolean pushModel(ObjectList items, Pet model) {
        if (!HomeScreen.checkStartup()) {
            return false;
        }

        GameScreen screen = (GameScreen) GameState.getInstance()
                .screens.setScene(21, 1, false);

        screen.loadModels(items, model, 5);
        return true;
    }

    /**
     * With no list given, modelList is refilled from the active pets and sorted with PetSorter; a
     * given list is adopted as the same object. A null model takes the first entry, so this relies
     * on the list holding at least one pet. selectedIndex comes from indexOf, so a model absent
     * from the list yields -1.
     */
    private void loadModels(ObjectList models, Pet model, int mode) {
        if (models == null) {
            ObjectList allModels = game.petData.pets.activePets.views;
            this.modelList.clear();
            this.modelList.addAll(allModels);

            PetSorter sorter = new PetSorter();
            ViewSorter.sort(this.modelList, sorter, false);
        } else {
            this.modelList = models;
        }

        if (model == null) {
            this.currentModel = (Pet) this.modelList.get(0);
        } else {
            this.currentModel = model;
        }

        this.selectedIndex = this.modelList.indexOf(this.currentModel);
        changeMode(mode);
    }

    /**
     * showModel reads currentModel, so currentModel must be set before the call; the mode handler
     * is then pointed at the same pet.
     */
    private void selectModel(boolean slideLeft, int index) {
        this.currentModel = (Pet) this.modelList.get(index);
        showModel(slideLeft, index);

        if (this.modeHandler != null) {
            this.modeHandler.setModel(this.currentModel);
        }
    }

    /**
     * Drops the pets that are no longer kept (fed to another pet, decomposed, sold) from the
     * carousel's list.
     */
    public final void refreshModels() {
        // Walks from the end so that removeAt does not shift entries not yet visited. A pet stays
        // if it appears in either the active list or the reserve list.
        ObjectList kept = game.petData.pets.activePets.views;
        ObjectList stored = game.petData.pets.reservePets.views;
        for (int i = this.modelList.size() - 1; i >= 0; i--) {
            Object model = this.modelList.get(i);
            if (kept.indexOf(model) < 0 && stored.indexOf(model) < 0) {
                this.modelList.removeAt(i);
            }
        }
    }

    public static GameScreen getInstance() {
        GameState state = GameState.getInstance();
        // Searches the screen stack deeply for the child registered under petScreenId.
        return (GameScreen) Group.findChildAt(state.screens, state.petScreenId, true);
    }

    /**
     * Builds a carousel item for currentModel from the pet's effect pak, anchored at the bottom of
     * layout rect 16. It records index in fadeStart so the item can later be matched against
     * previousIndex. The new item is discarded when an item with the same petId already exists.
     */
    public final void showModel(boolean slideLeft, int index) {
        FadeTask task = new FadeTask();
        task.fadeStart = index;
        Pet model = this.currentModel;
        task.effect = game.pakCache.getPakById(model.template.id, null);

        task.startBox = this.layout.computeRect(16);
        task.baseY = task.startBox.y + task.startBox.height;
        task.endBox = new Rect();
        task.endBox.width = ScreenMetrics.getScaledWidth();
        // The end box is 45% of the scaled width; on an 800-wide screen that is 800*45/100 = 360.
        task.endBox.width = (task.endBox.width * 45) / 100; 
        task.endBox.height = ScreenMetrics.getScaledHeight();

        // Look for a carousel item already showing this pet, starting from the end
        FadeTask existingTask = null;
        // An item matches a pet by petId.
        for (int i = this.itemList.size() - 1; i >= 0; i--) {
            // Scanning backwards means the last matching item wins if several share a petId.
            FadeTask item = (FadeTask) this.itemList.get(i);
            if (item.petId == this.currentModel.petId) {
                existingTask = item;
                break;
            }
        }

        if (existingTask != null) {
            // The pet is already shown: renumber the items and wrap it around at the edges
            int taskCount = this.itemList.size();
            int tempActorIndex = 0;
            
            // Each item's fadeEnd is reset to its current position. tempActorIndex ends as the
            // position of the last item created for the previously selected index, or 0 if there
            // is none.
            for (int i = 0; i < taskCount; i++) {
                FadeTask item = (FadeTask) this.itemList.get(i);
                item.fadeEnd = i;
                if (item.fadeStart == this.previousIndex) {
                    tempActorIndex = i;
                }
            }

            // The found item moves only when the previous pet's item sits at the edge the slide
            // heads toward. In that case it is moved to that edge, and scrollOffset shifts by one
            // itemSize to offset the change in indices.
            if (slideLeft) {
                if (tempActorIndex == 0) {
                    this.itemList.remove(existingTask);
                    this.itemList.insert(0, existingTask);
                    this.scrollOffset -= this.itemSize;
                }
            } else {
                if (tempActorIndex == this.itemList.size() - 1) {
                    this.itemList.remove(existingTask);
                    this.itemList.add(existingTask);
                    this.scrollOffset += this.itemSize;
                }
            }
            
            // Reusing the existing item leaves the FadeTask built above unused, and its petId is
            // never set.
            return;
        }

        // New element addition
        if (slideLeft) {
            // Prepending shifts every existing item one index right, so scrollOffset drops by
            // itemSize to keep them where they were on screen.
            this.itemList.insert(0, task);
            if (this.itemList.size() == 1) {
                // A sole item is centered instead: with a 360-wide panel and itemSize 190, the
                // offset is 180 - 95 = 85, and the item center 85 + 95 = 180 is the panel middle.
                this.scrollOffset = (this.panelBounds.width / 2) - (this.itemSize / 2);
            } else {
                this.scrollOffset -= this.itemSize;
            }
        } else {
            // Appending keeps the indices of existing items, so no offset change is needed.
            this.itemList.add(task);
        }

        // Later matching in showModel and runTasks uses petId, so it is set only on items that
        // were actually added.
        task.petId = this.currentModel.petId;
    }

    /**
     * Mode 1 only opens a CyteRexForm for the current pet and keeps the handler and pulse as they
     * are. Any other mode replaces the handler only when none exists or its type differs, and
     * resets bonusSteps when it does. A mode outside the switch leaves modeHandler null.
     */
    public final void changeMode(int mode) {
        if (mode == 1) {
            CyteRexForm form = new CyteRexForm();
            form.openWith(this.currentModel);
        } else {
            boolean changed = this.modeHandler == null || this.modeHandler.type != mode;

            if (changed) {
                this.bonusSteps = 0;
                ModeHandler newHandler = null;
                
                switch (mode) {
                    case 0: newHandler = new VillageScreen(); break;
                    case 1: newHandler = new BattleScene(); break;
                    case 2: newHandler = new PetTrainScene(); break;
                    case 3: newHandler = new TownScene(); break;
                    case 4: newHandler = new ArtifactScene(); break;
                    case 5: newHandler = new MainPanel(); break;
                    case 6: newHandler = new ContractScene(); break;
                    case 7: newHandler = new PetScene(); break;
                    case 8: newHandler = new BattleScene(); break;
                    default: break;
                }
                
                if (newHandler != null) {
                    // The handlers are built without arguments, so type is set here; renderFrame
                    // and draw read it back.
                    newHandler.type = mode;
                }
                this.modeHandler = newHandler;

                if (this.modeHandler != null) {
                    // prepare runs once for each new handler, after it is assigned, with this
                    // screen and the current pet.
                    this.modeHandler.prepare(this, this.currentModel);
                }
            }
            
            // The pulse restarts from zero on the rising side for every mode other than 1, even
            // when the handler is kept.
            this.fadeTimer = 0;
            this.fading = false;
        }
    }

    /** The currently displayed/selected pet. */
    public Pet currentModel;

    /** The active mode shown beside the carousel. */
    public ModeHandler modeHandler = (ModeHandler) placeholder;

    /** The list of available pets. */
    public ObjectList modelList = null;

    public Sprite audioPlayer = null;

    /** Level bonus shown next to the pet's level. */
    public int bonusSteps = 0;

    /** Items currently shown in the carousel. */
    public ObjectList itemList = null;
    
    /** Current scroll offset of the horizontal carousel. */
    public int scrollOffset;
    
    /** Width of one carousel item. */
    public int itemSize;
    
    /** The bounding box of the carousel area. */
    public Rect panelBounds;
    
    /** Auto-repeat counter and delay while an arrow button is held. */
    public int holdCounter;
	/**
	 * Starts at 60 from the constructor. Input handling sets it to 30 on a fresh press and to 2
	 * once auto-repeat begins.
	 */
	public int repeatDelay;
    
    /** Index of the pet selected before the last change. */
    public int previousIndex;

    /** Index of the selected pet in the pet list. */
    public int selectedIndex;


    /** The screen layout node. */
    public LayoutNode layout;

    /** UI cache for layout rendering. */
    public UiCache display;

    /** Whether the screen has been initialized. */
    public boolean initialized;

    /** Pulse timer for the fading elements. */
    public int fadeTimer;

    /** Whether the pulse is currently counting down. */
    public boolean fading;

    /** Upper bound of the pulse timer. */
    public int fadeLimit;

    /** Effect layer shown behind the contract mode. */
    public NestedEffectLayer contractView;
    
    // --- layout hooks ---
    public TiledImageLayer headerView;
    public TextLayer infoText;
    public LabelLayer statusPanel;
    public TextLayer countText;
    public TextLayer footerText;
    public TextLayer timerText;
    public LayoutElement indicatorA;
    public LayoutElement indicatorB;
    public Rect prevButton;
    public Rect nextButton;

    public GameScreen() {
        this.bounds = game.petScreenId;
        this.modelList = new ObjectList();
        this.itemList = new ObjectList();
        this.repeatDelay = 60;
        // fadeLimit is the peak of the pulse timer, so it sets how long each rise and fall lasts.
        this.fadeLimit = 60;
    }

    @Override
    public final Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action afterAction) {
        Group.addChild(this, child, afterAction);
    }

    @Override
    public final void removeChild(Widget child, Action afterAction) {
        Group.removeChild(this, child, afterAction);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void update() {
        this.display.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void runTasks() {
        // This block runs on the first frame only, and setting initialized first keeps it from
        // running again. It builds the view from screen 28 of a new UI cache, binds the layout
        // elements by id, sizes the carousel and adds the first item. draw does nothing until this
        // has run.
        if (!this.initialized) {
            this.initialized = true;

            game.screens.dirty = true;

            game.pakCache.pushLayer();
            this.width = 0;
            this.height = 0;

            display = game.createUiCache();
            display.loadScreen(28, 100);
            layout = display.createView(28);
            layout.setBounds(0, 0, this.screenX, this.screenY);

            headerView = (TiledImageLayer)layout.findById(4);
            infoText = (TextLayer)layout.findById(5);
            countText = (TextLayer)layout.findById(6);
            statusPanel = (LabelLayer)layout.findById(7);
            timerText = (TextLayer)layout.findById(9);
            indicatorA = layout.findById(1);
            indicatorB = layout.findById(10);
            footerText = (TextLayer)layout.findById(66);
            prevButton = layout.computeRect(2);
            nextButton = layout.computeRect(3);

            // Carousel area: 45% of the screen width
            panelBounds = new Rect();
            panelBounds.width = ScreenMetrics.getScaledWidth();
            panelBounds.width = (panelBounds.width * 45) / 100;
            panelBounds.height = ScreenMetrics.getScaledHeight();

            // Each item is half the panel width plus 10. With a 360 panel, itemSize = 190, and
            // when panelBounds.x is 0 the starting offset 180 - 95 = 85 centers item 0.
            itemSize = (panelBounds.width / 2) + 10;
            scrollOffset = panelBounds.x + (panelBounds.width / 2) - (itemSize / 2);

			boolean isAddOnCenter = true;
			
            // Passing true takes showModel's prepend path, which on the still-empty list centers
            // the first item.
            selectModel(isAddOnCenter, this.selectedIndex);

            // A Panel is added only when a mode handler exists. It wraps a ScrollList over a newly
            // created actor list, with a slot built from a screen 28 layout and an ActionHandler
            // using command 0.
            if (this.modeHandler != null) {
                Panel modePanel = new Panel();
                modePanel.host = this;
                modePanel.scene = this.layout;

                ObjectList panelActors = new ObjectList();
                Slot slot = new Slot();
                slot.layout = slot.game.createUiCache();
                slot.layout.loadScreen(28, -1);
                slot.bindLayout(slot.layout.createView(28));

                ActionHandler modeAction = new ActionHandler();
                modeAction.panel = modePanel;
                modeAction.command = 0;

                modePanel.frame = new ScrollList();
                ScrollList.init(modePanel.frame, true, panelActors, slot, modeAction);
                modePanel.frame.screenX = 0;
                modePanel.frame.scrollPos = 0;
                modePanel.frame.spacing = 1;
                modePanel.frame.scrollbarWidth = 0;

                Group.addChild(modePanel, modePanel.frame, null);
                Group.addChild(this, modePanel, null);
            }

            Text effKey = new Text("contractback");
            // Layout element 16 holds the contract backdrop. It starts hidden, and draw shows it
            // once its effect has loaded.
            contractView = (NestedEffectLayer)layout.findById(16);
            contractView.visible = false;
            contractView.effect = game.pakCache.getPakByName(effKey, null);
            contractView.loop = false;

        }

        Group.layoutChildren(this);
        this.layout.renderFrame();

        // Handle inputs
        boolean isPrevPressed = false;

        // A fresh press fires at once and arms a 30-frame delay. Holding then counts frames up to
        // repeatDelay, fires, and drops the delay to 2. A press at frame 0 held steadily fires
        // again at frame 30, then every 2 frames. holdCounter and repeatDelay are shared with the
        // next button.
        if (Input.isInside(prevButton.x, prevButton.y, prevButton.width, prevButton.height)) {
            this.holdCounter = 0;
            this.repeatDelay = 30;
            isPrevPressed = true;
        } else if (Input.isHeld(prevButton.x, prevButton.y, prevButton.width, prevButton.height)) {
            this.holdCounter++;
            if (this.holdCounter == this.repeatDelay) {
                this.holdCounter = 0;
                this.repeatDelay = 2;
                isPrevPressed = true;
            }
        }

        if (isPrevPressed) {
            this.previousIndex = this.selectedIndex;
            this.selectedIndex--;

            // Wraps to the last pet; with 7 pets, index -1 becomes 6.
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.modelList.size();
                this.selectedIndex = this.selectedIndex - 1;
            }

            // With a single pet the wrap lands on the same index, so nothing is reselected.
            if (this.previousIndex != this.selectedIndex) {
                selectModel(true, this.selectedIndex);
            }
        }

        boolean isNextPressed = false;

        if (Input.isInside(nextButton.x, nextButton.y, nextButton.width, nextButton.height)) {
            this.holdCounter = 0;
            this.repeatDelay = 30;
            isNextPressed = true;
        } else if (Input.isHeld(nextButton.x, nextButton.y, nextButton.width, nextButton.height)) {
            this.holdCounter++;
            if (this.holdCounter == this.repeatDelay) {
                this.holdCounter = 0;
                this.repeatDelay = 2;
                isNextPressed = true;
            }
        }

        if (isNextPressed) {
            this.previousIndex = this.selectedIndex;
            this.selectedIndex++;
            
            int maxIndex = this.modelList.size() - 1;

            // Wraps past the end to the first pet; with 7 pets, index 6 becomes 7 and then 0.
            if (this.selectedIndex > maxIndex) {
                this.selectedIndex = 0;
            }

            if (this.previousIndex != this.selectedIndex) {
                selectModel(false, this.selectedIndex);
            }
        }

        // Child widgets receive input only after the arrow buttons have been handled.
        Group.dispatchInput(this);

        // Remove finished items
        for (int i = this.itemList.size() - 1; i >= 0; i--) {
            FadeTask task = (FadeTask) this.itemList.get(i);
            
            if (!task.fadeDone) {
                continue;
            }
            
            // fadeStep holds the item's last x-position. Removing an item that ended left of zero
            // moves later items one index left, so scrollOffset grows by itemSize to keep them in
            // place.
            if (task.fadeStep < 0) {
                this.scrollOffset += this.itemSize;
            }
            
            this.itemList.removeAt(i);
        }

        // Find the item of the selected pet
        int centerIndex = 0;
        int count = this.itemList.size();
        
        for (int i = 0; i < count; i++) {
            FadeTask task = (FadeTask) this.itemList.get(i);
            // fadeEnd is renumbered to each item's list position. centerIndex stays 0 when no item
            // carries the current pet's petId.
            task.fadeEnd = i;
            
            if (task.petId == this.currentModel.petId) {
                centerIndex = i;
            }
        }

        // Ease the selected item towards the carousel center
        int targetScroll = this.scrollOffset + (centerIndex * this.itemSize) + (this.itemSize / 2);
        int targetCenter = this.panelBounds.x + (this.panelBounds.width / 2);
        int diff = targetCenter - targetScroll;
        
        // Moves 30% of the remaining gap per frame and stops once within 5 pixels: a gap of 100
        // moves 30, then the remaining 70 moves 21, and so on.
        if (MathUtil.abs(diff) > 5) {
            this.scrollOffset += (diff * 3) / 10; 
        }

        for (int i = this.itemList.size() - 1; i >= 0; i--) {
            FadeTask task = (FadeTask) this.itemList.get(i);
            
            // xPos is the center of slot i. It is stored in fadeStep, which the removal step reads
            // on later frames.
            int xPos = this.scrollOffset + (i * this.itemSize) + (this.itemSize / 2);
            
            task.fadeStep = xPos; 
            task.effect.setScreenXY(task.fadeStep, task.baseY);
            
            task.update();
        }

        // The pulse is a triangle: fadeTimer climbs from 0 to fadeLimit, clamps and turns, then
        // falls back to 0 and turns again. draw uses it for the alpha of the bonus text and the
        // contract backdrop.
        if (this.fading) {
            this.fadeTimer--;

            if (this.fadeTimer < 0) {
                this.fadeTimer = 0;
                this.fading = false;
            }
        } else {
            this.fadeTimer++;

            if (this.fadeTimer > this.fadeLimit) {
                this.fadeTimer = this.fadeLimit;
                this.fading = true;
            }
        }
    }

    @Override
    public final void draw(Canvas2 g) {
        // Nothing is drawn until runTasks has built the layout and bound its elements.
        if (this.initialized) {
            
            if (this.currentModel != null) {
                
                headerView.image = game.nameTable.nameOf(this.currentModel.template.id);
                headerView.originX = game.mapView.getColor(this.currentModel.template.rank);

                // The template's rank and element are each shown reduced by one, passed to
                // setShiftedText with '0' as the second argument.
                Text lvlString = Text.valueOf(this.currentModel.template.rank - 1);
                countText.setShiftedText(lvlString, '0');

                Text timerStr = Text.valueOf(this.currentModel.template.element - 1);
                timerText.setShiftedText(timerStr, '0');

                Text tStr = new Text();

                // The footer gets one appended character per star level.
                int stars = this.currentModel.getStarLevel();
                for (int k = 0; k < stars; k++) {
                    tStr = tStr.append("0");
                }
                footerText.setShiftedText(tStr, '0');

                Text petLevelText = new Text(">:");
                int lvl = this.currentModel.getLevel();
                petLevelText = petLevelText.append(lvl);

                int alpha;

                // With a level bonus, lvl + bonusSteps is appended after a separator; for example,
                // level 12 with 3 bonus steps shows 15. The text's alpha then comes from
                // scaleBetween over the pulse with bounds 0..fadeLimit and 0..255. Without a
                // bonus, alpha stays at 255.
                if (this.bonusSteps > 0) {
                    petLevelText = petLevelText.append(":?:").append(lvl + this.bonusSteps);

                    alpha = MathUtil.scaleBetween(this.fadeTimer, 0, 0, this.fadeLimit, 255);
                    statusPanel.color = Canvas2.setAlpha(statusPanel.color, alpha);
                } else {
                    statusPanel.color = Canvas2.setAlpha(statusPanel.color, 255);
                }

                statusPanel.setText(petLevelText);

                // Formation takes precedence over habitat; when the pet is neither, both
                // indicators are hidden.
                if (this.currentModel.isFormation()) {
                    indicatorA.visible = true;
                    indicatorB.visible = false;
                } else if (this.currentModel.isHabitat()) {
                    indicatorA.visible = false;
                    indicatorB.visible = true;
                } else {
                    indicatorA.visible = false;
                    indicatorB.visible = false;
                }
            }

            // Position of the selected pet out of the total
            Text slotFormat = new Text("$0=$1");
            // Shows a 1-based position over the total; selectedIndex 2 of 7 pets shows 3 and 7.
            Text curSlotNum = Text.valueOf(this.selectedIndex + 1);
            Text compiledStr = slotFormat.replace(game.placeholder0, curSlotNum);

            Text totalCount = Text.valueOf(this.modelList.size());
            compiledStr = compiledStr.replace(game.placeholder1, totalCount);
            infoText.setShiftedText(compiledStr, '0');

            // Pulsing, rotating backdrop for the contract mode
            if (this.modeHandler.type == 6) {
                // Type 6 is the ContractScene mode. Its backdrop alpha comes from the pulse, with
                // 50 and 200 passed as the alpha bounds.
                int alpha = MathUtil.scaleBetween(this.fadeTimer, 0, 50, this.fadeLimit, 200);

                contractView.effect.lastFrame = Canvas2.setAlpha(contractView.effect.lastFrame, alpha);
                // tick advances 1800 per frame and wraps at 3600000, so it repeats every 2000
                // frames.
                contractView.effect.tick += 1800;

                if (contractView.effect.tick >= 3600000) {
                    contractView.effect.tick = contractView.effect.tick - 3600000;
                }

                // The backdrop stays hidden until its effect's stage has loaded; the scale is set
                // once, when it first shows.
                if (!contractView.visible) {
                    if (contractView.effect.stage.isLoaded()) {
                        contractView.visible = true;
                        contractView.effect.scaleX = 5000;
                        contractView.effect.scaleY = contractView.effect.scaleX;
                    }
                }
            } else {
                contractView.visible = false;
            }

            // Render full layer
            layout.draw(g);
            // Items are drawn from last to first, so index 0 ends on top. Children such as the
            // mode panel are drawn afterwards, above the items.
            int i = this.itemList.size() - 1;

            // Item rendering / drawing
            while (i >= 0) {
                FrameAnimation item = (FrameAnimation) this.itemList.get(i);
                item.draw(g);
                i--;
            }

            Group.drawChildren(this, g);

        }
    }

    /** Restores the state saved in a {@link GameSnapshot}. */
    @Override
    public final void setContent(Actor snapshot) {
        // A null snapshot leaves the screen unchanged. Otherwise the saved list, pet and mode go
        // back through loadModels, which adopts the saved list object as is.
        if (snapshot != null) {
            GameSnapshot saved = (GameSnapshot) snapshot;
            this.loadModels(saved.items, saved.model, saved.mode);
        }
    }

    /** Saves the current state in a {@link GameSnapshot}. */
    @Override
    public final Actor renderFrame() {
        // The snapshot keeps the same modelList object rather than a copy. modeHandler must be
        // non-null here because its type is read.
        GameSnapshot snapshot = new GameSnapshot();
        snapshot.setState(this.modelList, this.currentModel, this.modeHandler.type);
        return snapshot;
    }

    @Override
    public final void createCopy() {
    }

    /**
     * Going back and going forward are always allowed. Skipping is not, isEnabled answers -1, and
     * the screen never reports itself locked.
     */
    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

}
