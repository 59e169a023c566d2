/*
 * Handles the reply to the mentor-ship query (code 10002) and chooses which mentor screen to open.
 * From the mentor manager's records and the player's level, it decides whether the page-style
 * MentorScene opens. Otherwise it opens the screen-style MentorScene listing candidates when the
 * player has no mentor, or enters the village when one exists. Both screens load view 147 and
 * build a ScrollList with their own cell template and listener, then fade in centred. Other
 * response codes fall through the switch with no effect.
 */
package app.mentor.ui;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.ScrollList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mentor.MentorManager;
import app.mentor.MentorShipRecord;
import app.mentor.page.MentorActionHandler;
import app.mentor.page.MentorPage;
import app.mentor.ui.screen.MentorClickListener;
import app.mentor.ui.screen.MentorPanel;
import app.mentor.ui.screen.MentorScene;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;
import app.ui.Widget;
import app.village3.VillageScene;

public final class MentorEventHandler extends BaseHandler {

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 10002:
                GameState state = GameState.getInstance();
                MentorManager mentorManager = state.mentorManager;

                GameState player = GameState.getInstance();
                boolean hasMatched = false;
                int count = mentorManager.mentorRecords.size();

                // With no records, only level counts: level 12 against lessonLevel 10 sets
                // hasMatched, but level 9 does not.
                if (count == 0) {
                    if (player.player.getLevel() >= mentorManager.lessonLevel) {
                        hasMatched = true;
                    }
                } else {
                    MentorShipRecord lesson;
                    // hasMatched is never reset, so one qualifying record is enough. A record
                    // naming the player as apprentice counts only with status 2, while one naming
                    // the player as mentor always counts. Records naming neither leave it
                    // unchanged.
                    for (int i = 0; i < count; i++) {
                        lesson = (MentorShipRecord) mentorManager.mentorRecords.getView(i);
                        if (lesson.apprenticeUid == player.player.userId) {
                            if (lesson.status == 2) {
                                hasMatched = true;
                            }
                        } else if (lesson.mentorUid == player.player.userId) {
                            hasMatched = true;
                        }
                    }
                }

                if (hasMatched) {
                    app.mentor.page.MentorScene scene = new app.mentor.page.MentorScene();
                    // Screen 147 must be loaded into the scene's resources before createView can
                    // build its root, which is then sized to the full screen.
                    scene.resources.loadScreen(147, -1);
                    scene.root = scene.resources.createView(147);
                    scene.root.resourceId = 4;
                    scene.root.setBounds(0, 0, scene.screenX, scene.screenY);
                    FadeAction fadeAction = new FadeAction();
                    // Fades alpha from 0 to 255, and beginInteraction centres the root: screenX
                    // 800 and width2 600 give x = 100.
                    FadeAction.start(fadeAction, scene, false, 6, 0, 255);
                    Widget.beginInteraction(scene, fadeAction, (scene.screenX - scene.root.width2) / 2, (scene.screenY - scene.root.height2) / 2, scene.root.width2, scene.root.height2);
                    // Rect 18 of the layout gives the bounds of the mentor list.
                    Rect mentorPanelRect = scene.root.computeRect(18);

                    ObjectList adapter = new ObjectList();
                    MentorActionHandler listener = new MentorActionHandler();
                    listener.configure(scene, 0);
                    MentorPage view = new MentorPage();
                    // The cell template gets its own UI cache and its own copy of view 147,
                    // separate from the scene's.
                    view.loader = view.game.createUiCache();
                    view.loader.loadScreen(147, -1);
                    view.bindFrame(view.loader.createView(147));
                    scene.mentorPanel = new ScrollList();
                    ScrollList.init(scene.mentorPanel, false, adapter, view, listener);
                    scene.mentorPanel.scrollPos = 0;
                    scene.mentorPanel.spacing = 0;
                    Widget.setBounds(scene.mentorPanel, mentorPanelRect.x, mentorPanelRect.y, mentorPanelRect.width, mentorPanelRect.height);
                    Group.addChild(scene, scene.mentorPanel, null);

                    // Sets height 1 on the new scene, and the break then skips the fallback branch
                    // below.
                    scene.height = 1;
                    break;

                }
                // Reached only when the player does not qualify. A null from findMentor(true)
                // lists candidates; any record found sends the player to the village instead.
                if (state.mentorManager.findMentor(true) == null) {
                    MentorScene scene = new MentorScene();
                    scene.listener = null;
                    scene.root.loadScreen(147, -1);
                    scene.sceneModel = scene.root.createView(147);
                    scene.sceneModel.resourceId = 0;
                    scene.sceneModel.setBounds(0, 0, scene.screenX, scene.screenY);
                    // Rect 6 of this layout bounds the candidate list, whose cells are spaced 8
                    // apart.
                    Rect mentorPanelRect = scene.sceneModel.computeRect(6);
                    ObjectList adapter = new ObjectList();
                    // Action 0 makes a tapped candidate send an apprentice request through this
                    // scene.
                    MentorClickListener listener = new MentorClickListener();
                    listener.scene = scene;
                    listener.action = 0;

                    MentorPanel view = new MentorPanel();
                    view.background = view.game.createUiCache();
                    view.background.loadScreen(147, -1);
                    view.setContent(view.background.createView(147));
                    view.clickListener = listener;
                    scene.window = new ScrollList();
                    // null is passed as the list listener here; taps reach MentorClickListener
                    // through MentorPanel.runTasks instead.
                    ScrollList.init(scene.window, true, adapter, view, null);
                    scene.window.scrollPos = 0;
                    scene.window.spacing = 8;
                    Widget.setBounds(scene.window, mentorPanelRect.x, mentorPanelRect.y, mentorPanelRect.width, mentorPanelRect.height);
                    Group.addChild(scene, scene.window, null);
                    // playScene reads window, so it has to run after window is created and its
                    // bounds are set.
                    scene.playScene();

                    FadeAction fadeAction = new FadeAction();
                    FadeAction.start(fadeAction, scene, false, 6, 0, 255);
                    Widget.beginInteraction(scene, fadeAction, (scene.screenX - scene.sceneModel.width2) / 2, (scene.screenY - scene.sceneModel.height2) / 2, scene.sceneModel.width2, scene.sceneModel.height2);
                } else {
                    VillageScene scene = new VillageScene();
                    scene.enter();
                }
                break;

        }
    }

    @Override
    public final void onError(int responseCode) {

    }


}
