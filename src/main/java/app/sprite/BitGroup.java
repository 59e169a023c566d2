/*
 * Holds one packed group of a bit layout: its read size code and parallel per-field target slots
 * and widths.
 */
package app.sprite;

// ==================== 位分组 ====================
public final class BitGroup {
    byte sizeCode;
    byte fieldCount;
    byte[] targetIndices;
    byte[] bitWidths;

    {
        this.sizeCode = 0;
        this.fieldCount = 0;
        this.targetIndices = null;
        this.bitWidths = null;
    }
}
