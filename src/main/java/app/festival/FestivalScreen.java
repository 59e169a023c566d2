/*
 * Runs the festival gift popup. The constructor opens a pak cache layer and creates a UI cache.
 * draw fills the reward text with the countdown, a level colour and the required level. runTasks
 * recomputes the countdown, handles the close and claim events, and checks the claim conditions.
 * update refreshes the HUD, clears the cache, pops the layer and hands this screen to handler.
 */
package app.festival;

import app.config.NameResolver;
import app.dialog.DialogManager;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import app.game.hud.GameHud;
import app.layout.AnchorPanel;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.anim.FadeAction;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * 节日活动弹窗与提交入口。
 */
public final class FestivalScreen extends Group {
    public Listener handler;
    public FestivalJob souvenir;
    public ScrollList bounds2;
    public AnimatedLayer panel;
    public AnchorPanel animator;
    public LayoutNode layout;
    public Text rewardText;
    public UiCache timer;
    public int remainingTime;

    /**
     * 开启精灵缓存作用域并创建界面缓存。
     */
    public FestivalScreen() {
        // Pushes the cache layer that update later pops.
        game.pakCache.pushLayer();
        timer = game.createUiCache();
    }

    /**
     * 播放淡出动作。
     */
    private void showDialog() {
        // Starts a FadeAction from 255 to 0 on this screen and passes it to DialogManager; both
        // the close event and a successful claim leave the popup this way.
        final FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
    }

    /**
     * 在当前部件树中按名称查找子节点。
     */
    @Override
    public final Widget findChild(Text name, boolean recurse) {
        return Group.findChildAt(this, name, recurse);
    }

    /**
     * 解析部件标识并返回其对应矩形；标识不小于 1000 时返回 null。
     */
    @Override
    public final Rect findById(int id) {
        // Ids below 1000 map to rects of the layout node.
        if (id < 1000) {
            return layout.computeRect(id);
        } else {
            return null;
        }
    }

    /**
     * 刷新 HUD、清理缓存、更新子部件并通知监听器。
     */
    @Override
    public final void update() {
        final GameHud menu = (GameHud) Group.findChildAt(game.screens, game.hudName, true);
        menu.refresh();
        timer.clear();
        Group.updateChildren(this);
        // Pops the layer pushed in the constructor, so update should run once per screen.
        game.pakCache.popLayer();

        if (handler != null) {
            handler.onComplete(this);
        }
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
     * 刷新布局位置与奖励文本后绘制面板和子部件。
     */
    @Override
    public final void draw(Canvas2 canvas) {
        layout.posX = (short) Widget.originX(this);
        layout.posY = (short) Widget.originY(this);
        layout.alpha = Canvas2.blend(opacity, pointerState);
        // remainingTime is set in runTasks, so this text shows the value from the last task pass.
        final Text timeValue = Text.formatTime(remainingTime, 1, 3);

        // Placeholders are replaced in this order: time, then colour code, then required level.
        Text s = rewardText.replace(game.placeholder1, timeValue);
        final Text levelText = Text.valueOf(souvenir.info.minLevel);

        final int playerLevel = game.player.getLevel();
        Text colorText = new Text();
        // The colour code is 444444 when the player meets minLevel and ff0000 otherwise; with
        // minLevel 20 and player level 15 the result is ff0000.
        if (souvenir.info.minLevel <= playerLevel) {
            colorText.value = "444444";
        } else {
            colorText.value = "ff0000";
        }
        s = s.replace(game.placeholder2, colorText);
        s = s.replace(game.placeholder0, levelText);
        panel.name = s;
        layout.draw(canvas);

        if (bounds2 != null) {
            Rect scrollRect = layout.computeRect(3);
            // Converts the layout rect to coordinates relative to this screen before sizing the
            // scroll list.
            scrollRect.x -= left;
            scrollRect.y -= top;
            Widget.setBounds(bounds2, scrollRect.x, scrollRect.y, scrollRect.width, scrollRect.height);
        }
        Group.drawChildren(this, canvas);
    }

    /**
     * 处理布局事件：44 关闭弹窗，52 校验条件后领取礼物。
     */
    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        if (animator != null) {
            // The press closes the anchor panel once and clears the field, so later frames skip
            // this check.
            if (Input.isPressed(134217728)) {
                animator.close();
                animator = null;
            }
        }
        // The countdown is the fixed deadline value minus the clock's now, clamped at 0 so that
        // the display and the claim check never see a negative value.
        remainingTime = 1361116800 - game.clock.now();
        if (remainingTime < 0) {
            remainingTime = 0;
        }

        // renderFrame returns a layout event code; only 44 and 52 are handled here.
        final int contact = layout.renderFrame();
        switch (contact) {
            case 44:
                game.sound.play(0);
                showDialog();
                break;
            case 52: {
                // Once the countdown reaches 0, a claim is refused before any other check runs.
                if (remainingTime == 0) {
                    final Text text = new Text("活动时间结束。");
                    final MatchScreen ms = new MatchScreen();
                    ms.castSpell(text, 6, 1, null);
                } else if (souvenir.enabled) {
                    // Failed checks are collected into one text joined by '|'. For a job entry
                    // with heartCost 5, heart 3 and silver 50000, the text becomes message 22014,
                    // then '|', then message 22066.
                    Text err = new Text();
                    // Player attribute 8 is compared with the job's heartCost.
                    final int heart = game.player.attributes.get(8);
                    if (souvenir.hasJob()) {
                        if (souvenir.job.heartCost > heart) {
                            err = err.append(NameResolver.nameOf(22014));
                        }
                        final int silver = game.player.getMoney();
                        if (silver < 100000) {
                            if (err.length() > 0) {
                                err = err.append("|");
                            }
                            err = err.append(NameResolver.nameOf(22066));
                        }
                        if (game.giftCounter.getRemaining() <= 0) {
                            if (err.length() > 0) {
                                err = err.append("|");
                            }
                            err = err.append(MessageLookup.getMessage(438906));
                        }
                    } else {
                        final int souLevel = game.player.getLevel();
                        if (souLevel < souvenir.info.minLevel) {
                            err = err.append(NameResolver.nameOf(22050));
                        }
                    }
                    // An empty error text becomes null, which selects the success path below.
                    if (err.length() <= 0) {
                        err = null;
                    }
                    if (err == null) {
                        game.sound.play(10);
                        // Only entries without a job are claimed here, through an ActionHandler on
                        // the city scene that is given the slot info; the popup then fades out.
                        if (!souvenir.hasJob()) {
                            final CityScene city = (CityScene) Group.findChildAt(game.screens, game.cityTag, true);
                            final ActionHandler actionHandler = new ActionHandler();
                            actionHandler.init(city, 6);
                            actionHandler.onComplete(souvenir.info);
                            showDialog();
                        }
                    } else {
                        // All collected errors are shown together in one message.
                        final MatchScreen ms = new MatchScreen();
                        ms.castSpell(err, 6, 1, null);
                    }
                } else {
                    // enabled is false here, meaning the gift has already been claimed.
                    final Text error = new Text("该礼物已领取。");
                    final MatchScreen pl = new MatchScreen();
                    pl.castSpell(error, 6, 1, null);
                }
                break;
            }
            default:
                break;
        }

        // Input is dispatched last, after the layout events above.
        Group.dispatchInput(this);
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

}
