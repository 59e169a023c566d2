/*
 * Chat list cell that lays out one ChatMessage inside its own copy of a layout node, picking a
 * variant by channel and by whether the sender is the local player. initView loads the layout and
 * binds the template's node and width, and newCell gives each new cell a copy of that node with
 * the same width. setItem stores the message and lays it out through onShow, and draw lays it out
 * again whenever the message id differs from the one last laid out. A tap on element 29 opens a
 * player popup for the sender.
 */
package game.village.ui2;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.model3.PlayerInfo;
import app.ui.menu2.TipPopup;
import village.chat.model.ChatMessage;

public final class VillageSlotView extends TileCell {
 public ChatMessage request;
 public UiCache assets;
 public LayoutNode layerNode;
 /**
  * Row width given to initView and copied by newCell; onShow wraps the text to it.
  */
 public int slotIndex;
 /**
  * messageId that was last laid out; draw compares against it to notice a message change.
  */
 public int lastId;
 
 /**
  * Every cell needs this binding before draw or onShow run, since both use layerNode.
  */
 private void bindSprite(LayoutNode node, int width) {
  this.slotIndex = width;
  this.layerNode = node;
 }
 
 @Override
 public final Widget findChild(Text name,boolean deep) { return Group.findChildAt(this,name,deep); }
 
 @Override
 public final Rect findById(int id) { return null; }
 
 @Override
 public final void update() {
  if(this.assets != null) this.assets.clear();
  Group.updateChildren(this);
 }
 
 @Override
 public final void queueTask(Action action) { Widget.addTask(this,action); }
 
 @Override
 public final void addChild(Widget child,Action action) { Group.addChild(this,child,action); }
 
 @Override
 public final void draw(Canvas2 canvas) {
  Group.drawChildren(this,canvas);
  // Children are drawn first, then a changed message is laid out again before the node itself is
  // drawn.
  if(this.request.messageId != this.lastId) this.onShow();
  int left = Widget.originX(this);
  int top = Widget.originY(this);
  this.layerNode.posX = (short) left;
  this.layerNode.posY = (short) top;
  this.layerNode.alpha = Canvas2.blend(opacity,pointerState);
  this.layerNode.draw(canvas);
 }
 
 @Override
 public final void onLayout(Canvas2 canvas,int offsetX,int offsetY) { }
 
 @Override
 public final void setItem(Actor item) {
  this.request = (ChatMessage) item;
  this.onShow();
 }
 
 @Override
 public final void runTasks() {
  Group.layoutChildren(this);
  int touched = this.layerNode.renderFrame();
  if(Input.wasClicked()) switch(touched) {
   // A sender id of 0 uses the local player's server id; otherwise the sender id becomes the
   // server id text. The level goes into attribute slot 9, and the popup anchors to rect 11.
   case 29: {
    TipPopup popup = new TipPopup();
    PlayerInfo info = new PlayerInfo();
    info.userId = this.request.userId;
    info.userName = this.request.senderName;
    info.avatar = this.request.avatarUrl;
    if(this.request.senderId == 0) info.serverId = this.game.player.serverId;
    else info.serverId = Text.valueOf(this.request.senderId);
    int attribute = this.request.level;
    info.attributes.set(9,attribute);
    Rect anchor = this.layerNode.computeRect(11);
    popup.showAt(info,anchor.x,anchor.y,anchor.width,anchor.height,8);
    break;
   }
   default:
    break;
  }
  Group.dispatchInput(this);
 }
 
 public final void initView(int width) {
  this.assets = this.game.createUiCache();
  this.assets.loadScreen(137,-1);
  this.bindSprite(this.assets.createView(137),width);
 }
 
 @Override
 public final void removeChild(Widget child,Action action) { Group.removeChild(this,child,action); }
 
 @Override
 public final boolean isTappable() { return Widget.hasPending(this); }
 
 public final boolean isSelectable() { return false; }
 
 @Override
 public final Actor getItem() { return this.request; }
 
 /**
  * Each cell gets its own node copy, so size and resource changes made by onShow stay per cell.
  * Copies get no assets, so update skips clearing them.
  */
 @Override
 public final TileCell newCell() {
  LayoutNode copy = this.layerNode.createCopy();
  VillageSlotView view = new VillageSlotView();
  view.bindSprite(copy,this.slotIndex);
  return view;
 }
 
 @Override
 public final void onHide() { }
 
 @Override
 public final void onShow() {
  this.lastId = this.request.messageId;
  new Text();
  TextPager textPager = new TextPager();
  Rect textArea;
  AnimatedLayer textLayer;
  Text line;
  Rect minArea;
  // Channel 3 uses variant 8 with no avatar. Other channels use variant 10 for the local player's
  // own messages and variant 9 for everyone else, each with its own avatar, text and minimum-size
  // element ids.
  switch(this.request.channel) {
   case 3:
     this.layerNode.resourceId = 8;
     this.layerNode.hasPendingTasks();
     textLayer = (AnimatedLayer) this.layerNode.findById(8);
     textArea = this.layerNode.computeRect(8);
     minArea = this.layerNode.computeRect(17);
     line = this.request.formatLine();
     break;
   default: {
     TextureElement avatarImage;
     if(this.request.userId == this.game.player.userId) {
      this.layerNode.resourceId = 10;
      this.layerNode.renderFrame();
      avatarImage = (TextureElement) this.layerNode.findById(15);
      textLayer = (AnimatedLayer) this.layerNode.findById(16);
      textArea = this.layerNode.computeRect(16);
      minArea = this.layerNode.computeRect(13);
     }else {
      this.layerNode.resourceId = 9;
      this.layerNode.renderFrame();
      avatarImage = (TextureElement) this.layerNode.findById(11);
      textLayer = (AnimatedLayer) this.layerNode.findById(14);
      textArea = this.layerNode.computeRect(14);
      minArea = this.layerNode.computeRect(12);
     }
     avatarImage.image = this.game.imageCache.fetch(this.request.avatarUrl,avatarImage.image).getImage();
     line = this.request.formatLine();
     break;
   }
  }
  // wrap the text and grow the node to fit it
  textPager.setSize(this.slotIndex - (this.layerNode.width2 - textArea.width),this.height);
  textPager.setOptions(textLayer.speed,0,0,textLayer.frameWidth,textLayer.frameHeight,textLayer.frameCount,textLayer.direction,textLayer.lineSpacing);
  textPager.layoutText(line);
  textPager.updateViewHeight();
  textPager.measureContentWidth();
  // Width moves by the difference between the measured and original text width, so it can also
  // shrink, while height only grows. For example, content 180 in a 200 area makes a 300 node 280
  // wide, and text 60 tall in a 40 area adds 20 to the height.
  int grow = textPager.contentWidth - textArea.width;
  this.layerNode.width2 = (short) (grow + this.layerNode.width2);
  if(textPager.viewHeight > textArea.height) {
   short nodeHeight = this.layerNode.height2;
   this.layerNode.height2 = (short) (textPager.viewHeight - textArea.height + nodeHeight);
  }
  textLayer.name = line;
  // Row height is the larger of the variant's minimum area height and the node height.
  this.height = MathUtil.max(minArea.height,this.layerNode.height2);
 }
}
