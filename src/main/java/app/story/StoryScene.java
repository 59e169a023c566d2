/*
 * Plays a paged story scene. setup splits the story text into StoryPage objects at "${key|side}"
 * tags, loads layout screen 12 and starts a fade-in. runTasks drives a state machine: a state
 * written to height is moved into width on the next tick, its entry actions run once, and then a
 * per-tick step runs for the current state. advance picks the next state by comparing the next
 * page with the current one. timeline.resourceId selects the layout state, and other steps compare
 * it to detect when a sequence ends.
 */
package app.story;

import app.anim.FadeAction;
import app.battle.scene.BattleScene;
import app.config.GameState;
import app.dialog.DialogManager;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.story.fade.FadeScene;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class StoryScene extends Widget {

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return null;
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		// Nulling loader makes later calls skip the release, but the listener passed to setup is
		// notified on every call.
		if (loader != null) {
			loader.clear();
			loader = null;
		}
		if (listener != null) {
			listener.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}
	public GameState game;
	public ObjectList pages;
	public UiCache loader;
	public LayoutNode timeline;
	public Sprite display;
	public NestedEffectLayer mainLayer;
	public NestedEffectLayer altLayer;
	public TextPager textBox;
	public TiledImageLayer portrait;
	public Listener listener;
	public int frame;
	public byte index;

	/**
	 * The real values are assigned in setup, which must run before draw or runTasks because both
	 * index pages.
	 */
	public StoryScene() { game = (GameState) defaultRef; pages = null; display = null; }

	public final void setup(Text storyText, Listener listener) {
		Rect bounds = new Rect();
		bounds.x = 0;
		bounds.y = 0;
		bounds.width = screenX;
		bounds.height = screenY;
		game = GameState.getInstance();
		pages = new ObjectList();
		loader = game.createUiCache();
		loader.loadScreen(12, -1);
		timeline = loader.createView(12);
		timeline.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		// Each lookup reads from whichever resourceId is set at the time. States 1 and 2 give the
		// two portrait layers (element 3), and state 13 gives the text area, rect 1.
		timeline.resourceId = 1;
		mainLayer = (NestedEffectLayer) timeline.findById(3);
		display = mainLayer.effect;
		timeline.resourceId = 2;
		altLayer = (NestedEffectLayer) timeline.findById(3);
		timeline.resourceId = 13;
		Rect textBounds = timeline.computeRect(1);
		textBox = new TextPager();
		textBox.resetDefaults();
		textBox.setSize(textBounds.width, textBounds.height);
		index = 0;
		// resourceId is left at 5 before the first tick.
		timeline.resourceId = 5;
		this.listener = listener;
		Text sourceFrom = null;
		// The side carries over between tags and defaults to true.
		boolean rightSide = true;
		int start = 0;
		// Each "${key|side}" tag starts a page whose text runs up to the next tag.
		while (true) {
			Text tag = new Text("${");
			int tagStart = storyText.indexOf(tag, start);
			if (tagStart < 0) { break; }
			int tagEnd = storyText.indexOf('}', tagStart);
			// A tag with no closing brace ends parsing.
			if (tagEnd <= tagStart) { break; }
			Text sourceName = storyText.substring(tagStart + 2, tagEnd);
			// An empty "${}" reuses the previous speaker name and leaves the side unchanged.
			if ((tagEnd - (tagStart + 2)) == 0) {
				sourceName = sourceFrom;
			} else {
				ObjectList parts = sourceName.split('|');
				if (parts.size() > 1) {
					sourceName = (Text) parts.get(0);
					// A nonzero side value makes the page's onLeft false. For example, "${7|1}Bye"
					// gives key "7", onLeft false and text "Bye".
					boolean invert = Integer.parseInt(((Text) parts.get(1)).value) != 0;
					if (!invert) { rightSide = true; } else { rightSide = false; }
				} else {
					rightSide = true;
				}
			}
			int nextTag = storyText.indexOf(tag, tagEnd);
			// The body runs up to the next "${", or to the end of the text. For example,
			// "${7}Hello${7|1}Bye" yields two pages, "Hello" and "Bye".
			Text bodyText = nextTag >= 0 ? storyText.substring(tagEnd + 1, nextTag) : storyText.substringFrom(tagEnd + 1);
			StoryPage page = new StoryPage();
			page.key = sourceName.trim();
			page.text = bodyText;
			page.onLeft = rightSide;
			pages.add(page);
			sourceFrom = sourceName;
			// Searching resumes just after the closing brace, so the body's own tag is not matched
			// again.
			start = tagEnd + 1;
		}
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fade, bounds.x, bounds.y, bounds.width, bounds.height);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		// Nothing is drawn while state 8, the closing fade, is active.
		if (width == 8) { return; }
		StoryPage current = (StoryPage) pages.get(index);
		if (current.onLeft) {
			mainLayer.effect.setDirection(0);
		} else {
			altLayer.effect.setDirection(2);
		}
		timeline.drawAt(canvas, left, top, screenX, screenY, pointerState);
		Rect rect = timeline.computeRect(1);
		if (rect != null) {
			// Text is drawn at rect 1 of the current layout state and is skipped when that state
			// has no such rect.
			textBox.draw(canvas, rect.x, rect.y);
		}
	}

	@Override
	public final void runTasks() {
		// If the game's target screen exists, it is treated as a BattleScene and gets sendState,
		// and input is reset on every tick.
		Widget scene = Group.findChildAt(game.screens, game.targetName, true);
		if (scene != null) {
			((BattleScene) scene).sendState();
			Input.reset();
		}

		StoryPage current = (StoryPage) pages.get(index);

		// A height of -1 means no transition is pending. Otherwise this is the entry of a new
		// state, and frame restarts at 0.
		if (height != -1) {
			width = height;
			height = -1;
			frame = 0;
			switch (width) {
				case 0: {
					// A black page skips loading a sprite. The per-tick step then sends it to
					// state 6.
					if (current.isBlack()) { timeline.resourceId = 0; return; }
					// The sprite is loaded from key + ".pak" and assigned to the layer for the
					// page's side.
					Text pakPath = current.key.append(".pak");
					SpriteFile pak = new SpriteFile();
					pak.loadWithListener(pakPath, display);
					Sprite sprite = Sprite.create(pak);
					if (current.onLeft) {
						mainLayer.effect = sprite;
					} else {
						altLayer.effect = sprite;
					}
					StoryPage current2 = (StoryPage) pages.get(index);
					// The first page starts at 14 or 5 and later pages at 19 or 10, and state 2
					// steps these up to 21 or 12. For example, a first left page runs 14 to 21
					// over eight ticks, while a later one runs 19 to 21.
					if (index == 0) {
						if (current2.onLeft) {
							timeline.resourceId = 14;
						} else {
							timeline.resourceId = 5;
						}
					} else {
						if (current2.onLeft) {
							timeline.resourceId = 19;
						} else {
							timeline.resourceId = 10;
						}
					}
					portrait = (TiledImageLayer) timeline.findById(6);
					// The key must parse as an int. It is used to fetch the portrait's image text
					// from the name table.
					int nameId = Integer.parseInt(current.key.value);
					portrait.image = game.nameTable.nameOf(nameId);
					break;
				}
				case 3: {
					if (current.onLeft) {
						timeline.resourceId = 22;
					} else {
						timeline.resourceId = 13;
					}
					// User placeholders are replaced before layout, so the pager measures the
					// final text.
					current.text = game.replaceUserPlaceholders(current.text, true, game.mapView.userInfo);
					textBox.layoutText(current.text);
					break;
				}
				case 4: {
					// From text state 22 or 13 this steps to 21 or 12. Any other resourceId jumps
					// straight to state 8.
					if (timeline.resourceId == 22) {
						timeline.resourceId = 21;
					} else if (timeline.resourceId == 13) {
						timeline.resourceId = 12;
					} else { height = 8; return; }
					break;
				}
				case 5: {
					if (timeline.resourceId == 22) {
						timeline.resourceId = 21;
					} else if (timeline.resourceId == 13) {
						timeline.resourceId = 12;
					} else { height = 6; return; }
					break;
				}
				case 6: {
					// The page text is shown in a FadeScene whose listener is a StoryListener in
					// state 0. When that scene's update runs, advance() is called.
					timeline.resourceId = 0;
					StoryPage current2 = (StoryPage) pages.get(index);
					current2.text = game.replaceUserPlaceholders(current2.text, true, game.mapView.userInfo);
					StoryListener listener = new StoryListener();
					listener.scene = this;
					listener.state = 0;
					FadeScene fadeDialog = new FadeScene();
					Text dialogText = current2.text;
					fadeDialog.listener = listener;
					fadeDialog.backdrop.layoutText(dialogText);
					fadeDialog.backdrop.updateViewHeight();
					FadeAction fade = new FadeAction();
					FadeAction.start(fade, fadeDialog, false, 6, 0, 255);
					Widget.beginInteraction(fadeDialog, fade, 0, 0, fadeDialog.screenX, fadeDialog.screenY);
					break;
				}
				case 8: {
					// Sound 0 plays and this scene fades from 255 to 0 through DialogManager.
					game.sound.play(0);
					FadeAction fade = new FadeAction();
					FadeAction.start(fade, this, true, 6, 255, 0);
					DialogManager.show(this, fade);
					break;
				}
			}
		}

		switch (width) {
			case 0: {
				if (current.isBlack()) { height = 6; return; }
				Sprite effect = current.onLeft ? mainLayer.effect : altLayer.effect;
				// The scene stays in state 0 until the side's sprite stage reports it is loaded.
				boolean done = effect.stage.isLoaded();
				if (done) { height = 2; } break;
			}
			case 2: {
				// The increment is capped at the last screen index of the owner, so it cannot run
				// past the end.
				if (timeline.resourceId < timeline.owner.screens.size() - 1) {
					timeline.resourceId++;
				}
				if (timeline.resourceId == 21) {
					height = 3;
				} else if (timeline.resourceId == 12) {
					height = 3;
				} break;
			}
			case 3: {
				LayoutElement cursor = timeline.findById(2);
				// Input is ignored while frame is 0 to 5, which is six ticks after entry. The page
				// advances only when the press arrives and scrollForward returns false.
				if (frame > 5) {
					boolean advance = Input.isPressed(0x8000000) && !textBox.scrollForward();
					if (advance) { advance(); }
					boolean visible = Input.isActive();
					cursor.visible = visible;
				} else {
					cursor.visible = false;
				} break;
			}
			case 4: {
				timeline.update();
				// The step waits until timeline.update leaves resourceId at 14 or 5, then moves to
				// the closing state 8. Case 5 does the same but moves to state 6.
				if (timeline.resourceId == 14) {
					height = 8;
				} else if (timeline.resourceId == 5) {
					height = 8;
				} break;
			}
			case 5: {
				timeline.update();
				if (timeline.resourceId == 14) {
					height = 6;
				} else if (timeline.resourceId == 5) {
					height = 6;
				} break;
			}
		}
		frame++;
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	/**
	 * index is a byte, and moving past the last page clamps it back and selects state 4. A black
	 * next page selects state 5. The same key on the same side selects state 3, which changes only
	 * the text. Anything else selects state 0, which reloads the portrait. For example, pages [7
	 * left, 7 left, 9 right] give 3, then 0, then 4.
	 */
	public final void advance() {
		StoryPage current = (StoryPage) pages.get(index);
		index++;
		int count = pages.size();
		if (index >= count) {
			index = (byte) (count - 1);
			height = 4;
		} else {
			StoryPage next = (StoryPage) pages.get(index);
			if (next.isBlack()) {
				height = 5;
			} else if (next.key.matches(current.key)) {
				if (next.onLeft == current.onLeft) {
					height = 3;
				} else {
					height = 0;
				}
			} else {
				height = 0;
			}
		}
	}
}
