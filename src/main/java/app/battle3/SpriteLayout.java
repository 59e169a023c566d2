/*
 * Computes a sprite's screen rectangle from its grid position and its scaled bounds.
 */
package app.battle3;

import engine.Actor;
import app.mathutil.Rect;
import app.sprite.Sprite;
import app.sprite.SpriteManager;

// 精灵在网格坐标下的显示区域
public final class SpriteLayout extends Actor {
    public int spacing;
    public Sprite sprite;

    public SpriteLayout() {
        this.sprite = null;
    }

    public final Rect layoutIn(SpriteManager manager) {
        Rect rect = new Rect();
        int x = manager.grid.toScreenX(this.sprite.screenX);
        int y = manager.grid.toScreenY(this.sprite.screenY);
        int w = this.sprite.bounds.width;
        int h = this.sprite.bounds.height;
        // The size is scaled by scaleNum/scaleDen and the rectangle is centred on the converted
        // point. Width 40 at 3/2 becomes 60, so x spans from point-30 to point+30.
        w = (w * manager.grid.scaleNum) / manager.grid.scaleDen;
        h = (h * manager.grid.scaleNum) / manager.grid.scaleDen;
        rect.x = x - (w / 2);
        rect.width = w;
        rect.y = y - (h / 2);
        rect.height = h;
        return rect;
    }
}
