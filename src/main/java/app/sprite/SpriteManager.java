/*
 * Keeps sprites in per-layer lists and, once a grid exists, sorts the visible ones into the grid's
 * draw layers before drawing them. Each sprite's blendA names the list it lives in, while blendB
 * picks its draw layer or its order within the shared draw layer. layout tests every sprite
 * against the grid's scroll window, records the result in flipX and inserts visible sprites at
 * their sorted position. initGrid must run first, or layout draws nothing.
 */
package app.sprite;

import engine.BaseRenderer;
import app.mathutil.Canvas2;
import app.mathutil.ImageLoader;
import app.mathutil.ObjectList;

public final class SpriteManager extends BaseRenderer {

    public int state;
    public ScrollView grid;
    /**
     * List of ObjectLists indexed by layer; the constructor leaves it empty, so a list must exist
     * at an index before sprites are added there.
     */
    public ObjectList layers;
    public SpriteBank viewPort;
    public int offsetX;
    public int offsetY;
    public boolean flipped;
    public int maxLayer;
    public int layerLimit;
    public boolean reversed;
    public ObjectList behaviors = new ObjectList();

    public SpriteManager() {
        state = 0;
        flipped = false;
        // With flipped false, this gives maxLayer 3, layerLimit 3 and reversed true.
        maxLayer = flipped ? 0 : 3;
        layerLimit = flipped ? 3 + 1 : 3;
        reversed = !flipped;
        layers = new ObjectList();
        viewPort = new SpriteBank();
        viewPort.pool = new ImageLoader();
    }

    public final void initGrid() {
        if (grid == null) {
            grid = new ScrollView(this);
        }
    }

    /**
     * Stores the layer in blendA as a byte so that remove later finds the same list; values above
     * 127 change sign in the cast.
     */
    public final void addSprite(int layer, Sprite sprite) {
        sprite.blendA = (byte) layer;
        ((ObjectList) layers.get(layer)).add(sprite);
    }

    public final void layout(Canvas2 canvas) {
        if (grid != null) {
            grid.initLayers();
            for (int layerLoop = 0; layerLoop < layers.size(); layerLoop++) {
                ObjectList layer = (ObjectList) layers.get(layerLoop);
                for (int spriteLoop = 0; spriteLoop < layer.size(); spriteLoop++) {
                    ScrollView view = grid;
                    Sprite sprite = (Sprite) layer.get(spriteLoop);
                    boolean isHidden;
                    // Both tests require the sprite to be visible and to overlap the scroll window
                    // on both axes, with touching edges counting as outside; the flipped model
                    // uses screenY minus screenZ vertically.
                    if (view.model.flipped) {
                        isHidden = !(sprite.visible
                                && sprite.screenX + sprite.bounds.x < view.scrollX + view.visibleWidth
                                && sprite.screenX + sprite.bounds.x + sprite.bounds.width > view.scrollX
                                && sprite.screenY - sprite.screenZ + sprite.bounds.y < view.scrollY + view.visibleHeight
                                && sprite.screenY - sprite.screenZ + sprite.bounds.y + sprite.bounds.height > view.scrollY);
                    } else {
                        isHidden = !(sprite.visible
                                && sprite.screenX + sprite.bounds.x < view.scrollX + view.visibleWidth
                                && sprite.screenX + sprite.bounds.x + sprite.bounds.width > view.scrollX
                                && sprite.screenY + sprite.bounds.y < view.scrollY + view.visibleHeight
                                && sprite.screenY + sprite.bounds.y + sprite.bounds.height > view.scrollY);
                    }
                    if (isHidden) {
                        // flipX holds the visibility result: false outside the window, true
                        // inside.
                        sprite.flipX = false;
                    } else {
                        sprite.flipX = true;
                        if (view.model.flipped) {
                            int insertIndex;
                            byte layerIdx = sprite.blendB;
                            ObjectList layer2 = view.layers[layerIdx];
                            insertIndex = layer2.size();
                            // Only draw layer 2 is kept ordered by ascending screenY, with a new
                            // sprite placed before the first one with equal or greater screenY;
                            // with 10, 50, 50 already there, a new 50 goes to index 1.
                            if (layerIdx == 2) {
                                for (int k = 0; k < insertIndex; k++) {
                                    if (sprite.screenY <= ((Sprite) layer2.get(k)).screenY) {
                                        insertIndex = k;
                                        break;
                                    }
                                }
                            }
                            layer2.insert(insertIndex, sprite);
                        } else {
                            // Without the flipped model, every visible sprite goes into draw layer
                            // 3, ordered by ascending blendB, with ties placed before the sprites
                            // already there.
                            ObjectList layer2 = view.layers[3];
                            int insertIndex = layer2.size();
                            for (int k = 0; k < insertIndex; k++) {
                                if (sprite.blendB <= ((Sprite) layer2.get(k)).blendB) {
                                    insertIndex = k;
                                    break;
                                }
                            }
                            layer2.insert(insertIndex, sprite);
                        }
                    }
                }
            }
            grid.draw(canvas);
            return;
        }
    }

    /**
     * blendA must already name an existing layer list.
     */
    public final void add(Sprite sprite) {
        ((ObjectList) layers.get(sprite.blendA)).add(sprite);
    }

    public final void remove(Sprite sprite) {
        byte layer = sprite.blendA;
        ObjectList list = (ObjectList) layers.get(layer);
        int index = list.size();
        // Searches from the end and removes only the last identical reference; nothing changes if
        // the sprite is absent.
        while (--index >= 0) {
            if (sprite == list.get(index)) {
                list.removeAt(index);
                return;
            }
        }
    }

    /** The free-moving behaviours (ActorBehavior) drawn above the grid. */
    public final ObjectList getBehaviors() {
        // Returns the live list, so changes made by callers affect this manager.
        return this.behaviors;
    }
}
