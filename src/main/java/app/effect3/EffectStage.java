/*
 * Card cell of the effect list that plays an opening effect and then shows one reward. onShow
 * resets the cell and loads the opening sprite by name. draw marks the cell started once that
 * sprite's stage has loaded, and only then does runTasks drive its states. On each frame, runTasks
 * first applies a queued state and then runs the current one: 0 waits for a staggered delay, 1
 * deals five Player cards into the owner's list when the layout reports 19, and 2 shows the
 * reward. newCell copies the layout and shares both listeners.
 */
package app.effect3;

import app.config.GameState;
import engine.Actor;
import app.dialog.TileCell;
import app.gift.GiftCounter;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.treasure.ResourceCost;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * EffectStage 类继承自 TileCell，负责处理宝箱效果的逻辑和渲染。
 * 该类负责宝箱的状态管理、渲染以及相关效果的触发。
 *
 * 主要功能：
 * 1. 处理宝箱的不同状态，并根据状态更新渲染内容。
 * 2. 管理宝箱的布局节点（scene）和宝箱内容的绘制。
 * 3. 响应奖励信息，处理宝箱效果的开始、完成等事件。
 */
public final class EffectStage extends TileCell {
    /** UI 缓存对象，用于存储和管理界面缓存数据 */
    public UiCache animator;

    /** 布局节点，包含整个宝箱场景的所有元素 */
    public LayoutNode scene;

    /** 奖励信息，包含奖励数量等数据 */
    public Player rewardInfo;

    /** 奖励效果节点，包含奖励显示的动画效果 */
    public NestedEffectLayer rewardNode;

    /** 标记是否已启动效果 */
    public boolean started;

    /** 完成回调监听器，用于处理奖励分配完成后的动作 */
    public Listener onFinish;

    /** 奖励显示完成回调监听器 */
    public Listener onComplete;

    /** 帧计数器，用于跟踪动画帧数 */
    public int frameCount;

    /** 图标名字，用于标识奖励图标 */
    public Text iconName;

    /** 奖励精灵（Sprite），用于显示奖励的图像 */
    public Sprite rewardSprite;  // 初始化为 null

    /** 选择的精灵（Sprite），用于表示当前选择的状态或内容 */
    public Sprite selectedSprite;  // 初始化为 null

    // The state shown now (0 shows the card, 1 opens it, 2 ends) and the one queued next (-1: none).
    public int currentState = -1;
    public int pendingState = 0;

    /**
     * 构造函数，初始化精灵属性。
     */
    public EffectStage() {
        this.rewardSprite = null;
        this.selectedSprite = null;
    }

    /**
     * 查找子组件。
     *
     * @param text 查找的组件名称
     * @param depthFirst 是否深度优先查找
     * @return 找到的 Widget 对象，或者 null
     */
    @Override
    public final Widget findChild(Text text, boolean depthFirst) {
        return Group.findChildAt(this, text, depthFirst);
    }

    /**
     * 根据 ID 查找布局中的矩形区域。此类不提供矩形区域。
     *
     * @param id 布局区域的 ID
     * @return 始终返回 null
     */
    @Override
    public final Rect findById(int id) {
        return null;
    }

    /**
     * 更新宝箱场景的内容。
     * 如果动画缓存存在，清除动画缓存，然后更新所有子组件。
     */
    @Override
    public final void update() {
        if (this.animator != null) {
            this.animator.clear();
        }
        Group.updateChildren(this);
    }

    /**
     * 将任务添加到队列中。
     *
     * @param action 要执行的任务
     */
    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    /**
     * 添加子组件。
     *
     * @param widget 子组件
     * @param action 子组件操作动作
     */
    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    /**
     * 绘制宝箱场景。
     * 更新场景节点的位置和尺寸，并通过绘制上下文（Canvas2）绘制场景内容。
     *
     * @param canvas 绘制上下文
     */
    @Override
    public final void draw(Canvas2 canvas) {
        // Position, size and alpha are written into the layout on every draw, so moving or
        // resizing the cell needs no other call.
        this.scene.posX = (short)Widget.originX(this);
        this.scene.posY = (short)Widget.originY(this);
        this.scene.width2 = (short)this.width;
        this.scene.height2 = (short)this.height;
        this.scene.alpha = Canvas2.blend(this.opacity, this.pointerState);
        if (!this.started) {
            // This is checked on each draw: until the opening sprite's stage has loaded, started
            // stays false and runTasks leaves the states alone.
            if (this.rewardNode.effect.stage.isLoaded()) {
                this.rewardNode.effect.setFrame(0, 0);
                this.rewardNode.visible = true;
                this.started = true;
            }
        }

        this.scene.draw(canvas);
    }

