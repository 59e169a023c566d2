/*
 * One selectable unit marker inside BattleScene, drawn as its own layout copy at its widget
 * origin. When renderFrame returns 4 with a press, runTasks hands onDone a HeatList that holds
 * unitId.
 */
package app.battle.scene;

import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.HeatList;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class TargetMarker extends Widget {
	public int unitId;
	public LayoutNode actor;
	public Listener onDone;
	public int pixelX;
	public int pixelY;

	public TargetMarker() {
		this.enabled = true;
	}

	@Override
	public final Widget findChild(Text name, boolean flag) {
		// A leaf widget: it has no children to search and no rects to report.
		return null;
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
	}

	public final void setPosition(int posX, int posY) {
		// This moves the icon layer (element 8) inside the layout, not the widget itself.
		TiledImageLayer iconLayer = (TiledImageLayer) this.actor.findById(8);
		iconLayer.originX = posX;
		iconLayer.originY = posY;
	}

	@Override
	public final void queueTask(Action task) {
		Widget.addTask(this, task);
	}

	public final void setIcon(Text name) {
		TiledImageLayer marker = (TiledImageLayer) this.actor.findById(8);
		marker.image = name;
	}

	@Override
	public final void draw(Canvas2 canvas) {
		int alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.actor.posX = (short) Widget.originX(this);
		this.actor.posY = (short) Widget.originY(this);
		this.actor.alpha = alpha;
		this.actor.draw(canvas);
	}

	@Override
	public final void runTasks() {
		boolean flag = false;
		Widget.updateTasks(this);
		int id = this.actor.renderFrame();
		switch (id) {
		case 4:
			if (Input.isPressed()) {
				// Sound 0 plays even when no onDone listener is set.
				GameState.getInstance().sound.play(0);
				if (this.onDone != null) {
					HeatList entry = new HeatList();
					entry.value = this.unitId;
					this.onDone.onComplete(entry);
				}
			}
			break;
		}
		// Whenever the layout returns an id or still has tasks, the marker consumes the input.
		flag |= id > 0;
		if (flag || this.actor.runTasks().getValue() > 0) {
			flag = true;
		}
		if (flag) {
			Input.consume();
			return;
		}
		return;
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
