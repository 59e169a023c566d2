/*
 * Screen that lists the player's pending rewards. enterVillage must be called before the screen is
 * drawn or ticked, since draw and runTasks use villageState. It builds the layout from screen 119,
 * a template CollectTask and a PagedList over game.rewardState.items, then fades in. It then sends
 * the getmyreward request with code 8600, the case in VillageRewards.handleRewardAction that
 * rebuilds that list. runTasks closes the screen with a fade-out when the layout raises command
 * 44.
 */
package app.screen2;

import app.dialog.DialogManager;
import app.anim.FadeAction;

import app.dialog.PagedList;

import app.config.AppState;
import app.config.GameState;

import app.json.JsonObject;

import m.bp.village.VillageRewards;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.layout2.LayoutNode;
import app.layout2.UiCache;

public final class VillageScreen extends Group{
public LayoutNode villageState;
public Listener popup;
public UiCache renderer;
@Override
public Widget findChild(Text text, boolean allowBounds) {
	return Group.findChildAt(this, text, allowBounds);
}
public VillageScreen() {
	super();
    // Pushes a pak layer for the screen's lifetime; update pops it.
    game.pakCache.pushLayer();
	this.renderer = game.createUiCache();
}
@Override
public Rect findById(int index) {
	return null;
}
@Override
public void update() {
    // Children are updated before the pak layer pushed by the constructor is popped. popup, which
    // enterVillage clears, is notified last with a null argument.
    renderer.clear();
	Group.updateChildren(this);
    game.pakCache.popLayer();
    if (popup != null) {
    	popup.onComplete(null);
    }
}
@Override
public void queueTask(Action task) {
	Widget.addTask(this, task);
}
@Override
public void addChild(Widget item, Action task) {
	Group.addChild(this, item, task);
}
@Override
public void draw(Canvas2 $) {
    int alpha = Canvas2.blend(opacity, pointerState);
	villageState.posX = (short) Widget.originX(this);
	villageState.posY = (short) Widget.originY(this);
    villageState.alpha = alpha;
    villageState.draw($);
	Group.drawChildren(this, $);
}
@Override
public void runTasks() {
	Group.layoutChildren(this);
    int commandId = villageState.renderFrame();
    switch (commandId) {
		case 44:
	        game.sound.play(0);
	        FadeAction fadeAction = new FadeAction();
	        FadeAction.start(fadeAction, this, true, 6, 255, 0);
	        DialogManager.show(this, fadeAction);
		    break;
		default:
		    break;
    }
	Group.dispatchInput(this);
}
@Override
public void removeChild(Widget child, Action task) {
	Group.removeChild(this, child, task);
}
@Override
public boolean hasPendingTasks() {
	return Widget.hasPending(this);
}
public void enterVillage() {
	popup = null;
    renderer.loadScreen(119, -1);
    villageState = renderer.createView(119);
    villageState.width2 = (short) screenX;
    villageState.height2 = (short) screenY;
    
    // Template cell for the list: it gets its own UiCache with screen 119 and is the only cell
    // that carries an animator.
    CollectTask rt = new CollectTask();
    rt.animator = rt.game.createUiCache();
    rt.animator.loadScreen(119, -1);
    LayoutNode layout = rt.animator.createView(119);
    rt.init(layout);
    

    // row is false here, whereas CollectTask passes true for its per-reward ScrollList.
    boolean row = false;
    PagedList it = new PagedList();
    it.pooled = false;
    PagedList.init(it, row, game.rewardState.items, rt, null);
    it.spacing = 0;
    Group.addChild(this, it, null);
    // The list fills rect 6 of the loaded layout.
    Rect rect = villageState.computeRect(6);
    Widget.setBounds(it, rect.x, rect.y, rect.width, rect.height);
    
    FadeAction fadeAction = new FadeAction();
    FadeAction.start(fadeAction, this, false, 6, 0, 255);
    Widget.beginInteraction(this, fadeAction, 0, 0, screenX, screenY);
    
    GameState localGameState = GameState.getInstance();
    VillageRewards localVillageRewards = game.session.guildWarModule;
    // active is cleared before the request; the list contents are replaced when the 8600 case in
    // VillageRewards.handleRewardAction runs.
    localGameState.rewardState.active = false;
	Text nameText = new Text("villagecp");
    Text localText2 = new Text("reward");
    Text localText3 = new Text("getmyreward");
    JsonObject localJsonObject = new JsonObject();
    AppState localAppState = AppState.getInstance();
    localGameState.session.send(localAppState.baseUrl,
           		nameText, localText2, localText3,
           		8600, localJsonObject, false, true, true, null);
}}
