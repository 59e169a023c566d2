/*
 * Chat overlay run as a two-step state machine: step 0 reads taps on its layout node, keeps the
 * tab list and selected list sized, and polls the network for messages, while step 1 waits for the
 * text-input result and sends it once it passes checks. The tab list (menuPanel) picks one of two
 * lists built on first use, primary over chatState.messages and secondary over
 * chatState.hornMessages, and showPanelForMode swaps which one is attached as selectedPanel.
 * VillageTransitionScreen fills in the layout fields, menuPanel and listeners before showing the
 * scene, and runTasks reads menuPanel every frame, so these must be set first. lastValues keeps
 * each tab's last seen list size so a list follows new entries only while it is already scrolled
 * to its end.
 */
package game.village.ui2;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dialog.PagedList;
import app.core.TextInputPlugin;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.json.JsonObject;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.model3.GameTextLookupAlt;
import village.chat.model.ChannelText;
import village.chat.model.ChatMessage;
import village.chat.model.ChatState;
import village.chat.service.ChatNetwork;
import app.village.menu.VillageMenuPage;
import app.village.screen2.VillagePage;

public final class VillageChatScene extends Group {
 public LayoutNode worldIcon;
 public GroupElement chatIcon;
 public GroupElement worldLabel;
 public GroupElement nameLabel;
 public GroupElement messageLabel;
 public GroupElement worldElement;
 public Listener closeBtn;
 public TiledImageLayer controlLabel;
 public Listener listener1;
 public Listener listener2;
 public PagedList menuPanel;
 public PagedList primaryPanel;
 public PagedList secondaryPanel;
 /**
  * The list now attached as a child, either primaryPanel or secondaryPanel; sameParent sets it to
  * null when it detaches it.
  */
 public PagedList selectedPanel = (PagedList) VillageChatScene.EMPTY;
 public Rect boundsA;
 public Rect boundsB;
 /**
  * Clock time after which step 0 polls for messages again; it is moved 10 clock units ahead after
  * each poll and after each send.
  */
 public int nextUpdateTick;
 /**
  * Tab list width after it was resized to its content; runTasks narrows the tab list only when the
  * layout's tab area is smaller than this.
  */
 public int maxY;
 public UiCache assets;
 public ObjectList playerList;
 /**
  * Last seen entry count per tab index, with two slots for the two tabs; runTasks compares it with
  * the list size to decide when to scroll to the end.
  */
 public IntList lastValues = new IntList();
 /**
  * Buffer handed to text input; in step 1 it is replaced by the typed result, and it keeps that
  * text when a send is rejected.
  */
 public Text pendingMessage;
 /**
  * Text of the last message sent, used to refuse sending the same text twice in a row.
  */
 public Text lastMessageId;
 // The overlay's step; a nextState of 0 or more is taken on the next frame.
 public int state;
 public int nextState;
 
 /**
  * Starting with state -1 and nextState 0 makes the first runTasks call enter step 0.
  */
 public VillageChatScene() {
  this.lastValues.resize(2);
  this.assets = this.game.createUiCache();
  this.pendingMessage = new Text();
  this.lastMessageId = new Text();
  this.nextState = 0;
  this.state = -1;
  this.playerList = new ObjectList();
 }
 
