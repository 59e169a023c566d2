/*
 * A window screen of a UI file that reads its typed layout elements from a resource buffer, draws
 * them and turns touch and key input into a selected layout index. Three fields carry state
 * between calls: focused holds the group being pressed until a release or activation, defaultChild
 * holds the group that key navigation has highlighted, and selectedId keeps the last toggled or
 * pressed index for getValue until reset. Elements of type 9 hold nested windows, and focus
 * lookup, press, release, activation, navigation, value and reset all recurse into them. Touch
 * input goes through processPress and then handleRelease, while key input goes through selectNext
 * and activate.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.resource.loader.ResourceBuffer;

public final class UiWindow extends UiGroup {

	/**
	 * First short of a window record in load; copy carries it over unchanged.
	 */
	public short flags;

	/**
	 * Second short of the record, read right after flags.
	 */
	public short style;

	/** Reference to the parent {@link UiFile}. */
	UiFile owner;

	/**
	 * Child element that currently has standby/default state.
	 */
	GroupElement defaultChild;

	/**
	 * The element that currently holds focus from user activation.
	 */
	GroupElement focused;

	/**
	 * Layout index of the last selected element.
	 * Set when a drawable element is activated or a stateful
	 * {@link GroupElement} is toggled, and cleared by {@link #reset()}.
	 */
	int selectedId;

	/**
	 * Recursively computes bounds for the element with the given layout index.
	 */
	public final Rect findHit(int targetIndex, int offsetX, int offsetY, int parentWidth, int parentHeight) {
		Rect result = null;
		// Children are tried in list order, and the first one that either matches directly or
		// finds the index below itself decides the result; null means the index is not found
		// anywhere in this window.
		for (int childIndex = 0; childIndex < children.size(); childIndex++) {
			final LayoutElement child = (LayoutElement) children.get(childIndex);
			// Direct match
			if (child.layoutIndex == targetIndex) {
				result = child.computeBounds(offsetX, offsetY, parentWidth, parentHeight);
				break;
			}
			// Recurse into child
			result = child.layoutBounds(targetIndex, offsetX, offsetY, parentWidth, parentHeight);
			if (result != null) {
				break;
			}
		}
		return result;
	}

	public final LayoutElement getChild(int index) {
		return (LayoutElement) this.children.get(index);
	}

	/**
	 * Returns the currently focused {@link GroupElement}.
	 * If no group is explicitly focused, recursively searches child elements
	 * for a nested {@link IndexedElement} (type 9) that provides a focused group.
	 * Returns {@code null} if no focused group is found.
	 */
	public final GroupElement getFocusedItem() {
		// With no focus here, the first visible nested window (type 9) that reports a focused
		// group supplies the result, so focus can be found several levels down.
		if (this.focused == null) {
			GroupElement result = null;
			for (int c = 0; c < this.children.size(); c++) {
				final LayoutElement child = (LayoutElement) this.children.get(c);

				if (child.visible) {
					switch (child.extraFlags) {
						case 9:
							result = ((IndexedElement) child).getResource().getFocusedItem();
							break;
					}

					if (result != null) {
						break;
					}
				}
			}
			return result;
		}
		return this.focused;
	}

	@Override
	final UiGroup copy(UiFile uiFile) {
		// Only flags, style and cloned children are copied, so the clone starts with no focus, no
		// default child and selectedId 0.
		final UiWindow clone = new UiWindow();
		clone.owner = uiFile;
		clone.flags = this.flags;
		clone.style = this.style;
		final int count = this.children.size();
		clone.children = new ObjectList(count);
		for (int childIdx = 0; childIdx < count; childIdx++) {
			clone.children.set(childIdx, ((LayoutElement) this.children.get(childIdx)).cloneFor(clone));
		}
		return clone;
	}

	public final void draw(Canvas2 g, int x, int y, int w, int h, int i) {
		UiWindow object = this;
		// Each pass draws one window, and the loop moves on to the state-5 window of the default
		// child inside that child's bounds, so a chain of default children is drawn without
		// recursion.
		while (true) {
			if (object.defaultChild != null) {
				final GroupElement defaultGroup = object.defaultChild;
				final Rect bounds = defaultGroup.computeBounds(x, y, w, h);
				// The state-4 window is drawn behind the children only when its id differs from
				// the default id.
				if (defaultGroup.defaultResId != defaultGroup.resIdState4) {
					final UiWindow resourceById = defaultGroup.getResourceById(4);
					resourceById.draw(g, bounds.x, bounds.y, bounds.width, bounds.height, i);
				}
			}
			for (int childIdx = 0; childIdx < object.children.size(); childIdx++) {
				final LayoutElement child = (LayoutElement) object.children.get(childIdx);
				if (child.visible) {
					child.render(g, x, y, w, h, i);
				}
			}
			if (object.defaultChild == null) {
				return;
			}
			final GroupElement defaultGroup = object.defaultChild;
			final Rect bounds = defaultGroup.computeBounds(x, y, w, h);
			// When the state-5 id equals the default id there is nothing to overlay and drawing
			// stops; otherwise x, y, w and h are replaced by the default child's bounds for the
			// next pass.
			if (defaultGroup.defaultResId != defaultGroup.resIdState5) {
				object = defaultGroup.getResourceById(5);
				w = bounds.width;
				h = bounds.height;
				y = bounds.y;
				x = bounds.x;
			} else {
				break;
			}
		}
	}

	@Override
	final void load(ResourceBuffer resBuffer, UiFile uiFile) {
		this.owner = uiFile;
		this.flags = resBuffer.readShort();
		this.style = resBuffer.readShort();
		// Each element record holds a type byte, a visibility byte and an int layout index,
		// followed by data that the element reads itself.
		final short elementCount = resBuffer.readShort();
		this.children = new ObjectList(elementCount);
		for (int childIdx = 0; childIdx < elementCount; childIdx++) {
			final byte elemType = resBuffer.readByte();
			LayoutElement element = null;

			switch (elemType) {
				case 0:
					element = new LayoutElement(this);
					break;
				case 12:
					element = new SpriteElement(this);
					break;
				case 20:
					element = new SpriteLayer(this);
					break;
				case 6:
					element = new TextLayer(this);
					break;
				case 7:
					element = new NestedEffectLayer(this);
					break;
				case 11:
					element = new TiledImageLayer(this);
					break;
				case 1:
					element = new FillLayer(this);
					break;
				case 2:
					element = new StrokedRectLayer(this);
					break;
				case 14:
					element = new LabelLayer(this);
					break;
				case 3:
					element = new EdgeLineLayer(this);
					break;
				case 9:
					element = new IndexedElement(this);
					break;
				case 10:
					element = new GroupElement(this);
					break;
				case 13:
					element = new TextureElement(this);
					break;
				case 19:
					element = new AnimatedLayer(this);
					break;
				case 4:
					element = new CenteredImageElement(this);
					break;
				case 5:
					element = new PlainImageElement(this);
					break;
			}

			// The type byte is kept in extraFlags, which the other methods test for 9 (nested
			// window) and 10 (group).
			element.extraFlags = elemType;
			element.visible = (resBuffer.readByte() != 0);
			element.layoutIndex = resBuffer.readInt();
			element.readLayout(resBuffer);
			this.children.set(childIdx, element);
		}
	}

	final boolean processPress(int x, int y, int w, int h) {
		GroupElement group = null;
		boolean consumed = false;
		// Children are scanned from last to first so that the element drawn on top is hit first;
		// type 9 is skipped because nested windows record their own press.
		for (int i = this.children.size() - 1; i >= 0; i--) {
			final LayoutElement element = (LayoutElement) this.children.get(i);
			if (element.visible && element.layoutIndex > 0 && element.extraFlags != 9) {
				final Rect r = element.computeBounds(x, y, w, h);
				if (Rect.contains(r.x, r.y, r.width, r.height, Input.lastTouchX, Input.lastTouchY)) {
					// Record which drawable layer was pressed
					selectedId = element.layoutIndex;
					break;
				}
			}
		}
		final Rect standby = this.defaultChild != null ? this.defaultChild.computeBounds(x, y, w, h) : null;
		// A press inside the default child takes precedence over the other children and always
		// consumes the press, even for a group without states.
		if (standby != null && Rect.contains(standby.x, standby.y, standby.width, standby.height, Input.lastTouchX, Input.lastTouchY)) {
			// Standby child hit — toggle state and focus it
			if (this.defaultChild.hasStates) {
				// A group with an alternate state flips on each press, for example false to true
				// and then back, while one without it is set true and is cleared again on release
				// or activation.
				if (this.defaultChild.hasAltState) {
					this.defaultChild.altStateActive = !this.defaultChild.altStateActive;
				} else {
					this.defaultChild.altStateActive = true;
				}

				// Record which drawable layer was pressed
				selectedId = this.defaultChild.layoutIndex;
			}
			this.focused = this.defaultChild;
			consumed = true;
		} else {
			// Search for child hit
			if (this.focused == null) {
				for (int i = this.children.size() - 1; i >= 0; i--) {
					LayoutElement element = (LayoutElement) this.children.get(i);
					if (element.visible) {
						Rect cr = element.computeBounds(x, y, w, h);
						switch (element.extraFlags) {
							case 9: {
								IndexedElement ie = (IndexedElement) element;
								if (ie.getResource().processPress(cr.x, cr.y, cr.width, cr.height)) {
									consumed = true;
									break;
								}
								break;
							}
							case 10: {
								group = (GroupElement) element;
								if (Rect.contains(cr.x, cr.y, cr.width, cr.height, Input.lastTouchX, Input.lastTouchY)) {
									this.focused = group;
									// isLinkChanged decides whether the pressed group also becomes
									// the keyboard default.
									if (this.focused.isLinkChanged()) {
										this.defaultChild = this.focused;
									}
									if (this.focused.hasStates) {
										if (this.focused.hasAltState) {
											this.focused.altStateActive = !this.focused.altStateActive;
										} else {
											this.focused.altStateActive = true;
										}

										// Record which drawable layer was pressed
										selectedId = this.focused.layoutIndex;
									}
									consumed = true;
								}
								break;
							}
						}
						if (consumed) {
							break;
						}
					}
				}
			}
		}
		return consumed;
	}

	public final LayoutElement getChildById(int targetIndex) {
		LayoutElement found = null;
		for (int childIndex = 0; childIndex < children.size(); childIndex++) {
			final LayoutElement child = (LayoutElement) children.get(childIndex);
			// Direct match
			if (child.layoutIndex == targetIndex) {
				found = child;
				break;
			}
			// Recurse into child
			found = child.getChild(targetIndex);
			if (found != null) {
				break;
			}
		}
		return found;
	}

	/**
	 * Clears this window's selected element index and resets the nested
	 * windows of all {@link IndexedElement} children.
	 */
	final void reset() {
		selectedId = 0;

		for (int entryIdx = 0; entryIdx < this.children.size(); entryIdx++) {
			final LayoutElement entry = (LayoutElement) this.children.get(entryIdx);

			switch (entry.extraFlags) {
				case 9: {
					final IndexedElement indexedEntry = (IndexedElement) entry;
					indexedEntry.getResource().reset();
					break;
				}
			}
		}
	}

	final boolean selectNext() {
		// Once a group is focused, navigation does nothing but still reports the input as handled.
		if (this.focused == null) {
			for (int childIdx = 0; childIdx < this.children.size(); childIdx++) {
				final LayoutElement entry = (LayoutElement) this.children.get(childIdx);

				if (entry.visible) {
					switch (entry.extraFlags) {
						case 10: {
							final GroupElement groupEntry = (GroupElement) entry;
							// A visible group other than the current default whose own key mask is
							// pressed jumps straight to being the default.
							if (groupEntry != this.defaultChild && Input.isPressed(groupEntry.stateFlags)) {
								if (groupEntry.isLinkChanged()) {
									this.defaultChild = groupEntry;
									return true;
								}
							}
							break;
						}
					}
				}
			}
			// With no default yet, the first visible nested window that moves its own selection
			// wins, or a group becomes the default when the fixed key mask is pressed.
			if (this.defaultChild == null) {
				for (int i = 0; i < this.children.size(); i++) {
					LayoutElement entry = (LayoutElement) this.children.get(i);
					if (entry.visible) {
						switch (entry.extraFlags) {
							case 9: {
								final IndexedElement indexedEntry = (IndexedElement) entry;
								if (indexedEntry.getResource().selectNext()) {
									return true;
								}
								break;
							}
							case 10: {
								final GroupElement groupEntry = (GroupElement) entry;
								if (Input.isPressed(61780) && groupEntry.isLinkChanged()) {
									this.defaultChild = groupEntry;
									return true;
								}
								break;
							}
						}
					}
				}
				return false;
			}
			short linkedIndex = -1;
			// The first of four key masks found pressed, checked in this order, picks linkedId1 to
			// linkedId4 of the default child.
			if (Input.isPressed(4100)) {
				linkedIndex = this.defaultChild.linkedId1;
			} else if (Input.isPressed(8448)) {
				linkedIndex = this.defaultChild.linkedId2;
			} else if (Input.isPressed(16400)) {
				linkedIndex = this.defaultChild.linkedId3;
			} else if (Input.isPressed(32832)) {
				linkedIndex = this.defaultChild.linkedId4;
			}
			// A link of -1, including when no mask is pressed, leaves the default child in place,
			// and the link is a position in this window's child list. The move happens only if the
			// target is a visible group that accepts it, but true is returned either way.
			if (linkedIndex >= 0) {
				final LayoutElement linkedEntry = (LayoutElement) this.children.get(linkedIndex);
				if (linkedEntry.visible && linkedEntry.extraFlags == 10
						&& ((GroupElement) linkedEntry).isLinkChanged()) {
					this.defaultChild = (GroupElement) linkedEntry;
				}
			}
			return true;
		}
		return true;
	}

	public final int getValue() {
		final int n;
		// A positive selectedId of this window wins; otherwise the first positive value from a
		// visible nested window is returned, and 0 means nothing is selected.
		if (this.selectedId > 0) {
			n = this.selectedId;
		} else {
			for (int i = 0; i < this.children.size(); i++) {
				final LayoutElement e = (LayoutElement) this.children.get(i);
				if (e.visible) {
					switch (e.extraFlags) {
						case 9: {
							final IndexedElement indexed = (IndexedElement) e;
							final int j = indexed.getResource().getValue();
							if (j > 0) {
								return j;
							}
							continue;
						}
					}
				}
			}
			return 0;
		}
		return n;
	}

	final int handleRelease(int x, int y, int w, int h) {
		int n = 0;
		if (this.focused == null) {
			// Without focus, a visible nested window that reports a positive release wins first.
			// After that, the topmost non-group element with a positive index that contains the
			// current pointer wins.
			for (int i = this.children.size() - 1; i >= 0; i--) {
				final LayoutElement element = (LayoutElement) this.children.get(i);
				if (element.visible) {
					final Rect r = element.computeBounds(x, y, w, h);
					final int n2;
					if (element.extraFlags == 9) {
						n2 = ((IndexedElement) element).getResource().handleRelease(r.x, r.y, r.width, r.height);
						if (n2 > 0) {
							this.focused = null;
							// Releases report a value only while Input.isNotDragged() is true; otherwise
							// the caller sees 0.
							return Input.isNotDragged() ? n2 : 0;
						}
					}
					if (element.extraFlags != 10) {
						if (element.layoutIndex > 0) {
							if (Rect.contains(r.x, r.y, r.width, r.height, Input.curX, Input.curY)) {
								n = element.layoutIndex;
								this.focused = null;
								return Input.isNotDragged() ? n : 0;
							}
						}
					}
				}
			}
		} else if (this.focused.visible && this.focused.hasStates) {
			final Rect hit = this.focused.computeBounds(x, y, w, h);
			// Release inside the focused group returns its index. Outside it, a toggling group
			// flips back, which undoes the press, and 0 is returned.
			if (Rect.contains(hit.x, hit.y, hit.width, hit.height, Input.curX, Input.curY)) {
				n = this.focused.layoutIndex;
			} else {
				if (this.focused.hasAltState) {
					this.focused.altStateActive = !this.focused.altStateActive;
				}
				n = 0;
			}
			// Groups without an alternate state are momentary and always return to false on
			// release.
			if (!this.focused.hasAltState) {
				this.focused.altStateActive = false;
			}
		}
		// Focus always ends with the release, and while Input.isNotDragged() is false the result
		// is 0 whatever was hit.
		this.focused = null;
		return Input.isNotDragged() ? n : 0;
	}

	final int activate() {
		// Activation happens in two calls: one call with a pressed key focuses a group and returns
		// 0, and the next call returns that group's index and clears the focus.
		if (this.focused != null) {
			if (!this.focused.hasAltState) {
				this.focused.altStateActive = false;
			}
			int layoutIndex = this.focused.layoutIndex;
			this.focused = null;
			return Input.isNotDragged() ? layoutIndex : 0;
		}
		if (this.defaultChild != null && this.defaultChild.hasStates
				&& Input.isPressed(this.defaultChild.stateFlags | 0x40020)) {
			this.focused = this.defaultChild;
			if (this.focused.hasAltState) {
				this.focused.altStateActive = !this.focused.altStateActive;
			} else {
				this.focused.altStateActive = true;
			}

			// Record the selected element
			selectedId = this.focused.layoutIndex;
		} else {
			// Search children for an activated element
			for (int i = 0; i < this.children.size(); i++) {
				LayoutElement element = (LayoutElement) this.children.get(i);
				if (element.visible) {
					switch (element.extraFlags) {
						case 9: {
							IndexedElement ie = (IndexedElement) element;
							int result = ie.getResource().activate();
							if (result > 0) {
								return Input.isNotDragged() ? result : 0;
							}
							break;
						}
						case 10: {
							GroupElement group = (GroupElement) element;
							// Children are scanned in list order, and the first nested window
							// returning a positive result or the first stateful group whose keys
							// are pressed stops the search.
							if (group.hasStates && Input.isPressed(group.stateFlags)) {
								this.focused = group;
								if (this.focused.hasAltState) {
									this.focused.altStateActive = !this.focused.altStateActive;
								} else {
									this.focused.altStateActive = true;
								}

								// Record the selected element
								selectedId = this.focused.layoutIndex;
								return 0;
							}
							break;
						}
					}
				}
			}
		}
		return 0;
	}
}
