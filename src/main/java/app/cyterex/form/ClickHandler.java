/*
 * Handles a server reply by looking up the open CyteRexForm under the root screen. Code 11206
 * shows the reply's message and re-lays out the current page's requirements; other codes and
 * errors are ignored.
 */
package app.cyterex.form;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class ClickHandler extends BaseHandler {

   @Override
   public final void onError(int status) {
   }

   @Override
   public final void onResponse(Response response) {
      Text key = CyteRexForm.formKey();
      GameState state = GameState.getInstance();
      CyteRexForm form = (CyteRexForm)Group.findChildAt(state.rootScreen, key, true);
      // Nothing happens if the form is not open.
      if(form != null) {
         switch(response.code) {
         case 11206:
            (new MatchScreen()).castSpell(response.message, 6, 1, null);
            form.helper.layoutRequirements();
            break;
         default:
            break;
         }
      }
   }
}