 /**
  * Attaches the list for the selected tab, building it on first use, and records the tab in
  * chatState.selectedMode. Example: on tab 1 with primaryPanel attached, sameParent detaches
  * primaryPanel and returns true, secondaryPanel is built if null, and it is attached. If the
  * wanted list is already attached, nothing changes; any other tab index leaves the current list
  * in place.
  */
 public final void showPanelForMode() {
  switch(this.menuPanel.selectedIndex) {
   case 0:
    if(this.sameParent(this.primaryPanel)) {
     // Built once and kept, so switching back to this tab reuses the same list object.
     if(this.primaryPanel == null) {
      ObjectList chatList = this.game.chatState.messages;
      VillageSlotView cell = new VillageSlotView();
      cell.initView(app.mathutil.ScreenMetrics.getScaledWidth());
      this.primaryPanel = new PagedList();
      this.primaryPanel.pooled = false;
      PagedList.init(this.primaryPanel,false,chatList,cell,null);
      this.primaryPanel.spacing = 0;
      this.primaryPanel.scrollbarWidth = 4;
     }
     this.game.chatState.selectedMode = this.menuPanel.selectedIndex;
     this.selectedPanel = this.primaryPanel;
     Group.addChild(this,this.selectedPanel,null);
    }
    break;
   case 1:
    if(this.sameParent(this.secondaryPanel)) {
     if(this.secondaryPanel == null) {
      ObjectList worldList = this.game.chatState.hornMessages;
      VillageSlotView cell = new VillageSlotView();
      cell.initView(app.mathutil.ScreenMetrics.getScaledWidth());
      this.secondaryPanel = new PagedList();
      this.secondaryPanel.pooled = false;
      PagedList.init(this.secondaryPanel,false,worldList,cell,null);
      this.secondaryPanel.spacing = 0;
      this.secondaryPanel.scrollbarWidth = 2;
     }
     this.game.chatState.selectedMode = this.menuPanel.selectedIndex;
     this.selectedPanel = this.secondaryPanel;
     Group.addChild(this,this.selectedPanel,null);
    }
    break;
   default:
    break;
  }
 }
 
 /**
  * Returns true when panel needs attaching, first detaching a different current list. It returns
  * false only when panel is already the current list, and returns true without detaching when
  * nothing is attached, including the first call where both are null.
  */
 private boolean sameParent(Widget panel) {
  boolean changed = true;
  if(this.selectedPanel != null) if(this.selectedPanel != panel) {
   Group.removeChild(this,this.selectedPanel,null);
   this.selectedPanel = null;
  }else changed = false;
  return changed;
 }
 
 @Override
 public final Widget findChild(Text name,boolean deep) { return Group.findChildAt(this,name,deep); }
 
 @Override
 public final Rect findById(int id) { return null; }
 
 @Override
 public final void update() {
  // Both built lists are updated, including the one that is not attached.
  if(this.primaryPanel != null) this.primaryPanel.update();
  if(this.secondaryPanel != null) this.secondaryPanel.update();
  this.assets.clear();
  // closeBtn, when set, is fired with a null item on every update; the transition screen sets it
  // to null.
  if(this.closeBtn != null) this.closeBtn.onComplete(null);
  Group.updateChildren(this);
 }
 
 @Override
 public final void queueTask(Action action) { Widget.addTask(this,action); }
 
 @Override
 public final void addChild(Widget child,Action action) { Group.addChild(this, child, action); }
 
 @Override
 public final void draw(Canvas2 canvas) {
  // The layout node is drawn at the scene's origin before the children, so the lists paint on top
  // of it.
  int blended = Canvas2.blend(opacity,pointerState);
  this.worldIcon.posX = (short) Widget.originX(this);
  this.worldIcon.posY = (short) Widget.originY(this);
  this.worldIcon.alpha = blended;
  this.worldIcon.draw(canvas);
  Group.drawChildren(this,canvas);
 }
 
