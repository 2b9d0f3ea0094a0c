package io.github.talmeno.jtreesitter.internal;

import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;

/**
 * {@snippet lang = c:
 * typedef struct {
 *   uint32_t row;
 *   uint32_t column;
 * } TSPoint;
 * }
 */
@SuppressWarnings("unused")
public class TSPoint {

    /**
     * Not instantiated; it only describes the layout of a TSPoint held in a MemorySegment.
     */
    TSPoint() {}

    /**
     * {@snippet lang = c:
     * typedef struct {
     *   uint32_t row;
     *   uint32_t column;
     * } TSPoint;
     * }
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        TalmeNo.C_INT.withName("row"),
        TalmeNo.C_INT.withName("column")
    ).withName("TSPoint");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        // This struct holds two uint32 fields with no padding: row at offset 0 and column at 4, 8
        // bytes in all. The example and tests read it by those raw offsets.
        return $LAYOUT;
    }
}
