/*
 * Shows a screen for entering a security code, built from layout screen 142, and submits the code
 * for checking. enter builds the view and finds the code field, its empty-text placeholder and the
 * remember toggle; it must run before draw or runTasks, which read those nodes. runTasks turns
 * frame events into actions: confirm validates the code, either directly or after a one-time
 * notice dialog, and HomeEventHandler reacts to the reply. The entered text lives in pageOne.image
 * and is shared by drawing, text input and the request.
 */
package app.main;

import app.scode.SCodeChanger;
import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.game.session.ServerInfo;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.GameTextLookup;
import app.settings.TextLookup;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class HomeScreen
extends Group
{
    /**
     * Opens this screen and returns false only when the code state is active but neither
     * remembered nor verified. For example, active true, remembered false and verified false opens
     * it; any remembered or verified state lets startup proceed.
     */
    public static boolean checkStartup()
    {
        boolean proceed = true;
        GameState gameState = GameState.getInstance();
        if ((gameState.sCodeState.active) && (gameState.sCodeState.remembered == false) && (gameState.sCodeState.verified == false))
        {
            new HomeScreen().enter(gameState.sCodeState.remembered);
            proceed = false;
        }

        return proceed;
    }

    public TiledImageLayer pageOne;
    public TiledImageLayer pageTwo;
    /**
     * Cache that enter fills with screen 142; update clears it on each call.
     */
    public UiCache animation = host.createUiCache();
    /**
     * True while the remember notice is still due; it is cleared when the notice is shown and set
     * again by frame event 56.
     */
    public boolean firstEntry = true;
    public GroupElement menu;
    public Listener listener;
    public LayoutNode state;

    @Override
    public Widget findChild(Text query, boolean searchGroups)
    {
        return Group.findChildAt(this, query, searchGroups);
    }

    @Override
    public Rect findById(int targetId)
    {
        return state.computeRect(targetId);
    }

    @Override
    public void update()
    {
        animation.clear();
        Group.updateChildren(this);
        if (listener != null)
        {
            listener.onComplete(null);
        }
    }

    @Override
    public void queueTask(Action task)
    {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget childWidget, Action doneAction)
    {
        Group.addChild(this, childWidget, doneAction);
    }

    @Override
    public void draw(Canvas2 canvas)
    {
        LayoutNode root = state;
        root.posX = (short)Widget.originX(this);
        root.posY = (short)Widget.originY(this);
        root.alpha = Canvas2.blend(opacity, pointerState);
        // The placeholder layer shows only while the entered code is empty.
        int count = pageOne.image.length();

        if (count > 0)
        {
            pageTwo.visible = false;
        }

        else
        {
            pageTwo.visible = true;
        }

        root.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks()
    {
        Group.layoutChildren(this);
        // Each host event is consumed once by resetting it to -1; event 8 carries a Text in
        // eventData that becomes the code field's text.
        switch (host.eventCode)
        {
            case 9:
            {
                host.eventCode = -1;
                break;
            }

            case 8:
            {
                host.eventCode = -1;
                Text message = (Text)host.eventData;
                message = message.copy();
                pageOne.image = message;
                break;
            }
        }

        // renderFrame reports which layout element fired: 12 confirms, 7 leaves through
        // showSettings, 56 (the toggle's id) re-arms the notice, and 41 opens text input on the
        // current code.
        switch (state.renderFrame())
        {
            case 12:
            {
                host.sound.play(0);

                // With remember on, the first confirm shows a notice whose callback, at step 0,
                // runs openDialog. Later confirms validate directly until event 56 sets firstEntry
                // again.
                if (menu.altStateActive)
                {
                    if (firstEntry)
                    {
                        firstEntry = false;
                        Text title = GameTextLookup.getText(554198);
                        Text body = TextLookup.lookupText(470999);
                        int closeButton = 6;
                        ScreenCallback callback = new ScreenCallback();
                        callback.owner = this;
                        callback.step = 0;
                        GameDialog dialog = new GameDialog();
                        dialog.showWithListeners(title, body, closeButton, callback, null);
                    }

                    else
                    {
                        openDialog();
                    }
                }

                else
                {
                    openDialog();
                }

                break;
            }

            case 7:
            {
                host.sound.play(0);
                showSettings();
                break;
            }

            case 56:
            {
                firstEntry = true;
                break;
            }

            case 41:
            {
                host.sound.play(0);
                host.inputDone = false;
                new TextInputPlugin(0, false, pageOne.image);
                break;
            }
        }

        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget childWidget, Action doneAction)
    {
        Group.removeChild(this, childWidget, doneAction);
    }

    @Override
    public boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    public void showSettings()
    {
        FadeAction menuAction = new FadeAction();
        // Reverse of the fade in enter, running from 255 down to 0, and handed to DialogManager.
        FadeAction.start(menuAction, this, true, 6, 255, 0);
        DialogManager.show(this, menuAction);
    }

    public void openDialog()
    {
        HomeEventHandler eventHandler = new HomeEventHandler();
        // The owner is set before sending, so the reply acts on this screen.
        eventHandler.owner = this;
        AppState stateObj = AppState.getInstance();
        // serverId is held as text; parseInt throws NumberFormatException unless it is a decimal
        // integer.
        int targetId = Integer.parseInt(host.player.serverId.value);
        ServerInfo info = stateObj.dataStore.findServer(targetId);
        SCodeChanger.validateSCode(eventHandler, stateObj.localeTag, info.serverId, host.player.userName, pageOne.image);
    }

    public void enter(boolean altState)
    {
        listener = null;
        animation.loadScreen(142, -1);
        state = animation.createView(142);
        LayoutNode root = state;
        root.resourceId = 0;
        root.setBounds(0, 0, screenX, screenY);
        // Node 56 holds the remember toggle and is seeded from the caller's flag; node 41 is the
        // code field and node 27 its empty-text placeholder.
        menu = (GroupElement)state.findById(56);
        menu.altStateActive = altState;
        pageOne = (TiledImageLayer)state.findById(41);
        pageTwo = (TiledImageLayer)state.findById(27);
        FadeAction dialogAction = new FadeAction();
        // Fades in from 0 to 255, and the interaction area covers the whole screen.
        FadeAction.start(dialogAction, this, false, 6, 0, 255);
        Widget.beginInteraction(this, dialogAction, 0, 0, screenX, screenY);
    }
}