 @Override
 public final void runTasks() {
  Group.layoutChildren(this);
  // Resetting nextState to -1 applies a queued step once; a step change made during this frame
  // runs from the next frame.
  if(this.nextState >= 0) {
   this.state = this.nextState;
   this.nextState = -1;
  }
  switch(this.state) {
   case 0: {
    // The returned id is what the switch matches against taps. Taps are ignored while the scene
    // has pending tasks, such as its opening fade.
    int touched = this.worldIcon.renderFrame();
    if(Input.wasClicked() && !Widget.hasPending(this)) switch(touched) {
     // Close: mode and chat state are reset and listener2 fires, then a fade from 255 to 0 is
     // handed to the container along with the scene's removal.
     case 3: {
      this.game.messages.setMode(0);
      this.game.chatState.reset();
      if(this.listener2 != null) this.listener2.onComplete(null);
      this.game.chatState.chatHidden = false;
      FadeAction fade = new FadeAction();
      FadeAction.start(fade,this,true,6,255,0);
      this.container.removeChild(this,fade);
      break;
     }
     // Tab 0 only: opens a menu whose bottom sits 10 above boundsB.y. For example, boundsB.y 400
     // and page height 100 give y 290. Without a positive guild id, element 19 is hidden and the
     // page is shortened by 35 before the position is computed.
     case 18: if(this.menuPanel.selectedIndex == 0) {
      this.game.messages.setMode(0);
      VillageMenuPage menu = new VillageMenuPage();
      int menuX = this.boundsB.x;
      int menuY = this.boundsB.y;
      menu.villagePage = this;
      menu.resources.loadScreen(137,-1);
      menu.page = menu.resources.createView(137);
      menu.page.resourceId = 11;
      menu.page.renderFrame();
      GroupElement extra = (GroupElement) menu.page.findById(19);
      if(menu.game.guild.guildInfo.guildId > 0) extra.visible = true;
      else {
       menu.page.height2 -= 35;
       extra.visible = false;
      }
      FadeAction fade = new FadeAction();
      FadeAction.start(fade,menu,false,6,0,255);
      Widget.beginInteraction(menu,fade,menuX,menuY - menu.page.height2 - 10,menu.page.width2,menu.page.height2);
     }
      break;
     // Opens text input on pendingMessage and waits in step 1, where the result arrives through
     // game.eventCode.
     case 5:
      new TextInputPlugin(0,false,this.pendingMessage);
      this.nextState = 1;
      break;
     // Only while the primary list is shown: with a horn count above zero it opens input like the
     // case above, otherwise it builds a VillagePage instead.
     case 21: if(this.selectedPanel != this.primaryPanel) break;
      if(this.game.chatState.hornCount > 0) {
       new TextInputPlugin(0,false,this.pendingMessage);
       this.nextState = 1;
       break;
      }
      new VillagePage().build();
      break;
     case 22:
      new VillagePage().build();
      break;
     default:
      break;
    }
    // The tab list is narrowed to the tab area when that is smaller than its content width maxY;
    // nothing here widens it again.
    Rect tabArea = this.worldIcon.computeRect(20);
    if(tabArea.width < this.maxY) this.menuPanel.width = tabArea.width;
    if(this.selectedPanel != null) {
     // The list keeps boundsA's origin, captured once when the scene was built, but is sized from
     // rect 6 on each frame.
     Rect listArea = this.worldIcon.computeRect(6);
     Widget.setBounds(this.selectedPanel,this.boundsA.x,this.boundsA.y,listArea.width,listArea.height);
    }
    // Polls at most once per 10 clock units while input is active; for example, now 100 with
    // nextUpdateTick 95 sends a request and sets nextUpdateTick to 110.
    if(Input.isActive()) {
     int now = this.game.clock.now();
     if(this.nextUpdateTick < now) {
      ChatNetwork chat = this.game.session.chat;
      ChatNetwork.requestMessages();
      now += 10;
      this.nextUpdateTick = now;
     }
    }
    break;
   }
   case 1:
    // Code 8 carries the typed text in eventData, and code 9 ends input without sending. Both
    // clear the code and return to step 0; any other code leaves step 1 waiting.
    switch(this.game.eventCode) {
     case 8: {
      this.game.eventCode = -1;
      this.pendingMessage = (Text) this.game.eventData;
      this.pendingMessage = this.pendingMessage.trim();
      // Text that is empty after trimming returns to step 0 without a send or a notice.
      int length = this.pendingMessage.length();
      if(length > 0) {
       int count = this.game.chatState.selfMessages.size();
       boolean allowed;
       // With 12 own messages the entry at index 2 is checked, and if it is under 10 clock units
       // old, sending is blocked with a notice.
       if(count > 9) {
        // rate limit: compare against the message ten entries back
        count -= 10;
        int index = MathUtil.max(0,count);
        ChatMessage earlier = (ChatMessage) this.game.chatState.selfMessages.get(index);
        if(this.game.clock.now() - earlier.time < 10) {
         allowed = false;
         new MatchScreen().castSpell(ChannelText.lookupText(94274),6,1,null);
        }else allowed = true;
       }else allowed = true;
       // Checked in order: same text as last sent, then over 128 characters, then the rate limit.
       // Each of the first two shows its own notice and blocks the send.
       if(this.pendingMessage.matches(this.lastMessageId)) {
        new MatchScreen().castSpell(ChannelText.lookupText(94278),6,1,null);
       }else if(length > 128) {
        new MatchScreen().castSpell(GameTextLookupAlt.getText(554238),6,1,null);
       }else if(allowed) {
        // On tab 0, channel 0 posts a JSON request through the session with lastId, lastCsId and
        // msg, and other channels use ChatNetwork.sendMessage; tab 1 always sends on channel 2.
        switch(this.menuPanel.selectedIndex) {
         case 0: {
           if(this.game.chatState.channel == 0) {
            ChatNetwork chat = this.game.session.chat;
            Text message = this.pendingMessage;
            GameState current = GameState.getInstance();
            Text module = new Text("villagecp");
            Text controller = new Text("chat");
            Text command = new Text("sendCsMsg");
            JsonObject params = new JsonObject();
            params.put(new Text("lastId"),current.chatState.lastId);
            Text key = new Text("lastCsId");
            params.put(key,current.chatState.lastCsId);
            key.value = "msg";
            params.put(key,message);
            AppState appState = AppState.getInstance();
            current.session.send(appState.baseUrl,module,controller,command,8801,params,true,true,true,null);
            break;
           }
           ChatNetwork chat = this.game.session.chat;
           ChatNetwork.sendMessage(this.game.chatState.channel,this.pendingMessage);
           break;
         }
         case 1: {
           ChatNetwork chat = this.game.session.chat;
           ChatNetwork.sendMessage(2,this.pendingMessage);
           break;
         }
         default:
           break;
        }
        // After a send, the next poll is pushed 10 units out, the text is kept for the duplicate
        // check, and a fresh buffer is used for the next input.
        this.nextUpdateTick = this.game.clock.now() + 10;
        this.lastMessageId = this.pendingMessage;
        this.pendingMessage = new Text();
       }
      }
      this.nextState = 0;
      break;
     }
     case 9:
      this.game.eventCode = -1;
      this.nextState = 0;
      break;
     default:
      break;
    }
    break;
   default:
    break;
  }
  // Each frame the header elements are shown or hidden to match the tab and channel. The horn
  // counter shows the count, or "+" when the count is zero or below.
  switch(this.menuPanel.selectedIndex) {
   case 0:
    this.chatIcon.visible = true;
    this.chatIcon.imageRef = ChatState.channelName(this.game.chatState.channel);
    this.worldElement.visible = false;
    if(this.game.chatState.hornCount > 0) this.controlLabel.image = Text.valueOf(this.game.chatState.hornCount);
    else this.controlLabel.image = new Text("+");
    if(this.game.chatState.channel == 0) {
     this.messageLabel.visible = false;
     this.nameLabel.visible = true;
     this.worldLabel.visible = true;
     break;
    }
    this.messageLabel.visible = true;
    this.nameLabel.visible = false;
    this.worldLabel.visible = false;
    break;
   case 1:
    this.chatIcon.visible = false;
    this.worldElement.imageRef = ChatState.channelName(2);
    this.worldElement.visible = true;
    this.messageLabel.visible = true;
    this.nameLabel.visible = false;
    this.worldLabel.visible = false;
    break;
   default:
    break;
  }
  // Whether the list is at its end is sampled before this frame's input is dispatched.
  boolean atEnd = this.selectedPanel != null ? this.selectedPanel.isAtEnd() : false;
  Group.dispatchInput(this);
  if(atEnd) {
   // keep following new entries while the list is scrolled to its end
   IntList values = this.lastValues;
   int mode = this.menuPanel.selectedIndex;
   int previous = values.values[mode];
   int count = this.selectedPanel.adapter.size();
   // Scrolls only when the count has changed since it was last recorded, for example recorded 20
   // and now 21. A list scrolled away from the end keeps its old record, so coming back to the end
   // after new entries scrolls at once.
   if(count != previous) {
    this.selectedPanel.scrollToEnd();
    IntList updated = this.lastValues;
    int current = this.menuPanel.selectedIndex;
    updated.values[current] = count;
   }
  }
 }
 
 @Override
 public final void removeChild(Widget child,Action action) { Group.removeChild(this,child,action); }
 
 @Override
 public final boolean hasPendingTasks() { return Widget.hasPending(this); }
}
