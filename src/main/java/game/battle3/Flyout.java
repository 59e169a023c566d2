/*
 * Builds one floating number for a value. It copies a layout template, tags the copy by the
 * value's sign, and centres it horizontally above an anchor point. It starts the number moving
 * with a velocity of -128 and the given acceleration.
 */
package game.battle3;

import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.mathutil.Text;

public final class Flyout {
    public int posX;
    public int y;
    public int vel;
    public int accel;
    public Text text;
    public int dir;
    public int state;
    public int wait = 4;
    public int layer;
    public LayoutNode node;

    public final void setup(int value, int anchorX, int anchorY, int accel, LayoutNode templateNode) {
        this.dir = -1;
        this.vel = -128;
        this.accel = accel;
        this.text = Text.valueOf(value);
        this.state = 0;
        this.node = templateNode.createCopy();
        // Positive values get resource 1; zero and negative values share resource 2.
        if (value > 0) {
            this.node.resourceId = 1;
        } else {
            this.node.resourceId = 2;
        }
        this.text = this.text.replaceChar('+', ':');
        this.text = this.text.replaceChar('-', ':');
        this.node.hasPendingTasks();
        // The node's bottom edge sits on the anchor, and it is centred on anchorX. For example,
        // anchorX 100, anchorY 200, width2 30 and height2 20 give posX 85 and y 180.
        int bottomY = anchorY - this.node.height2;
        this.y = bottomY;
        int centerX = anchorX - (this.node.width2 / 2);
        this.posX = centerX;
        this.node.posX = (short) centerX;
        this.node.posY = (short) bottomY;
        TextLayer textLayer = (TextLayer) this.node.findById(1);
        textLayer.setShiftedText(this.text, '0');
    }
}
