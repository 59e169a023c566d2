/*
 * A list cell that shows one quest through a layout node. attach must run first because it
 * supplies the node and the screen size. onShow fills the header, the description and a "|"-joined
 * reward list for unfinished quests, and uses updateLayers for finished ones. draw syncs the
 * node's position, size and alpha with the widget before drawing it. When the node reports 12,
 * runTasks plays a sound and then either slides a QuestStartScene banner onto the root screen or,
 * if a type-8 reward meets a full pet list, shows a message instead. newCell builds further cells
 * from copies of the node.
 */
package m.bx.quest.scene;

import app.anim.BoundsAction;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.reader.TextPager;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.condition.GuideController;
import app.condition.QuestAction;
import app.condition.QuestStepHandler;
import m.bx.quest.Quest;
import app.model2.MessageLookup;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class QuestFinishScene extends TileCell
{
    public Quest quest;
    public UiCache uiCache;
    public LayoutNode node;
    public GroupElement groupElement;

    public QuestFinishScene()
    {
        quest = (Quest)QuestFinishScene.placeholder;
    }

    /**
     * Selects resource 1 and then writes the quest name into layer 7 and the description, with
     * user placeholders replaced, into layer 4.
     */
    private void updateLayers()
    {
        node.resourceId = 1;
        TiledImageLayer headerLayer = (TiledImageLayer)node.findById(7);
        headerLayer.image = quest.name;
        AnimatedLayer descLayer = (AnimatedLayer)node.findById(4);
        descLayer.name = game.replaceUserPlaceholders(quest.desc, false, null);
    }

    @Override
    public final Widget findChild(Text name, boolean recursive)
    {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        // The cache may be unset here, because the constructor never creates one.
        if (this.uiCache != null)
        {
            this.uiCache.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action)
    {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action anim)
    {
        Group.addChild(this, child, anim);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        Group.drawChildren(this, canvas);
        // The node's position follows the widget origin and its size follows screenX/screenY, each
        // cast to short.
        node.posX = (short) Widget.originX(this);
        node.posY = (short) Widget.originY(this);
        node.width2 = (short) screenX;
        node.height2 = (short) screenY;
        int alpha = Canvas2.blend(opacity, pointerState);
        node.alpha = alpha;
        // For a finished quest, the group element's visibility is left as it was. Otherwise it is
        // shown only while the quest is started.
        if (!this.quest.finished)
        {
            groupElement.visible = this.quest.started;
        }
        node.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int measuredWidth, int measuredHeight)
    {
    }

    @Override
    public final boolean isTappable()
    {
        return false;
    }

    @Override
    public final Actor getItem()
    {
        return quest;
    }

    @Override
    public final void setItem(Actor item)
    {
        quest = (Quest)item;
    }

    /**
     * Binds a layout node, selects resource 2 and copies the node's size into screenX/screenY, so
     * the cell takes the node's dimensions.
     */
    public final void attach(LayoutNode uiLayer)
    {
        node = uiLayer;
        node.resourceId = 2;
        node.hasPendingTasks();
        screenX = node.width2;
        screenY = node.height2;
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        // Only the value 12 is handled; every other result falls through to input dispatch.
        switch (node.renderFrame())
        {
            case 12:
            {
                game.sound.play(0);
                GuideController guide = game.guide;
                Quest currentQuest = this.quest;
                boolean noActivities = true;
                int rewardCount = currentQuest.rewards.size();
                for (int i = 0; i < rewardCount; i++)
                {
                    QuestAction action = (QuestAction)currentQuest.rewards.get(i);
                    // One type-8 reward while the pet list is full is enough to block the whole
                    // completion, and the loop stops at that first match.
                    if (action.type == 8 && GameState.getInstance().petData.pets.isFull())
                    {
                        noActivities = false;
                        break;
                    }
                }
                boolean launched = false;
                if (noActivities)
                {
                    // The quest is removed from the guide's layers before the banner is built.
                    guide.layers.remove(currentQuest);
                    QuestStepHandler questHandler = new QuestStepHandler();
                    questHandler.init(guide, 1);
                    QuestStartScene questStart = new QuestStartScene();
                    questStart.listener = questHandler;
                    questStart.quest = currentQuest;
                    Text title = currentQuest.name;
                    // Child 1 of the banner node is used as the title layer; it gets the quest
                    // name and direction 6.
                    AnimatedLayer titleLayer = (AnimatedLayer)questStart.node.runTasks().getChild(1);
                    titleLayer.name = title;
                    titleLayer.direction = 6;
                    Rect bounds1 = questStart.node.computeRect(1);
                    // grow the banner when the title needs more lines
                    TextPager measurePager = new TextPager();
                    measurePager.setSize(bounds1.width, bounds1.height);
                    measurePager.setOptions(titleLayer.speed, 0, 0, titleLayer.frameWidth, titleLayer.frameHeight, titleLayer.frameCount, 6, titleLayer.lineSpacing);
                    measurePager.layoutText(title);
                    measurePager.updateViewHeight();
                    // The banner only ever grows. For example, bounds 40 high and a laid-out title
                    // 58 high add 18 to the node height, while a shorter title leaves the height
                    // unchanged.
                    if (measurePager.viewHeight > bounds1.height)
                    {
                        LayoutNode questNode = questStart.node;
                        questNode.height2 = (short)(questNode.height2 + (measurePager.viewHeight - bounds1.height));
                    }
                    // The banner waits 60 of its runTasks calls before it slides out.
                    questStart.delay = 60;
                    // left is computed from screenX before screenX is replaced by the node width
                    // two lines down, so reordering these lines changes the horizontal position.
                    questStart.left = (questStart.screenX - questStart.node.width2) / 2;
                    questStart.top = 4;
                    questStart.screenX = questStart.node.width2;
                    questStart.screenY = questStart.node.height2;
                    // The slide starts one full banner height above the top edge and ends at top =
                    // 4.
                    int offY = 0 - questStart.screenY;
                    BoundsAction animAction = new BoundsAction();
                    BoundsAction.start(animAction, questStart, false, 6, questStart.left, offY, questStart.screenX, questStart.screenY, questStart.left, questStart.top, questStart.screenX, questStart.screenY);
                    Group.addChild(GameState.getInstance().rootScreen, questStart, animAction);
                    launched = true;
                }
                if (!launched)
                {
                    // This message replaces the banner when a type-8 reward meets a full pet list;
                    // in that case the quest stays in the guide's layers.
                    Text msgText = MessageLookup.getMessage(438910);
                    MatchScreen matchScreen = new MatchScreen();
                    matchScreen.castSpell(msgText, 6, 1, null);
                }
                else
                {
                    // The cell switches to its finished layout only after the banner was launched.
                    updateLayers();
                }
                break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action anim)
    {
        Group.removeChild(this, child, anim);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final void onShow()
    {
        // Unfinished quests use resource 2 and layers 12, 9, 10 and 8. groupElement is assigned
        // only on this path, and draw reads it for unfinished quests.
        if (!this.quest.finished)
        {
            node.resourceId = 2;
            groupElement = (GroupElement)node.findById(12);
            TiledImageLayer headerLayer = (TiledImageLayer)node.findById(9);
            headerLayer.image = this.quest.name;
            AnimatedLayer titleLayer = (AnimatedLayer)node.findById(10);
            titleLayer.name = game.replaceUserPlaceholders(this.quest.desc, false, null);
            AnimatedLayer descLayer = (AnimatedLayer)node.findById(8);
            Quest questData = this.quest;
            Text separator = new Text("|");
            Text rewardText = new Text();
            int rewardCount = questData.rewards.size();
            for (int i = 0; i < rewardCount; i++)
            {
                QuestAction action = (QuestAction)questData.rewards.get(i);
                Text desc = action.describe();
                if (desc != null)
                {
                    // A separator goes only between entries, and null descriptions are skipped.
                    // For example, rewards describing as A, null and B give A|B.
                    Text sep = rewardText.length() > 0 ? rewardText.append(separator) : rewardText;
                    rewardText = sep.append(desc);
                }
            }
            descLayer.name = rewardText;
        }
        else
        {
            updateLayers();
        }
    }

    @Override
    public final TileCell newCell()
    {
        // Each new cell is attached to a copy made by createCopy rather than to this cell's node.
        LayoutNode cloned = node.createCopy();
        QuestFinishScene clone = new QuestFinishScene();
        clone.attach(cloned);
        return clone;
    }
}
