/*
 * Renders one cell of a tile list as a reward entry, described by a text of the form type:payload.
 * bind attaches a layout and finds the effect, icon, name and text nodes; newCell clones that
 * layout for each further cell. onShow parses the item and fills the nodes, using either an icon
 * with text or an effect looked up by id. draw reveals the effect node once its stage has loaded
 * and fits the camera to it, and onHide puts back the effect that was there at bind time.
 */
package app.screen2;

import engine.Actor;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Response;
import app.mathutil.Rect;
import app.mathutil.Text;
import m.bp.rewards.Reward;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PageController
extends TileCell
{
    /**
     * Effect held by node 10 at bind time; onHide restores it after onShow has swapped in a reward
     * effect.
     */
    public Sprite savedStatus = null;
    public NestedEffectLayer mainNode;
    public TextureElement hudNode;
    public AnimatedLayer listNode;
    public TiledImageLayer textNode;

    public LayoutNode state;
    public UiCache view;
    /**
     * Set through setItem; onShow expects a Text with a ':' between the reward type and the
     * payload.
     */
    public Text input;

    @Override
    public Widget findChild(Text query, boolean lookupLocal)
    {
        return Group.findChildAt(this, query, lookupLocal);
    }

    @Override
    public Rect findById(int targetId)
    {
        return null;
    }

    @Override
    public void update()
    {
        // The view cache is optional; update skips clearing it when it is unset.
        if (view != null)
        {
            view.clear();
        }

        Group.updateChildren(this);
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
        // Width and height come from screenX and screenY, which bind took from the layout's size.
        root.width2 = (short)screenX;
        root.height2 = (short)screenY;
        root.alpha = Canvas2.blend(this.opacity, this.pointerState);
        // Only effect rewards hide the icon node. The effect is revealed on the first draw after
        // its stage has finished loading; once it is visible this branch no longer runs until the
        // next onShow hides it.
        if ((!hudNode.visible) && (!mainNode.visible) && mainNode.effect.stage.isLoaded())
        {
            NestedEffectLayer tempNode = mainNode;
            tempNode.visible = true;
            Rect contentRect = root.computeRect(10);
            // The camera is fitted, in mode 3, to the rect of node 10, which is the effect node
            // itself.
            GameState.adjustCamera(tempNode, contentRect, 3);
        }

        root.draw(canvas);
    }

    @Override
    public void onLayout(Canvas2 canvas, int posX, int posY)
    {
    }

    @Override
    public void setItem(Actor item)
    {
        // Cast without a check, so any item other than a Text fails here with ClassCastException.
        input = (Text)item;
    }

    public void bind(LayoutNode cellData)
    {
        state = cellData;
        state.resourceId = 8;
        state.hasPendingTasks();
        // Node ids 10, 4, 11 and 12 are fixed in the cell layout; newCell depends on its copy
        // having the same ids.
        mainNode = (NestedEffectLayer)state.findById(10);
        hudNode = (TextureElement)state.findById(4);
        listNode = (AnimatedLayer)state.findById(11);
        textNode = (TiledImageLayer)state.findById(12);
        savedStatus = mainNode.effect;
        // The cell takes its size from the layout, and draw later writes that size back to the
        // root.
        screenX = state.width2;
        screenY = state.height2;
    }

    @Override
    public void runTasks()
    {
        Group.layoutChildren(this);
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

    @Override
    public boolean isTappable()
    {
        // Cells ignore taps and are shown for display only.
        return false;
    }

    @Override
    public Actor getItem()
    {
        return input;
    }

    @Override
    public TileCell newCell()
    {
        // Binds a fresh controller to state.createCopy(), so it must be called on a controller
        // that is already bound.
        LayoutNode cellData = state.createCopy();
        PageController pageFrame = new PageController();
        pageFrame.bind(cellData);
        return pageFrame;
    }

    @Override
    public void onHide()
    {
        ready = false;
        NestedEffectLayer mainNode = this.mainNode;
        // Undoes the effect swap that onShow makes for effect types, so a reused cell starts from
        // its original effect.
        mainNode.effect = savedStatus;
    }

    @Override
    public void onShow()
    {
        // Marks the cell ready; onHide clears the flag.
        ready = true;
        state.hasPendingTasks();
        state.resourceId = 8;
        state.hasPendingTasks();
        GameState game = GameState.getInstance();
        Text input = this.input;
        // Example: "1:25000" splits into "1" and "25000". Reward.getRewardType maps the first part
        // to a type, and the second becomes the payload.
        ObjectList tokens = input.split(':');
        int objType = Reward.getRewardType((Text)tokens.get(0));
        Text payload = (Text)tokens.get(1);
        // The effect node starts hidden on every show; draw makes it visible again only once an
        // effect has frames. The icon and text nodes start visible; effect types hide them.
        mainNode.visible = false;
        hudNode.visible = true;
        textNode.visible = true;
        // Icon frames are indexed by reward type, so frame set 9 needs an entry at every icon type
        // used, up to index 14.
        ObjectList icons = state.owner.getFrames(9);

        // Types 1, 2, 3 and 5 show a shortened number; 0, 4, 7, 10 and 14 show the payload as is;
        // 8, 9, 11, 12 and 13 use an effect looked up by id instead of an icon. Any other type
        // leaves the icon, text and name as they were last set.
        switch (objType)
        {
            case 0:
            {
                hudNode.image = (Response)icons.get(objType);
                textNode.image = payload;
                // Icon types take their name from a fixed resolver id for each type; effect types
                // use the name table entry for the effect id instead.
                listNode.name = NameResolver.nameOf(22063);
                break;
            }

            case 1:
            {
                Text amount = payload;
                hudNode.image = (Response)icons.get(objType);
                // parseInt throws NumberFormatException unless the payload is a plain decimal
                // integer in int range; the value is then shortened by
                // GameState.formatNumberShort.
                int val = Integer.parseInt(amount.value);
                amount = GameState.formatNumberShort(val);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22044);
                break;
            }

            case 2:
            {
                Text amount = payload;
                hudNode.image = (Response)icons.get(objType);
                int val = Integer.parseInt(amount.value);
                amount = GameState.formatNumberShort(val);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22058);
                break;
            }

            case 3:
            {
                Text amount = payload;
                hudNode.image = (Response)icons.get(objType);
                int val = Integer.parseInt(amount.value);
                amount = GameState.formatNumberShort(val);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22110);
                break;
            }

            case 4:
            {
                Text amount = payload;
                hudNode.image = (Response)icons.get(objType);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22100);
                break;
            }

            case 5:
            {
                Text amount = payload;
                hudNode.image = (Response)icons.get(objType);
                int val = Integer.parseInt(amount.value);
                amount = GameState.formatNumberShort(val);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22046);
                break;
            }

            case 6:
            {
                Text amount = payload;
                hudNode.image = (Response)icons.get(objType);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22009);
                break;
            }

            case 7:
            {
                Text amount = payload;
                hudNode.image = (Response)icons.get(objType);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22018);
                break;
            }

            case 8:
            {
                Text numText = payload;
                int effectId = Integer.parseInt(numText.value);
                hudNode.visible = false;
                // Effect types hide the icon and take both the effect pak and the name from the
                // numeric id in the payload.
                mainNode.effect = game.pakCache.getPakById(effectId, null);
                textNode.visible = false;
                listNode.name = game.nameTable.nameOf(effectId);
                break;
            }

            case 9:
            {
                Text fullRef = payload;
                // The payload is id,count: "3021,3" loads effect 3021 and shows count stars, here
                // "***".
                ObjectList refParts = fullRef.split(',');
                Text numText = (Text)refParts.get(0);
                int effectId = Integer.parseInt(numText.value);
                hudNode.visible = false;
                mainNode.effect = game.pakCache.getPakById(effectId, null);
                listNode.name = game.nameTable.nameOf(effectId);
                numText = (Text)refParts.get(1);
                int count = Integer.parseInt(numText.value);
                Text stars = new Text();

                // A count of zero or less leaves the text empty.
                for (int i = 0; i < count; i++)
                {
                    stars = stars.append("*");
                }

                textNode.image = stars;
                break;
            }

            case 10:
            {
                Text amount = payload;
                hudNode.image = (Response)icons.get(objType);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22138);
                break;
            }

            case 11:
            {
                Text numText = payload;
                int effectId = Integer.parseInt(numText.value);
                hudNode.visible = false;
                mainNode.effect = game.pakCache.getPakById(effectId, null);
                textNode.visible = false;
                listNode.name = game.nameTable.nameOf(effectId);
                break;
            }

            case 12:
            {
                Text fullRef = payload;
                // The payload is id,text, and the part after the comma is shown as it is.
                ObjectList refParts = fullRef.split(',');
                Text numText = (Text)refParts.get(0);
                int effectId = Integer.parseInt(numText.value);
                hudNode.visible = false;
                mainNode.effect = game.pakCache.getPakById(effectId, null);
                listNode.name = game.nameTable.nameOf(effectId);
                Text infoText = (Text)refParts.get(1);
                textNode.image = infoText;
                break;
            }

            case 13:
            {
                Text fullRef = payload;
                // Only the id before the comma is used, and the text node is hidden.
                ObjectList refParts = fullRef.split(',');
                Text numText = (Text)refParts.get(0);
                int effectId = Integer.parseInt(numText.value);
                hudNode.visible = false;
                mainNode.effect = game.pakCache.getPakById(effectId, null);
                listNode.name = game.nameTable.nameOf(effectId);
                textNode.visible = false;
                break;
            }

            case 14:
            {
                Text amount = payload;
                mainNode.visible = false;
                hudNode.image = (Response)icons.get(objType);
                textNode.image = amount;
                listNode.name = NameResolver.nameOf(22147);
                break;
            }
        }
    }
}
