/*
 * Converts between integer vectors and whole degrees using two fixed-point tables scaled by 1024.
 * angleBetween turns a vector into an angle from 0 to 359 by searching a tangent table. sinScaled
 * and cosScaled turn an angle and a length into a scaled sine or cosine component. All arithmetic
 * is int, so results are truncated.
 */
package app.data;

public class AngleMath {
    /**
     * The angle runs from the +x axis toward +y and is worked out per quadrant. tanIndex always
     * gets the smaller-magnitude component first, so its ratio stays below 1024, and the result is
     * mirrored about 90, 180, 270 or 360. Example: (0,0) to (10,3) gives tanIndex(3,10) = 16;
     * (0,0) to (-3,10) gives 90 + 16 = 106. Points on the +x axis and identical points fall
     * through to 0.
     */
    public static final int angleBetween(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (dx >= 0 && dy > 0) {
            if (dx < dy) {
                return 90 - tanIndex(dx, dy);
            }
            if (dx > dy)
                return tanIndex(dy, dx); 
            if (dx == dy)
                return 45; 
            return 90;
        } 
        if (dx < 0 && dy >= 0) {
            if (Math.abs(dx) < dy) {
                return 90 + tanIndex(dx, dy);
            }
            if (Math.abs(dx) > dy) {
                return 180 - tanIndex(dy, dx);
            }
            if (Math.abs(dx) == dy)
                return 135; 
            return 180;
        } 
        if (dx <= 0 && dy < 0) {
            if (Math.abs(dx) < Math.abs(dy)) {
                return 270 - tanIndex(dx, dy);
            }
            if (Math.abs(dx) > Math.abs(dy)) {
                return 180 + tanIndex(dy, dx);
            }
            if (Math.abs(dx) == Math.abs(dy))
                return 225; 
            return 270;
        } 
        if (dx > 0 && dy < 0) {
            if (dx < Math.abs(dy)) {
                return 270 + tanIndex(dx, dy);
            }
            if (dx > Math.abs(dy)) {
                return 360 - tanIndex(dy, dx);
            }
            return 315;
        } 
        return 0;
    }
    
    // Angle in degrees (0..44) whose tangent, scaled by 1024, first reaches |numerator| / |denominator|.
    private static final int tanIndex(int numerator, int denominator) {
        // The shift by 10 matches the table's scale. For example 3 over 10 gives 3072 / 10 = 307,
        // first covered at index 16 (313).
        int ratio = (Math.abs(numerator) << 10) / Math.abs(denominator);
        for (byte index = 0; index < TAN_TABLE.length; index++) {
            if (ratio <= TAN_TABLE[index])
                return index; 
        } 
        return 0;
    }
    
    public static final int cosScaled(int angle, int radius) {
        // Cosine is read as the sine 90 degrees further on.
        return radius * sinLookup(angle + 90) >> 10;
    }
    
    private static final int sinLookup(int angle) {
        // Java's % keeps the sign, so negative angles are shifted up: -30 becomes 330.
        int normalized = angle % 360;
        if (normalized < 0)
            normalized = 360 + normalized; 
        // The table covers only 0 to 90 degrees; the other quadrants reuse it by symmetry, negated
        // below the axis.
        if (normalized <= 90)
            return SIN_TABLE[normalized]; 
        if (normalized <= 180)
            return SIN_TABLE[180 - normalized]; 
        if (normalized <= 270)
            return -SIN_TABLE[normalized - 180]; 
        return -SIN_TABLE[360 - normalized];
    }
    
    public static final int sinScaled(int angle, int radius) {
        // The right shift rounds toward negative infinity, so sinScaled(30, 3) is 1536 >> 10 = 1
        // but sinScaled(210, 3) is -2.
        return radius * sinLookup(angle) >> 10;
    }
    
    private static final short[] TAN_TABLE = new short[] { 
        17, 35, 53, 71, 89, 107, 125, 143, 162, 180, 
        199, 217, 236, 255, 274, 293, 313, 332, 352, 372, 
        393, 413, 434, 455, 477, 499, 521, 544, 567, 591, 
        615, 639, 664, 690, 717, 743, 771, 800, 829, 859, 
        890, 922, 954, 988, 1024 };
    
    private static final short[] SIN_TABLE = new short[] { 
        0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 
        178, 193, 213, 230, 248, 265, 282, 299, 316, 333, 
        350, 367, 384, 400, 417, 433, 449, 465, 481, 496, 
        512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 
        658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 
        784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 
        887, 896, 904, 912, 920, 928, 936, 943, 949, 956, 
        962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 
        1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 
        1024 };
}
