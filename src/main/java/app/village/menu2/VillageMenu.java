/*
 * Runs the escort selection menu. layoutItems highlights the NPC tier held in escortState.npcId,
 * hides the refresh and buy buttons at the top tier, and fills the duration and reward labels.
 * runTasks handles the element id returned by renderFrame. 52 starts an escort locally and sends
 * the "escort" request. 11 and 53 open confirmation dialogs answered by VillageCallback in mode 0
 * and mode 1. 44 closes the menu. 14, 21, 22, 23 and 26 pop up a reward preview. Reward money is
 * always max(level * baseMoney, minMoney), computed the same way in each of the three places that
 * show or store it.
 */
package app.village.menu2;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.layout.AnchorPanel;
import app.escort.command.EscortCommands;
import app.escort.data.NpcLookup;
import app.escort.data.NpcReward;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import m.cf.vip.VipRewardItem;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageMenu extends Widget {
    public GameState game = (GameState) VillageMenu.NIL;
    public LayoutNode layout;
    public Listener listener;
    public Text messageText;
    public Text costText;
    /**
     * priceLabel holds the duration line and totalLabel the money and reputation line, and
     * layoutItems writes both.
     */
    public TiledImageLayer priceLabel;
    public TiledImageLayer totalLabel;
    public UiCache layers;

    public VillageMenu() {
        this.game = GameState.getInstance();
        this.layers = this.game.createUiCache();
    }

    /**
     * main toggles refresh button 11. buy toggles button 53, but only when VIP counter 19 is
     * non-zero, and otherwise that button stays hidden whatever buy says.
     */
    private void setVisibility(final boolean main, final boolean buy) {
        final GroupElement mainBtn = (GroupElement)this.layout.findById(11);
        mainBtn.visible = main;

        final VipRewardItem vip = this.game.vip.getCurrentItem();
        final GroupElement buyBtn = (GroupElement)this.layout.findById(53);
        final boolean canBuy = (vip.counters.get(19) == 0 ? 0 : 1) != 0;
        if (canBuy) {
            buyBtn.visible = buy;
        } else {
            buyBtn.visible = false;
        }
    }

    /**
     * Closes the menu: it fades from 255 to 0 and lets the container remove the widget with that
     * fade.
     */
    private void showDialog() {
        final FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        this.container.removeChild(this, fade);
    }

    @Override
    public final Widget findChild(final Text name, final boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(final int id) {
        return this.layout.computeRect(id);
    }

    @Override
    public final void update() {
        this.layers.clear();
        if (null != this.listener) {
            this.listener.onComplete(null);
        }
    }

    @Override
    public final void queueTask(final Action action) {
        addTask(this, action);
    }

    @Override
    public final void draw(final Canvas2 canvas) {
        this.layout.posX = (short)originX(this);
        this.layout.posY = (short)originY(this);
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.layout.draw(canvas);
    }

    @Override
    public final void runTasks() {
        final int id = this.layout.renderFrame();
        switch (id) {
            case 52: {
                // A stale manor plays sound 13 and refreshes, and no escort is started.
                if (this.game.isManorStale()) {
                    this.game.sound.play(13);
                    final ManorRequests manorRequests = this.game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    final int level = this.game.getLevel();
                    this.game.sound.play(0);

                    final int now = this.game.clock.now();
                    // npcId is the selected tier and indexes npcRewards.
                    final int npcId = this.game.escorts.escortState.npcId;
                    final NpcReward reward = (NpcReward)this.game.escorts.npcRewards.get(npcId);
                    // At level 20 with baseMoney 50 and minMoney 1500, max(1000, 1500) gives 1500.
                    final int money = MathUtil.max(reward.baseMoney * level, reward.minMoney);
                    final int reputation = reward.reputation;
                    // Local state changes before the request is sent, so the list and the map show
                    // the escort at once.
                    this.game.escorts.escortTimes++;
                    this.game.escorts.escortState.money = money;
                    this.game.escorts.escortState.reputation = reputation;
                    this.game.escorts.escortState.npcId = reward.index;
                    // VillageView rebuilds the start time as the deadline minus the NPC duration,
                    // which makes this deadline the end of the sprite's path.
                    this.game.escorts.escortState.escortDateline = reward.duration + now;
                    this.game.escorts.escortState.loadNpc();
                    this.game.escorts.escortState.ownerName = this.game.player.userName;
                    this.game.escorts.escortState.ownerAvatar = this.game.player.avatar;
                    this.game.escorts.escortState.ownerId = this.game.player.userId;
                    this.game.escorts.escortState.ownerLevel = level;
                    // A new escort starts with no robberies.
                    this.game.escorts.escortState.robbedTimes = 0;
                    // The shared escortState object goes into npcList. This is the entry that
                    // EscortScene removes, matching on ownerId, when the escort finishes.
                    this.game.escorts.npcList.add(this.game.escorts.escortState);

                    final VillageListener handler = new VillageListener();
                    handler.owner = this;
                    final EscortCommands escortCommands = this.game.session.escortCommands;
                    final GameState state = GameState.getInstance();
                    final Text path = new Text("villagecp");
                    final Text module = new Text("escort");
                    final Text action = new Text("escort");
                    final JsonObject payload = new JsonObject();
                    final AppState config = AppState.getInstance();
                    // The 6602 reply reaches VillageListener, which adds to the task progress.
                    state.session.send(
                            config.baseUrl, path, module, action,
                            6602, payload,
                            true, true, true, handler);

                    this.showDialog();
                }
                break;
            }
            case 11: {
                if (this.game.isManorStale()) {
                    this.game.sound.play(13);
                    final ManorRequests manorRequests = this.game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    this.game.sound.play(0);

                    final VillageCallback callback = new VillageCallback();
                    callback.bind(this, 0);

                    // The next refresh's price comes from the refresh count and goes into
                    // placeholder0 of the confirmation text.
                    final int cost = this.game.escorts.refreshConfig.costFor(this.game.escorts.refreshTimes);
                    final Text title = NpcLookup.getNpcRecord(134314);
                    final Text costText = Text.valueOf(cost);
                    final Text body = title.replace(this.game.placeholder0, costText);
                    new GameDialog().showWithListeners(
                            NpcLookup.getNpcRecord(134319),
                            body,
                            6,
                            callback,
                            null);
                }
                break;
            }
            case 44:
                this.game.sound.play(0);
                this.showDialog();
                break;
            case 53: {
                if (this.game.isManorStale()) {
                    this.game.sound.play(13);
                    final ManorRequests manorRequests = this.game.session.buildingModule;
                    ManorRequests.refreshManor();
                } else {
                    this.game.sound.play(0);

                    final Text title = NpcLookup.getNpcRecord(134320);
                    // The last npcRewards entry is treated as the premium tier. Its entry text
                    // fills placeholder0 of the title and placeholder1 of the body.
                    final Text vip = ((NpcReward)this.game.escorts.npcRewards.get(this.game.escorts.npcRewards.size() - 1)).getNpcEntry();
                    final Text titleText = title.replace(this.game.placeholder0, vip);
                    final Text bodyTemplate = NpcLookup.getNpcRecord(134311);
                    final Text body = bodyTemplate.replace(this.game.placeholder1, vip);
                    final Text priceText = Text.valueOf(this.game.escorts.refreshConfig.highNpcPrice);
                    // placeholder0 of the body gets the premium price.
                    final Text messageText = body.replace(this.game.placeholder0, priceText);

                    final VillageCallback callback = new VillageCallback();
                    callback.bind(this, 1);
                    new GameDialog().showWithListeners(
                            titleText,
                            messageText,
                            6,
                            callback,
                            null);
                }
                break;
            }
            case 22:
            case 23:
            case 14:
            case 21:
            case 26: {
                final int rewardId;
                // The element ids map to reward indexes: 14 to 0, 21 to 1, 22 to 2, 23 to 3 and 26
                // to 4.
                switch (id) {
                    case 22:
                        rewardId = 2;
                        break;
                    case 23:
                        rewardId = 3;
                        break;
                    case 26:
                        rewardId = 4;
                        break;
                    case 21:
                        rewardId = 1;
                        break;
                    default:
                        rewardId = 0;
                        break;
                }

                final int level = this.game.getLevel();
                final NpcReward reward = (NpcReward)this.game.escorts.npcRewards.get(rewardId);
                // This is the same money formula used in runTasks case 52 and in layoutItems, so
                // the preview matches what an escort stores.
                final int money = MathUtil.max(level * reward.baseMoney, reward.minMoney);
                final int reputation = reward.reputation;

                final Text preview = NpcLookup.getNpcRecord(134315);
                final Text moneyText = Text.valueOf(money);
                final Text repText = Text.valueOf(reputation);
                final Text bubbleText = preview
                        .replace(this.game.placeholder0, moneyText)
                        .replace(this.game.placeholder1, repText);

                // The bubble is anchored to the rectangle of the element that was pressed.
                final Rect bubbleRect = this.layout.computeRect(id);
                final AnchorPanel panel = new AnchorPanel();
                panel.place(
                        bubbleText,
                        bubbleRect.x,
                        bubbleRect.y,
                        bubbleRect.width,
                        bubbleRect.height,
                        16,
                        this.screenX);
                panel.closeCountdown = 90;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    /**
     * Requires layout, priceLabel, totalLabel, messageText and costText to be set before it is
     * called.
     */
    public final void layoutItems() {
        final ObjectList onList = new ObjectList();
        // Elements 1 to 5 are the tier entries in reward order.
        onList.add((GroupElement)this.layout.findById(1));
        onList.add((GroupElement)this.layout.findById(2));
        onList.add((GroupElement)this.layout.findById(3));
        onList.add((GroupElement)this.layout.findById(4));
        onList.add((GroupElement)this.layout.findById(5));

        final int npcCount = this.game.escorts.npcRewards.size();
        final int npcId = this.game.escorts.escortState.npcId;

        // Selecting the last tier hides both the refresh and the buy button.
        if (npcId == npcCount - 1) {
            this.setVisibility(false, false);
        } else {
            this.setVisibility(true, true);
        }

        // Each reward index needs a matching entry in the five-element list. For example, with
        // npcId 2 only element 3 gets hasStates true.
        for (int index = 0; index < npcCount; index++) {
            final GroupElement entry = (GroupElement)onList.get(index);
            if (index == npcId) {
                entry.hasStates = true;
            } else {
                entry.hasStates = false;
            }
        }

        final NpcReward reward = (NpcReward)this.game.escorts.npcRewards.get(npcId);
        // The selected tier's duration, formatted as time text, replaces placeholder0 of
        // messageText.
        final Text duration = Text.formatTime(reward.duration, 1, 3);
        this.priceLabel.image = this.messageText.replace(this.game.placeholder0, duration);

        final int level = this.game.getLevel();
        // With level 10, baseMoney 80 and minMoney 500, max(800, 500) gives 800, which fills
        // placeholder0, and the reputation fills placeholder1.
        final int money = MathUtil.max(level * reward.baseMoney, reward.minMoney);
        final Text moneyText = Text.valueOf(money);
        final Text costLine = this.costText.replace(this.game.placeholder0, moneyText);
        final Text repText = Text.valueOf(reward.reputation);
        this.totalLabel.image = costLine.replace(this.game.placeholder1, repText);
    }
}
