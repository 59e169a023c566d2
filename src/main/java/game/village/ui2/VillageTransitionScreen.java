/*
 * Chat strip that slides between resting at the screen bottom and sitting just below it, and opens
 * the chat overlay. Once its own tasks are idle, runTasks reads taps: element 2 toggles the strip
 * with fadeIn or fadeOut, and element 30 builds a VillageChatScene, wiring its layout elements,
 * tab list and listeners before fading it in. While the strip's top is on screen and input is
 * active, it polls for messages at most once per 60 clock units, but not after fadeOut has set
 * fadeActive. draw shows the chat log text on every frame.
 */
package game.village.ui2;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.PagedList;
import app.dialog.ItemCell;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import village.chat.model.ChannelText;
import village.chat.service.ChatNetwork;

public final class VillageTransitionScreen extends Widget {
 public LayoutNode mainSprite;
 public LayoutNode childSprite;
 public AnimatedLayer portrait;
 /**
  * Passed to the chat scene as listener1 and set as the listener of its opening fade.
  */
 public Listener leftButtonListener;
 /**
  * Passed to the chat scene as listener2, which fires when the scene is closed.
  */
 public Listener rightButtonListener;
 public int nextUpdate;
 /**
  * Set by fadeOut and cleared by fadeIn; polling is skipped while it is set.
  */
 public boolean fadeActive;
 // Whether the home scene shows it now.
 public boolean shown = true;
 public GameState game = (GameState) VillageTransitionScreen.EMPTY;
 public UiCache assets;
 
 public VillageTransitionScreen() {
  this.game = GameState.getInstance();
  this.clickable = true;
  this.assets = this.game.createUiCache();
 }
 
 @Override
 public final Widget findChild(Text name,boolean deep) { return null; }
 
 @Override
 public final Rect findById(int id) { return null; }
 
 @Override
 public final void update() { this.assets.clear(); }
 
 @Override
 public final void queueTask(Action action) { Widget.addTask(this,action); }
 
 @Override
 public final void draw(Canvas2 canvas) {
  int blended = Canvas2.blend(opacity,pointerState);
  this.mainSprite.posX = (short) Widget.originX(this);
  this.mainSprite.posY = (short) Widget.originY(this);
  this.mainSprite.alpha = blended;
  this.mainSprite.draw(canvas);
  // The portrait text is taken from the chat log every frame.
  this.portrait.name = this.game.chatState.chatLog;
  if(this.portrait.animation != null) this.portrait.animation.scrollForward();
  this.childSprite.alpha = blended;
  this.childSprite.draw(canvas);
 }
 
