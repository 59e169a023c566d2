/*
 * Homing particle: start drops it at a random point in one rect with a random heading and speed,
 * and each draw steers it toward the centre of a target rect, moves it and draws its sprite.
 * Positions, angles and rates are fixed-point values, with angles in degrees; the turn limit grows
 * every frame, so a particle circling wide tightens onto the target. It marks itself done once its
 * whole-number position falls inside the target rect. update does nothing, so movement advances
 * only while draw is called.
 */
package game.town.view;

import app.sprite.Sprite;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.config.GameState;
import app.ui.Action;

public final class OrbitingEffect extends Action
{
  // 定点数表示的位置、朝向、速度与转向速度
  public int posX;
  public int posY;
  public int heading;
  public int speed;
  public int turnRate;

  public int delay;
  public Rect target;
  public Sprite sprite = null;

  @Override
  public final void update()
  {
  }

  @Override
  public final void draw( Canvas2 gfx )
  {
    // 转向速度逐帧增加
    turnRate += FixedMath.fromInt( 1 );

    // 以目标区域中心为目标
    int rx = FixedMath.fromInt( this.target.x + this.target.width / 2 );
    int ry = FixedMath.fromInt( this.target.y + this.target.height / 2 );
    int averageRad = FixedMath.atan2( ry - this.posY , rx - this.posX );
    averageRad -= this.heading;
    // Wraps the heading error into (-180, 180] so the particle turns the short way: a bearing of
    // 270 against heading 0 becomes -90.
    if ( averageRad <= 0 - FixedMath.fromInt( 180 ) )
    {
      do
      {
        averageRad += FixedMath.fromInt( 360 );
      } while ( averageRad <= 0 - FixedMath.fromInt( 180 ) );
    }
    if ( averageRad > FixedMath.fromInt( 180 ) )
    {
      do
      {
        averageRad -= FixedMath.fromInt( 360 );
      } while ( averageRad > FixedMath.fromInt( 180 ) );
    }

    // Turns by at most turnRate: on the first frame turnRate is 9, so an error of -90 turns the
    // heading by -9, while an error smaller than the limit is closed exactly.
    if ( averageRad > 0 )
    {
      this.heading += MathUtil.min( turnRate , averageRad );
    }
    else if ( averageRad < 0 )
    {
      this.heading -= MathUtil.min( turnRate , 0 - averageRad );
    }

    int cosV = FixedMath.cos( this.heading );
    this.posX += FixedMath.multiply( this.speed , cosV );
    int sinV = FixedMath.sin( this.heading );
    this.posY += FixedMath.multiply( this.speed , sinV );
    this.sprite.setFixPosition( this.posX , this.posY );
    this.sprite.draw( gfx , 0 , 0 );
    final int mx = FixedMath.toInt( this.posX );
    final int my = FixedMath.toInt( this.posY );
    if ( Rect.contains( this.target.x , this.target.y , this.target.width , this.target.height , mx , my ) )
    {
      this.done = true;
    }
  }

  public final void start( Sprite sp , Rect r1 , Rect r2 , int delay )
  {
    this.sprite = sp;
    this.target = r2;
    this.delay = delay;
    GameState gs = GameState.getInstance();

    int rx = r1.x;
    int ry = r1.y;
    int rxEnd = rx + r1.width;
    int ryEnd = ry + r1.height;
    int sx = gs.random.nextInt( rx , rxEnd );
    int sy = gs.random.nextInt( ry , ryEnd );
    this.posX = FixedMath.fromInt( sx );
    this.posY = FixedMath.fromInt( sy );
    int maxRad = FixedMath.fromInt( 360 );
    // Any starting direction is possible, so particles scatter before curving in.
    this.heading = gs.random.nextInt( 0 , maxRad );
    int minRadius = FixedMath.fromInt( 7 );
    int maxRadius = FixedMath.fromInt( 9 );
    this.speed = gs.random.nextInt( minRadius , maxRadius );

    // 初始转向速度
    this.turnRate = FixedMath.fromInt( 8 );
  }
}
