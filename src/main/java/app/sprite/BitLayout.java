/*
 * Describes and applies a packed record format: readLayout reads the group table once from a
 * buffer, and readBits then uses it to unpack each record into an int array. Each group reads one
 * value and splits it into fields from the lowest bit up. signExtend and normalizeOp post-process
 * the unpacked numbers.
 */
package app.sprite;

import app.resource.loader.ResourceBuffer;

// ==================== 位布局（用于解析精灵文件的位字段） ====================
public final class BitLayout {
    BitGroup[] groups;           // 位字段组

    {
        this.groups = null;
    }

    /**
     * Keeps 1 to 7 as they are and turns every other value, negatives included, into 0.
     */
    static int normalizeOp(final int value) {
        switch (value) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            case 5: return 5;
            case 6: return 6;
            case 7: return 7;
            default: return 0;
        }
    }

    /**
     * Treats the low bitWidth bits as two's complement: for width 5, 0x1F has bit 4 set and
     * becomes 0x1F | (-1 << 5) = -1, while 0x0F stays 15; widths of 32 or more return the value
     * unchanged.
     */
    static int signExtend(final int value, final int bitWidth) {
        if (bitWidth >= 32 || (value & (1 << (bitWidth - 1))) == 0) {
            return value;
        }
        return value | (-1 << bitWidth);
    }

    /**
     * Fields are sliced low bits first, so value 0xAB with widths 4 and 4 gives 0xB then 0xA. A
     * target outside the array is skipped, but its width still advances bitPos.
     */
    static void readBits(final int[] array, final BitLayout bitLayout, final ResourceBuffer input) {
        for (int i = 0; i < bitLayout.groups.length; ++i) {
            final BitGroup bitGroup = bitLayout.groups[i];
            int value = input.readValue(bitGroup.sizeCode);
            int bitPos = 0;
            for (int j = 0; j < bitGroup.fieldCount; ++j) {
                final byte fieldWidth = bitGroup.bitWidths[j];
                final int target = bitGroup.targetIndices[j];
                if (target >= 0 && target < array.length) {
                    if (fieldWidth < 32) {
                        array[target] = (value >> bitPos) & ((1 << fieldWidth) - 1);
                    } else {
                        array[target] = value;
                    }
                }
                bitPos += fieldWidth;
            }
        }
    }

    final void readLayout(final ResourceBuffer reader) {
        final short groupCount = (short)(reader.data[reader.position] & 255);
        ++reader.position;
        this.groups = new BitGroup[groupCount];
        for (int i = 0; i < groupCount; ++i) {
            this.groups[i] = new BitGroup();
            final BitGroup group = this.groups[i];
            final byte totalBits = reader.readByte();
            // Maps the group's total bit count to a read size: 1 to 8 gives 1, 9 to 16 gives 2,
            // above 16 gives 4, and zero or a byte read as negative gives 0.
            group.sizeCode = (byte)((totalBits > 0) ? ((totalBits > 8) ? ((totalBits > 16) ? 4 : 2) : 1) : 0);
            // fieldCount is a signed byte, so a count byte of 128 or more makes the array
            // allocations below throw NegativeArraySizeException.
            group.fieldCount = reader.readByte();
            group.targetIndices = new byte[group.fieldCount];
            group.bitWidths = new byte[group.fieldCount];
            for (int j = 0; j < group.fieldCount; ++j) {
                group.targetIndices[j] = reader.readByte();
                group.bitWidths[j] = reader.readByte();
            }
        }
    }
}
