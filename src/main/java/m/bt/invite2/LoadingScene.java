/*
 * Provides a loading screen that downloads locale resources one at a time and shows progress. On
 * the first runTasks call it collects every resource name from the locale loader that has no
 * cached copy. On each later call it either starts one CachedResource or, once that resource has
 * loaded, advances an index. The "index/count" label drives both the label image and the bar width
 * through showProgress; when all resources are done it swaps to the finished text and a full bar.
 * The constructor pushes a pak cache layer that update pops, so the two calls pair up.
 */
package m.bt.invite2;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.net.CachedResource;
import app.resource.loader.ResourceBuffer;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import language.ResourceUpdater;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class LoadingScene extends Group {
  public LayoutNode stage;
  public Rect progressEffect;
  public TiledImageLayer progressBar;
  public TiledImageLayer progressLabel;
  public Text progressText;
  public Text progressStyle;
  public UiCache timer;

  /**
   * The layer pushed here is popped in update, so every constructed scene must eventually be
   * updated to keep the pak cache layers balanced.
   */
  public LoadingScene() {
    game.pakCache.pushLayer();
    this.timer = game.createUiCache();
    this.timer.loadScreen(17, -1);
  }

  /**
   * A total of zero or less skips scaling, so the width stays 0 rather than dividing by an empty
   * count.
   */
  private void showProgress(final int done, final int total) {
    Rect rect = this.progressEffect;
    int w = 0;
    if (total > 0) {
      w = MathUtil.scaleBetween(done, 0, 10, total, rect.width);
    }

    Rect rect2 = new Rect();
    rect2.x = 0;
    rect2.y = 0;
    rect2.width = this.stage.width2;
    rect2.height = this.stage.height2;
    // Sprite 21 is laid out at the effect rect's offset from the stage; because rect2 sits at 0,0,
    // that offset equals the effect rect's own x and y.
    LayoutElement elem = (SpriteLayer) this.stage.findById(21);
    int relX = rect.x - rect2.x;
    int relY = rect.y - rect2.y;
    elem.applyLayout(rect2.width, rect2.height, relX, relY, w, rect.height);
  }

  @Override
  public final Widget findChild(Text name, boolean deep) {
    return findChildAt(this, name, deep);
  }

  @Override
  public final Rect findById(int id) {
    return null;
  }

  @Override
  public final void update() {
    UiCache cache = this.timer;
    cache.clear();
    updateChildren(this);
    game.pakCache.popLayer();
  }

  @Override
  public final void queueTask(Action action) {
    addTask(this, action);
  }

  @Override
  public final void addChild(Widget child, Action action) {
    addChild(this, child, action);
  }

  @Override
  public final void draw(Canvas2 canvas) {
    LayoutNode stage = this.stage;
    stage.posX = (short) originX(this);
    stage.posY = (short) originY(this);
    this.stage.alpha = Canvas2.blend(this.opacity, this.pointerState);
    this.stage.draw(canvas);
    drawChildren(this, canvas);
  }

  @Override
  public final void runTasks() {
    layoutChildren(this);
    ResourceUpdater ll = game.localeLoader;

    // A null name list means the scan has not run yet; it is built once and reused by every later
    // frame.
    if (ll.names == null) {
      ll.reset();
      ll.names = new ObjectList();
      ObjectList names = ll.resources.keys();
      int total = names.size();

      for (int i = 0; i < total; ++i) {
        Text rel = (Text) names.get(i);
        // A resource is queued only when neither cache check finds it, so an up-to-date install
        // has count 0 and goes straight to the finished state.
        if (!ResourceBuffer.hasCachedCopy(rel) && !ResourceBuffer.existsInCache(rel)) {
          ll.names.add(rel);
        }
      }

      ll.count = ll.names.size();
    }

    Text label;
    // This holds once every queued resource is done, or at once when nothing needed downloading.
    if (ll.index >= ll.count) {
      label = null;
    } else {
      // Each call does at most one step: with nothing in flight it starts names[index], and when
      // the in-flight resource has loaded it drops it and advances index, so index counts finished
      // resources.
      if (ll.current == null) {
        Text file = (Text) ll.names.get(ll.index);
        ll.current = new CachedResource();
        ll.current.setResource(file);
      } else if (ll.current.isLoaded()) {
        ll.current = null;
        ll.index++;
      }

      // progress shown as "index/count"
      label = Text.valueOf(ll.index).append("/").append(ll.count);
    }

    // The label is split back into numbers for the bar; "2/5" gives done 2 and total 5.
    if (label != null) {
      this.progressBar.image = this.progressStyle;
      this.progressLabel.image = label;
      ObjectList parts = label.split('/');
      showProgress(Integer.parseInt(((Text) parts.get(0)).value), Integer.parseInt(((Text) parts.get(1)).value));
    } else {
      this.progressBar.image = this.progressText;
      this.progressLabel.visible = false;
      // Passing 100 of 100 fills the bar once loading has finished.
      showProgress(100, 100);
    }

    switch (this.stage.renderFrame()) {
      // When the stage's renderFrame reports 4, sound 0 plays and the scene is handed to
      // DialogManager with a fade running from 255 to 0.
      case 4: {
        game.sound.play(0);
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        DialogManager.show(this, fade);
        break;
      }
      default:
        break;
    }
    dispatchInput(this);
  }

  @Override
  public final void removeChild(Widget child, Action action) {
    removeChild(this, child, action);
  }

  @Override
  public final boolean hasPendingTasks() {
    return hasPending(this);
  }
}
