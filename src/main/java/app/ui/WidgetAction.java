/*
 * Action bound to one target widget, which subclasses set in start and may clear once the widget
 * is removed.
 */
package app.ui;

import app.mathutil.Canvas2;

public class WidgetAction extends Action {
    public Widget widget;

    public WidgetAction() {
        widget = null;
    }

    public void update() {
    }

    public void draw(Canvas2 g) {
    }
}
