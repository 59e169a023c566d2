/*
 * A message overlay that rises two units per update, then fades out, drawn as a white-tinted
 * layout node.
 */
package app.village.ui2;

import app.config.GameState;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.ui.Action;

public final class FadeEffect extends Action {
    public GameState sprite;
    public LayoutNode layer;
    public int frame;
    public int alpha = 255;

    public FadeEffect() {
        sprite = (GameState) NONE;
    }

    @Override
    public final void update() {
        frame++;
        layer.posY -= 2;
        // Alpha holds at 255 through update 13, then drops 7 each update; update 50 pushes it
        // below zero and ends the action.
        if (frame >= 14) alpha -= 7;
        if (alpha <= 0) {
            alpha = 0;
            done = true;
        }
    }

    @Override
    public final void draw(Canvas2 g) {
        // alpha in the top byte over white
        int alphaWord = (alpha << 24) | 0xFFFFFF;
        layer.alpha = alphaWord & 0xFFFFFFFF;
        layer.draw(g);
    }
}
