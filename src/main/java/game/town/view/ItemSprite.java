/*
 * List cell that draws one GemStat row: its label, current and next values go into three image
 * layers of a layout node. initNode loads layout screen 33 and binds the prototype, and newCell
 * copies that node for each further cell, so bindNode must run before draw. The cell is tappable
 * only once setItem has given it a stat; onShow, onHide, onLayout and runTasks do nothing.
 */
package game.town.view;

import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import game.gem.GemStat;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ItemSprite extends TileCell
{
  public LayoutNode node;
  public TiledImageLayer icon;
  public TiledImageLayer badge;
  public TiledImageLayer bonusIcon;
  public UiCache layer;

  public GemStat item;

  @Override
  public final Widget findChild( Text name , boolean search )
  {
    return Group.findChildAt( this , name , search );
  }

  @Override
  public final Rect findById( int uiId )
  {
    return null;
  }

  @Override
  public final void queueTask( Action action )
  {
    Widget.addTask( this , action );
  }

  @Override
  public final void draw( Canvas2 gfx )
  {
    // Position comes from the widget origin and size from screenX/screenY, which bindNode filled
    // from the layout's own size.
    node.posX = ( short ) Widget.originX( this );
    node.posY = ( short ) Widget.originY( this );
    node.width2 = ( short ) screenX;
    node.height2 = ( short ) screenY;
    // opacity and pointerState are combined into the node alpha on every draw.
    node.alpha = Canvas2.blend( opacity , pointerState );
    // Each draw overwrites the icon and badge; bonusIcon is cleared when next is null.
    icon.image = item.label;
    badge.image = item.current;
    if ( item.next != null )
    {
      bonusIcon.image = item.next;
    }
    else
    {
      bonusIcon.image = new Text( "" );
    }
    node.draw( gfx );
  }

  @Override
  public final void onLayout( Canvas2 gfx , int x , int y )
  {
  }

  @Override
  public final void setItem( Actor item )
  {
    this.item = ( GemStat ) item;
  }

  @Override
  public final boolean isTappable()
  {
    return item != null;
  }

  @Override
  public final void runTasks()
  {
  }

  @Override
  public final Actor getItem()
  {
    return item;
  }

  @Override
  public final void onShow()
  {
  }

  @Override
  public final void onHide()
  {
  }

  @Override
  public final TileCell newCell()
  {
    // bindNode looks the layers up in the copy, so the new cell draws into that copy rather than
    // the prototype.
    LayoutNode c = node.createCopy();
    ItemSprite sp = new ItemSprite();
    sp.bindNode( c );
    return sp;
  }

  @Override
  public final void update()
  {
    // layer is set only by initNode, so cells made through newCell skip this clear.
    if ( layer != null )
    {
      layer.clear();
    }
    Group.updateChildren( this );
  }

  @Override
  public final void removeChild( Widget handler , Action ticket )
  {
    Group.removeChild( this , handler , ticket );
  }

  @Override
  public final void addChild( Widget handler , Action ticket )
  {
    Group.addChild( this , handler , ticket );
  }

  @Override
  public final boolean hasPendingTasks()
  {
    return Widget.hasPending( this );
  }

  // 绑定布局节点中的子元素
  private void bindNode( LayoutNode obj )
  {
    node = obj;
    // Layer ids 7, 8 and 32 must hold TiledImageLayer instances in the bound node, or the casts
    // below throw.
    node.resourceId = 32;
    node.hasPendingTasks();
    screenX = node.width2;
    screenY = node.height2;
    icon = ( TiledImageLayer ) node.findById( 7 );
    badge = ( TiledImageLayer ) node.findById( 8 );
    bonusIcon = ( TiledImageLayer ) node.findById( 32 );
  }

  public final void initNode()
  {
    layer = game.createUiCache();
    layer.loadScreen( 33 , -1 );
    node = layer.createView( 33 );
    bindNode( node );
  }
}
