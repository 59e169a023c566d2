/*
 * A list cell for one fight report. onShow fills its message from the bound report and shows
 * either the fight button or the report button. runTasks turns a tap on one of those two elements
 * into a confirmation dialog or a getReport request. The owning VillageFightPage builds one
 * template cell, and newCell makes copies that share its controller and get their own copy of the
 * layout node. Taps are read from the node's renderFrame result, and Group.dispatchInput runs at
 * the end of every runTasks call.
 */
package app.fight;

import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.TileCell;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import game.arena.model.FightDataTexts;
import app.arena.model.FightReport;
import app.request.RequestSender;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class FightActionPage extends TileCell {

    /**
     * Set only on the template cell built by VillageFightPage. Cells made by newCell leave it
     * null, so update skips the clear for them.
     */
    public UiCache timer;
    public LayoutNode state;
    public AnimatedLayer messageLabel;
    /**
     * Set through setItem. onShow and runTasks read it without a null check, so setItem has to run
     * before either of them.
     */
    public FightReport enemy;
    public GroupElement fightButton;
    public TiledImageLayer reportButton;
    public VillageFightPage controller;

    public FightActionPage() {
        super();
        // Taken from the shared pendingPage at construction. Both VillageFightPage and newCell
        // overwrite it right after creating a cell.
        this.controller = (VillageFightPage)TileCell.pendingPage;
    }

    @Override
    public final Widget findChild(Text text, boolean deep)
    {
        return Group.findChildAt(this, text, deep);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        if (timer != null) {
            timer.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action)
    {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        // The node is moved and sized from the widget on every frame, so the drawn layout follows
        // the cell wherever its parent places it.
        state.posX = (short) Widget.originX(this);
        state.posY = (short) Widget.originY(this);
        state.width2 = (short) screenX;
        state.height2 = (short) screenY;
        state.alpha = Canvas2.blend(opacity, pointerState);
        state.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height)
    {
    }

    @Override
    public final void setItem(Actor item)
    {
        enemy = (FightReport) item;
    }

    public final void bind(LayoutNode node)
    {
        this.state = node;
        this.state.resourceId = 1;
        this.state.hasPendingTasks();
        // The cell's extent is copied from the node after resourceId 1 is set, so its size comes
        // from the layout rather than being chosen here.
        screenX = this.state.width2;
        screenY = this.state.height2;
    }

    @Override
    public final void runTasks()
    {
        // Becomes false only when the watch cost is checked and is more than the gold. It decides
        // whether the dialog is shown with the confirm listener.
        boolean canPay = true;
        Group.layoutChildren(this);
        // id of the element tapped in this frame
        int clickedId = state.renderFrame();
        if (Input.isActive()) {
            switch (clickedId) {
                case 10: {
                    VillageFightPage page = this.controller;
                    FightReport report = this.enemy;
                    // Plays the click and stores the report so the confirm listener with code 4
                    // can act on it.
                    page.host.sound.play(0);
                    page.host.csFight.fightReport = report;
                    GameDialog dialog = new GameDialog();
                    VillageCommand listener = new VillageCommand();
                    listener.attach(page, 4);
                    Text title = FightDataTexts.textFor(236535);
                    Text message = new Text();
                    // A cost line is added only when no watches are left. Otherwise message stays
                    // empty and the body is just the score details.
                    if (page.info.watchesLeft <= 0) {
                        Text costFormat = FightDataTexts.textFor(236536);
                        Text costValue = Text.valueOf(page.host.csFight.info.watchCost);
                        Text costText = costFormat.replace(page.host.placeholder0, costValue);
                        int available = page.host.getGold();
                        // page.cost, the price sendFight last stored, is compared with the host's
                        // gold. Example: a cost of 50 against 30 gold shows the toast and sets
                        // canPay to false, and the dialog below still opens, but without the
                        // listener.
                        if (page.cost > available) {
                            message = costText.append(FightDataTexts.textFor(236532));
                            new MatchScreen().castSpell(message, 6, 1, null);
                            canPay = false;
                        } else {
                            message = costText.append("\uff1f|");
                        }
                    }
                    // Both scores go into the detail text through placeholder0 and placeholder1,
                    // and the result is appended after any cost line.
                    Text detailFormat = FightDataTexts.textFor(236533);
                    Text firstValue = Text.valueOf(report.firstScore);
                    Text secondValue = Text.valueOf(report.secondScore);
                    Text body = message.append(detailFormat.replace(page.host.placeholder0, firstValue).replace(page.host.placeholder1, secondValue));
                    // Only a payable case gets the listener attached with code 4. The report was
                    // stored on csFight before this choice in both cases.
                    if (canPay) {
                        dialog.showWithListeners(title, body, 3, listener, null);
                        break;
                    }
                    dialog.showWithListener(title, body, 3, null);
                    break;
                }
                case 8: {
                    // 点击查看战报
                    VillageFightPage page = this.controller;
                    FightReport report = this.enemy;
                    // The report is stored on csFight before the request goes out, as on the fight
                    // path.
                    page.host.csFight.fightReport = report;
                    FightResponseHandler handler = new FightResponseHandler();
                    handler.scene = page;
                    RequestSender sender = page.host.session.festivalModule;
                    int reportId = report.id;
                    GameState gameState = GameState.getInstance();
                    Text module = new Text("villagecp");
                    Text controllerName = new Text("csfight");
                    Text action = new Text("getReport");
                    JsonObject params = new JsonObject();
                    Text key = new Text();
                    key.value = "Id";
                    params.put(key, reportId);
                    AppState appState = AppState.getInstance();
                    // The request carries the report id under Id and uses code 9507. Its handler's
                    // scene is the controller page, not this cell.
                    gameState.session.send(appState.baseUrl, module, controllerName, action, 9507, params, false, true, true, handler);
                    break;
                }
                default:
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action)
    {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable()
    {
        return false;
    }

    @Override
    public final Actor getItem()
    {
        return enemy;
    }

    @Override
    public final TileCell newCell()
    {
        // Each new cell is bound to its own createCopy of this cell's node and shares this cell's
        // controller. The timer is not carried over.
        LayoutNode copy = state.createCopy();
        FightActionPage cell = new FightActionPage();
        cell.bind(copy);
        cell.controller = controller;
        return cell;
    }

    @Override
    public final void onHide()
    {
        ready = false;
    }

    @Override
    public final void onShow()
    {
        ready = true;
        state.resourceId = 1;
        state.hasPendingTasks();
        // onShow repeats the resourceId 1 and hasPendingTasks pair from bind before it looks up
        // elements by id.
        messageLabel = (AnimatedLayer) state.findById(12);
        AnimatedLayer label = messageLabel;
        FightReport report = this.enemy;
        Text suffix = FightDataTexts.textFor(236538);
        // The head is the opponent name, then a fixed suffix text, then a separator character.
        Text head = new Text().append(report.opponentName).append(suffix).append("|");
        Text rewards = new Text();
        boolean hasPower;
        // Example: power 1200 and rating 0 give 1200 followed by the power unit name, with no
        // separator. Power 0 and rating 5 give 5 followed by the rating unit name. The separator
        // goes in only when both values are positive.
        if (report.power > 0) {
            int power = report.power;
            Text unit = NameResolver.nameOf(22044);
            rewards = rewards.append(power).append(unit);
            hasPower = true;
        } else {
            hasPower = false;
        }
        if (report.rating > 0) {
            if (hasPower) {
                rewards = rewards.append("\uff0c");
            }
            Text unit = NameResolver.nameOf(22076);
            rewards = rewards.append(report.rating).append(unit);
        }
        Text rewardPrefix = FightDataTexts.textFor(236539);
        // When neither power nor rating is positive the rewards text is replaced by a fixed
        // text.
        label.name = (hasPower || report.rating > 0) ? head.append(rewardPrefix).append(rewards) : head.append(FightDataTexts.textFor(236540));
        fightButton = (GroupElement) state.findById(10);
        reportButton = (TiledImageLayer) state.findById(8);
        // Status 0 shows the fight button (id 10) and hides the report button (id 8). Any other
        // status does the reverse.
        if (this.enemy.status == 0) {
            fightButton.visible = true;
            reportButton.visible = false;
        } else {
            fightButton.visible = false;
            reportButton.visible = true;
        }
    }
}
