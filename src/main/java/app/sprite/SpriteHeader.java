/*
 * Reads a sprite format header from a ResourceBuffer in a fixed order: a count with an optional
 * version marker, then 27 signed parameter bytes, each paired with MathUtil.bitsFor of that byte,
 * then five BitLayout sections. The decoded version lives in a static field. Sprite reads it to
 * choose between centred, rotatable parts and top-left offset parts, so the choice applies to
 * every sprite at once.
 */
package app.sprite;

import app.mathutil.MathUtil;
import app.resource.loader.ResourceBuffer;

public final class SpriteHeader {

    /**
     * Eight rows of eight facings; each row is a permutation of 0 to 7, and row 0 is the identity.
     * Sprite.toggleMirror reads column 2 to find a facing's mirror partner.
     */
    static final byte[][] rotationTable = new byte[][]{new byte[]{0, 1, 2, 3, 4, 5, 6, 7}, new byte[]{1, 0, 3, 2, 5, 4, 7, 6}, new byte[]{2, 3, 0, 1, 6, 7, 4, 5}, new byte[]{3, 2, 1, 0, 7, 6, 5, 4}, new byte[]{4, 6, 5, 7, 0, 2, 1, 3}, new byte[]{5, 7, 4, 6, 1, 3, 0, 2}, new byte[]{6, 4, 7, 5, 2, 0, 3, 1}, new byte[]{7, 5, 6, 4, 3, 1, 2, 0}};
    /**
     * Shared by all headers and sprites and set only when a header carries the negative marker. A
     * header without the marker keeps the value left by an earlier read, which starts at 0.
     */
    static int version = 0;
    byte paramJ;
    byte paramJFlat;
    byte paramK;
    byte paramKFlat;
    byte paramL;
    byte paramLFlat;
    byte paramM;
    byte paramMFlat;
    byte paramN;
    byte paramNFlat;
    byte paramO;
    byte paramOFlat;
    byte paramP;
    byte paramPFlat;
    byte paramQ;
    byte paramQFlat;
    byte paramR;
    byte paramRFlat;
    byte paramS;
    byte paramSFlat;
    byte paramT;
    byte paramTFlat;
    byte paramU;
    byte paramUFlat;
    byte paramV;
    byte paramVFlat;
    byte paramW;
    byte paramWFlat;
    byte paramX;
    byte paramXFlat;
    byte paramY;
    byte paramYFlat;
    byte paramZ;
    byte paramZFlat;
    byte paramAA;
    byte paramAAFlat;
    /**
     * Entry count: the first signed byte when it is 0 to 127, or the following unsigned short when
     * that byte is negative.
     */
    short count;
    byte paramA;
    byte paramAFlat;
    byte paramB;
    byte paramBFlat;
    byte paramC;
    byte paramCFlat;
    byte paramD;
    byte paramDFlat;
    byte paramE;
    byte paramEFlat;
    byte paramF;
    byte paramFFlat;
    byte paramG;
    byte paramGFlat;
    byte paramH;
    byte paramHFlat;
    byte paramI;
    byte paramIFlat;
    /**
     * Filled in order A to E at the end of read, after all parameter bytes.
     */
    BitLayout sectionA = new BitLayout();
    BitLayout sectionB = new BitLayout();
    BitLayout sectionC = new BitLayout();
    BitLayout sectionD = new BitLayout();
    BitLayout sectionE = new BitLayout();

    public SpriteHeader() {
    }

    /**
     * Reads fields in stream order, which must match the file layout, since each byte read shifts
     * every later field.
     */
    public final void read(ResourceBuffer buffer) {
        this.count = (short) buffer.readByte();
        // A negative first byte is a version marker, not a count: -12 sets version 12, and the
        // real count comes from the next two bytes.
        if (this.count < (short) 0) {
            version = -this.count;
            this.count = (short) buffer.readUnsignedShort();
        }
        // Parameters are read A to I, then J to AA, and each Flat field is derived with
        // MathUtil.bitsFor right after its byte; the Flat fields consume no input.
        this.paramA = buffer.readByte();
        this.paramAFlat = (byte) MathUtil.bitsFor(this.paramA);
        this.paramB = buffer.readByte();
        this.paramBFlat = (byte) MathUtil.bitsFor(this.paramB);
        this.paramC = buffer.readByte();
        this.paramCFlat = (byte) MathUtil.bitsFor(this.paramC);
        this.paramD = buffer.readByte();
        this.paramDFlat = (byte) MathUtil.bitsFor(this.paramD);
        this.paramE = buffer.readByte();
        this.paramEFlat = (byte) MathUtil.bitsFor(this.paramE);
        this.paramF = buffer.readByte();
        this.paramFFlat = (byte) MathUtil.bitsFor(this.paramF);
        this.paramG = buffer.readByte();
        this.paramGFlat = (byte) MathUtil.bitsFor(this.paramG);
        this.paramH = buffer.readByte();
        this.paramHFlat = (byte) MathUtil.bitsFor(this.paramH);
        this.paramI = buffer.readByte();
        this.paramIFlat = (byte) MathUtil.bitsFor(this.paramI);
        this.paramJ = buffer.readByte();
        this.paramJFlat = (byte) MathUtil.bitsFor(this.paramJ);
        this.paramK = buffer.readByte();
        this.paramKFlat = (byte) MathUtil.bitsFor(this.paramK);
        this.paramL = buffer.readByte();
        this.paramLFlat = (byte) MathUtil.bitsFor(this.paramL);
        this.paramM = buffer.readByte();
        this.paramMFlat = (byte) MathUtil.bitsFor(this.paramM);
        this.paramN = buffer.readByte();
        this.paramNFlat = (byte) MathUtil.bitsFor(this.paramN);
        this.paramO = buffer.readByte();
        this.paramOFlat = (byte) MathUtil.bitsFor(this.paramO);
        this.paramP = buffer.readByte();
        this.paramPFlat = (byte) MathUtil.bitsFor(this.paramP);
        this.paramQ = buffer.readByte();
        this.paramQFlat = (byte) MathUtil.bitsFor(this.paramQ);
        this.paramR = buffer.readByte();
        this.paramRFlat = (byte) MathUtil.bitsFor(this.paramR);
        this.paramS = buffer.readByte();
        this.paramSFlat = (byte) MathUtil.bitsFor(this.paramS);
        this.paramT = buffer.readByte();
        this.paramTFlat = (byte) MathUtil.bitsFor(this.paramT);
        this.paramU = buffer.readByte();
        this.paramUFlat = (byte) MathUtil.bitsFor(this.paramU);
        this.paramV = buffer.readByte();
        this.paramVFlat = (byte) MathUtil.bitsFor(this.paramV);
        this.paramW = buffer.readByte();
        this.paramWFlat = (byte) MathUtil.bitsFor(this.paramW);
        this.paramX = buffer.readByte();
        this.paramXFlat = (byte) MathUtil.bitsFor(this.paramX);
        this.paramY = buffer.readByte();
        this.paramYFlat = (byte) MathUtil.bitsFor(this.paramY);
        this.paramZ = buffer.readByte();
        this.paramZFlat = (byte) MathUtil.bitsFor(this.paramZ);
        this.paramAA = buffer.readByte();
        this.paramAAFlat = (byte) MathUtil.bitsFor(this.paramAA);
        // The five sections are read straight after AA; BitLayout.readLayout decides how many
        // bytes each one consumes.
        this.sectionA.readLayout(buffer);
        this.sectionB.readLayout(buffer);
        this.sectionC.readLayout(buffer);
        this.sectionD.readLayout(buffer);
        this.sectionE.readLayout(buffer);
    }
}
