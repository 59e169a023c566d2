/*
 * Draws one LadderOpponent row in the ranking ScrollList. onShow fills the layout elements with
 * rank numbers from extra, the avatar image, level, name, ladder level label, attack and defense
 * counts, and kind. It runs whenever runTasks sees a new item reference. A press inside avatar
 * rect 82 opens a TipPopup built from the opponent's fields. newCell clones the layout for each
 * further row.
 */
package m.ao.scene.village;

import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.SlotPanel;
import app.dialog.TileCell;
import app.ladder.data.LadderLevel;
import app.ladder.data.LadderOpponent;
import app.model3.PlayerInfo;
import app.ui.menu2.TipPopup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class CardScene
  extends TileCell
{
  public UiCache stage;
  public LayoutNode view;
  public LadderOpponent item;
  public LadderOpponent previous;
  
  @Override
  public final Widget findChild(Text name, boolean deep)
  {
    return Group.findChildAt(this, name, deep);
  }
  
  @Override
  public final Rect findById(int id)
  {
    // No rectangle is looked up by id in this cell.
    return null;
  }
  
  @Override
  public final void update()
  {
    // Cells made by newCell have no stage, so only the template cell clears one.
    if (this.stage != null) {
      this.stage.clear();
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
    Group.drawChildren(this, canvas);
    this.view.posX = ((short)Widget.originX(this));
    this.view.posY = ((short)Widget.originY(this));
    this.view.width2 = ((short)this.screenX);
    this.view.height2 = ((short)this.screenY);
    this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
    this.view.draw(canvas);
  }
  
  @Override
  public final void onLayout(Canvas2 canvas, int x, int y) {}
  
  @Override
  public final void setItem(Actor actor)
  {
    // Only the reference is stored, and the layout is filled on the next runTasks through the
    // previous/item check.
    this.item = ((LadderOpponent)actor);
  }
  
  public final void attachView(LayoutNode node)
  {
    this.view = node;
    this.view.resourceId = 26;
    this.view.hasPendingTasks();
    this.screenX = this.view.width2;
    this.screenY = this.view.height2;
  }
  
  @Override
  public final void runTasks()
  {
    Group.layoutChildren(this);
    this.view.renderFrame();
    // The pointer is tested against rect 82 on each frame while it is pressed.
    if (Input.isPressed())
    {
      Rect avatarRect = this.view.computeRect(82);
      int pointerX = Input.getX();
      int pointerY = Input.getY();
      // A tap on the avatar opens the player popup.
      if (SlotPanel.contains(avatarRect.x, avatarRect.y, avatarRect.width, avatarRect.height, pointerX, pointerY))
      {
        TipPopup popup = new TipPopup();
        PlayerInfo playerInfo = new PlayerInfo();
        // PlayerInfo is filled with userId from sequence, name and avatar directly, and serverId
        // from status turned into text.
        playerInfo.userId = this.item.sequence;
        playerInfo.userName = this.item.uName;
        playerInfo.avatar = this.item.uAvatar;
        playerInfo.serverId = Text.valueOf(this.item.status);
        Rect rect = this.view.computeRect(82);
        ObjectList options = new ObjectList();
        options.add(popup.okText);
        options.add(popup.shareText);
        // The popup is anchored at the avatar rect with the value 8.
        popup.showAt(playerInfo, rect.x, rect.y, rect.width, rect.height, 8);
      }
    }
    if (this.previous != this.item) {
      onShow();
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
    return this.item;
  }
  
  @Override
  public final TileCell newCell()
  {
    LayoutNode node = this.view.createCopy();
    CardScene cell = new CardScene();
    cell.attachView(node);
    return cell;
  }
  
  @Override
  public final void onHide() {}
  
  @Override
  public final void onShow()
  {
    this.previous = this.item;
    if (this.item != null)
    {
      this.view.resourceId = 26;
      // extra is the row's 0-based position after sorting. Element 83 gets it capped at 3 and
      // element 84 gets it plus one. Example: for position 5, element 83 shows 3 and element 84
      // shows 6.
      Text text = Text.valueOf(MathUtil.min(this.item.extra, 3));
      ((TextLayer)this.view.findById(83)).setShiftedText(text, '0');
      text = Text.valueOf(this.item.extra + 1);
      ((TextLayer)this.view.findById(84)).setShiftedText(text, '0');
      TextureElement avatar = (TextureElement)this.view.findById(82);
      // The avatar is fetched from the host image cache by uAvatar, with the element's current
      // image passed along.
      avatar.image = this.host.imageCache.fetch(this.item.uAvatar, avatar.image).getImage();
      text = new Text("Lv.").append(this.item.level);
      ((TiledImageLayer)this.view.findById(85)).image = text;
      ((TiledImageLayer)this.view.findById(18)).image = this.item.uName;
      // ladderId has to match a level known to host.ladder, because the result is used without a
      // null check.
      LadderLevel ladderLevel = this.host.ladder.findLevelById(this.item.ladderId);
      ((TiledImageLayer)this.view.findById(19)).image = ladderLevel.label;
      Text template = new Text("攻击取胜：$0");
      Text value = Text.valueOf(this.item.attackTimes);
      text = template.replace(this.host.placeholder0, value);
      ((TiledImageLayer)this.view.findById(20)).image = text;
      template = new Text("防御取胜：$0");
      value = Text.valueOf(this.item.defenseTimes);
      text = template.replace(this.host.placeholder0, value);
      ((TiledImageLayer)this.view.findById(21)).image = text;
      value = Text.valueOf(this.item.kind);
      TextLayer kindLayer = (TextLayer)this.view.findById(17);
      kindLayer.setShiftedText(value, '0');
      kindLayer.size = -1;
    }
  }
}
