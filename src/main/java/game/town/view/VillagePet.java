/*
 * Draws a page of the village map grid with a stats layout over it, showing the page number and a
 * running gem count. It turns actions reported by the stats layout into paging or scene changes.
 * findById resolves numeric ids into screen rectangles in three ranges, covering stats elements
 * and map cells. Task queueing and child management are delegated to the Group and Widget helpers.
 */
package game.town.view;

import app.dialog.GridView;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillagePet extends Group {
  public GridView village;
  public TextLayer nameLabel, levelLabel;
  public LayoutNode stats;
  public int code;
  public UiCache buffer;
  public Pet petData;
  
  {
    village = (GridView) NONE;
    bounds = host.screenBounds;
    buffer = host.createUiCache();
  }
  
  @Override
  public final Rect findById(int id) {
    // Ids below 1000 are stats elements. Ids 1000 to 1999 pick a map cell by index: 1003 is cell 3
    // and needs at least 4 cells. Ids of 2000 and up give the first cell that holds a plot. Any
    // miss returns null.
    if (id < 1000) {
      return stats.computeRect(id);
    } else if (id < 2000) {
      int index = id - 1000;
      if (village != null && village.adapter.size() > index) {
        PlotSprite plotSprite = (PlotSprite) village.adapter.get(index);
        Rect r = new Rect();
        r.x = plotSprite.node.posX;
        r.y = plotSprite.node.posY;
        r.width = plotSprite.node.width2;
        r.height = plotSprite.node.height2;
        return r;
      }
    } else {
      if (village != null) {
        for (int i = 0, N = village.adapter.size(); i < N; ++i) {
          PlotSprite plotSprite = (PlotSprite) village.adapter.get(i);
          if (plotSprite.plot != null) {
            Rect r = new Rect();
            r.x = plotSprite.node.posX;
            r.y = plotSprite.node.posY;
            r.width = plotSprite.node.width2;
            r.height = plotSprite.node.height2;
            return r;
          }
        }
      }
    }
    return null;
  }

  @Override
  public final void update() {
    // The UI cache is emptied before the children update in each cycle.
    buffer.clear();
    Group.updateChildren(this);
  }

  @Override
  public final void queueTask(Action action) { Widget.addTask(this, action); }
  
  @Override
  public final boolean hasPendingTasks() { return Widget.hasPending(this); }
  
  @Override
  public final void addChild(Widget child, Action action) {
    Group.addChild(this, child, action);
  }
  
  @Override
  public final void removeChild(Widget compositeNodeScene, Action sa) {
    Group.removeChild(this, compositeNodeScene, sa);
  }

  @Override
  public final Widget findChild(Text tag, boolean recursive) { return Group.findChildAt(this, tag, recursive); }

  @Override
  public final void draw(Canvas2 canvas2D) {
    stats.posX = (short) Widget.originX(this);
    stats.posY = (short) Widget.originY(this);
    stats.alpha = Canvas2.blend(opacity, pointerState);
    
    // The page label is 1-based: pageIndex 0 of 3 pages gives "1:=:3".
    Text text = new Text("").append(village.pageIndex + 1).append(":=:").append(village.pageCount);
    nameLabel.setShiftedText(text, '0');
    
    int gems = host.gems.bag.count;
    // code persists between frames and is moved toward the bag count by MathUtil.approach. The
    // label shows code, not the count itself.
    code = MathUtil.approach(code, gems, Integer.MAX_VALUE, 3);
    Text text2 = Text.valueOf(code);
    levelLabel.setShiftedText(text2, '0');

    stats.draw(canvas2D);
    Group.drawChildren(this, canvas2D);
  }
  
  @Override
  public final void runTasks() {
    Group.layoutChildren(this);
    // The return value of renderFrame picks the action. 24 and 25 both play sound 0 and switch
    // scene, with 24 giving transition 47 and 25 giving 36.
    int action = stats.renderFrame();
    switch (action) {
      case 20: {
        village.prevPage();
        break;
      }
      case 21: {
        village.nextPage();
        break;
      }
      case 24:
      case 25:
      {
        host.sound.play(0);
        int transition = action == 24 ? 47 : 36;
        host.screens.setScene(transition, 1, false);
        break;
      }
      default:
        break;
    }
    Group.dispatchInput(this);
  }
}
