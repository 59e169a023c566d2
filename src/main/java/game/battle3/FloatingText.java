package game.battle3;

import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.mathutil.Text;

public final class FloatingText {
    public int posX;
    public int posY;
    public int startSlot;
    public int colorId;
    public Text text;
    public int lastSlot;
    public int frame;
    public int spacing = 4;
    public int layer;
    public LayoutNode node;

    /**
     * Builds a damage or heal number popup centred horizontally on anchorX with its bottom at
     * anchorY.
     */
    public final void setupText(int value, int anchorX, int anchorY, int colorId, LayoutNode templateNode) {
        this.lastSlot = -1;
        this.startSlot = -128;
        this.colorId = colorId;
        this.text = Text.valueOf(value);
        this.frame = 0;
        this.node = templateNode.createCopy();
        // Positive values use resource 1; zero and negatives use resource 2.
        if (value > 0) {
            this.node.resourceId = 1;
        } else {
            this.node.resourceId = 2;
        }
        // Signs become ':' so the shifted glyph text has a glyph for them.
        this.text = this.text.replaceChar('+', ':');
        this.text = this.text.replaceChar('-', ':');
        // Called before reading width2 and height2, which the placement below depends on.
        this.node.hasPendingTasks();
        int bottomY = anchorY - this.node.height2;
        this.posY = bottomY;
        // For example, anchorX 100 with width2 40 puts the left edge at 80.
        int centerX = anchorX - (this.node.width2 / 2);
        this.posX = centerX;
        this.node.posX = (short) centerX;
        this.node.posY = (short) bottomY;
        TextLayer textLayer = (TextLayer) this.node.findById(1);
        textLayer.setShiftedText(this.text, '0');
    }
}
