/*
 * Tile cell that shows one GuildNotice. setup binds a layout node and its labels, and newCell
 * clones that node for further cells. setItem records each notice id in game.guild.seenNotices. An
 * unseen notice gets a queued PositionAction, while an already seen one is set straight to height
 * 26. runTasks reapplies the labels through onShow whenever the bound notice id differs from
 * lastSeq, so rebinding takes effect on the next tick. draw clips the layout to the cell's bounds
 * before painting it.
 */
package app.velrator.ui;

import app.anim.PositionAction;
import app.guild.GuildNotice;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class TextPageSession extends TileCell
{
   public LayoutNode builder;
   public UiCache loader;
   public GuildNotice model;
   /**
    * Id of the notice last written into the labels; compared against model.noticeId in runTasks.
    */
   public int lastSeq;
   /**
    * The width value given to setup; newCell passes it on to clones, and setItem reuses it when
    * starting the animation.
    */
   public int startIndex;
   public PositionAction pendingTask;

   public TiledImageLayer nameLabel;
   public TiledImageLayer countLabel;
   public TiledImageLayer iconView;
   public TiledImageLayer hideView;
   public TiledImageLayer dimView;
   public TiledImageLayer arrowView;

   @Override
   public final Widget findChild(final Text name, final boolean flag)
   {
      return Group.findChildAt(this, name, flag);
   }

   @Override
   public final Rect findById(final int id)
   {
      return null;
   }

   @Override
   public final void update()
   {
      if (loader != null)
      {
         loader.clear();
      }
      Group.updateChildren(this);
   }

   @Override
   public final boolean hasPendingTasks()
   {
      return Widget.hasPending(this);
   }

   @Override
   public final void queueTask(final Action item)
   {
      Widget.addTask(this, item);
   }

   @Override
   public final void addChild(final Widget view, final Action listener)
   {
      Group.addChild(this, view, listener);
   }

   @Override
   public final void removeChild(final Widget view, final Action listener)
   {
      Group.removeChild(this, view, listener);
   }

   @Override
   public final void draw(final Canvas2 canvas)
   {
      this.builder.posX = (short) Widget.originX(this);
      this.builder.posY = (short) Widget.originY(this);
      this.builder.width2 = (short) screenX;
      this.builder.height2 = (short) screenY;
      this.builder.alpha = Canvas2.blend(opacity, pointerState);

      // The clip keeps layout content inside the cell while its height is below full size, such as
      // the height of 1 set in setup.
      canvas.save();
      canvas.clipRect(builder.posX, builder.posY, screenX, screenY);

      this.builder.draw(canvas);

      canvas.restore();

      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks()
   {
      Group.layoutChildren(this);

      // Labels are rewritten only when a different notice is bound. model must already be set by
      // setItem before runTasks runs.
      if (lastSeq != model.noticeId)
      {
         onShow();
      }
      this.builder.renderFrame();

      Group.dispatchInput(this);
   }

   // Cell item type.
   @Override
   public final Actor getItem()
   {
      return model;
   }

   // Bind cell item.
   @Override
   public final void setItem(final Actor item)
   {
      model = (GuildNotice) item;

      final Text token = Text.valueOf(model.noticeId);
      // The notice id as text serves as both key and value in seenNotices, so each id is animated
      // at most once.
      final boolean seen = game.guild.seenNotices.hasKey(token);

      final boolean pending = Widget.hasPending(this);
      if (seen == false)
      {
         game.guild.seenNotices.put(token, token);

         // activate new notice
         if (pending == false)
         {
            pendingTask = new PositionAction();
            PositionAction.start(pendingTask, this, 15, startIndex, 1, startIndex, 26);

            // animate
            Widget.addTask(this, pendingTask);
         }
      }
      else
      {
         // A notice already seen gets height 26 at once, unless a pending task is still running,
         // in which case that task is left to finish.
         if (pending == false)
         {
            screenY = 26;
         }
      }
   }

   // Handle cell show.
   @Override
   public final void onShow()
   {
      lastSeq = model.noticeId;
      nameLabel.image = model.title;
      countLabel.image = model.countText;
      // Positive trend shows the icon and arrow, negative trend shows the hide and dim layers, and
      // zero hides all four.
      if (model.trend > 0)
      {
         iconView.visible = true;
         hideView.visible = false;
         dimView.visible = false;
         arrowView.visible = true;
      }
      else if (model.trend != 0)
      {
         iconView.visible = false;
         hideView.visible = true;
         dimView.visible = true;
         arrowView.visible = false;
      }
      else
      {
         iconView.visible = false;
         hideView.visible = false;
         dimView.visible = false;
         arrowView.visible = false;
      }
   }

   @Override
   public final void onHide()
   {
      // do nothing
   }

   @Override
   public final void onLayout(final Canvas2 canvas, final int left, final int top)
   {
   }

   @Override
   public final boolean isTappable()
   {
      return false;
   }

   public final void setup(LayoutNode pageBuilder, int index)
   {
      builder = pageBuilder;
      pageBuilder.resourceId = 10;
      // The boolean result of hasPendingTasks is not used.
      pageBuilder.hasPendingTasks();
      nameLabel = (TiledImageLayer) pageBuilder.findById(65);
      countLabel = (TiledImageLayer) pageBuilder.findById(11);
      iconView = (TiledImageLayer) pageBuilder.findById(67);
      hideView = (TiledImageLayer) pageBuilder.findById(69);
      dimView = (TiledImageLayer) pageBuilder.findById(68);
      arrowView = (TiledImageLayer) pageBuilder.findById(70);
      startIndex = index;

      // The index value becomes the layout width and, through screenX, the cell width; screenY
      // starts at 1.
      builder.width2 = (short) index;

      screenX = builder.width2;
      screenY = 1;
   }

   @Override
   public final TileCell newCell()
   {
      // Each clone gets its own copied layout node and the same startIndex, so all cells share one
      // width.
      final LayoutNode pageBuilder = builder.createCopy();
      final TextPageSession cell = new TextPageSession();
      cell.setup(pageBuilder, startIndex);
      return cell;
   }
}
