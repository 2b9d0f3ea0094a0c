package io.github.talmeno.jtreesitter.internal;

import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;

/**
 * {@snippet lang = c:
 * typedef struct {
 *   uint32_t context[4];
 *   const void *id;
 *   const TSTree *tree;
 * } TSNode;
 * }
 */
@SuppressWarnings("unused")
public class TSNode {

    /**
     * Not instantiated; it only describes the layout of a TSNode held in a MemorySegment.
     */
    TSNode() {}

    /**
     * {@snippet lang = c:
     * typedef struct {
     *   uint32_t context[4];
     *   const void *id;
     *   const TSTree *tree;
     * } TSNode;
     * }
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        MemoryLayout.sequenceLayout(4, TalmeNo.C_INT).withName("context"),
        TalmeNo.C_POINTER.withName("id"),
        TalmeNo.C_POINTER.withName("tree")
    ).withName("TSNode");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        // On a 64-bit platform, the four uint32 context values take 16 bytes and the two pointers
        // take 8 each, 32 in all. The capture tests check that size.
        return $LAYOUT;
    }
}