 @Override
 public final void runTasks() {
  // Tasks advance first; taps and polling are skipped while any task, such as a slide, is pending.
  Widget.updateTasks(this);
  if(!Widget.hasPending(this)) {
   int childTouched = this.childSprite.renderFrame();
   int mainTouched = this.mainSprite.renderFrame();
   if(Input.wasClicked()) {
    // Input.consume is called for a hit on either node.
    if(childTouched > 0) Input.consume();
    switch(childTouched) {
     case 2:
      if(!Widget.hasPending(this)) {
       int screenHeight = ScreenMetrics.getScaledHeight();
       // below the screen edge means hidden: slide back in
       if(this.top >= screenHeight) {
        this.fadeIn();
        break;
       }
       this.fadeOut();
      }
      break;
     default: break;
    }
    if(mainTouched > 0) Input.consume();
    switch(mainTouched) {
     case 30: {
      // Order matters here: menuPanel must exist before showPanelForMode reads its selectedIndex,
      // and maxY records the content width before the tab list's height is set to the tab area.
      VillageChatScene scene = new VillageChatScene();
      Listener openListener = this.leftButtonListener;
      Listener closeListener = this.rightButtonListener;
      scene.closeBtn = null;
      scene.listener1 = openListener;
      scene.listener2 = closeListener;
      scene.game.chatState.chatHidden = true;
      scene.assets.loadScreen(137,-1);
      scene.worldIcon = scene.assets.createView(137);
      scene.worldIcon.resourceId = 2;
      scene.worldIcon.width2 = (short) scene.width;
      scene.worldIcon.height2 = (short) scene.height;
      scene.chatIcon = (GroupElement) scene.worldIcon.findById(18);
      scene.worldElement = (GroupElement) scene.worldIcon.findById(32);
      scene.messageLabel = (GroupElement) scene.worldIcon.findById(5);
      scene.nameLabel = (GroupElement) scene.worldIcon.findById(21);
      scene.worldLabel = (GroupElement) scene.worldIcon.findById(22);
      scene.controlLabel = (TiledImageLayer) scene.worldIcon.findById(23);
      scene.boundsA = scene.worldIcon.computeRect(6);
      scene.boundsB = scene.worldIcon.computeRect(18);
      Rect tabArea = scene.worldIcon.computeRect(20);
      VillageButtonHandler handler = new VillageButtonHandler();
      handler.owner = scene;
      handler.buttonId = 0;
      ObjectList tabs = new ObjectList();
      tabs.add(ChannelText.lookupText(94273));
      // The second tab is added only with a positive guild id, so tab index 1 exists only then.
      if(scene.game.guild.guildInfo.guildId > 0) {
       tabs.add(scene.game.texts.labels.secondTab);
      }
      ItemCell tabCell = new ItemCell();
      tabCell.init(true);
      scene.menuPanel = new PagedList();
      PagedList.init(scene.menuPanel,true,tabs,tabCell,handler);
      scene.menuPanel.scrollPos = 0;
      scene.menuPanel.scrollbarWidth = 1;
      scene.menuPanel.left = tabArea.x;
      scene.menuPanel.top = tabArea.y;
      scene.menuPanel.resizeToContent();
      scene.maxY = scene.menuPanel.width;
      scene.menuPanel.height = tabArea.height;
      scene.menuPanel.spacing = 0;
      // Restores the tab from chatState.selectedMode, which showPanelForMode writes when a tab is
      // attached.
      scene.menuPanel.selectedIndex = scene.game.chatState.selectedMode;
      Group.addChild(scene,scene.menuPanel,null);
      scene.showPanelForMode();
      FadeAction fade = new FadeAction();
      FadeAction.start(fade,scene,false,6,0,255);
      fade.listener = openListener;
      Widget.beginInteraction(scene,fade,0,0,scene.width,scene.height);
      break;
     }
     default: break;
    }
   }
   int bottom = ScreenMetrics.getScaledHeight();
   // For example, now 200 with nextUpdate 150 sends a request and sets nextUpdate to 260.
   if(this.top < bottom && Input.isActive()) {
    int now = this.game.clock.now();
    if(!this.fadeActive && this.nextUpdate < now) {
     ChatNetwork chat = this.game.session.chat;
     ChatNetwork.requestMessages();
     now += 60;
     this.nextUpdate = now;
    }
   }
  }
 }
 
 @Override
 public final boolean hasPendingTasks() { return Widget.hasPending(this); }
 
 /**
  * Slides the strip to top equal to the scaled screen height, just below the edge, and marks the
  * chat hidden. The slide runs as a task, so runTasks ignores taps until it finishes.
  */
 public final void fadeOut() {
  this.game.chatState.chatHidden = true;
  this.fadeActive = true;
  BoundsAction action = new BoundsAction();
  int targetY = ScreenMetrics.getScaledHeight();
  BoundsAction.start(action,this,false,6,this.left,this.top,this.width,this.height,this.left,targetY,this.width,this.height);
  Widget.addTask(this,action);
 }
 
 /**
  * Slides the strip back so its bottom meets the screen bottom; for example, height 100 on a 640
  * screen targets top 540.
  */
 public final void fadeIn() {
  this.game.chatState.chatHidden = false;
  this.fadeActive = false;
  BoundsAction action = new BoundsAction();
  int targetY = ScreenMetrics.getScaledHeight() - this.height;
  BoundsAction.start(action,this,false,6,this.left,this.top,this.width,this.height,this.left,targetY,this.width,this.height);
  Widget.addTask(this,action);
 }
}
