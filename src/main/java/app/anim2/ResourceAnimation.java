/*
 * Plays a sprite animation loaded from a resource path. init stores the path, speed and position,
 * and update loads "<path>.pak" on its first call. update then waits until the sprite stage
 * reports loaded, and after that advances one frame per call until the sprite reports the end.
 * draw paints only after playback has started.
 */
package app.anim2;

import app.mathutil.Canvas2;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;

/**
 * 由资源驱动的帧动画。
 */
public final class ResourceAnimation extends FrameAnimation {
    public int x;
    public int speed;
    public int y;
    public Text path;

    public boolean started;
    public Sprite player = null;

    /**
     * 初始化动画播放器并推进进度。
     */
    @Override
    public final void update() {
        if (!done) {
            // Loads lazily, so init must have set path before the first update.
            if (player == null) {
                Text spritePath = path.append(".pak");
                SpriteFile spriteFile = new SpriteFile();
                spriteFile.loadWithListener(spritePath, null);
                player = Sprite.create(spriteFile);
            }

            if (started) {
                if (player.advanceFrame()) {
                    done = true;
                }
            } else {
                // Loading may finish on a later update; until then started stays false and draw
                // paints nothing.
                if (player.stage.isLoaded()) {
                    started = true;
                    // speed is passed as the first argument to setFrame.
                    player.setFrame(speed, 0);
                }
            }
        }
    }

    /**
     * 设置资源路径、起始帧和绘制位置。
     */
    public final void init(final Text path, final int speed, final int x, final int y) {
        this.path = path;
        this.speed = speed;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void draw(final Canvas2 canvas) {
        if (started) {
            player.draw(canvas, x, y);
        }
    }
}
