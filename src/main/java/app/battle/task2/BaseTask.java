package app.battle.task2;

import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Widget;

/**
 * Base class for all concrete task implementations.
 * Provides default no-op implementations and holds a renderer + current view reference.
 */
public class BaseTask extends Widget {
	public UiCache renderer;
	public LayoutNode view;

	@Override public Widget findChild(Text t, boolean deep) { return null; }
	@Override public Rect findById(int id) { return null; }

	@Override
	public void update() {}

	@Override
	public void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public void draw(Canvas2 canvas) {}

	@Override
	public void runTasks() {}

	@Override
	public boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
