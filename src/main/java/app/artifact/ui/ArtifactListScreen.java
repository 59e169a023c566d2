/*
 * Builds one page of up to 12 artifacts whose pId is 0 into slots, and draws a frame layout
 * beneath its child widgets. attachController stores the Pet and refills the page. fillSlots
 * rebuilds the list from the global artifact views and updates the label showing the count of item
 * 0x384. Each runTasks pass lays out the children, reacts to frame tag 53 by switching scene, then
 * dispatches input.
 */
package app.artifact.ui;

import app.dialog.GridView;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import com.game.artifact.Artifact;

public final class ArtifactListScreen extends Group {
  public ObjectList slots = null;
  /**
   * count is capped at 12 even when more artifacts qualify.
   */
  public int count; // count of artifacts in this page
  public LayoutNode frame;
  public ObjectList extraSlots = null;
  public Pet controller;
  public Rect item;
  public UiCache store = game.createUiCache();
  public GridView dialogs;

  public ArtifactListScreen() {
    slots = new ObjectList();
  }

  @Override
  public final Rect findById(int id) {
    return null;
  }

  @Override
  public final Widget findChild(Text t, boolean mode) {
    return Group.findChildAt(this, t, mode);
  }

  @Override
  public final void queueTask(Action task) {
    Widget.addTask(this, task);
  }

  public final void attachController(Pet pet) {
    controller = pet;
    fillSlots();
  }

  @Override
  public final void addChild(Widget child, Action action) {
    Group.addChild(this, child, action);
  }

  @Override
  public final void draw(Canvas2 ctx) {
    frame.posX = (short) Widget.originX(this);
    frame.posY = (short) Widget.originY(this);
    frame.alpha = Canvas2.blend(opacity, pointerState);
    frame.draw(ctx);
    Group.drawChildren(this, ctx);
  }

  @Override
  public final void update() {
    store.clear();
    Group.updateChildren(this);
  }

  @Override
  public final void removeChild(Widget child, Action action) {
    Group.removeChild(this, child, action);
  }

  @Override
  public final void runTasks() {
    Group.layoutChildren(this);
    // Tag 53 plays a click and switches to scene 0x1C; for any other tag only the child layout and
    // input dispatch run.
    switch (frame.renderFrame()) {
      case 53:
        game.sound.play(0);
        game.screens.setScene(0x1C, 1, false);
        break;
    }
    Group.dispatchInput(this);
  }

  @Override
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }

  public final void fillSlots() {
    slots.clear();
    // The list is sized to a fixed 12 entries; entries past count keep whatever setSize leaves
    // there.
    slots.setSize(12); // page capacity: 12 slots
    count = 0;
    int total = game.artifacts.artifacts.views.size();
    for (int i = 0; i < total; i++) {
      Artifact art = (Artifact) game.artifacts.artifacts.getView(i);
      if (art.pId == 0) {
        // star is set for every artifact with pId 0, even past the 12th; e.g. artifactId 125 gives
        // star 4.
        art.star = art.artifactId - 121;
        if (count < 12) {
          slots.set(count, art);
          count++;
        }
      }
    }
    // frame must be assigned before fillSlots or draw runs; element 54 shows the held count of
    // item 0x384.
    TiledImageLayer txt = (TiledImageLayer) frame.findById(54);
    txt.image = Text.valueOf((game.giftCounter.getCount(0x384)));
  }
}
