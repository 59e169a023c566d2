/*
 * Shows the current player's mentorship list. pendingState starts at 0, which is REQUEST_MY_CP, so
 * the first runTasks sends getUserMentorShip to the base URL with the player id under uidF,
 * request code 10011 and a VillageCpListener as callback. The listener fills mentorList and sets
 * RESPONSE_MY_CP. The next runTasks then builds the row list, creates a ScrollList of
 * MentorInfoPage rows from layout screen 148 and adds it as a child. draw keeps the list sized to
 * element 79's rect, and a click on element 49 in the response state fades the page out through a
 * dialog.
 */
package app.village.page2;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.dialog.ScrollList;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mentor.MentorManager;
import app.mentor.MentorShipRecord;
import app.mentor.actions.MentorActions;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageCpPage extends Group {

    public Listener listener;
    public LayoutNode frame;

    /**
     * Null until RESPONSE_MY_CP runs; draw sets its bounds only once it exists.
     */
    public ScrollList packet;
    /**
     * Set from element 79 in the same step that creates packet, so draw never reads it while
     * packet is null.
     */
    public Rect pos;

    public ObjectList rankList = null;

    public UiCache scene = game.createUiCache();
    /**
     * Created in the constructor so the listener can write into it before the list is built.
     */
    public MentorManager mentorList;
    // State the next frame enters (-1: stay); REQUEST_MY_CP at the start sends the request.
    public int pendingState;
    /**
     * Also starts at 0, the request state, until the first transition.
     */
    public int currentState;

    public VillageCpPage() {
        this.mentorList = new MentorManager();
    }

    @Override
    public Widget findChild(Text name, boolean includeDescendants) {
        return Group.findChildAt(this, name, includeDescendants);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        scene.clear();

        Group.updateChildren(this);

        if (listener != null) {
            listener.onComplete(null);
        }
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public void draw(Canvas2 canvas) {
        int alpha = Canvas2.blend(opacity, pointerState);
        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.alpha = alpha;

        frame.draw(canvas);

        if (packet != null) {
            Widget.setBounds(packet, pos.x, pos.y, pos.width, pos.height);
        }

        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);

        // A pending state runs its setup once; pendingState then stays -1 until the listener sets
        // another.
        if (pendingState >= 0) {
            currentState = pendingState;
            pendingState = -1;

            switch(currentState) {
                case REQUEST_MY_CP: {
                    VillageCpListener listener = new VillageCpListener();

                    listener.page = this;

                    MentorActions actions = game.session.mentorActions;
                    // The request body carries the current player's id under the key uidF.
                    int userId = game.visit.player.userId;
                    GameState state = GameState.getInstance();

                    Text cpPart = new Text("villagecp");
                    Text param = new Text("mentor");
                    Text method = new Text("getUserMentorShip");
                    JsonObject req = new JsonObject();
                    Text key = new Text();

                    key.value = "uidF";
                    req.put(key, userId);
                    AppState state1 = AppState.getInstance();
                    // Code 10011 must match the case in VillageCpListener.onResponse, or the reply
                    // does not advance the page.
                    state.session.send(state1.baseUrl, cpPart, param, method, 10011, req, false, true, true, listener);

                    break;
                }

                case RESPONSE_MY_CP: {
                    ObjectList rankList = new ObjectList();
                    int j = mentorList.mentorRecords.size();
                    MentorShipRecord mentorRecord = null;
                    // the record whose apprentice is the current player goes first
                    for (int i = 0; i < j; ++i) {
                        MentorShipRecord info = (MentorShipRecord) mentorList.mentorRecords.getView(i);
                        if (!MathUtil.equal(game.visit.player.userId, info.apprentice.userId)) {
                            rankList.add(info);
                        } else {
                            mentorRecord = info;
                        }
                    }

                    // Example: records A, B and C, where B's apprentice is the player, give B, A,
                    // C. If several records match, only the last one is kept, at the front, and
                    // the earlier matches are not in the list.
                    if (mentorRecord != null) {
                        rankList.insert(0, mentorRecord);
                    }

                    this.pos = frame.computeRect(79);
                    MentorInfoPage proto = new MentorInfoPage();

                    proto.scene = proto.game.createUiCache();
                    proto.scene.loadScreen(148, -1);
                    LayoutNode item = proto.scene.createView(148);

                    proto.bindFrame(item);
                    this.packet = new ScrollList();

                    ScrollList.init(this.packet, false, rankList, proto, null);
                    this.packet.scrollPos = 0;

                    // Each entry into RESPONSE_MY_CP builds and adds a new ScrollList.
                    Group.addChild(this, packet, null);

                    break;
                }
            }
        }

        int clickedId = frame.renderFrame();

        switch (currentState) {
            // Case 1 is RESPONSE_MY_CP, so element 49 closes the page only once the list has been
            // built.
            case 1: {
                switch (clickedId) {
                    case 49: {
                        FadeAction read = new FadeAction();

                        // The fade runs from 255 down to 0 and is shown through DialogManager.
                        // Input is still dispatched before the early return.
                        FadeAction.start(read, this, true, 6, 255, 0);
                        DialogManager.show(this, read);

                        Group.dispatchInput(this);

                        return;
                    }
                    default:  {

                        break;
                    }
                }

                break;
            }
        }

        Group.dispatchInput(this);
    }


    @Override
    public void removeChild(Widget child, Action removalTask) {
        Group.removeChild(this, child, removalTask);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public static final int REQUEST_MY_CP = 0;
    public static final int RESPONSE_MY_CP = 1;

}
