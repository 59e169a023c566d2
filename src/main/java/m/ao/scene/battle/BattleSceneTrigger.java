/*
 * Calls refreshState on its BattleScene when notified with step 0; any other step does nothing.
 */
package m.ao.scene.battle;

import engine.Actor;
import app.ui.Listener;

public final class BattleSceneTrigger
  extends Listener
{
  public int step;
  public BattleScene scene;
  
  public BattleSceneTrigger()
  {
    this.scene = ((BattleScene)placeholder);
  }
  
  @Override
  public final void onComplete(Actor actor)
  {
    switch (this.step)
    {
    case 0: 
      this.scene.refreshState();
      break;
    }
  }
}
