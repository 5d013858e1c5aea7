/*
 * Converts between ints, decimal strings and 16.16 fixed-point values held in an int, where the
 * low 16 bits are the fraction, and multiplies and divides them. parse splits on the dot with
 * StringSplitter and builds the value through fromParts.
 */
package dorbedor;

import java.util.Random;

public final class FixedPoint {
    private static final int[] EXPS = {
        26573,
        14624,
        7719,
        3973,
        2017,
        1016,
        510,
        256,
        128,
        64,
        32,
        16,
        8,
        4,
        2,
        1,
        0,
        0,
        0
    };

    private static final int[] LNS = {
        0,
        45426,
        90852,
        136278,
        181704,
        227130,
        272557,
        317983,
        363409,
        408835,
        454261,
        499687,
        545113,
        590539,
        635965,
        681391,
        726817};

    private static final Random r = new Random(System.currentTimeMillis());

    public static int toInteger(int x) {
        // The arithmetic shift floors toward negative infinity, so -1.5 (-98304) gives -2, not -1.
        return (x >> 16);
    }

    public static int fromInteger(int x) {
        // Integers outside -32768..32767 lose their high bits.
        return (x << 16);
    }

    // the decimal part is taken as ten-thousandths
    private static int fromParts(int whole, int decimal) {
        // Example: whole 3 and decimal 2500 give 196608 + 163840000 / 10000 = 196608 + 16384 =
        // 212992, which is 3.25.
        return (whole << 16) + (((decimal << 16)) / 10000);
    }

    public static int parse(String aNum) {
        if (aNum.indexOf(".") > -1) {
            String[] parts = StringSplitter.split(aNum, ".");
            // The fraction is padded or cut to four digits, so "0.5" gives 5000 ten-thousandths;
            // a negative number takes its fraction below the whole part.
            int decimal = Integer.parseInt((parts[1] + "0000").substring(0, 4));
            // Example: "-1.5" gives whole -1 and decimal -5000, so -65536 - 32768 = -98304.
            return FixedPoint.fromParts(Integer.parseInt(parts[0]),
                                        aNum.startsWith("-") ? -decimal : decimal);
        }
        else {
            return FixedPoint.fromInteger(Integer.parseInt(aNum));
        }
    }

    public static int multiply(int a, int b) {
        // The product is taken as a long so it doesn't overflow before the shift drops the extra
        // 16 fraction bits; 1.5 * 2.0 is 98304 * 131072 >> 16 = 196608, which is 3.0.
        return (int)(((long)a * b) >> 16);
    }

    public static int divide(int a, int b) {
        // The dividend gets 32 fraction bits and the quotient is shifted back by 16; 3.0 / 2.0
        // gives 196608 << 32 / 131072 = 6442450944, then 98304, which is 1.5. A zero b throws
        // ArithmeticException.
        long res = ((long)a << 32) / b;
        return (int)(res >> 16);
    }

}
