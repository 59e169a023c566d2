/*
 * Grid cell that draws one Gem: a background effect, a gem effect, an icon, a level label and a
 * quality label bound from layout ids 11 to 17. draw keeps lastX/lastY as the gem id and level it
 * last built for and calls onShow when they differ, which hides every layer, picks the quality
 * label and loads the effects. extendTimers then reveals each effect layer only once its stage
 * reports loaded, so layers stay hidden while assets load. draw paints the cell at its widget
 * origin with the quality label, while onLayout paints it centred on a given point without that
 * label.
 */
package game.town.view;

import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import game.gem.Gem;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PlotSprite extends TileCell
{
  // Set while the cell itself stands for the dragged gem: only the state label shows.
  public boolean visible;
  public LayoutNode node;
  public NestedEffectLayer bgImage;
  public NestedEffectLayer plantImage;
  public TiledImageLayer itemIcon;
  public TextLayer levelLabel;
  public TextLayer stateLabel;
  public UiCache layer;

  public Gem plot;

  /**
   * Gem id and level last built by onShow, or -1 for both after an empty build; draw compares
   * against them so it rebuilds only on change.
   */
  public int lastX;
  public int lastY;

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
  public final void update()
  {
    if ( layer != null )
    {
      layer.clear();
    }
    Group.updateChildren( this );
  }

  @Override
  public final void queueTask( Action action )
  {
    Widget.addTask( this , action );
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
  public final void draw( Canvas2 gfx )
  {
    node.posX = ( short ) Widget.originX( this );
    node.posY = ( short ) Widget.originY( this );
    node.width2 = ( short ) screenX;
    node.height2 = ( short ) screenY;
    node.alpha = Canvas2.blend( opacity , pointerState );

    // 数据变化时刷新显示
    if ( plot == null )
    {
      // With no gem, rebuild once to blank the cell; onShow then sets both to -1 so later frames
      // skip this.
      if ( lastX != -1 )
      {
        onShow();
      }
      else if ( lastY != -1 )
      {
        onShow();
      }
    }
    else if ( lastX != plot.gemId )
    {
      onShow();
    }
    else if ( lastY != plot.level )
    {
      // A gem built at id 5 level 2 that upgrades to level 3 fails this check and triggers a
      // rebuild.
      onShow();
    }

    // The quality label shows in normal draw even for an empty cell, undoing onShow's hide every
    // frame.
    stateLabel.visible = true;
    if ( plot != null )
    {
      // Runs after any onShow in this frame, so freshly loaded effects are revealed as soon as
      // their stage is ready.
      extendTimers();
      itemIcon.visible = true;
      levelLabel.visible = true;
      Text levelText = new Text( ">:" ).append( plot.level );
      levelLabel.setShiftedText( levelText , '0' );
    }
    else
    {
      bgImage.visible = false;
      plantImage.visible = false;
      itemIcon.visible = false;
      levelLabel.visible = false;
    }
    // Runs last so it overrides extendTimers having shown the effect layers.
    if ( this.visible )
    {
      bgImage.visible = false;
      plantImage.visible = false;
      itemIcon.visible = false;
      levelLabel.visible = false;
    }
    node.draw( gfx );
  }

  @Override
  public final void onLayout( Canvas2 gfx , int x , int y )
  {
    // Centres the cell on (x, y) using its stored size.
    node.posX = ( short ) ( x - screenX / 2 );
    node.posY = ( short ) ( y - screenY / 2 );
    node.width2 = ( short ) screenX;
    node.height2 = ( short ) screenY;
    node.alpha = Canvas2.blend( opacity , pointerState );

    // This path does not check lastX/lastY, so it shows whatever onShow last built.
    stateLabel.visible = false;
    if ( plot != null )
    {
      extendTimers();
      itemIcon.visible = true;
      levelLabel.visible = true;
    }
    else
    {
      bgImage.visible = false;
      plantImage.visible = false;
      itemIcon.visible = false;
      levelLabel.visible = false;
    }
    node.draw( gfx );
  }

  @Override
  public final void setItem( Actor pl )
  {
    plot = ( Gem ) pl;
  }

  @Override
  public final boolean isTappable()
  {
    return plot != null;
  }

  @Override
  public final boolean hasPendingTasks()
  {
    return Widget.hasPending( this );
  }

  @Override
  public final void runTasks()
  {
  }

  @Override
  public final Actor getItem()
  {
    return plot;
  }

  @Override
  public final void onShow()
  {
    // 隐藏旧资源
    stateLabel.visible = false;
    bgImage.visible = false;
    plantImage.visible = false;
    itemIcon.visible = false;
    levelLabel.visible = false;
    // Qualities 1 to 3 set no background effect, so clearing it here drops an earlier quality's
    // effect from a reused cell.
    bgImage.effect = null;

    // 无宝石时，隐藏显示
    if ( plot == null )
    {
      lastX = -1;
      lastY = -1;
      stateLabel.setShiftedText( Text.valueOf( 0 ) , '0' );
      return;
    }

    lastX = plot.gemId;
    lastY = plot.level;

    // Qualities 1 to 3 show their own number, 4 to 6 share label 4 and add the background effect,
    // and anything else shows 0.
    switch ( plot.getDefinition().quality )
    {
      case 1:
        stateLabel.setShiftedText( Text.valueOf( 1 ) , '0' );
        break;
      case 2:
        stateLabel.setShiftedText( Text.valueOf( 2 ) , '0' );
        break;
      case 3:
        stateLabel.setShiftedText( Text.valueOf( 3 ) , '0' );
        break;

      case 4:
      case 5:
      case 6:
      {
        // 高品质额外显示特效
        Text label = Text.valueOf( 4 );
        Text key = new Text( "baoshieffect" );
        bgImage.effect = game.pakCache.getPakByName( key , null );
        stateLabel.setShiftedText( label , '0' );
        break;
      }

      default:
        stateLabel.setShiftedText( Text.valueOf( 0 ) , '0' );
        break;
    }
    // The gem effect and icon come from the gem id, whatever the quality.
    plantImage.effect = game.pakCache.getPakById( plot.gemId , null );
    itemIcon.image = game.nameTable.nameOf( plot.gemId );
  }

  @Override
  public final void onHide()
  {
  }

  @Override
  public final TileCell newCell()
  {
    LayoutNode c = node.createCopy();
    PlotSprite sp = new PlotSprite();
    sp.bindNode( c );
    return sp;
  }

  // 绑定布局节点中的子元素
  private void bindNode( LayoutNode obj )
  {
    node = obj;
    node.resourceId = 18;
    node.hasPendingTasks();
    // Stored size is used by both draw and onLayout.
    screenX = node.width2;
    screenY = node.height2;
    stateLabel = ( TextLayer ) node.findById( 11 );
    bgImage = ( NestedEffectLayer ) node.findById( 12 );
    plantImage = ( NestedEffectLayer ) node.findById( 13 );
    itemIcon = ( TiledImageLayer ) node.findById( 16 );
    levelLabel = ( TextLayer ) node.findById( 17 );
    levelLabel.size = -1;
  }

  public final void initNode()
  {
    layer = game.createUiCache();
    // Loads the same layout screen 33 as ItemSprite.
    layer.loadScreen( 33 , -1 );
    node = layer.createView( 33 );
    bindNode( node );
  }

  private void extendTimers()
  {
    // 特效加载完成后再显示
    if ( !this.bgImage.visible )
    {
      // A background effect exists only for quality 4 to 6; otherwise the layer stays hidden.
      if ( this.bgImage.effect != null )
      {
        if ( this.bgImage.effect.stage.isLoaded() )
        {
          this.bgImage.effect.scaleX = 7000;
          this.bgImage.effect.scaleY = 7000;
          this.bgImage.visible = true;
        }
      }
    }

    if ( !this.plantImage.visible )
    {
      // plantImage.effect is set by onShow for any gem, and this line expects it.
      if ( this.plantImage.effect.stage.isLoaded() )
      {
        this.plantImage.effect.scaleX = 5000;
        this.plantImage.effect.scaleY = 5000;
        this.plantImage.visible = true;
      }
    }
  }
}
