/*
 * Shows one pet slot in a tiled grid, where each cell's item is a Text holding a numeric pet id.
 * setupScene binds the cell to layout screen 152, resource 6, and newCell repeats that for every
 * new cell with the same handler. On each runTasks call, an id of zero or less shows the
 * empty-slot icon. Otherwise the active pet is looked up, its effect is reloaded when the id
 * changes, and a cooldown countdown, a level notice or nothing is shown. Taps on element 27 offer
 * to pay to end the cooldown, and taps on element 11 pass the pet to the GuildPetScreen handler.
 * When the cell is highlighted, onLayout draws the pet effect on its own.
 */
package app.guild.pet.screen;

import app.guild.DinnerReward;
import app.guild.DinnerRewardEx;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.TileCell;
import app.guild.ItemNames;
import app.layout2.AnimatedLayer;
import app.layout2.CenteredImageElement;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.model2.Pet;
import engine.Actor;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class CastlePanel extends TileCell {
    public UiCache view;
    public LayoutNode scene;
    public Text target;
    public NestedEffectLayer mapButton;
    public AnimatedLayer titleText;
    public AnimatedLayer subtitleText;
    public Pet data;
    public GroupElement barBar;
    public CenteredImageElement iconA;
    public CenteredImageElement iconB;
    /**
     * Holds the cast placeholder until setupScene assigns the real screen; taps on element 11 or
     * 27 need the real handler.
     */
    public GuildPetScreen handler = (GuildPetScreen) CastlePanel.placeholder;
    /**
     * Starts at -1 so the first positive pet id always fetches an effect.
     */
    public int currentId = -1;

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void draw(Canvas2 canvas) {
        scene.posX = (short)Widget.originX(this);
        scene.posY = (short)Widget.originY(this);
        // The scene is resized to the cell on every draw, since the grid may change screenX and
        // screenY after setupScene copied them from the layout.
        scene.width2 = (short)this.screenX;
        scene.height2 = (short)this.screenY;
        scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        scene.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
        // While highlighted, runTasks keeps mapButton hidden inside the scene, and the effect is
        // drawn here at the given point instead, once its stage has loaded.
        if (highlighted && target != null && mapButton.effect.stage.isLoaded()) {
            mapButton.effect.lastFrame = this.pointerState;
            mapButton.effect.draw(canvas, x, y);
        }
    }

    @Override
    public final Widget findChild(Text id, boolean xy) { return Group.findChildAt(this, id, xy); }
    @Override
    public final Rect findById(int id) { return null; }

    @Override
    public final void update() {
        // view stays null until setupScene runs, so update can be called on a cell that was never
        // set up.
        if (view != null) {
            view.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) { Widget.addTask(this, task); }
    @Override
    public final void addChild(Widget child, Action task) { Group.addChild(this, child, task); }

    public final void setupScene(GuildPetScreen handler) {
        this.handler = handler;
        view = game.createUiCache();
        view.loadScreen(152, -1);
        scene = view.createView(152);
        scene.resourceId = 6;
        scene.hasPendingTasks();
        mapButton = (NestedEffectLayer)scene.findById(11);
        titleText = (AnimatedLayer)scene.findById(12);
        subtitleText = (AnimatedLayer)scene.findById(33);
        iconA = (CenteredImageElement)scene.findById(2);
        iconB = (CenteredImageElement)scene.findById(26);
        barBar = (GroupElement)scene.findById(27);
        // The cell takes its size from the layout; the other panels instead size the layout to the
        // widget.
        this.screenX = scene.width2;
        this.screenY = scene.height2;
    }

    @Override
    public final void runTasks() {
        int clicked;
        int petId;

        // target must be non-null and hold a decimal integer; Integer.parseInt throws
        // NumberFormatException otherwise. For example, "0" or "-3" takes the empty-slot branch.
        petId = Integer.parseInt(target.value);
        if (petId <= 0) {
            // An empty slot blanks both texts, hides the effect and bar, and shows iconA instead
            // of iconB.
            titleText.name = new Text();
            subtitleText.name = new Text();
            mapButton.visible = false;
            barBar.visible = false;
            iconA.visible = true;
            iconB.visible = false;
        }
        else {
            // The pet is found in the active-pet view by the same Text key that was parsed above.
            this.data = (Pet)game.petData.pets.activePets.getViewByKey(this.target);
            // The effect is fetched again only when the id changes, and mapButton stays hidden
            // until the new effect's stage reports loaded.
            if (currentId != petId) {
                currentId = petId;
                mapButton.visible = false;
                mapButton.effect = game.pakCache.getPakById(this.data.template.id, null);
            }
            iconA.visible = false;
            iconB.visible = true;
            int now = game.clock.now();
            // Time left is clamped at zero: cdEndTime 1000 and now 940 give 60, while now 1100
            // gives -100, which becomes 0.
            int remaining = this.data.cdEndTime - now;
            if (remaining <= 0) {
                remaining = 0;
            }

            // The three states are tested in order: a running cooldown, then a player level at or
            // below the pet's level, then neither. The level branch leaves barBar as it was.
            if (MathUtil.greaterThan(remaining, 0)) {
                this.data.clearExpiredCd();
                Text base = new Text();
                // One of two prefixes is chosen by cdIsRed == 1, and the formatted countdown is
                // appended to it.
                Text countText = (this.data.cdIsRed == 1 ? base.append(new Text("`cff0000")) : base.append(new Text("`cffffff"))).append(Text.formatTime(remaining, 1, 3));
                titleText.name = countText;
                titleText.visible = true;
                subtitleText.visible = false;
                barBar.visible = true;
            } else if (game.player.getLevel() <= this.data.getLevel()) {
                subtitleText.name = ItemNames.lookup(212485);
                subtitleText.visible = true;
                titleText.visible = false;
            } else {
                subtitleText.visible = false;
                titleText.visible = false;
                barBar.visible = false;
            }

            // The effect is shown only when the cell is not highlighted and the stage has loaded;
            // it is then fitted into element 11's rectangle. Until loading finishes, this check
            // repeats every frame.
            if (!highlighted) {
                if (!mapButton.visible) {
                    if (mapButton.effect.stage.isLoaded()) {
                        Rect rect = scene.computeRect(11);
                        GameState.adjustCamera(mapButton, rect, 3);
                        mapButton.visible = true;
                    }
                    else {
                        mapButton.visible = false;
                    }
                }
            }
            else {
                mapButton.visible = false;
            }
        }

        clicked = scene.renderFrame();
        // Taps are acted on only when a target is set and Input reports a tap this frame; the
        // value returned by renderFrame picks the element.
        if (target != null && Input.isTapped()) {
            switch (clicked) {
                case 27:
                    game.sound.play(0);
                    // cdEndTime stays positive once a cooldown was ever set, so the prompt is
                    // offered only while time is still left on the cooldown.
                    if (MathUtil.greaterThan(this.data.cdEndTime - game.clock.now(), 0)) {
                        // The name holds the price from remainingSeconds, and it is compared with
                        // player attribute 0. A shortfall plays sound 13 and shows message 22050;
                        // otherwise a confirm dialog is opened with a PetActionHandler aimed at
                        // the handler with action 7 and this pet's slot.
                        final int secondsLeft = remainingSeconds();
                        if (game.player.attributes.get(0) < secondsLeft) {
                            game.sound.play(13);
                            Text msg = NameResolver.nameOf(22050);
                            new MatchScreen().castSpell(msg, 6, 1, null);
                        }
                        else {
                            Text title = MessageLookup.getMessage(438918);
                            Text label = NameResolver.nameOf(22093);
                            // The amount is computed again instead of reusing secondsLeft, so it
                            // reflects the clock at this point.
                            Text amount = Text.valueOf(remainingSeconds());
                            Text text = label.replace(game.placeholder0, amount);
                            PetActionHandler reward = new PetActionHandler();
                            reward.setTarget(handler, 7);
                            reward.slot = data.petId;
                            new GameDialog().showWithListeners(title, text, 0, reward, null);
                        }
                    }
                    break;

                case 11:
                    // Forwards whatever pet data was last looked up.
                    handler.onPetClicked(this.data);
                    break;
            }
        }
    }

    /**
     * Converts the remaining cooldown into a price through the building price table. For example,
     * cdEndTime 500 and now 620 give max(0, -120) = 0, so priceFor(0) is returned.
     */
    private int remainingSeconds() {
        int now = game.clock.now();
        int left = MathUtil.max(0, data.cdEndTime - now);
        return game.buildingLimits.priceTable.priceFor(left);
    }

    public CastlePanel() {
    }

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }
    @Override
    public final void removeChild(Widget child, Action task) { Group.removeChild(this, child, task); }
    @Override
    public final boolean isTappable() { return true; }
    @Override
    public final Actor getItem() { return this.target; }
    /**
     * Grid items must be Text instances, or this cast throws ClassCastException.
     */
    @Override
    public final void setItem(Actor item) { target = (Text)item; }

    @Override
    public final TileCell newCell() {
        CastlePanel instance = new CastlePanel();
        instance.setupScene(this.handler);
        return instance;
    }
}
