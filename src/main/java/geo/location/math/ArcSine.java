/*
 * Works out the arccos of a double by splitting its IEEE 754 bits into a high and a low 32-bit
 * word and choosing an approximation by the range of |x|. The words come from writing the double
 * through a DataOutputStream, which is big-endian, so the first int read back holds the sign,
 * exponent and top mantissa bits and the second holds the rest. acos is the only public entry, and
 * each range uses the same rational polynomial in z for the arcsine part.
 */
package geo.location.math;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Bit-level inverse trig routine: arccos (1 gives 0, -1 gives pi, small input gives pi/2); the
 * class name is kept.
 */
public final class ArcSine
{
    private static double scratch = 0.0D;
    private static final double[] halfSteps = { 1.0D, 1.5D };

    private static final double[] log2High = { 0.0D, 0.5849624872207642D };

    private static final double[] log2Low = { 0.0D, 1.350039202129749E-08D };

    public static double acos(double x) {
        int high = highWord(x);
        // Clearing the sign bit leaves a magnitude word that can be compared with exponent
        // thresholds: 1072693248 is the high word of 1.0 and 1071644672 that of 0.5.
        int absHigh = high & 0x7FFFFFFF;

        double result;
        // Exactly 1 gives 0 and exactly -1 gives pi. Any other |x| >= 1 gives (x - x) / (x - x),
        // which is 0/0 and so NaN, and an infinite or NaN x also ends as NaN.
        if (absHigh >= 1072693248) {
            // |x| >= 1
            result = (absHigh - 1072693248 | lowWord(x)) == 0 ? high > 0 ? 0.0D : 3.141592653589793D : (x - x) / (x - x);
        } else if (absHigh < 1071644672) {
            // |x| < 0.5
            if (absHigh <= 1012924416) {
                // Very small magnitudes return pi/2 without evaluating the polynomial.
                result = 1.5707963267948966D;
            } else {
                // For |x| < 0.5, acos(x) = pi/2 - asin(x), where asin is x plus x times a ratio of
                // polynomials in z = x*x, and a small correction constant goes in alongside pi/2.
                double z = x * x;
                result = 1.5707963267948966D - (x - (6.123233995736766E-17D - (0.16666666666666666D + (-0.3255658186224009D
                        + (0.20121253213486293D
                        + (-0.04005553450067941D + (0.0007915349942898145D + 3.479331075960212E-05D * z) * z) * z) * z)
                        * z) * z / (z * (-2.403394911734414D
                        + (2.0209457602335057D + (-0.6882839716054533D + 0.07703815055590194D * z) * z) * z) + 1.0D) * x));
            }
        } else if (high < 0) {
            // For x in (-1, -0.5], acos(x) = pi - 2*asin(sqrt((1+x)/2)). Example: x = -0.75 gives
            // z = 0.125 and s ≈ 0.35355; asin(s) ≈ 0.36137, so the result is about pi - 0.72273 =
            // 2.41886.
            double z = (1.0D + x) * 0.5D;
            double s = Math.sqrt(z);
            result = 3.141592653589793D - (s + ((0.16666666666666666D + (-0.3255658186224009D + (0.20121253213486293D
                    + (-0.04005553450067941D + (0.0007915349942898145D + 3.479331075960212E-05D * z) * z) * z) * z)
                    * z) * z / (1.0D + (-2.403394911734414D
                    + (2.0209457602335057D + (-0.6882839716054533D + 0.07703815055590194D * z) * z) * z) * z) * s
                    - 6.123233995736766E-17D)) * 2.0D;
        } else {
            // For x in [0.5, 1), acos(x) = 2*asin(sqrt((1-x)/2)); the (z - s*s)/(s + s) term adds
            // back the rounding in s as a square root of z. Example: x = 0.75 gives z = 0.125 and
            // a result of about 0.72273.
            double z = (1.0D - x) * 0.5D;
            double s = Math.sqrt(z);
            truncateLowWord(s);
            result = ((0.16666666666666666D + (-0.3255658186224009D + (0.20121253213486293D
                    + (-0.04005553450067941D + (0.0007915349942898145D + 3.479331075960212E-05D * z) * z) * z) * z)
                    * z) * z / (z * (-2.403394911734414D
                    + (2.0209457602335057D + (-0.6882839716054533D + 0.07703815055590194D * z) * z) * z) + 1.0D) * s
                    + (z - s * s) / (s + s) + s) * 2.0D;
        }

        return result;
    }

    /**
     * Returns the first four of the eight written bytes as an int; for example 1.0 gives
     * 1072693248 and -1.0 gives -1074790400. An IOException leaves it at 0.
     */
    private static int highWord(double value) {
        int high = 0;

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            dataOut.writeDouble(value);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            DataInputStream dataIn = new DataInputStream(byteIn);

            high = dataIn.readInt();

            dataIn.readInt();
            try {
                dataOut.close();
                dataIn.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
        } catch (IOException readError) {
            high = 0;
            readError.printStackTrace();
        }

        return high;
    }

    /**
     * Same round trip, but returns the second int, the low 32 mantissa bits; it is 0 for values
     * such as 1.0, -1.0 and 0.5.
     */
    private static int lowWord(double value) {
        int low = 0;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            dataOut.writeDouble(value);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            DataInputStream dataIn = new DataInputStream(byteIn);

            dataIn.readInt();

            low = dataIn.readInt();
            dataOut.close();
            dataIn.close();
        } catch (IOException error) {
            error.printStackTrace();
        }
        return low;
    }

    /**
     * Builds a double from value's high word and a zero low word, keeping the sign, exponent and
     * top mantissa bits; a value whose low word is already 0, such as 0.5, comes back unchanged.
     */
    private static double truncateLowWord(double value) {
        int high = highWord(value);
        lowWord(value);

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            dataOut.writeInt(high);
            dataOut.writeInt(0);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            DataInputStream dataIn = new DataInputStream(byteIn);

            value = dataIn.readDouble();

            dataOut.close();
            dataIn.close();
        } catch (IOException error) {
            error.printStackTrace();
        }
        return value;
    }
}
