/*
 * Embeds another screen from the owner's screen table, chosen by resourceIndex, inside the
 * element's rectangle. Drawing, hit testing and child lookup are all handed to that screen with
 * the rectangle from computeBounds. readLayout adds one index after the base geometry.
 */
package app.layout2;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.resource.loader.ResourceBuffer;

public final class IndexedElement extends LayoutElement {
    public int resourceIndex;

    IndexedElement(UiWindow container) {
        super(container);
    }

    public IndexedElement() {
    }

    @Override
    final Rect layoutBounds(int flags, int x, int y, int w, int h) {
        Rect bounds = computeBounds(x, y, w, h);
        UiWindow child = getResource();
        return child.findHit(flags, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    @Override
    final LayoutElement getChild(int identifier) {
        UiWindow child = getResource();
        return child.getChildById(identifier);
    }

    @Override
    final LayoutElement cloneFor(UiWindow window) {
        IndexedElement indexedElem = new IndexedElement();
        indexedElem.container = window;
        indexedElem.copyFrom(this);
        return indexedElem;
    }

    @Override
    final void render(Canvas2 canvas, int x, int y, int parentWidth, int parentHeight, int alpha) {
        Rect bounds = computeBounds(x, y, parentWidth, parentHeight);
        UiWindow child = getResource();
        child.draw(canvas, bounds.x, bounds.y, bounds.width, bounds.height, alpha);
    }

    @Override
    final void readLayout(ResourceBuffer buf) {
        super.readLayout(buf);
        // Read unsigned, so the index ranges from 0 to 65535.
        resourceIndex = buf.readUnsignedShort();
    }

    @Override
    final void copyFrom(LayoutElement other) {
        super.copyFrom(other);
        IndexedElement source = (IndexedElement) other;
        resourceIndex = source.resourceIndex;
    }

    public final UiWindow getResource() {
        // The lookup happens on each call, so a new resourceIndex takes effect on the next draw or
        // hit test.
        return (UiWindow) container.owner.screens.get(resourceIndex);
    }
}
