/*
 * Gem upgrade screen that also keeps a shop name: draw renders the gold counter, the gem's exp
 * text and an exp bar sized between two layout rects. runTasks takes the value from
 * node.renderFrame() and confirms, opens a confirmation dialog, upgrades or closes, and every
 * close goes through showResultDialog. Upgrading spends expToNext in gold, sends the request to
 * the server, then raises exp and level locally and refills timeline from gem.buildStats. The
 * Listener fields come from the caller and each may be null.
 */
package game.town.view;

import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.sprite.Sprite;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.anim.FadeAction;
import game.gem.Gem;
import game.gem.GemText;
import app.main.HomeScreen;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.dialog.DialogManager;

// --- 游戏场景 Screen ---

public final class VillageScene extends Group
{
  // The name the scene goes by (GameState.gemShopName).
  public Text shop;
  /**
   * Invoked with null after each update pass.
   */
  public Listener skipButton;
  public Listener confirmButton;
  /**
   * Gets the gem when the player accepts the confirmation dialog, via VillageActionHandler.
   */
  public Listener cancelButton;

  public Gem gem;

  public LayoutNode node;
  public Rect sourceRect;
  public Rect targetRect;
  public LayoutElement flyAnimation;
  public UiCache animator;

  public ObjectList timeline = null;
  /**
   * Gold figure on screen, moved toward game.getGold() by MathUtil.approach on each draw.
   */
  public int displayedGems;
  public TextLayer gemCountLabel;
  public TextLayer timeLabel;

  public VillageScene()
  {
    super();
    shop = game.gemShopName;
    game.pakCache.pushLayer();
    animator = game.createUiCache();
    // animator is cleared at the start of every update.
    timeline = new ObjectList();
  }

  @Override
  public final Widget findChild( Text name , boolean search )
  {
    return Group.findChildAt( this , name , search );
  }

  @Override
  public final void update()
  {
    animator.clear();
    Group.updateChildren( this );
    game.pakCache.popLayer();
    if ( skipButton != null )
    {
      skipButton.onComplete( null );
    }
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
    node.alpha = Canvas2.blend( opacity , pointerState );

    // 金币数字平滑变化
    int targetGold = game.getGold();
    int step = 3;
    displayedGems = MathUtil.approach( displayedGems , targetGold ,
        Integer.MAX_VALUE , step );
    Text goldText = Text.valueOf( displayedGems );
    gemCountLabel.setShiftedText( goldText , '0' );
    int currentExp = gem.totalExp();
    // A maxed gem shows exp:=:exp and a full bar; otherwise the total is exp plus expToNext, so 40
    // exp needing 60 reads "40:=:100".
    int max = gem.isMaxLevel() ? currentExp : gem.expToNext()
        + currentExp;
    Text expText = Text.valueOf( currentExp ).append( ":=:" ).append( max );
    timeLabel.setShiftedText( expText , '0' );
    // currentExp 0 maps to 12 and max maps to sourceRect.width.
    int timeProgress = MathUtil.scaleBetween( currentExp , 0 , 12 , max , sourceRect.width );
    int deltaX = ( sourceRect.x - targetRect.x );
    // The bar is offset by sourceRect's position relative to targetRect and keeps sourceRect's
    // height.
    int deltaY = ( sourceRect.y - targetRect.y );
    flyAnimation.applyLayout( targetRect.width , targetRect.height , deltaX , deltaY ,
        timeProgress , sourceRect.height );

    node.draw( gfx );
    Group.drawChildren( this , gfx );
  }

