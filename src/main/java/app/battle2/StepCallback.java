package app.battle2;

import engine.Actor;
import app.ui.Listener;

/**
 * Moves a battle scene on when what it waits for ends: the intro plot (step 1) starts the fight,
 * the closing plot (step 2) opens the results, the result dialog's replay (step 0) plays the
 * fight again and its other button (step 3) leaves the battle.
 */
public final class StepCallback extends Listener {
   public int step;
   public BattleScene scene;

   public final void set(int step, BattleScene scene) {
      this.step = step;
      this.scene = scene;
   }

   @Override
   public final void onComplete(Actor source) {
      switch(this.step) {
         case 1:
            this.scene.state.spawnBlocked = false;
            this.scene.nextStep = 1;
            break;
         case 2:
            this.scene.nextStep = 3;
            break;
         case 3:
            this.scene.exitBattle();
            break;
         default:
            this.scene.nextStep = this.step;
            break;
      }
   }
}
