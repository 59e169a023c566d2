/*
 * Shows a centered popup box with a text message and an action icon, sized to fit its text, which
 * dismisses itself after a countdown or on a press. Each named helper goes through issueOrder. It
 * fills the text and icon into the layout view, measures the text with a TextPager, resizes and
 * centers the widget, and attaches it to the root screen. runTasks then counts down once per call
 * and calls rebuild. rebuild fades and slides the widget out, removes it from its container and
 * fires the stored listener with null.
 */
package app.dialog;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.layout2.TextureElement;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class MatchScreen extends Widget
{
    /**
     * Layout view built from the session in the constructor. issueOrder edits its nodes 1 and 5
     * and its width2/height2, and draw renders it at the widget's origin.
     */
    public LayoutNode canvas;
    public Listener callback;

    /**
     * Remaining unpaused runTasks calls before the popup dismisses itself. issueOrder sets it to
     * duration * 30, and a value of 0 or less dismisses on the next unpaused call.
     */
    public int countdown;

    public MatchScreen() {
        enabled = true;
        GameState god = GameState.getInstance();
        bounds = god.defaultBounds;

        session = god.createUiCache();
        session.loadScreen(61, -1);
        canvas = session.createView(61);
        canvas.hasPendingTasks();
    }

    private void rebuild() {
        FadeAction fadeOut = new FadeAction();
        // Fades alpha from 0xFF to 0 over 15 steps, and the fade is handed to removeChild as the
        // action for taking this widget out.
        FadeAction.start(fadeOut, this, true, 15, 0xFF, 0);
        container.removeChild(this, fadeOut);

        BoundsAction shrink = new BoundsAction();
        // Slides from the current rect to the same left and size with top 0, over 15 steps, queued
        // on the container.
        BoundsAction.start(shrink, this, false, 15,
            left, top, screenX, screenY,
            left, 0, screenX, screenY);
        container.queueTask(shrink);

        // The listener fires with null straight away, while the fade and slide have only been
        // started, not finished.
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) { return null; }
    @Override
    public final Rect findById(int id) { return null; }

    @Override
    public final void update()
    {
        // update does nothing else here; the countdown and input handling live in runTasks.
        session.clear();
    }

    @Override
    public final void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public final void draw(Canvas2 g)
    {
        // Positioned from the widget's origin on every draw, so the view follows any bounds
        // animation; Canvas2.blend combines opacity with pointerState for its alpha.
        canvas.posX = (short) MatchScreen.originX(this);
        canvas.posY = (short) MatchScreen.originY(this);
        canvas.alpha = Canvas2.blend(opacity, pointerState);
        canvas.draw(g);
    }

    public final void issueOrder(boolean moving, Text text,
        int typeSpace,int iconSequence, int duration, Listener cb)
    {
        if (moving) {
            canvas.resourceId = 1;
        } else {
            canvas.resourceId = 0;
        }

        callback = cb;

        // Fill in the message text.
        final int MARGIN = 10*2;
        // Node 1 holds the message. Its rect b is the text area inside the box, so width2 -
        // b.width is the frame around the text.
        AnimatedLayer node = (AnimatedLayer) canvas.findById(1);
        node.name = text;
        node.direction = (byte) typeSpace;

        Rect b = canvas.computeRect(1);

        // Largest text area that still fits on screen.
        Point2 maxSize = new Point2();
        // Example: a 320x240 scaled screen and a box 200 wide around a 160-wide text area leave
        // 320 - 20 - 40 = 260 for the text width.
        maxSize.x = ScreenMetrics.getScaledWidth() - MARGIN;
        maxSize.y = ScreenMetrics.getScaledHeight() - MARGIN;
        maxSize.x -= canvas.width2 - b.width;
        maxSize.y -= canvas.height2 - b.height;

        // Lay out the text to measure it, then fit the box around it.
        TextPager tp = new TextPager();
        tp.setSize(maxSize.x, maxSize.y);
        tp.setOptions(node.speed,0,0,node.frameWidth,node.frameHeight,node.frameCount,typeSpace,node.lineSpacing);
        tp.layoutText(text);
        tp.measureContentWidth();
        tp.updateViewHeight();
        // Capping at maxSize.y means a long text never makes the box taller than the screen minus
        // the margin and frame.
        tp.viewHeight = Math.min(tp.viewHeight, maxSize.y);
        // New width is the frame plus the measured text width, never below b.width. With frame 40
        // and b.width 160, text 150 gives 190, but text 60 gives 100, which is raised to 160.
        canvas.width2 -= b.width;
        canvas.width2 += tp.contentWidth;
        if (canvas.width2 < b.width) {
            canvas.width2 = (short) b.width;
        }
        canvas.height2 -= b.height;
        canvas.height2 += tp.viewHeight;

        // Pick the icon for the action.
        Response icon = (Response) canvas.owner.getFrames(3).get(iconSequence);
        if (icon != null) {
            ((TextureElement) canvas.findById(5)).image = icon;
        }

        // Decremented once per unpaused runTasks call, so duration 3 allows 90 calls before
        // dismissal.
        countdown = duration * 30;

        // Center the box within the current bounds.
        left = (screenX - canvas.width2)/2;
        top = (screenY - canvas.height2)/2;

        screenX = canvas.width2;
        screenY = canvas.height2;

        GameState god = GameState.getInstance();
        god.rootScreen.addChild(this,null);
    }

    @Override
    public final void runTasks()
    {
        // While paused, the countdown holds and presses are ignored.
        if (!paused) {
            if (countdown > 0) {
                // A press ends the popup early; otherwise one tick is used up.
                if (Input.isPressed(134217728)) {
                    rebuild();
                }
                else {
                    countdown--;
                }
            }
            else {
                rebuild();
            }
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * The only helper with moving=true (resourceId 1). It uses a fixed duration of 3 and no
     * listener, so nothing is told when it closes.
     */
    public final void moveTo(Text text) {
        issueOrder(true,text,6,0,3,null);
    }

    // The power reward's popup: icon 1, then the callback.
    public final void moveTo(Text text, Listener cb) {
        issueOrder(false,text,6,1,1,cb);
    }

    /**
     * The action helpers differ only in the icon index they pass: 5 attack, 3 build, 2 repair, 4
     * harvest, 6 useItem, 8 retreat.
     */
    public final void attack(Text text, int duration, Listener cb) {
        issueOrder(false,text,6,5,duration,cb);
    }

    public final void build(Text text, int duration, Listener cb) {
        issueOrder(false,text,6,3,duration,cb);
    }

    public final void repair(Text text, int duration, Listener cb) {
        issueOrder(false,text,6,2,duration,cb);
    }

    public final void harvest(Text text, int duration, Listener cb) {
        issueOrder(false,text,6,4,duration,cb);
    }

    public final void useItem(Text text, Listener cb) {
        issueOrder(false,text,6,6,1,cb);
    }

    public final void retreat(Text text, int duration, Listener cb) {
        issueOrder(false,text,6,8,duration,cb);
    }

    /**
     * The one helper that passes its own value, onSelf, as typeSpace instead of 6; like
     * moveTo(Text), it uses icon 0.
     */
    public final void castSpell(Text text, int onSelf, int duration, Listener cb) {
        issueOrder(false,text,onSelf,0,duration,cb);
    }

    /**
     * Created from GameState in the constructor, and cleared by every update call.
     */
    public UiCache session;
}
