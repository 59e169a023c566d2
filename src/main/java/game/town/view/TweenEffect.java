/*
 * Frame animation that moves a target widget along an elliptical arc around centerX/centerY while
 * tinting it with an alpha running from startAlpha to endAlpha. Each update interpolates alpha,
 * angle and a radius ratio from the current frame and places the widget centred on the computed
 * point. It then advances: delay frames first, then one frame per call until endFrame, where it
 * marks itself done.
 */
package game.town.view;

import app.anim2.FrameAnimation;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.ui.Widget;

public final class TweenEffect extends FrameAnimation
{

  // 透明度起止值
  public int startAlpha;
  public int endAlpha;

  // 椭圆轨迹的半径与起止角度
  public int radiusX;
  public int radiusY;
  public int startAngle;
  public int endAngle;

  // 圆心位置
  public int centerX;
  public int centerY;

  // 开始前的延迟帧数
  public int delay;
  public Widget target;

  public TweenEffect()
  {
    // target must be replaced before update runs.
    this.target = ( Widget ) TweenEffect.placeholder;
  }

  @Override
  public final void update()
  {
    if ( this.done )
    {
      return;
    }
    int oldStartX = this.startFrame;
    int oldEndX = this.endFrame;
    int newScaleX = this.target.screenX;
    int newScaleY = this.target.screenY;
    int cColor = MathUtil.scaleBetween( this.frame , oldStartX , this.startAlpha ,
        oldEndX , this.endAlpha );
    this.target.pointerState = Canvas2.packColor( cColor , 255 , 255 , 255 );
    // 按帧进度计算半径比例
    int ratio = MathUtil.scaleBetween( this.frame , oldStartX , 0 , oldEndX , 10000 );
    int curRadian = MathUtil.scaleBetween( this.frame , oldStartX , this.startAngle ,
        oldEndX , this.endAngle );
    oldStartX = FixedMath.cos( curRadian ) * this.radiusX;
    oldStartX = FixedMath.toInt( oldStartX );
    oldStartX = ratio * oldStartX / 10000;
    oldEndX = FixedMath.sin( curRadian ) * this.radiusY;
    oldEndX = FixedMath.toInt( oldEndX );
    oldEndX = ratio * oldEndX / 10000;

    int newLeft = ( oldStartX ) + ( this.centerX ) - ( newScaleX / 2 );
    int newTop = ( oldEndX ) + ( this.centerY ) - ( newScaleY / 2 );
    this.target.left = newLeft;
    this.target.top = newTop;

    if ( this.frame == this.endFrame )
    {
      this.done = true;
    }
    else if ( this.delay > 0 )
    {
      this.delay--;
    }
    else
    {
      this.frame++;
    }
  }

  @Override
  public final void draw( Canvas2 gfx )
  {
  }
}
