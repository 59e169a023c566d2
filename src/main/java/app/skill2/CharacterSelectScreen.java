/*
 * Shows one skill entry on layout screen 165 with a fade-in, then waits for the layout to report
 * button tag 7 or 44. Tag 44 hands the entry to `next`. Either tag plays a sound, fades the screen
 * out and passes it to DialogManager. The constructor pushes a pak cache layer and `update` pops
 * it, clears the UI cache and notifies `target`, so the two calls work as a pair. `loadState`
 * creates `layout`, so it must run before the first `draw` or `runTasks`.
 */
package app.skill2;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

// 항목 하나를 보여 주고, 확인 버튼(표시 여부 선택)을 누르면 그 항목을 넘겨주는 화면
public final class CharacterSelectScreen extends Group {
    // - instance fields ---------------------------------
    public UiCache uiCache;
    public LayoutNode layout;

    // 화면이 정리될 때 호출된다.
    public Listener target;
    // 확인 버튼을 누르면 entry를 전달받는다.
    public Listener next;
    public SkillEntry entry;

    public CharacterSelectScreen() {
        game.pakCache.pushLayer();
        this.uiCache = game.createUiCache();
    }

    // - behavior ----------------------------------------

    public void loadState(SkillEntry state, boolean masterApply) {
        // The fields are copied into a new SkillEntry, so `next` gets this object and not the
        // caller's `state`. Referenced objects such as `info` are still shared.
        this.entry = new SkillEntry();
        this.entry.info = state.info;
        this.entry.level = state.level;
        this.entry.expInLevel = state.expInLevel;
        this.entry.expRange = state.expRange;
        this.entry.pending = state.pending;
        this.entry.index = state.index;
        // Any listener assigned before `loadState` is dropped here, so `target` has to be set
        // after this call for `update` to reach it.
        this.target = null;

        // Screen 165 is loaded into the cache first, and `createView` then builds the layout from
        // the same id.
        this.uiCache.loadScreen(165, -1);
        this.layout = this.uiCache.createView(165);
        this.layout.resourceId = 41;
        this.layout.setBounds(0, 0, this.screenX, this.screenY);
        // Element 29's rect is read after the layout is sized to the full widget area, so it is in
        // that area's coordinates.
        Rect contentsCard = this.layout.computeRect(29);

        // The cost view is set up in the order initPanel, setItem, onShow before it is attached.
        // It is then laid over element 29's rect.
        XunSkillCostView character = new XunSkillCostView();
        character.initPanel();
        character.setItem(this.entry);
        character.onShow();
        Group.addChild(this, character, null);
        Widget.setBounds(character, contentsCard.x, contentsCard.y, contentsCard.width, contentsCard.height);

        ((AnimatedLayer) this.layout.findById(32)).name = game.nameTable.nameOf(state.info.skillId);
        ((TiledImageLayer) this.layout.findById(31)).image = state.info.description;

        // Element 44 matches tag 44 in `runTasks`, the tag that passes the entry on. `masterApply`
        // decides whether that element is shown.
        LayoutElement masterApplyRoot = this.layout.findById(44);
        masterApplyRoot.visible = masterApply;

        // Fades alpha from 0 to 255, and the interaction area covers the whole screen.
        FadeAction fadeIn = new FadeAction();
        FadeAction.start(fadeIn, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fadeIn, 0, 0, this.screenX, this.screenY);
    }

    // - 그리기 -------------------------------------------------------------

    @Override
    public void draw(Canvas2 canvas) {
        // Position and alpha are copied onto the layout every frame, so moving the widget or
        // changing its opacity moves and changes the layout too.
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);

        this.layout.draw(canvas);

        // Children are drawn after the layout, so the cost view appears on top of it.
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        layoutChildren(this);

        int tag = this.layout.renderFrame();
        // Tags 7 and 44 fall through to the fade-out. Any other tag only dispatches input and
        // returns, and the screen stays open.
        switch (tag) {
            case 7: {
                game.sound.play(0);
                break;
            }
            case 44: {
                game.sound.play(0);
                if (this.next != null) {
                    // This passes the copy made in `loadState`, not the caller's original entry.
                    this.next.onComplete(this.entry);
                }
                break;
            }
            default: {
                dispatchInput(this);
                return;
            }
        }

        // 두 버튼 모두 화면을 서서히 감춘 뒤 닫는다.
        FadeAction fadeOut = new FadeAction();
        // Fades alpha from 255 to 0, the reverse of the fade-in in `loadState`.
        FadeAction.start(fadeOut, this, true, 6, 255, 0);
        DialogManager.show(this, fadeOut);

        dispatchInput(this);
    }

    // - lifecycle ---------------------------------------

    @Override
    public void update() {
        // Clears the cache, updates the children, pops the layer pushed in the constructor and
        // only then notifies `target` with null.
        this.uiCache.clear();
        updateChildren(this);
        game.pakCache.popLayer();
        if (this.target != null) {
            this.target.onComplete(null);
        }
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public Widget findChild(Text p, boolean deep) {
        return findChildAt(this, p, deep);
    }

    @Override
    public void queueTask(Action command) {
        addTask(this, command);
    }

    @Override
    public void addChild(Widget part, Action next) {
        Group.addChild(this, part, next);
    }

    @Override
    public void removeChild(Widget part, Action next) {
        Group.removeChild(this, part, next);
    }

    @Override
    public boolean hasPendingTasks() {
        return hasPending(this);
    }
}
