/*
 * Translates key codes through a global layout setting. Only codes 17 and 18, the soft keys, are
 * affected; layout 2 swaps them, and every other code passes through unchanged.
 */
package game.screen;

public class Keys {
    public static final byte SOFT_LEFT = 17;
    public static final byte LEFT = 1;
    public static final byte SOFT_RIGHT = 18;
    public static final byte SOFT = 2;
    /**
     * Mutable and shared by all callers. Value 1 keeps the codes as they are, 2 swaps the soft
     * keys, and any other value also leaves every code unchanged.
     */
    public static byte layout = 1;

    // layout 2 swaps keys 17 and 18
    public static int map(int keyCode) {
        if (layout == 1) {
            switch (keyCode) {
                case 17:
                    return 17;
                case 18:
                    return 18;
                default:
                    break;
            }
        } else if (layout == 2) {
            switch (keyCode) {
                case 17:
                    return 18;
                case 18:
                    return 17;
                default:
            }
        }

        return keyCode;
    }
}
