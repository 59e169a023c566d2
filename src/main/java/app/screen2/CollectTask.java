/*
 * Displays one claimable reward as a list cell and handles claiming it. init caches child elements
 * of a layout node. onShow and draw fill the labels from the bound Reward: a countdown for rewards
 * whose id contains "e", a formatted dateline for the others. runTasks reacts to selection by
 * animating the cell and, once that animation finishes, showing the reward's entries in a
 * ScrollList whose taps go to ItemAction. When the layout raises command 58, the cell checks free
 * capacity for gems, pets, stuff and artifacts, then sends a receive request and removes the
 * reward from game.rewardState.
 */
package app.screen2;

import app.anim.PositionAction;

import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.dialog.TileCell;

import app.config.AppState;
import app.config.GameState;

import engine.Actor;

import app.json.JsonObject;

import game.gem.GemText;
import app.model2.MessageLookup;
import app.command.CommandDispatcher;
import m.bp.village.VillageRewards;
import m.bp.rewards.Reward;
import m.bp.rewards.RewardList;
import m.bp.rewards.RewardLookup;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Platform2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.MathUtil;

import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.LayoutElement;
import app.layout2.UiCache;

public final class CollectTask extends TileCell{
public AnimatedLayer label;
public LayoutElement icon;
public ScrollList progressBar;
public LayoutElement itemRef;

/**
 * Rect of layout element 1, captured in init; runTasks uses its origin and height to place the
 * reward ScrollList.
 */
public Rect bounds21;
/**
 * The reward id seen by the last onShow; draw compares it with reward.id so that onShow runs again
 * after the cell is rebound to another reward.
 */
public Text lastState;
/**
 * running is the expanded state driven by selection, and wasRunning holds the last selected value
 * seen, so an animation starts only when selection actually changes.
 */
public boolean running;
public boolean wasRunning;
public Reward reward = (Reward) placeholder;
public LayoutNode sprite;

/**
 * Set only on the template cell built in VillageScreen.enterVillage; cells made by newCell leave
 * it null, which is why update checks it before clearing.
 */
public UiCache animator;
@Override
public void update() {
    if (animator != null) {
        animator.clear();
    }
    Group.updateChildren(this);
}
/**
 * Must run before the cell is drawn or ticked, because draw, onShow and runTasks dereference
 * sprite, label and icon; the cell's size is copied from the node's current width2 and height2.
 */
public void init(LayoutNode node) {
    sprite = node;
    sprite.resourceId = 3;
    sprite.hasPendingTasks();
    this.label = (AnimatedLayer) sprite.findById(7);
    this.itemRef = sprite.findById(2);
    this.bounds21 = sprite.computeRect(1);
    this.icon = sprite.findById(43);
    this.screenX = sprite.width2;
    this.screenY = sprite.height2;
}
@Override
public void onHide() { }
@Override
public void setItem(Actor obj) {
    this.reward = (Reward) obj;
}
@Override
public void onShow() {
    // Text element 5 always gets the description. The label text is set here only when isValid is
    // false, as the name for 466989 followed by the formatted dateline; valid rewards get their
    // label from the countdown in draw.
    this.lastState = reward.id;
    AnimatedLayer text2 = (AnimatedLayer) this.sprite.findById(5);
    text2.name = reward.description;
    this.label.visible = true;
    if (!reward.isValid()) {
    	Text text = GameState.formatDate(reward.dateline);
        Text label = RewardLookup.getRewardName(466989);
        label = label.append(text);
        this.label.name = label;
    }
}
@Override
public boolean isTappable() {
	return false;
}
@Override
public void draw(Canvas2 canvas) {
    // setItem does not refresh the labels itself, so this check runs onShow lazily on the next
    // draw after a rebind.
    if (this.lastState != reward.id) {
        onShow();
    }
    // The layout node is moved and sized to this widget on every frame, so PositionAction changes
    // to screenX and screenY show up in what is drawn.
    sprite.posX = (short) Widget.originX(this);
    sprite.posY = (short) Widget.originY(this);
    sprite.width2 = (short) screenX;
    sprite.height2 = (short) screenY;
    sprite.alpha = Canvas2.blend(opacity, pointerState);
    if (reward.isValid()) {
        // status is read as an end time on game.clock. For example, status 1000 and now 940 show
        // the name for 466988 followed by Text.formatTime(60,1,3). Once that time is reached, the
        // reward is taken out of the shared list during drawing.
        int now = game.clock.now();
        if (reward.status > now) {
        	Text label = Text.formatTime(reward.status - now,1,3);
        	label = RewardLookup.getRewardName(466988).append(label);
            this.label.name = label;
        }
        else{
            game.rewardState.items.remove(reward);
        }
    }
    sprite.draw(canvas);
	Group.drawChildren(this, canvas);
}
@Override
public Widget findChild(Text text, boolean allowBounds) {
		return Group.findChildAt(this, text, allowBounds);
}
@Override
public Rect findById(int index) {
	return null;
	}
@Override
public void addChild(Widget item, Action task) {
	Group.addChild(this, item, task);
	}

@Override
public Actor getItem() {
	return reward;
	}
@Override
public void onLayout(Canvas2 gr, int width, int height) {
	
	}
@Override
public void queueTask(Action task) {
	Widget.addTask(this, task);
	}
@Override
public void removeChild(Widget child, Action task) {
	Group.removeChild(this, child, task);
	}
@Override
public boolean hasPendingTasks() {
	return Widget.hasPending(this);
	}
@Override
public void runTasks() {
    // A change in selection toggles running. Deselecting shows the icon and starts a
    // PositionAction toward 54; selecting hides the icon and starts one toward 120.
    Group.layoutChildren(this);
    if (wasRunning != selected) {
        wasRunning = selected;
        if (!selected) {
            if (running) {
                running = false;
                icon.visible = true;
                PositionAction pAction = new PositionAction();
                pAction.done = false;
                PositionAction.start(pAction, this, 4, screenX, screenY, screenX, 45 + 9);
                Widget.addTask(this, pAction);
            }
        } else if (!running) {
            running = true;
            icon.visible = false;
            PositionAction pAction = new PositionAction();
            pAction.done = false;
            PositionAction.start(pAction, this, 4, screenX, screenY, screenX, 60 * 2);
            Widget.addTask(this, pAction);
        }
    }
    // The entry list is created lazily and only after the queued animation has finished, so it
    // appears once the cell has reached its new size.
    if (running) {
        if (!this.hasPendingTasks()) {
            if (progressBar == null) {
                ItemAction itemListener = new ItemAction();
                itemListener.owner = this;
                itemListener.action = 1;
                PageController pageView = new PageController();
                pageView.enabled = true;
                // List items use screen 119, the same screen id VillageScreen loads for the cells
                // themselves.
                pageView.view = pageView.game.createUiCache();
                pageView.view.loadScreen(119, -1);
                LayoutNode layout = pageView.view.createView(119);
                pageView.bind(layout);
                boolean row = true;
                ObjectList rewardItems = reward.rewardList;
                this.progressBar = new ScrollList();
                ScrollList.init(this.progressBar, row, rewardItems, pageView, itemListener);
                this.progressBar.scrollPos = 0;
                this.progressBar.spacing = 12;
                this.progressBar.resizeToContent();
                Group.addChild(this, this.progressBar, null);
                // The list takes the height of bounds21 and at most the width of rect 1, then is
                // centred inside it. For example, frame width 300 and list width 200 give left =
                // bounds21.x + 50.
                Rect frame = sprite.computeRect(1);
                this.progressBar.screenY = bounds21.height;
                this.progressBar.screenX = MathUtil.min(this.progressBar.screenX, frame.width);
                this.progressBar.left = this.bounds21.x + (frame.width - this.progressBar.screenX) / 2;
                this.progressBar.top = this.bounds21.y + (frame.height - this.progressBar.screenY) / 2;
            }
            this.progressBar.ready = true;
            this.progressBar.enabled = true;
        }
    }
    else if (!this.hasPendingTasks() && this.progressBar != null) {
        Group.removeChild(this, this.progressBar, null);
        this.progressBar = null;
    }
    // renderFrame returns the command id raised by the layout on this frame; no command is acted
    // on while Platform2.isLoading() is true.
    int commandId = sprite.renderFrame();
    if (!Platform2.isLoading())
        switch (commandId) {
        case 58:
            {
                boolean below_all_notified = false;
                boolean shouldDelete = false;
                RewardList rl1 = game.rewardState;
                Reward r = reward;
                GameState game = GameState.getInstance();
                int molCount = 0;
                int stuffCount = 0;
                int buildCount = 0;
                int arCount = 0;
    	        ObjectList prop = null;
    	        int i=0;
    	        ObjectList partsText;
                // Count the entries that need free space before the reward can be claimed.
                for (i = 0,prop=r.rewardList; i < prop.size(); i++) {
                    // Entries have the form type:payload. For example, "stuff:5,1" gives type
                    // "stuff" and colKey 5, and that stuff entry is counted only when stats holds
                    // zero for key 5.
                    partsText = ((Text) prop.get(i)).split(':');
                    switch (Reward.getRewardType((Text)partsText.get(0))) {
                    case 8: //"gem"
                        ++molCount;
                        break;
                    case 9: //"pet"
                        ++buildCount;
                        break;
                    case 12: //"stuff"
                        int colKey = Integer.parseInt(((Text)((Text) partsText.get(1)).split(',').get(0)).value);
                        if (game.stats.get(colKey) == 0)
                            ++stuffCount;
                        break;
                    case 13: //"arti"
                        ++arCount;
                        break;
                    default:
                        break;
                    }
                }
                // The checks run in the order stuff, pets, gems, artifacts. The first that fails
                // shows its message through MatchScreen.castSpell and nothing is sent. Artifact
                // room is 12 minus the current count, so with 10 artifacts a reward holding 3 is
                // refused.
                int size = game.stats.values.length;
                Text msg;
                if (stuffCount > 0 && size < stuffCount) {
                	msg = game.nameTable.nameOf(399799);
                    msg = msg.replace(game.placeholder0, Text.valueOf(stuffCount));
                    new MatchScreen().castSpell(msg, 6, 1, null);
                } else {
                    size = game.petData.pets.getActiveCount();
                    if (buildCount > 0 && size < buildCount) {
                        msg = MessageLookup.getMessage(438906);
                        new MatchScreen().castSpell(msg, 6, 1, null);
                    } else {
                        size = game.gems.count;
                        if (molCount > 0 && size < molCount) {
                        	msg = GemText.gemText(196415);
                            new MatchScreen().castSpell(msg, 6, 1, null);
                        } else {
                            size = 12 - game.artifacts.count();
                            if (arCount > 0 && size < arCount) {
                            	msg = game.nameTable.nameOf(179383);
                                new MatchScreen().castSpell(msg, 6, 1, null);
                            } else {
                                // Rewards whose id contains "e" are claimed with receiveEntire and
                                // code 8602, using the second ':'-separated field of the id.
                                // Others use receive and code 8601 with the whole id parsed as a
                                // number. VillageRewards.handleRewardAction handles both codes in
                                // the same case.
                                if (r.isValid()) {
                                    int id = Integer.parseInt(((Text)r.id.split(':').get(1)).value);
                                    
                                    VillageRewards vr = game.session.guildWarModule;
                                	Text nameText = new Text("villagecp");
                                    Text cmdText = new Text("reward");
                                    Text actionText = new Text("receiveEntire");
                                    JsonObject data = new JsonObject();
                                    data.put(new Text("id"), id);
                                    
                                    AppState localAppState = AppState.getInstance();
                                    game.session.send(localAppState.baseUrl,
                                           nameText,cmdText, actionText,
                                           8602, data, true, true, true,null);
                                } else{
                                    int id = Integer.parseInt(r.id.value);
                                    
                                    VillageRewards vr = game.session.guildWarModule;
                                	Text nameText = new Text("villagecp");
                                    Text cmdText = new Text("reward");
                                    Text actionText = new Text("receive");
                                    JsonObject data = new JsonObject();
                                    data.put(new Text("id"), id);
                                    
                                    AppState localAppState = AppState.getInstance();
                                    game.session.send(localAppState.baseUrl,
                                           nameText,cmdText, actionText,
                                           8601, data, true, true, true,null);
                                }
                                CommandDispatcher dl = new CommandDispatcher();
                                dl.queue = r;
                                dl.callback = null;
                                dl.runCommand();
                                shouldDelete = true;
                            }
                        }
                    }
                }
                // shouldDelete is set only after a request has been sent. On a claim the reward
                // leaves the list and sound 0 plays; a refused claim plays sound 13 instead.
                if (shouldDelete) {
                    rl1.items.remove(r);
                    below_all_notified = true;
                }
                if (below_all_notified)
                	game.sound.play(0);
                else
                	game.sound.play(13);
            }
            break;
        default:
            break;
        }
    Group.dispatchInput(this);
}
@Override
public TileCell newCell() {
	// Each new cell gets its own node from createCopy and is initialised like the template, but
	// without an animator.
	LayoutNode node = this.sprite.createCopy();
    CollectTask task = new CollectTask();
    task.init(node);
    return task;
}
}
