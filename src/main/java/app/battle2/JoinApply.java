/*
 * Runs one follow-up step on a BattleScene when an animation completes, picked by the state that
 * configure stores. State 0 exits the battle, and states 1 and 2 only move nextStep. State 3
 * resets the BattleScreen for a new round: each player and enemy slot is refilled from
 * reserveUnits or deadUnits at the same index, clone sprites leave the canvas, and panels, tracks
 * and turn fields go back to their starting values. configure must run before onComplete fires, or
 * the step acts on the default target.
 */
package app.battle2;

import engine.Actor;
import app.ui.Listener;
import game.battle3.BattleScreen;
import game.battle3.Fighter;

public final class JoinApply extends Listener {
   public int state;
   /**
    * Starts as the inherited defaultScene cast to BattleScene, so construction throws
    * ClassCastException if that scene is of another type.
    */
   public BattleScene target = (BattleScene) defaultScene;

   public final void configure(int state, BattleScene b) {
      this.state= state;
      this.target= b;
   }

   @Override
   public final void onComplete(Actor anim) {
      BattleScene b= this.target;
      BattleScreen screen;
      Fighter oldInstance;
      Fighter newInstance;
      // States 1 and 3 both end at nextStep 1, and state 2 jumps to 3; any other value is
      // ignored.
      switch(this.state) {
      case 0:
         b.exitBattle();
         return;
      case 1:
         screen= b.state;
         screen.spawnBlocked= false;
         b.nextStep= 1;
         return;
      case 2:
         b.nextStep= 3;
         return;
      case 3:
         screen= b.state;

         // reserveUnits needs an entry at every index that playerUnits has, because get(i) reads
         // the same index; null slots are skipped.
         int count= screen.playerUnits.size();
         int i;
         for(i= 0; i < count; ++i) {
            oldInstance= (Fighter) screen.playerUnits.get(i);
            if(oldInstance != null) {
               // A clone's sprite leaves the canvas and its slot takes the reserve fighter; a
               // non-clone also gives up its slot to the reserve fighter, but enterBattle runs on
               // the original.
               if(oldInstance.isClone) {
                  screen.playerUnits.set(i, (Object) null);
                  newInstance= (Fighter) screen.reserveUnits.get(i);
                  screen.playerUnits.set(i, newInstance);
                  screen.canvas.remove(oldInstance.sprite);
                  if(newInstance != null) {
                     newInstance.enterBattle();
                  }
               } else {
                  newInstance= (Fighter) screen.reserveUnits.get(i);
                  screen.playerUnits.set(i, newInstance);
                  oldInstance.enterBattle();
               }
            }
         }

         // The enemy side uses the same swap, with replacements taken from deadUnits.
         count= screen.enemyUnits.size();
         for(i= 0; i < count; ++i) {
            oldInstance= (Fighter) screen.enemyUnits.get(i);
            if(oldInstance != null) {
               if(oldInstance.isClone) {
                  screen.enemyUnits.set(i, (Object) null);
                  newInstance= (Fighter) screen.deadUnits.get(i);
                  screen.enemyUnits.set(i, newInstance);
                  screen.canvas.remove(oldInstance.sprite);
                  if(newInstance != null) {
                     newInstance.enterBattle();
                  }
               } else {
                  newInstance= (Fighter) screen.deadUnits.get(i);
                  screen.enemyUnits.set(i, newInstance);
                  oldInstance.enterBattle();
               }
            }
         }

         screen.leftPanel.restore();
         screen.rightPanel.restore();
         screen.leftTrack.clearHighlights();
         screen.rightTrack.clearHighlights();
         screen.queueIndex = 0;
         screen.activeEffect = null;
         screen.finished = false;
         screen.nextPhase = 1;
         b.nextStep = 1;
         return;
      default:
      }
   }
}
