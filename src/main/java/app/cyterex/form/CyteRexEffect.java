/*
 * A popup widget draws a front layout sprite at its own origin and a separately placed back
 * sprite, both faded by the widget's opacity. CyteRexHandler fills its fields, sets countdown to a
 * positive value and adds it to the root screen. From then on, runTasks watches input until a
 * press, a hold outside its area, a release or an idle timeout closes it through sendResult. A
 * release while the front sprite reports frame 7 first checks the venation's gold, item and
 * material, and then either shows a message or fires callback.
 */
package app.cyterex.form;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dragon.data.TextLookup;
import app.dragon.data.Venation;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.config.NameResolver;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class CyteRexEffect extends Widget {
    public LayoutNode frontSprite;
    public LayoutNode backSprite;
    public Rect bounds22;
    public Listener callback;
    public Venation venation;
    public UiCache animator;
    /**
     * Idle ticks left before the popup closes itself. The constructor's -1 keeps input handling
     * and the timeout off until the owner sets a positive value.
     */
    public int countdown;

    public CyteRexEffect() {
        this.enabled = false;
        this.animator = GameState.getInstance().createUiCache();
        this.countdown = -1;
    }

    @Override
    public void update() {
        this.animator.clear();
    }

    @Override
    public void runTasks() {
        Widget.updateTasks(this);

        if( this.countdown > 0)
        {
            // The frame reported here decides what a release does; only frame 7 triggers the
            // upgrade checks.
            int frame = this.frontSprite.renderFrame();
            if( Input.isPressed(131072) )
            {
                this.sendResult();
            } else
            if( Input.isHeld( 134217728) )
            {
                // A held pointer that leaves the area starting at left/top and spanning screenX by
                // screenY closes the popup. While the pointer stays inside, nothing happens and
                // the countdown pauses.
                if(  Input.isInside(this.left, this.top, this.screenX, this.screenY) == false )
                {
                    this.sendResult();
                }
            } else
            if( Input.isReleased(134217728) )
            {
                switch( frame )
                {
                    case 7:
                    {
                        GameState state = GameState.getInstance();
                        // Each failed check shows its message and breaks out of the switch, so the
                        // callback fires only when gold, item and material all pass. The popup is
                        // closed in every case.
                        if( this.venation.hasEnoughGold() == false )
                        {
                            Text s = NameResolver.nameOf(22066);
                            new MatchScreen().castSpell(s,6,1,null);
                            break;
                        }

                        if( this.venation.hasRequiredItem() == false )
                        {
                            Text format = TextLookup.getText(494060);
                            int itemId = 999;
                            Text itemName = state.nameTable.nameOf(itemId);
                            Text res      = format.replace( state.placeholder0, itemName);

                            new MatchScreen().castSpell(res,6,1,null);
                            break;
                        }

                        if( this.venation.hasEnoughMaterial() == false )
                        {
                            Text format = TextLookup.getText(494060);
                            int petId = state.dragonData.view.template.getFoodId();
                            Text petName = state.nameTable.nameOf(petId);
                            Text res     = format.replace( state.placeholder0, petName);

                            new MatchScreen().castSpell(res,6,1,null);
                            break;
                        }

                        // Here the callback is the step-1 CyteRexHandler that the step-0 handler
                        // created, and it sends the upgrade request.
                        if( this.callback != null )
                            this.callback.onComplete(null);
                    }
                    break;
                }

                this.sendResult();
            }
            else
                --this.countdown;
        }

        if( this.countdown == 0)
            this.sendResult();
    }

    private void sendResult() {
        // Only a widget that is attached to a container is faded (0xff down to 0, parameter 6) and
        // removed along with that fade.
        if( this.container != null )
        {
            FadeAction a = new FadeAction();
            FadeAction.start(a, this,true, 6, 0xff, 0);
            this.container.removeChild(this, a);
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        int argb = Canvas2.blend(this.opacity, this.pointerState);

        this.frontSprite.posX = (short) Widget.originX(this);
        this.frontSprite.posY = (short) Widget.originY(this);
        // The front sprite follows the widget's origin. The back sprite keeps the position
        // CyteRexHandler gave it and only takes the blended alpha.
        this.frontSprite.alpha = argb;
        this.frontSprite.draw(canvas);

        this.backSprite.alpha = argb;
        this.backSprite.draw(canvas);
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this,task);
    }

    @Override
    public boolean hasPendingTasks() { return Widget.hasPending(this); }
}
