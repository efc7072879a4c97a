/*
 * Bitmask test for whether an index is enabled in an int flag.
 */
package layout;

public abstract class IndexFilter {

    /**
     * An index passes when its bit is set in flag. For example, flag 5 passes indices 0 and 2.
     */
    public static boolean matches(int flag, int index) {
        // Java masks the shift count to five bits, so index 32 tests bit 0 again.
        return (flag & (1 << index)) != 0;
    }
}
