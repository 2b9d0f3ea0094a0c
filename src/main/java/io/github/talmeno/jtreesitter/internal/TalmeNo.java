package io.github.talmeno.jtreesitter.internal;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.ValueLayout;

/**
 * The C type layouts that the structs of this package are built from.
 */
@SuppressWarnings("unused")
public class TalmeNo {

    /**
     * Not instantiated; it only holds the layout constants.
     */
    TalmeNo() {}

    /**
     * {@snippet lang = c:
     * bool
     * }
     */
    public static final ValueLayout.OfBoolean C_BOOL = ValueLayout.JAVA_BOOLEAN;

    /**
     * {@snippet lang = c:
     * short
     * }
     */
    public static final ValueLayout.OfShort C_SHORT = ValueLayout.JAVA_SHORT;

    /**
     * {@snippet lang = c:
     * int
     * }
     */
    public static final ValueLayout.OfInt C_INT = ValueLayout.JAVA_INT;

    /**
     * {@snippet lang = c:
     * void *
     * }
     * Has no target layout, so a pointer read through it is a zero-length segment that must be
     * reinterpreted with a size before it is read.
     */
    public static final AddressLayout C_POINTER = ValueLayout.ADDRESS;
}
