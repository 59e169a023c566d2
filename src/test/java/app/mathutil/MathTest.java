/*
 * Unit tests that pin the integer rectangle test, the scaling, clamping and stepping helpers, and
 * six-fraction-bit fixed-point maths to literal inputs and expected results; each test stands
 * alone with no shared state.
 */
package app.mathutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathTest {

	@Test
	public void rectContainsItsLeftTopEdgesOnly() {
		// The first point (10, 20) lies on the left and top edges and counts as inside, while x 40
		// or y 60 fall outside, so the far edges are exclusive.
		assertTrue(Rect.contains(10, 20, 30, 40, 10, 20));
		assertTrue(Rect.contains(10, 20, 30, 40, 39, 59));
		assertFalse(Rect.contains(10, 20, 30, 40, 40, 30));
		assertFalse(Rect.contains(10, 20, 30, 40, 15, 60));
		assertFalse(Rect.contains(10, 20, 30, 40, 9, 30));
	}

	@Test
	public void scalingClampingAndApproach() {
		assertEquals(30, MathUtil.scaleBetween(3, 0, 0, 10, 100));
		// The expected values fit a linear map: 5 taken from 0..10 onto 10..100 gives 10 + 5 * 90
		// / 10 = 55.
		assertEquals(55, MathUtil.scaleBetween(5, 0, 10, 10, 100));
		assertEquals(255, MathUtil.scaleBetween(60, 50, 0, 60, 255));
		assertEquals(0, MathUtil.clamp(-5, 0, 9));
		assertEquals(9, MathUtil.clamp(12, 0, 9));
		assertEquals(40, MathUtil.approach(100, 40, Integer.MAX_VALUE, 1));
		// Moving 100 toward 40 by a third of the 60 gap gives 80, yet 40 toward 41 still moves a
		// whole unit.
		assertEquals(80, MathUtil.approach(100, 40, Integer.MAX_VALUE, 3));
		assertEquals(41, MathUtil.approach(40, 41, Integer.MAX_VALUE, 3));
		assertEquals(-20, MathUtil.adjustByFlags(20, 0, 0, 0x8));
		assertEquals(15, MathUtil.adjustByAltFlags(10, 10, 20, 0x2));
	}

	@Test
	public void fixedPointKeepsSixFractionBits() {
		// Six fraction bits make 5 equal 320, and toInt drops up to 63 of fraction.
		assertEquals(5 << 6, FixedMath.fromInt(5));
		assertEquals(5, FixedMath.toInt(FixedMath.fromInt(5) + 63));
		assertEquals(160, FixedMath.addScaled(2, 500));
		assertEquals(FixedMath.fromInt(6), FixedMath.multiply(FixedMath.fromInt(2), FixedMath.fromInt(3)));
		assertEquals(FixedMath.fromInt(5), FixedMath.sqrt(FixedMath.fromInt(25)));
		// Angles are degrees in fixed point: a pure y offset gives 90, sin 90 is 1 and cos 180 is
		// -1.
		assertEquals(FixedMath.fromInt(90), FixedMath.atan2(10, 0));
		assertEquals(FixedMath.fromInt(1), FixedMath.sin(FixedMath.fromInt(90)));
		assertEquals(FixedMath.fromInt(-1), FixedMath.cos(FixedMath.fromInt(180)));
	}
}
