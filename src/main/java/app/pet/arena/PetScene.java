/*
 * List cell that shows one mass fight round result or, when its item is null, a status: three
 * losses, final entry, or a countdown to the next round. setItem stores the result. runTasks
 * notices when the item or its round number has changed and calls onShow, which picks the layout's
 * resourceId and fills the opponent and reward texts. draw positions the layout and refreshes the
 * countdown text each frame while no result is shown. Releasing input on element 14 opens a player
 * tip popup for the opponent.
 */
package app.pet.arena;

import game.massfight.MassFightReward;
import game.massfight.MassFightRoundResult;
import game.massfight.MassFightUtil;
import app.model3.PlayerInfo;
import app.ui.menu2.TipPopup;
import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PetScene extends TileCell {
    /**
     * Round number last rendered by onShow; it lets runTasks re-render when the same result object
     * changes round.
     */
    public int petId;
    /**
     * Countdown label (element 17), looked up again on each draw.
     */
    public AnimatedLayer statusView;
    /**
     * Item that onShow last rendered; when it differs from pet, runTasks renders again.
     */
    public MassFightRoundResult selectedPet;
    public MassFightRoundResult pet;
    public LayoutNode sceneData;
    /**
     * Only the template cell built by ArenaScene gets a cache here; cells from newCell leave it
     * null, which is why update checks for null.
     */
    public UiCache scene;

    public PetScene() {
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.sceneData.posX = (short)Widget.originX(this);
        this.sceneData.posY = (short)Widget.originY(this);
        // The layout size comes from screenX/screenY, which setSceneData copied from the layout
        // itself.
        this.sceneData.width2 = (short)this.screenX;
        this.sceneData.height2 = (short)this.screenY;
        this.sceneData.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Countdown until the next round while no result is shown in this cell
        if (this.pet == null && !this.game.massFight.hasThreeLosses() && !this.game.massFight.canEnterFinal()) {
            int revealTime = this.game.massFight.computeNextShowTime();
            // For example, a show time of 1000 with the clock at 940 leaves 60, which
            // Text.formatTime turns into the text for placeholder0 of template 424850.
            revealTime -= this.game.clock.now();
            Text name = MassFightUtil.getShopItem(424850);
            Text prefix = Text.formatTime(revealTime, 1, 3);
            name = name.replace(this.game.placeholder0, prefix);
            this.statusView = (AnimatedLayer)sceneData.findById(17);
            statusView.name = name;
        }

        this.sceneData.draw(canvas);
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
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void setItem(Actor data) {
        this.pet = (MassFightRoundResult)data;
    }

    @Override
    public final Actor getItem() {
        return this.pet;
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void update() {
        if (this.scene != null) {
            this.scene.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public final void onLayout(Canvas2 g, int x, int y) {
    }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the layout so cells do not share layout state;
        // setSceneData then resets it to screen 7 and adopts its size.
        LayoutNode sd = this.sceneData.createCopy();
        PetScene cell = new PetScene();
        cell.setSceneData(sd);
        return cell;
    }

    @Override
    public final Widget findChild(Text name, boolean search) {
        return Group.findChildAt(this, name, search);
    }

    @Override
    public final void runTasks() {
        // renderFrame returns the id of the element acted on. Element 14 is the opponent label
        // that onShow fills.
        int act = this.sceneData.renderFrame();
        switch(act) {
            case 14:
                // The popup opens only when the input is released; case 14 then falls into
                // default, which does nothing more.
                if (Input.isReleased(134217728)) {
                    // Builds the player card from the round result's user fields, converting the
                    // server id to text.
                    PlayerInfo player = new PlayerInfo();
                    player.userId = this.pet.userId;
                    player.userName = this.pet.userName;
                    player.serverId = Text.valueOf(this.pet.serverId);
                    player.avatar = this.pet.userAvatar;
                    Rect pos = this.sceneData.computeRect(act);
                    TipPopup dialog = new TipPopup();
                    // The popup is anchored at the rectangle of element 14.
                    dialog.showAt(player, pos.x, pos.y, pos.width, pos.height, 8);
                    dialog.callback = null;
                }
            default:
                break;
        }

        // Covers the item changing object, including to or from null.
        if (this.selectedPet != this.pet) {
            this.onShow();
        }

        // Covers the same result object now holding a different round.
        if (this.pet != null && this.petId != this.pet.roundNo) {
            this.onShow();
        }

    }

    @Override
    public final void onShow() {
        // Screen choice: 9 for three losses (checked first), 10 for a final entry, 8 for the
        // countdown, and 7 for a shown result.
        int coin;
        int glory = 0;
        this.selectedPet = this.pet;
        if (this.pet == null) {
            if (this.game.massFight.hasThreeLosses()) {
                this.sceneData.resourceId = 9;
            } else if (this.game.massFight.canEnterFinal()) {
                this.sceneData.resourceId = 10;
            } else {
                this.sceneData.resourceId = 8;
            }
        } else {
            this.petId = this.pet.roundNo;
            this.sceneData.resourceId = 7;
            AnimatedLayer pl;
            Text name;
            Text key;
            Text value;
            // NPC opponents use template 424855 with the round number; players use 424858 with the
            // round number and the user name.
            if (this.pet.isNpc) {
                pl = (AnimatedLayer)this.sceneData.findById(14);
                name = MassFightUtil.getShopItem(424855);
                key = Text.valueOf(this.pet.roundNo);
                name = name.replace(this.game.placeholder0, key);
                pl.name = name;
            } else {
                pl = (AnimatedLayer)this.sceneData.findById(14);
                name = MassFightUtil.getShopItem(424858);
                key = Text.valueOf(this.pet.roundNo);
                name = name.replace(this.game.placeholder0, key);
                key = this.game.placeholder1;
                value = this.pet.userName;
                name = name.replace(key, value);
                pl.name = name;
            }

            pl = (AnimatedLayer)this.sceneData.findById(15);
            name = MassFightUtil.getShopItem(424854);
            // Won rounds pay the base reward times the round number, matching the totals in
            // ArenaScene; for example, gold 10 in round 3 gives coin 30. Lost rounds use a
            // different prefix and label, with coin 0 and glory left at its initial 0.
            if (this.pet.won) {
                key = new Text("NoN");
                MassFightReward r = (MassFightReward)this.game.massFight.noGroups.getViewByKey(key);
                coin = r.gold * this.pet.roundNo;
                glory = r.reputation * this.pet.roundNo;
                key = new Text("`c029c1f");
                value = MassFightUtil.getShopItem(424847);
                name = name.replace(this.game.placeholder0, key).replace(this.game.placeholder1, value);
            } else {
                key = new Text("`cff0000");
                value = MassFightUtil.getShopItem(424868);
                name = name.replace(this.game.placeholder0, key).replace(this.game.placeholder1, value);
                coin = 0;
            }

            // Placeholders 2 and 3 receive the coin and glory for this round.
            name = name.replace(this.game.placeholder2, Text.valueOf(coin)).replace(this.game.placeholder3, Text.valueOf(glory));
            pl.name = name;
        }
    }

    /**
     * Resets the layout to screen 7 and takes the layout's width2/height2 as this cell's size,
     * which draw writes back each frame.
     */
    public final void setSceneData(LayoutNode sceneData) {
        this.sceneData = sceneData;
        this.sceneData.resourceId = 7;
        this.sceneData.hasPendingTasks();
        this.screenX = this.sceneData.width2;
        this.screenY = this.sceneData.height2;
    }
}
