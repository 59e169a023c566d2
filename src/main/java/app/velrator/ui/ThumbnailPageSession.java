/*
 * Tile cell that shows one GuildEventInfo row, as used for the event list in PlaybackScreen. bind
 * takes a layout node, resolves a button and two fill layers by id, loads the text template and
 * sizes the cell to the layout. setItem stores the item and sets ready3. From then on, every
 * runTasks call re-runs onShow before rendering the frame, so the row text follows the current
 * model values.
 */
package app.velrator.ui;

import app.guild.GuildEventInfo;
import app.guild.ItemNames;
import app.dialog.TileCell;
import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ThumbnailPageSession extends TileCell
{
   public LayoutNode builder;
   public UiCache loader;
   public GuildEventInfo model;
   /**
    * Set in setItem and never cleared in this class; once true, onShow runs on every tick.
    */
   public boolean ready3;

   public AnimatedLayer button;
   public FillLayer leftLabel;
   public FillLayer rightLabel;
   public Text timeText;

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
   public final void draw(final Canvas2 canvas)
   {
      // draw writes size, position and alpha into the node each frame, so bind must have run
      // before the first draw.
      this.builder.posX = (short) Widget.originX(this);
      this.builder.posY = (short) Widget.originY(this);
      this.builder.width2 = (short) screenX;
      this.builder.height2 = (short) screenY;
      this.builder.alpha = Canvas2.blend(opacity, pointerState);
      this.builder.draw(canvas);
   }

   @Override
   public final void runTasks()
   {
      if (ready3)
      {
         onShow();
      }
      this.builder.renderFrame();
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
      ready3 = true;
      model = (GuildEventInfo) item;
   }

   // Handle cell show.
   @Override
   public final void onShow()
   {
      // Fills three placeholders with the event name, score and rank; for example, score 40 and
      // rank 3 put "40" and "3" into placeholders 1 and 2.
      final Text session = timeText.replace(game.placeholder0, model.eventName);
      final Text left = Text.valueOf(model.score);
      final Text right = Text.valueOf(model.rank);
      final Text text = session.replace(game.placeholder1, left).replace(game.placeholder2, right);
      button.name = text;

      // cell style
      if ((model.round % 2) == 1)
      {
         rightLabel.visible = true;
         leftLabel.visible = false;
      }
      else
      {
         rightLabel.visible = false;
         leftLabel.visible = true;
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

   public final void bind(LayoutNode pageBuilder)
   {
      builder = pageBuilder;
      pageBuilder.resourceId = 7;
      pageBuilder.hasPendingTasks();
      button = (AnimatedLayer) pageBuilder.findById(2);
      leftLabel = (FillLayer) pageBuilder.findById(7);
      rightLabel = (FillLayer) pageBuilder.findById(5);
      timeText = ItemNames.lookup(212496);
      // The cell size is taken from the node's current width2 and height2, which draw later writes
      // back from screenX and screenY.
      screenX = pageBuilder.width2;
      screenY = pageBuilder.height2;
   }

   @Override
   public final void removeChild(final Widget view, final Action listener)
   {
      Group.removeChild(this, view, listener);
   }

   @Override
   public final TileCell newCell()
   {
      // Each new cell gets its own layout copy, so per-frame position and alpha writes in draw do
      // not affect other cells.
      final LayoutNode copy = builder.createCopy();
      final ThumbnailPageSession cell = new ThumbnailPageSession();
      cell.bind(copy);
      return cell;
   }
}
