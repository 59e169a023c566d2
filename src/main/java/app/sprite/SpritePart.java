/*
 * A drawable part of one sprite direction: image index, integer and 1/64-pixel offsets, plus
 * rotation, flip, scale, color and parameters for the version 10 format.
 */
package app.sprite;

import engine.BaseRenderer;

// ==================== 精灵部件 ====================
public final class SpritePart extends BaseRenderer {
    public short imageIndex;
    public int offsetX;
    public int offsetY;
    public int scaledX;
    public int scaledY;
    public byte transformType;

	public int rotation;		//旋转
	public boolean flipped;			//翻转
	public int scaleX;		//缩放
	public int scaleY;		//缩放

	public int color = 0xffffffff; 		//颜色
	public short param1 = 0;		//参数1
	public byte param2 = 0;		//参数2
	public byte param3 = 0;		//参数3

    /**
     * Snaps rotation, in 1/10000 degrees, to the nearest quarter turn and picks a type for each
     * flip state. For example, 900000 (90 degrees) gives 5, or 7 when flipped, and anything below
     * 450000, negatives included, gives 0, or 2 when flipped.
     */
    final void updateTransformType() {

		if (flipped) {
			//X翻转
			if (rotation >= 315*10000) {
				transformType = 2;
			} else if (rotation >= 225*10000) {
				transformType = 4;
			} else if (rotation >= 135*10000) {
				transformType = 1;
			} else if (rotation >= 45*10000) {
				transformType = 7;
			} else {
				//-45 - 45
				transformType = 2;
			}
		} else {
			if (rotation >= 315*10000) {
				transformType = 0;
			} else if (rotation >= 225*10000) {
				transformType = 6;
			} else if (rotation >= 135*10000) {
				transformType = 3;
			} else if (rotation >= 45*10000) {
				transformType = 5;
			} else {
				transformType = 0;
			}
		}
    }
}
