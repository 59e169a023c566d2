/*
 * Filter dialog for the nearby list. Three tabs set selectedMode to 0, 1 or 2, and a draggable
 * thumb plus two step buttons set minRating between 1 and maxValue. The value is shown in the
 * label by putting it into labelText's placeholder. runTasks handles dragging and the values
 * renderFrame returns, and closing fades the dialog out and removes it from its container. update
 * writes the changed choices to game.filter, saves them, pops the pakCache layer pushed by the
 * constructor, and calls listener only if something changed.
 */
package app.pager.effect;

import app.anim.FadeAction;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PageSlider extends Group {

	public LayoutNode view;
	public TiledImageLayer label;
	public GroupElement slider;
	public Listener listener;
	public Text labelText;
	public GroupElement tabOne;
	public GroupElement tabTwo;
	public GroupElement tabThree;
	public int selectedMode;
	public int minRating;
	public Rect trackRect;
	public Rect thumbRect;
	/**
	 * Distance from the pointer's x to the thumb's left edge, taken at press time so the thumb
	 * does not jump under the pointer.
	 */
	public int dragOffset;
	/**
	 * Upper bound for minRating. With 0, updateThumb puts the thumb at the start of the track.
	 */
	public int maxValue;
	public UiCache painter;

	public PageSlider() {
		// This pushLayer is balanced by the popLayer in update.
		game.pakCache.pushLayer();
		bounds = game.screenBounds;
		painter = game.createUiCache();
	}

	@Override
	public final Widget findChild(Text targetText, boolean includeHidden) {
		return Group.findChildAt(this, targetText, includeHidden);
	}

	@Override
	public final void addChild(Widget widget, Action effect) {
		Group.addChild(this, widget, effect);
	}

	@Override
	public final void queueTask(Action effect) {
		Widget.addTask(this, effect);
	}

	@Override
	public final void draw(Canvas2 g) {
		view.posX = (short) Widget.originX(this);
		view.posY = (short) Widget.originY(this);
		view.alpha = Canvas2.blend(opacity, pointerState);
		// The label is rebuilt on every frame: for example, minRating 25 replaces
		// game.placeholder0 in labelText.
		Text time = Text.valueOf(minRating);
		Text text1 = labelText.replace(game.placeholder0, time);
		label.image = text1;
		view.draw(g);
		Group.drawChildren(this, g);
	}

	public final void updateThumb(int percent) {
		Rect labelRect = view.computeRect(92);
		// The thumb offset is the free track width times percent divided by maxValue. For example,
		// thumbRect.width 200, thumb width 40, percent 50 and maxValue 100 give 160 * 50 / 100 =
		// 80 past trackRect.x.
		int thumbY = (maxValue == 0) ? 0 : ((thumbRect.width - labelRect.width)
			* percent / maxValue);
		int targetY = trackRect.x + thumbY;
		slider.applyLayout(
			view.width2,
			view.height2,
			targetY,
			trackRect.y,
			labelRect.width,
			labelRect.height);
	}

	@Override
	public final Rect findById(int targetId) {
		// Ids below 1000 map to layout rectangles; all other ids give null.
		if (targetId < 1000) {
			return view.computeRect(targetId);
		}
		return null;
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final void runTasks() {
		// -999 marks that no drag of the thumb is in progress
		if (Input.isReleased(134217728)) {
			dragOffset = -999;
		}
		// A drag starts only when the press lands inside the thumb's current rectangle.
		if (Input.isPressed(134217728)) {
			Rect thumbHit = view.computeRect(92);
			if (Input.isInside(
				thumbHit.x,
				thumbHit.y,
				thumbHit.width,
				thumbHit.height)) {
				int pointerX = Input.getX();
				dragOffset = thumbHit.x - pointerX;
			}
		}
		if ((Input.dragged) && (dragOffset != -999)) {
			// The pointer is made relative to this widget, and the thumb is clamped so it stays
			// inside thumbRect.
			int pointerX = Input.getX() - left;
			Rect thumbHit = view.computeRect(92);
			int candidateX = pointerX + dragOffset;
			int maxX = thumbRect.x + thumbRect.width - thumbHit.width;
			candidateX = MathUtil.clamp(candidateX, thumbRect.x, maxX);
			slider.applyLayout(
				view.width2,
				view.height2,
				candidateX,
				trackRect.y,
				thumbHit.width,
				thumbHit.height);
			// The value follows the thumb position. For example, thumbRect.x 20, width 200, thumb
			// 40 and candidateX 100 give 80 * 100 / 160 = 50, and the result is kept at 1 or more.
			minRating = (candidateX - thumbRect.x)
				* maxValue
				/ (thumbRect.width - thumbHit.width);
			if (minRating <= 0) {
				minRating = 1;
			}
		}
		Group.layoutChildren(this);
		// Result 1 restores the stored filter before closing, so update sees no change and the
		// edits are discarded. 9, 5 and 7 pick a tab, 94 and 95 step the value, and 4 closes while
		// keeping the edits.
		switch (view.renderFrame()) {
			case 1 :
				game.sound.play(0);
				selectedMode = game.filter.mode;
				minRating = game.filter.minLevel;
				openOverlay();
				break;
			case 9 :
				game.sound.play(0);
				selectedMode = 0;
				setMode(selectedMode);
				break;
			case 5 :
				game.sound.play(0);
				selectedMode = 1;
				setMode(selectedMode);
				break;
			case 7 :
				game.sound.play(0);
				selectedMode = 2;
				setMode(selectedMode);
				break;
			case 94 :
				game.sound.play(0);
				--minRating;
				if (minRating <= 0) {
					minRating = 1;
				}
				updateThumb(minRating);
				break;
			case 95 :
				game.sound.play(0);
				// At maxValue the value is not raised; a MatchScreen message is shown instead.
				if (minRating < maxValue) {
					++minRating;
					updateThumb(minRating);
				} else {
					Text spellText = NameResolver.nameOf(22050);
					new MatchScreen().castSpell(spellText, 6, 1, null);
				}
				break;
			case 4 :
				game.sound.play(0);
				openOverlay();
				break;
		}
		Group.dispatchInput(this);
	}

	/**
	 * Fades this dialog from 0xff to 0 and removes it from its container.
	 */
	private void openOverlay() {
		FadeAction effect = new FadeAction();
		FadeAction.start(effect, this, true, 6, 0xff, 0);
		this.container.removeChild(this, effect);
	}

	@Override
	public final void removeChild(Widget widget, Action effect) {
		Group.removeChild(this, widget, effect);
	}

	@Override
	public final void update() {
		// The values are compared before saving, so an unchanged filter is neither saved nor
		// reported.
		boolean changed = game.filter.mode != selectedMode
			|| game.filter.minLevel != minRating;
		if (changed) {
			game.filter.mode = selectedMode;
			game.filter.minLevel = minRating;
			game.filter.save();
		}
		painter.clear();
		Group.updateChildren(this);
		game.pakCache.popLayer();
		// The listener runs only on a real change, so PageScreen fetches again only when the
		// filter differs.
		if (changed) {
			if (listener != null) {
				listener.onComplete(null);
			}
		}
	}

	/**
	 * Each of 0, 1 and 2 turns on altStateActive for exactly one tab; any other index leaves all
	 * tabs as they are.
	 */
	public final void setMode(int tabIndex) {
		switch (tabIndex) {
			case 0 :
				tabOne.altStateActive = true;
				tabTwo.altStateActive = false;
				tabThree.altStateActive = false;
				break;
			case 1 :
				tabOne.altStateActive = false;
				tabTwo.altStateActive = true;
				tabThree.altStateActive = false;
				break;
			case 2 :
				tabOne.altStateActive = false;
				tabTwo.altStateActive = false;
				tabThree.altStateActive = true;
				break;
		}
	}
}