    /**
     * 绘制子组件（空实现）。
     *
     * @param canvas 绘制上下文
     * @param x 绘制 X 坐标
     * @param y 绘制 Y 坐标
     */
    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    /**
     * 设置当前选中的目标（奖励对象）。
     *
     * @param actor 目标奖励对象
     */
    @Override
    public final void setItem(Actor actor) {
        this.rewardInfo = (Player)actor;
    }

    /**
     * 初始化场景，设置布局节点、监听器和图标名称。
     *
     * @param node 布局节点
     * @param complete 奖励分配完成回调
     * @param onComplete 奖励显示完成回调
     */
    public final void initScene(LayoutNode node, Listener complete, Listener onComplete) {
        this.onFinish = complete;
        this.onComplete = onComplete;
        this.scene = node;
        // Resource id 36 is the layout used before opening; runTasks switches it to 37 in state 1
        // and to 38 in state 2, and onShow sets 36 again.
        this.scene.resourceId = 36;
        // Element 18 must be a NestedEffectLayer; its sprite is the opening effect that draw and
        // runTasks step through, and it is set not to loop.
        this.rewardNode = (NestedEffectLayer)node.findById(18);
        this.rewardNode.loop = false;
        this.rewardSprite = this.rewardNode.effect;
        this.scene.hasPendingTasks();
        this.width = this.scene.width2;
        this.height = this.scene.height2;
        // This fallback icon name is used in state 2 for rewards whose index is negative.
        this.iconName = new Text("tmeffect_rewardIcon");
    }

    /**
     * 执行场景渲染任务，处理状态切换和奖励显示。
     * 此方法根据当前的状态更新场景渲染和效果。
     */
    @Override
    public final void runTasks() {
        int status = this.scene.renderFrame();
        if (this.started) {
            // A queued state is applied only once: pendingState goes back to -1 and frameCount
            // restarts at 0, so each delay below counts from the frame the state began.
            if (this.pendingState >= 0) {
                this.currentState = this.pendingState;
                this.pendingState = -1;
                this.frameCount = 0;
                switch(this.currentState) {
                    case 0:
                        this.rewardNode.effect.setFrame(0, 0);
                        break;
                    case 1:
                        this.scene.resourceId = 37;
                        break;
                    case 2:
                        // A reward whose index is 0 or more loads its icon by that index; any
                        // other reward loads the fallback icon by name.
                        if (this.rewardInfo.index >= 0) {
                            this.selectedSprite = this.game.pakCache.getPakById(this.rewardInfo.index, null);
                        } else {
                            this.selectedSprite = this.game.pakCache.getPakByName(this.iconName, null);
                        }

                        this.scene.resourceId = 38;
                        TextLayer amountLabel = (TextLayer)this.scene.findById(23);
                        // Elements 23 and 81 show the amount and the name, and element 24 gets the
                        // icon sprite, set not to loop.
                        amountLabel.text = Text.valueOf(this.rewardInfo.shownAmount);
                        ((TextLayer)this.scene.findById(81)).text = this.rewardInfo.name;
                        NestedEffectLayer holder = (NestedEffectLayer)this.scene.findById(24);
                        holder.effect = this.selectedSprite;
                        holder.loop = false;
                        this.rewardNode.effect.setFrame(1, 0);
                }
            }

            switch(this.currentState) {
                case 0:
                    // Cards open in turn: slot 0 waits past 10 frames and slot 2 past 20, and each
                    // also needs the opening effect to be on its last frame.
                    int delay = this.rewardInfo.slot * 5 + 10;
                    if (this.frameCount > delay && this.rewardNode.effect.isLastFrame()) {
                        this.pendingState = 1;
                    }
                    break;
                case 1:
                    // Dealing happens on a frame where renderFrame returns 19 while this cell is
                    // in state 1.
                    if (status == 19) {
                        // The cell sits in the list, and the list's container is the EffectScene
                        // that holds both the rewards and the list.
                        EffectScene owner = (EffectScene)this.container.container;
                        int slot = this.rewardInfo.slot;
                        int count = owner.battle.children.views.size();
                        ObjectList pool = new ObjectList();
                        Player matched = null;

                        // 与场景奖励键和序号一致的奖励固定放在本卡位，其余进入随机池
                        for(int i = 0; i < count; ++i) {
                            ResourceCost reward = (ResourceCost)owner.battle.children.getView(i);
                            Player card = new Player();
                            // The shown amount is the reward value after the treasure grid's bonus
                            // is applied.
                            card.shownAmount = owner.game.treasure.grid.applyBonus(reward.value);
                            card.category = owner.battle.colIndex;
                            card.name = reward.getDescription();
                            card.stageId = owner.battle.rowIndex;
                            if (reward.isBasic()) {
                                // A basic reward keeps its amount as index; state 2 uses it to
                                // load the icon, and the gift check below needs it to be 0 or
                                // more.
                                card.index = reward.getAmount();
                            } else {
                                card.index = -1;
                            }

                            Text key = owner.rewardKey;
                            // A reward that does not match goes into the pool and leaves matched
                            // as it was, while a match replaces matched. So matched ends as the
                            // last matching reward, or null if no reward matches.
                            if (!(reward.data.contains(key) && reward.value == owner.rewardIndex)) {
                                pool.add(card);
                                card = matched;
                            }

                            matched = card;
                        }

                        ObjectList cards = new ObjectList();
                        // Five empty slots are made, and this cell's slot gets matched, which may
                        // be null.
                        cards.setSize(5);
                        cards.set(slot, matched);

                        // Each empty slot takes a random card from the pool and has its slot
                        // renumbered to j, so the pool needs one card for each empty slot. With
                        // this cell at slot 3 and a match, slots 0, 1, 2 and 4 are drawn and the
                        // card at 3 is marked chosen. With no match, slot 3 is drawn too and no
                        // card is chosen.
                        for(int j = 0; j < 5; ++j) {
                            Player existing = (Player)cards.get(j);
                            if (existing == null) {
                                int remaining = pool.size();
                                int pick = owner.game.random.nextInt(0, remaining);
                                Player drawn = (Player)pool.get(pick);
                                drawn.slot = j;
                                cards.set(j, drawn);
                                pool.removeAt(pick);
                            } else {
                                existing.chosen = true;
                            }
                        }

                        owner.view.adapter.clear();
                        // The owner's list now holds exactly these five cards, and EffectCallback
                        // scans them for the chosen and revealed flags.
                        owner.view.adapter.addAll(cards);
                        this.game.sound.play(0);
                        if (this.onFinish != null) {
                            // onFinish gets this cell's own rewardInfo, not the dealt cards.
                            this.onFinish.onComplete(this.rewardInfo);
                        }

                        if (this.rewardInfo.index >= 0 && this.game.giftCounter.collectNames(null, false)) {
                            GiftCounter gifts = this.game.giftCounter;
                            GiftCounter.showNotice();
                        }
                    }

                    // revealed is set outside this method; EffectCallback in mode 1 sets it on
                    // every card in the owner's list.
                    if (this.rewardInfo.revealed) {
                        this.pendingState = 2;
                    }
                    break;
                case 2:
                    NestedEffectLayer layer = (NestedEffectLayer)this.scene.findById(24);
                    if (layer.effect.stage.isLoaded()) {
                        if (this.rewardInfo.index < 0) {
                            // For the fallback icon the frame is category minus 9, so category 12
                            // picks frame 3.
                            int frame = this.rewardInfo.category - 9;
                            layer.effect.setFrame(0, frame);
                        }

                        GameState.adjustCamera(layer, this.scene.computeRect(24), 32);
                    }

                    this.rewardNode.effect.advanceFrame();
                    // frameCount equals 10 on only one frame after the state began, so the chosen
                    // card calls onComplete once, passing the icon layer.
                    if (this.rewardInfo.chosen && this.frameCount == 10 && this.onComplete != null) {
                        this.onComplete.onComplete(layer);
                    }
                default:
                }
        }

        // frameCount grows even before the cell has started, but the reset on each state change
        // keeps the delays right.
        ++this.frameCount;
    }