  @Override
  public final void runTasks()
  {
    super.runTasks();

    // Values other than the four cases do nothing before input is dispatched.
    switch ( node.renderFrame() )
    {

      // action - 通知监听器后关闭
      case 52:
        // Step 1. 播放确认音效
        game.sound.play( 0 );
        if ( confirmButton != null )
        {
          confirmButton.onComplete( gem );
        }
        // Step 2. 关闭界面
        showResultDialog();
        break;

      // event - 弹出确认对话框
      case 53:
        // Step 1. 播放确认音效
        game.sound.play( 0 );
        // Step 2. 检查是否可以继续
        if ( HomeScreen.checkStartup() )
        {
          // Step 3. 显示对话框
          VillageActionHandler listener = new VillageActionHandler();
          listener.actionCode = 0;
          // Lets the handler reach cancelButton and showResultDialog once the player accepts.
          listener.scene = this;
          Text title = GemText.gemText( 196417 );
          Text desc = GemText.gemText( 196416 );
          Text tip = desc.replace( game.placeholder0 , Text.valueOf(
              gem.totalExp() ) );
          GameDialog dlg = new GameDialog();
          dlg.showWithListeners( title , tip , 6 , listener , null );
        }
        break;

      // action - 升级
      case 50:
        // Step 1. 播放确认音效
        game.sound.play( 0 );
        // A maxed gem spends nothing: only error sound 13 and notice 196414.
        if ( gem.isMaxLevel() )
        {
          game.sound.play( 13 );
          Text desc = GemText.gemText( 196414 );
          MatchScreen notice = new MatchScreen();
          notice.castSpell( desc , 6 , 1 , null );
        }
        else
        {
          int cost = gem.expToNext();
          // Short on gold: notice 196419 with the cost substituted, and no state change.
          if ( game.getGold() < cost )
          {
            // 金币不足
            game.sound.play( 13 );
            Text desc = GemText.gemText( 196419 );
            Text msg = desc.replace( game.placeholder0 , Text.valueOf( cost ) );
            MatchScreen notice = new MatchScreen();
            notice.castSpell( msg , 6 , 1 , null );
          }
          else
          {
            // 播放动画
            Rect src = findById( 30 );
            Rect tgt = findById( 43 );
            Text fxKey = new Text( "baoshiposuixiaoguo" );
            // Five particles per digit of the cost, e.g. cost 1200 gives 20, flying from element
            // 30 to element 43, each with its loop index as delay.
            int count = Text.valueOf( gem.expToNext() ).length() * 5;
            for ( int i = 0 ; i < count ; i++ )
            {
              OrbitingEffect effect = new OrbitingEffect();
              Sprite sp = game.pakCache.getPakByName( fxKey , null );
              effect.start( sp , src , tgt , i );
              Widget.addTask( game.rootScreen , effect );
            }

            // 发送升级请求
            game.session.gemActions.upgradeGem( gem.equippedGemId );

            // 更新数据
            int addedExp = gem.expToNext();
            // addedExp is read once, before exp and level move, and drives both the gold charge
            // and the exp gain.
            game.addGold(-addedExp);
            gem.exp += addedExp;
            gem.level++;
            // Rebuilt after the level changes so timeline reflects the new stats.
            refreshTimeline();
          }
        }
        break;

      // action - 关闭
      case 42:
        // Step 1. 播放确认音效
        game.sound.play( 0 );
        // Step 2. 关闭界面
        showResultDialog();
        break;

      default:
        break;
    }

    Group.dispatchInput( this );
  }

  @Override
  public final Rect findById( int elementId )
  {
    // Ids from 1000 up return null instead of asking the node.
    return ( elementId < 1000 ) ? node
        .computeRect( elementId ) : null;
  }

  @Override
  public final boolean hasPendingTasks()
  {
    return Widget.hasPending( this );
  }

  public final void showResultDialog()
  {
    FadeAction action = new FadeAction();
    // Shared close path: builds a FadeAction on this scene running 255 to 0 and passes it to
    // DialogManager.
    FadeAction.start( action , this , true , 6 , 255 , 0 );
    DialogManager.show( this , action );
  }

  public final void refreshTimeline()
  {
    ObjectList tlStructs = gem.buildStats();
    timeline.clear();
    // Emptied first so the list holds only the stats of the current level.
    timeline.addAll( tlStructs );
  }
}
