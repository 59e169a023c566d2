/*
 * A settings screen. open loads layout 85, sizes it to the widget and fades it in. runTasks reacts
 * to page elements 11 and 12 by storing sex value 2 or 1 on the player, sending it with
 * UserApi.updateSex and fading the screen out. update clears the cache, calls the listener when
 * one is set, and walks the guide's entries, groups and layers, calling markDone on each type-600
 * condition.
 */
package app.ui.setting;

import app.dialog.DialogManager;
import app.achievement.ToggleGoal;
import app.anim.FadeAction;
import app.api.UserApi;
import app.condition.ConditionParser;
import app.condition.GuideController;
import app.condition.QuestNode;
import m.bx.quest.Quest;
import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;
import quest.step.QuestStepParser;

public final class SettingScene extends Widget {
    public LayoutNode page;
    public Listener listener;
    public GameState game;
    public UiCache state;

    public SettingScene() {
        super();
        this.game = GameState.getInstance();
        this.state = this.game.createUiCache();
    }

    private void showDialog() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }

    @Override
    public final Widget findChild(Text id, boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return this.page.computeRect(id);
    }

    @Override
    public final void update() {
        this.state.clear();
        // Unlike ProfileScene, the listener is called on every update whenever one is set.
        if (this.listener != null) {
            this.listener.onComplete(null);
        }
        // Finish pending type-600 goals of every guide entry, group and layer.
        GuideController guide = this.game.guide;
        // Entries are walked from last to first.
        int index = guide.entries.size() - 1;
        while (true) {
            if(index < 0) {
                break;
            }else{
                QuestNode node = (QuestNode) guide.entries.get(index);
                int i = 0;
                int l = node.conditionLinks.size();
                for (; i < l; ++i) {
                    ConditionParser condition = (ConditionParser) node.conditionLinks.get(i);
                    // markDone runs only for type-600 conditions, because && short-circuits. The
                    // entry is flagged started only when markDone returns true.
                    if (condition.type == 600 && ((ToggleGoal) condition).markDone()) {
                        node.started = true;
                    }
                }
            }
            index--;
        }

        for(index = guide.groups.size() - 1; index >= 0; --index) {
            QuestStepParser group = (QuestStepParser)guide.groups.get(index);
            int i = 0;
            int l = group.doneSteps.size();
            for(; i < l; ++i) {
                ConditionParser condition = (ConditionParser)group.doneSteps.get(i);
                // For groups the result of markDone is ignored.
                if(condition.type == 600) {
                    ((ToggleGoal)condition).markDone();
                }
            }
        }

        for(index = guide.layers.size() - 1; index >= 0; --index) {
            Quest quest = (Quest) guide.layers.get(index);
            boolean changed = false;
            int i = 0;
            int l = quest.conditions.size();
            for(; i < l; ++i) {
                ConditionParser condition = (ConditionParser)quest.conditions.get(i);
                // changed stays true once any type-600 markDone returns true, so the layer is
                // saved once. For example, with three conditions where only the second returns
                // true, save(true) runs once.
                changed = condition.type == 600 && ((ToggleGoal)condition).markDone() ? true : changed;
            }

            if(changed) {
                quest.save(true);
            }
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    public final void open(Listener listener) {
        this.listener = listener;
        // Screen 85 is loaded and sized to this widget before the fade-in interaction starts.
        this.state.loadScreen(85, -1);
        this.page = this.state.createView(85);
        this.page.width2 = ((short)this.screenX);
        this.page.height2 = ((short)this.screenY);
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.page.posX = ((short)Widget.originX(this));
        this.page.posY = ((short)Widget.originY(this));
        this.page.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.page.draw(canvas);
    }

    @Override
    public final void runTasks() {
        // Element 11 stores sex value 2 and element 12 stores 1. Each plays sound 0, sends the
        // value and closes the screen.
        switch(this.page.renderFrame()) {
            case 11: {
                this.game.sound.play(0);
                this.game.player.sex = 2;
                UserApi userApi = this.game.session.userApi;
                UserApi.updateSex(2);
                this.showDialog();
                break;
            }
            case 12: {
                this.game.sound.play(0);
                this.game.player.sex = 1;
                UserApi userApi = this.game.session.userApi;
                UserApi.updateSex(1);
                this.showDialog();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
