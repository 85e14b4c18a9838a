/*
 * Uninstantiable holder whose single int identifier is assigned at class initialization rather
 * than as a compile-time constant.
 */
package app.ids.alt;

public final class ResourceIdsAlt {

    private ResourceIdsAlt() {
    }

    public static final class Id {
        public static final int resId;

        static {
            resId = 0x7F0905D4;
        }

        private Id() {
        }
    }
}
