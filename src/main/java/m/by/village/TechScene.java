package m.by.village;

import engine.Actor;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Response;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import m.by.tech.TechLevel;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/** List cell showing one TechLevel. newCell() clones the layout for each row;
 *  the background resource changes with the selected state. */
public final class TechScene extends TileCell
{
    public UiCache scene;
    public LayoutNode sceneNode;

    /** Currently bound tech, or null when unbound. */
    public TechLevel tech;

    /** Level label and its format template, captured in bindToScene(). */
    public TiledImageLayer label;
    public Text labelText;

    @Override
    public final void setItem(final Actor source)
    {
        this.tech = (TechLevel)source;
    }

    @Override
    public final Actor getItem()
    {
        return this.tech;
    }

    @Override
    public final void draw(final Canvas2 g)
    {
        Group.drawChildren(this, g);

        // Background resource: 3 when selected, 2 otherwise.
        if (this.selected)
        {
            this.sceneNode.resourceId = 3;
        }
        else
        {
            this.sceneNode.resourceId = 2;
        }

        // Level label, formatted from its template.
        final int level = this.tech.getLevel();
        final Text argStr = Text.valueOf(level);
        this.label.image = this.labelText.replace(this.game.placeholder0, argStr);

        this.sceneNode.posX = (short)Widget.originX(this);
        this.sceneNode.posY = (short)Widget.originY(this);
        this.sceneNode.width2 = (short)this.screenX;
        this.sceneNode.height2 = (short)this.screenY;
        this.sceneNode.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.sceneNode.draw(g);
    }

    @Override
    public final boolean isTappable()
    {
        return false;
    }

    @Override
    public final void onLayout(final Canvas2 g,
        final int parentWidth, final int parentHeight)
    {
    }

    @Override
    public final void onShow()
    {
        // Tech name for the bound entry.
        final TiledImageLayer techName = (TiledImageLayer)this.sceneNode.findById(7);
        techName.image = this.game.nameTable.nameOf(this.tech.tech.techId);

        // Icon frame = tech id offset from 9801, capped at the last frame.
        final CenteredImageElement icon = (CenteredImageElement)this.sceneNode.findById(4);
        final ObjectList techFrames = this.sceneNode.owner.getFrames(4);
        // Example: techId 9801 gives frame 0. The cap matches the one in refreshLabels.
        final int frameIdx = this.tech.tech.techId - 9801;
        final int frameCount = techFrames.size();
        final int safeIdx  = frameIdx >= frameCount ? frameCount - 1 : frameIdx;
        icon.image = (Response)techFrames.get(safeIdx);
    }

    @Override
    public final void onHide()
    {
    }

    @Override
    public final TileCell newCell()
    {
        // Each cell gets its own copy of the layout.
        final LayoutNode clonedScene = this.sceneNode.createCopy();
        final TechScene cell = new TechScene();
        cell.bindToScene(clonedScene);
        return cell;
    }

    /** Binds this cell to a layout node, captures the level label and takes the node's size. */
    public final void bindToScene(final LayoutNode node)
    {
        this.sceneNode = node;
        node.resourceId = 2;
        this.label = (TiledImageLayer)node.findById(8);
        // The label's original image is kept as the format template, because draw() overwrites the
        // image every frame.
        this.labelText = this.label.image;
        // The node is measured before its size is read, so screenX and screenY hold the measured
        // size.
        node.hasPendingTasks();
        this.screenX = node.width2;
        this.screenY = node.height2;
    }

    //-------------------------------------------------------------------------
    // Group delegates
    //-------------------------------------------------------------------------

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final void queueTask(final Action child)
    {
        Widget.addTask(this, child);
    }

    @Override
    public final void runTasks()
    {
        Group.layoutChildren(this);
        Group.dispatchInput(this);
    }

    @Override
    public final void update()
    {
        if (this.scene != null)
        {
            this.scene.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void addChild(final Widget widget, final Action task)
    {
        Group.addChild(this, widget, task);
    }

    @Override
    public final Widget findChild(final Text s, final boolean q)
    {
        return Group.findChildAt(this, s, q);
    }

    @Override
    public final Rect findById(final int id)
    {
        return null;
    }

    @Override
    public final void removeChild(final Widget widget, final Action task)
    {
        Group.removeChild(this, widget, task);
    }
}