    /**
     * 移除子组件。
     *
     * @param widget 要移除的组件
     * @param action 移除动作
     */
    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    /**
     * 检查是否有待执行的任务。
     *
     * @return 如果有待执行任务，返回 true；否则返回 false
     */
    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * 判断当前组件是否启用。
     *
     * @return 始终返回 false
     */
    @Override
    public final boolean isTappable() {
        return false;
    }

    /**
     * 获取当前奖励信息。
     *
     * @return 当前奖励信息
     */
    @Override
    public final Actor getItem() {
        return this.rewardInfo;
    }

    /**
     * 创建当前宝箱状态的副本。
     *
     * @return 复制的宝箱状态
     */
    @Override
    public final TileCell newCell() {
        // The copy gets its own layout and fresh state, shares onFinish and onComplete, and has no
        // reward until setItem is called.
        LayoutNode copiedScene = this.scene.createCopy();
        EffectStage stage = new EffectStage();
        stage.initScene(copiedScene, this.onFinish, this.onComplete);
        return stage;
    }

    /**
     * 隐藏时取消激活状态。
     */
    @Override
    public final void onHide() {
        this.active = false;
    }

    /**
     * 显示宝箱效果时的处理逻辑。
     */
    @Override
    public final void onShow() {
        // Showing resets the cell to its unstarted state with state 0 queued, so the opening
        // replays from the start.
        this.started = false;
        this.currentState = -1;
        this.pendingState = 0;
        this.scene.resourceId = 36;
        Text effectTextId = new Text("tmeffect_xiaoBox");
        // The opening sprite is replaced by one loaded by name, and draw waits for its stage to
        // load before starting.
        this.rewardNode.effect = this.game.pakCache.getPakByName(effectTextId, null);
    }
}
