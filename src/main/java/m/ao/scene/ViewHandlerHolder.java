/*
 * Reacts to ladder server replies by response code and ignores errors. A status of 0 counts as
 * success, and any other status shows the reply's message through a MatchScreen. Code 11101 builds
 * and fades in a LadderMainPanel. Code 11105 loads ladder data and optional reward lists into the
 * screen's host, and code 11106 carries only a result. For both of these, a present "result"
 * object opens a LadderResultPanel and clears the ladder's busy flag.
 */
package m.ao.scene;

import app.anim.FadeAction;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.game.battle.BattleSimulator;
import app.ladder.LadderMainPanel;
import app.ladder.LadderResultPanel;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.ui.Widget;

public final class ViewHandlerHolder
  extends BaseHandler
{
  public VillageMainScreen screen;
  
  public ViewHandlerHolder()
  {
    // Code 11105 reads screen.host, so screen has to refer to the live screen before such a reply
    // arrives.
    this.screen = ((VillageMainScreen)placeholder);
  }
  
  @Override
  public final void onError(int value) {}
  
  @Override
  public final void onResponse(Response response)
  {
    GameState gameState = GameState.getInstance();
    switch (response.code)
    {
    case 11100: 
      // Code 11100 tells the screen, which waits for it, that the ladder has come; status is not checked.
      gameState.ladder.needsInit = false;
      break;
    case 11101: 
      // The panel is only built on success, and on failure the reply's message is shown instead.
      if (response.status == 0)
      {
        LadderMainPanel panel = new LadderMainPanel();
        // The panel gets its own UI cache, loads screen 171 into it, and sizes the root view to
        // the panel's full screen size.
        panel.background = panel.host.createUiCache();
        panel.mainUi = null;
        panel.background.loadScreen(171, -1);
        panel.uiRoot = panel.background.createView(171);
        panel.uiRoot.resourceId = 1;
        panel.uiRoot.setBounds(0, 0, panel.screenX, panel.screenY);
        FadeAction fade = new FadeAction();
        // The fade runs from 0 to 255, and interaction starts over the root view's own width and
        // height at 0,0.
        FadeAction.start(fade, panel, false, 6, 0, 255);
        Widget.beginInteraction(panel, fade, 0, 0, panel.uiRoot.width2, panel.uiRoot.height2);
      }
      else
      {
        new MatchScreen().castSpell(response.message, 6, 1, null);
      }
      break;
    case 11105: 
      if (response.status == 0)
      {
        // Success replies for 11105 and 11106 are read as OwnerHolder, whose owner holds the JSON
        // body.
        OwnerHolder holder = (OwnerHolder)response;
        this.screen.host.ladder.parse(holder.owner);
        // One key object is reused: its value is set to "reward" first and then to "result".
        Text key = new Text();
        key.value = "reward";
        if (holder.owner.has(key))
        {
          JsonObject reward = holder.owner.getObject(key);
          if (reward != null) {
            this.screen.host.ladder.rewardLists.parse(reward);
          }
        }
        key.value = "result";
        if (holder.owner.has(key))
        {
          JsonObject result = holder.owner.getObject(key);
          if (result != null)
          {
            LadderResultPanel resultPanel = new LadderResultPanel();
            resultPanel.parseResult(result);
            // Busy is cleared only when a result object is present, so a reply without "result"
            // leaves the flag unchanged.
            BattleSimulator.dispatchEvent(resultPanel, null, true);
            gameState.ladder.busy = false;
          }
        }
      }
      else
      {
        new MatchScreen().castSpell(response.message, 6, 1, null);
      }
      break;
    case 11106: 
      if (response.status == 0)
      {
        OwnerHolder holder = (OwnerHolder)response;
        // Unlike 11105, this reply neither parses ladder data nor reward lists.
        Text key = new Text("result");
        if (holder.owner.has(key))
        {
          JsonObject result = holder.owner.getObject(key);
          if (result != null)
          {
            LadderResultPanel resultPanel = new LadderResultPanel();
            resultPanel.parseResult(result);
            BattleSimulator.dispatchEvent(resultPanel, null, true);
            gameState.ladder.busy = false;
          }
        }
      }
      else
      {
        new MatchScreen().castSpell(response.message, 6, 1, null);
      }
      break;
    }
  }
}
