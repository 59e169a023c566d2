/*
 * Base for the match screens, holding the shown player's name, title, level, avatar and MatchInfo.
 * It also has a helper that builds a reward title from the activities switched on in GameState.
 * Subclasses override onTransition to build and fade in their own view.
 */
package app.match.screen;

import engine.Actor;
import app.village.data2.ActivityConfig;
import app.battle2.MatchInfo;
import app.config.GameState;
import app.mathutil.IntList;
import app.mathutil.Text;
import app.pet.team.PetTeam;
import app.res.loader.ResourceLoader;
import app.sprite.Sprite;
import app.ui.Listener;

public class BattleScreenBase extends Actor {
   public MatchInfo info;
   public Text name;
   public Text title;
   public int level;
   public int kind;
   public Text avatar;
   public Sprite image;
   public boolean enabled = true;
   public boolean visible = true;
   public boolean interactive = true;

   public BattleScreenBase() {
      this.image= null;
      // info is never null after construction, so isOwn reads false until a subclass loads match
      // data.
      this.info= new MatchInfo();
   }

   /**
    * Does nothing here; PlayerInfoScreen and ResultScreen pass failTarget and successTarget on to
    * their views' lose and win callbacks.
    */
   public void onTransition(Listener failTarget, Listener successTarget) {
   }

   /**
    * Collects one option for each activity toggle that is on, picks one at random, and returns
    * text 150353 followed by that option's sprite text.
    */
   public static Text buildRewardTitle() {
      GameState inst= GameState.getInstance();
      ActivityConfig activity = inst.activityConfig;
      IntList actList= new IntList();
      PetTeam team= PetTeam.createFromGame();
      team.petsById.values().size();
      if (activity.activityToggleJ) {
         actList.add(0);
      }

       if (activity.activityToggleC) {
         actList.add(1);
      }

       if (activity.activityToggleA) {
         actList.add(2);
      }

       if (activity.activityToggleO) {
         actList.add(3);
      }

       // Option 4 is added when the level is at least 9 or nothing else is enabled, so the list is
       // never empty and selectedIndex is never -1.
       if (inst.getLevel() >= 9) {
          actList.add(4);
      } else if (actList.values.length == 0) {
          actList.add(4);
      }

      // With level 5 and only toggles C and O on, the list is [1, 3], so the title ends in text
      // 150340 or 150343.
      int nonStarCount = actList.values.length;
      int selectedIndex = -1;
      if (nonStarCount > 0) {
         selectedIndex = inst.random.nextInt(0, nonStarCount);
      }
      
      Text icon = null;
      switch (actList.values[selectedIndex]) {
         case 0:
            icon = ResourceLoader.loadSprite(150347);
            break;
         case 1:
            icon = ResourceLoader.loadSprite(150340);
            break;
         case 2:
            icon = ResourceLoader.loadSprite(150358);
            break;
         case 3:
            icon = ResourceLoader.loadSprite(150343);
            break;
         case 4:
         default:
            icon = ResourceLoader.loadSprite(150345);
            break;
      }

      return ResourceLoader.loadSprite(150353).append(icon);
   }
}
