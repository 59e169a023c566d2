/*
 * Handles the server reply to the compose request sent by ComposeClickListener. On success it
 * queues toast messages built from text templates and refreshes the screen's selection panels. On
 * failure it shows the server message in a dialog.
 */
package app.ui2;

import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.config.GameState;
import app.dialog.GameDialog;
import app.stage.TextLookup;
import app.request.queue.RequestQueue;
import app.session.BaseHandler;
import app.session.Response;

public final class ComposeResultHandler extends BaseHandler
{
  public GemComposeScreen screen = (GemComposeScreen)pn;

  public ComposeResultHandler()
  {
  }

  @Override
  public final void onError(int value)
  {
  }

  @Override
  public final void onResponse(Response response)
  {
    GameDialog dialog;
    RequestQueue queue;
    ObjectList toasts;
    Text resultLine;

    // Replies with any other code are ignored.
    switch(response.code)
    {
      case 9602:
        // A non-negative status counts as success. The first toast fills placeholder0 in template
        // 201422 with composeInfo.myGems. A second toast from template 201424 is added only when
        // expDelta is positive; for example, expDelta 0 yields a single toast.
        if(response.status >= 0)
        {
          GameState s = GameState.getInstance();
          queue = new RequestQueue();
          toasts = new ObjectList();
          resultLine = TextLookup.lookup(201422);
          Text unit = s.placeholder0;
          Text amount = s.composeInfo.myGems;
          resultLine = resultLine.replace(unit, amount);
          toasts.add(resultLine);
          int pendingCoins = s.composeInfo.expDelta;
          ObjectList toastList = toasts;
          if(pendingCoins > 0)
          {
            Text amount2 = Text.valueOf(pendingCoins);
            Text bonusTemplate = TextLookup.lookup(201424);
            Text unit2 = s.placeholder0;
            amount2 = bonusTemplate.replace(unit2, amount2);
            toastList.add(amount2);
          }
          queue.start(toasts);
          // Re-reading the selection recomputes the level and bag counts, so the labels reflect
          // state updated by the reply.
          screen.refreshSelection();
        }
        else
        {
          // On failure, the server's message is shown in a dialog with an empty title.
          Text message = response.message;
          dialog = new GameDialog();
          Text title = new Text("");
          dialog.showWithListener(title, message, 3, null);
        }
        break;
    }
  }
}
