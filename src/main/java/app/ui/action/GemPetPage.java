/*
 * A reward page that either sums up the player's invite progress or shows one invite reward with a
 * claim button, depending on the panel's resourceId. For resource 31, refresh fills text layers
 * from GameState.inviteInfo. For resource 32, it fills them from the player reward and that
 * reward's claim flag in inviteInfo.rewardStatus. runTasks calls refresh at the end of each frame,
 * so the texts stay current. A tap on element 28 first checks that the gem bag or pet list has
 * room for the reward, and shows a message instead when it does not; otherwise it passes the page
 * to listener.onComplete.
 */
package app.ui.action;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import game.gem.GemText;
import m.bt.invite.InviteReward;
import m.bt.invite.RewardText;
import app.model2.MessageLookup;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class GemPetPage extends WidgetBase {
    /**
     * The reward shown by this page; refresh reads it only for resource 32, and runTasks reads it
     * on a claim tap.
     */
    public InviteReward player;
    /**
     * Receives this page when a claim passes the space checks; if it is null, the tap has no
     * further effect.
     */
    public Listener listener;

    public GemPetPage() {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 31;
        this.panel.hasPendingTasks();
        this.screenX = (int) this.panel.width2;
        this.screenY = (int) this.panel.height2;
        // The constructor's refresh runs with resourceId 31, which reads only GameState, so player
        // may still be unset at this point.
        this.refresh();
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        this.screen.clear();
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.panel.posX = (short) Widget.originX(this);
        this.panel.posY = (short) Widget.originY(this);
        this.panel.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.panel.width2 = (short) this.screenX;
        this.panel.height2 = (short) this.screenY;
        this.panel.draw(canvas);
    }

    @Override
    public void runTasks() {
        int state = this.panel.renderFrame();
        if (Input.isTapped()) {
            switch (state) {
                case 28:
                    GameState gameState = GameState.getInstance();
                    Text gemKey = new Text("gem");
                    // A reward with a gem key needs a free bag slot; otherwise, a reward with a
                    // pet key needs room in the pet list; a reward with neither key goes straight
                    // to the listener.
                    if (this.player.rewardMap.hasKey(gemKey)) {
                        if (!gameState.gems.bag.hasFreeSlot()) {
                            Text spellName = GemText.gemText(196415);
                            MatchScreen screen = new MatchScreen();
                            screen.castSpell(spellName, 6, 1, null);
                            // Returning here also skips the refresh at the end of runTasks for
                            // this frame.
                            return;
                        }
                    } else {
                        Text petKey = new Text("pet");
                        if (this.player.rewardMap.hasKey(petKey) && gameState.petData.pets.isFull()) {
                            Text spellName = MessageLookup.getMessage(438910);
                            MatchScreen screen = new MatchScreen();
                            screen.castSpell(spellName, 6, 1, null);
                            return;
                        }
                    }
                    if (this.listener != null) {
                        this.listener.onComplete(this);
                    }
                    break;
            }
        }
        // Runs on every frame, rebuilding the texts even when nothing was tapped.
        this.refresh();
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void refresh() {
        GameState gameState = GameState.getInstance();
        switch (this.panel.resourceId) {
            case 31: {
                Text timerPrefix = RewardText.lookupText(485023);
                // Each template's placeholder0 marker is replaced by the live value; for layer 9
                // that value is the invite code.
                Text formatted = timerPrefix.replace(gameState.placeholder0, gameState.inviteInfo.inviCode);
                TiledImageLayer timerLayer = (TiledImageLayer) this.panel.findById(9);
                timerLayer.image = formatted;
                // Progress reads as succeeded over maximum; for example, 3 and 10 give "3 / 10".
                Text slash = Text.valueOf(gameState.inviteInfo.succNum).append(" / ").append(gameState.inviteInfo.maxNum);
                TiledImageLayer progressLayer = (TiledImageLayer) this.panel.findById(11);
                progressLayer.image = slash;
                Text headerText = RewardText.lookupText(485024);
                Text playerName = Text.valueOf(gameState.inviteInfo.level);
                Text combined = headerText.replace(gameState.placeholder0, playerName);
                AnimatedLayer headerLayer = (AnimatedLayer) this.panel.findById(1);
                headerLayer.name = combined;
                break;
            }
            case 32: {
                Text counterText = RewardText.lookupText(485025);
                Text countVal = Text.valueOf(this.player.count);
                if (!this.player.isReached()) {
                    // colour the count red until the target is reached
                    countVal = new Text("`cff0000").append(countVal).append("`C");
                }
                Text formattedCount = counterText.replace(gameState.placeholder0, countVal);
                AnimatedLayer counterLayer = (AnimatedLayer) this.panel.findById(9);
                counterLayer.name = formattedCount;
                Text taskLabel = RewardText.lookupText(485026);
                Text taskDesc = this.player.getDescription();
                Text formattedTask = taskLabel.replace(gameState.placeholder0, taskDesc);
                AnimatedLayer headerLayer = (AnimatedLayer) this.panel.findById(1);
                headerLayer.name = formattedTask;
                GroupElement slot = (GroupElement) this.panel.findById(28);
                int slotValue = this.player.getIndex();
                // rewardStatus holds one claim-flag character per reward, picked by the reward's
                // index. With "0100", index 1 gives 1 and the slot is hidden; index 2 gives 0 and
                // the slot is shown, with its states enabled only once the target is reached. A
                // non-digit character makes Integer.parseInt throw NumberFormatException.
                Text slotChar = gameState.inviteInfo.rewardStatus.substring(slotValue, slotValue + 1);
                int slotVal = Integer.parseInt(slotChar.value);
                boolean filled = slotVal != 0;
                if (filled) {
                    slot.visible = false;
                } else if (this.player.isReached()) {
                    slot.visible = true;
                    slot.hasStates = true;
                } else {
                    slot.visible = true;
                    slot.hasStates = false;
                }
                break;
            }
        }
    }
}
