package game.tutorial;

import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.game.behavior.CityScene;
import app.ui.Action;

/**
 * A layout node shown above a position of the city scene. It waits hidden,
 * then becomes visible and rises, and finally keeps rising while fading out.
 * It is drawn at the projected screen position each frame.
 */
public final class TileMarker extends Action {

    public LayoutNode view;
    public int tileX;                 // scene x position
    public int tileY;                 // scene y position
    public int yOffset;               // vertical pixel offset
    public int riseFrames;            // frames spent rising before the fade
    public int holdFrames;            // frames waited before rising
    public int fadeFrames;            // frames of the fade out
    public int phase;
    public int frame;
    public int nextPhase;             // pending phase change, negative = none
    public CityScene world = (CityScene) placeholder;

    @Override
    public final void update() {
        if (!done) {

            /* phase change */
            if (nextPhase >= 0) {
                phase = nextPhase;
                nextPhase = -1;
                // Frame restarts at 0 on every phase change, so the hold, rise and fade lengths
                // are each counted from their own start.
                frame = 0;

                switch (phase) {
                    case 0:
                        view.visible = false;
                        break;
                    case 1:
                        view.visible = true;
                        break;
                }
            }

            switch (phase) {

                /* wait */
                case 0:
                    // The strict comparison plus the one-frame delay of nextPhase keeps the marker
                    // hidden for holdFrames + 2 updates.
                    if (frame > holdFrames)
                        nextPhase = 1;
                    break;

                /* rise */
                case 1:
                    yOffset -= 2;
                    if (frame >= riseFrames)
                        nextPhase = 2;
                    break;

                /* rise and fade out */
                case 2:
                    yOffset -= 2;
                    // Alpha goes from 255 at frame 0 to 0 at frame fadeFrames, and the marker is
                    // removed on that same frame.
                    int alpha = MathUtil.scaleBetween(frame, 0, 255, fadeFrames, 0);
                    view.alpha = Canvas2.setAlpha(-1, alpha);
                    if (frame == fadeFrames)
                        done = true;
                    break;
            }

            frame++;
        }
    }

    @Override
    public final void draw(Canvas2 g) {
        if (view.visible) {
            int screenX = world.camera.toScreenX(tileX);
            int screenY = world.camera.toScreenY(tileY);
            // The node is centred on the projected point; yOffset moves it up 2 pixels per frame
            // while rising and fading.
            view.posX = (short) (screenX - view.width2 / 2);
            view.posY = (short) (screenY + yOffset - view.height2 / 2);
            view.draw(g);
        }
    }
}
