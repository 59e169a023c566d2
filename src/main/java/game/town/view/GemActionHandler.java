/*
 * Dialog listener for GemScene: action 0 passes the scene's gem to its cancelButton listener, if
 * any, then closes the scene through showResultDialog.
 */
package game.town.view;

import engine.Actor;
import app.ui.Listener;

public final class GemActionHandler extends Listener
{
  public GemScene scene;
  public int actionCode;

  public GemActionHandler()
  {
    // GemScene overwrites this with itself before the dialog can fire.
    scene = ( GemScene ) GemActionHandler.placeholder;
  }

  @Override
  public final void onComplete( Actor param )
  {
    switch ( actionCode )
    {
      // 确认后通知监听器并关闭
      case 0:
      {
        GemScene s = this.scene;
        if ( s.cancelButton != null )
        {
          s.cancelButton.onComplete( s.gem );
        }
        s.showResultDialog();
        break;
      }

      default:
        break;
    }
  }

}
