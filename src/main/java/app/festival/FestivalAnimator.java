/*
 * Draws one reusable list cell for a festival gift entry. bind attaches a layout node and its
 * effect layer, setItem attaches the FestivalJob, and onShow fills the icon, labels and effect
 * resource from the entry. draw positions the node, places the effect once it has loaded, and
 * picks a background from the claim and selection state. runTasks re-runs onShow when the entry's
 * enabled flag changes. newCell clones the node for another cell that shares the quota template.
 */
package app.festival;

import engine.Actor;
import app.dialog.TileCell;
import app.config.GameState;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * 节日表格单元负责装饰和显示礼物。
 */
public final class FestivalAnimator extends TileCell {
    /**
     * Copy of task.enabled taken in onShow, which runTasks compares against the current value.
     */
    public boolean wasCompleted;
    public FestivalJob task;
    public UiCache timer;
    public LayoutNode sprite;
    public NestedEffectLayer animation;
    /**
     * Original quota label text, captured on the first show and handed on to cells made by
     * newCell.
     */
    private Text quotaTemplate;

    /**
     * 在当前部件树中按名称查找子节点。
     */
    @Override
    public final Widget findChild(Text name, boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    /**
     * 不提供子矩形，始终返回 null。
     */
    @Override
    public final Rect findById(int id) {
        return null;
    }

    /**
     * 刷新缓存并更新容器内的子部件。
     */
    @Override
    public final void update() {
        // timer may be null, so it is cleared only when set.
        if (timer != null) {
            timer.clear();
        }
        Group.updateChildren(this);
    }

    /**
     * 把动作排入面板执行队列。
     */
    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    /**
     * 把子部件挂到当前容器下。
     */
    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    /**
     * 根据选中与领取状态切换背景，并在特效就绪后定位它。
     */
    @Override
    public final void draw(Canvas2 canvas) {
        // The size comes from screenX and screenY, which bind copied from the node's own size.
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        sprite.width2 = (short) screenX;
        sprite.height2 = (short) screenY;
        sprite.alpha = Canvas2.blend(opacity, pointerState);

        // The effect is placed once per onShow. onShow hides it; when its stage has loaded, this
        // block positions it against node 10's rect with offset 32, 30 and marks it visible.
        if (!animation.visible && animation.effect.stage.isLoaded()) {
            final Rect box = sprite.computeRect(10);
            GameState.adjustCameraWithOffset(animation, box, 32, 30);
            animation.visible = true;
        }

        // Background ids: enabled entries use 6, or 7 when selected; disabled entries use 8, or 9
        // when selected. This runs on every draw, so it replaces the 5 that onShow sets.
        if (task.enabled) {
            if (selected) {
                sprite.resourceId = 7;
            } else {
                sprite.resourceId = 6;
            }
        } else {
            if (selected) {
                sprite.resourceId = 9;
            } else {
                sprite.resourceId = 8;
            }
        }
        sprite.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int dx, int dy) {
    }

    /**
     * 绑定数据条目。
     */
    @Override
    public final void setItem(Actor item) {
        // The item must be a FestivalJob; any other Actor fails the cast.
        task = (FestivalJob) item;
    }

    /**
     * 绑定布局节点并记录其尺寸。
     */
    public final void bind(LayoutNode frame) {
        sprite = frame;
        sprite.resourceId = 6;
        // Node 10 must be a NestedEffectLayer, because draw and onShow rely on it being present.
        animation = (NestedEffectLayer) sprite.findById(10);
        sprite.hasPendingTasks();
        // Caches the node's size so that draw can restore it on every frame.
        screenX = sprite.width2;
        screenY = sprite.height2;
    }

    /**
     * 推进布局；领取状态变化时重新显示。
     */
    @Override
    public final void runTasks() {
        sprite.renderFrame();
        // If the claim state has changed since the last onShow, the cell contents are rebuilt.
        if (wasCompleted != task.enabled) {
            ready = false;
            onShow();
        }
    }

    /**
     * 从面板中移除子部件。
     */
    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    /**
     * 检查当前队列是否仍有待执行动作。
     */
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * 指示当前条目是否允许点击交互。
     */
    @Override
    public final boolean isTappable() {
        return false;
    }

    /**
     * 返回绑定的条目。
     */
    @Override
    public final Actor getItem() {
        return task;
    }

    /**
     * 创建符合复用池要求的新实体。
     */
    @Override
    public final TileCell newCell() {
        // Through bind, the copy gets its own node and effect layer, while quotaTemplate is
        // shared.
        final LayoutNode frame = sprite.createCopy();
        final FestivalAnimator anim = new FestivalAnimator();
        anim.quotaTemplate = quotaTemplate;
        anim.bind(frame);
        return anim;
    }

    /**
     * 清除可见资源与视觉状态。
     */
    @Override
    public final void onHide() {
        ready = false;
    }

    /**
     * 根据逻辑实体恢复可见资源。
     */
    @Override
    public final void onShow() {
        // Records the claim state so that runTasks can detect a later change.
        wasCompleted = task.enabled;
        ready = true;
        sprite.resourceId = 5;

        final IndexedElement r = (IndexedElement) sprite.findById(2);

        final FestivalJob vt = task;
        final int resIndex;
        // Entries with a job take their resource index from the job id, and other entries from the
        // info index. The same index selects both the effect pak and the icon name.
        if (vt.hasJob()) {
            resIndex = vt.job.id;
        } else {
            resIndex = vt.info.index;
        }
        animation.effect = game.pakCache.getPakById(resIndex, null);

        // Stays hidden until draw sees the new effect loaded and positions it.
        animation.visible = false;
        final TiledImageLayer icon = (TiledImageLayer) sprite.findById(7);
        icon.image = game.nameTable.nameOf(resIndex);
        if (task.hasJob()) {
            // resourceIndex 4 on element 2 marks job entries; other entries get 3.
            r.resourceIndex = 4;
            icon.originX = game.mapView.getColor(task.job.rank);
            final TiledImageLayer countLabel = (TiledImageLayer) sprite.findById(20);
            countLabel.image = Text.valueOf(1);
            final NestedEffectLayer decor = (NestedEffectLayer) sprite.findById(36);
            // Job types count from 101, so type 101 shows decor frame 0 and type 103 shows frame
            // 2.
            final int buffIndex = task.job.type - 101;
            decor.effect.setFrame(buffIndex, 0);

            final NestedEffectLayer rankEffect = (NestedEffectLayer) sprite.findById(6);
            // Ranks count from 1, so rank 1 shows effect frame 0.
            final int rankIndex = task.job.rank - 1;
            rankEffect.effect.setFrame(rankIndex, 0);
        } else {
            r.resourceIndex = 3;
            final Text quotaText = Text.valueOf(task.info.quota);
            final TiledImageLayer quotaLabel = (TiledImageLayer) sprite.findById(8);
            // Replaces the value token in the label's original image text, kept from the first
            // show, so every onShow writes the current quota.
            if (quotaTemplate == null) {
                quotaTemplate = quotaLabel.image;
            }
            quotaLabel.image = quotaTemplate.replace(game.placeholder0, quotaText);
        }
    }
}
