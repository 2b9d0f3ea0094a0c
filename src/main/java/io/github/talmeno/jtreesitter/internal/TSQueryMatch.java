package io.github.talmeno.jtreesitter.internal;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SegmentAllocator;
import java.lang.foreign.ValueLayout;
import java.util.function.Consumer;

/**
 * {@snippet lang = c:
 * typedef struct {
 *   uint32_t id;
 *   uint16_t pattern_index;
 *   uint16_t capture_count;
 *   const TSQueryCapture *captures;
 * } TSQueryMatch;
 * }
 */
@SuppressWarnings("unused")
public class TSQueryMatch {

    /**
     * Not instantiated; the static accessors operate on a MemorySegment containing the struct.
     */
    TSQueryMatch() {}

    /**
     * {@snippet lang = c:
     * typedef struct {
     *   uint32_t id;
     *   uint16_t pattern_index;
     *   uint16_t capture_count;
     *   const TSQueryCapture *captures;
     * } TSQueryMatch;
     * }
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        TalmeNo.C_INT.withName("id"),
        TalmeNo.C_SHORT.withName("pattern_index"),
        TalmeNo.C_SHORT.withName("capture_count"),
        TalmeNo.C_POINTER.withName("captures")
    ).withName("TSQueryMatch");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    private static final ValueLayout.OfInt id$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("id"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * uint32_t id
     * }
     */
    public static final ValueLayout.OfInt id$layout() {
        return id$LAYOUT;
    }

    private static final long id$OFFSET = 0;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * uint32_t id
     * }
     */
    public static final long id$offset() {
        return id$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * uint32_t id
     * }
     */
    public static int id(MemorySegment struct) {
        // Unsigned in C, so values of 2^31 or more read as negative ints.
        return struct.get(id$LAYOUT, id$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * uint32_t id
     * }
     */
    public static void id(MemorySegment struct, int fieldValue) {
        struct.set(id$LAYOUT, id$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfShort pattern_index$LAYOUT = (ValueLayout.OfShort)$LAYOUT.select(MemoryLayout.PathElement.groupElement("pattern_index"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * uint16_t pattern_index
     * }
     */
    public static final ValueLayout.OfShort pattern_index$layout() {
        return pattern_index$LAYOUT;
    }

    /**
     * Follows the 4-byte id, so the two 16-bit fields sit at 4 and 6 and together fill the gap
     * before the 8-aligned pointer without padding.
     */
    private static final long pattern_index$OFFSET = 4;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * uint16_t pattern_index
     * }
     */
    public static final long pattern_index$offset() {
        return pattern_index$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * uint16_t pattern_index
     * }
     */
    public static short pattern_index(MemorySegment struct) {
        // Unsigned in C, so indexes above 32767 read as negative shorts; convert with
        // Short.toUnsignedInt.
        return struct.get(pattern_index$LAYOUT, pattern_index$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * uint16_t pattern_index
     * }
     */
    public static void pattern_index(MemorySegment struct, short fieldValue) {
        struct.set(pattern_index$LAYOUT, pattern_index$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfShort capture_count$LAYOUT = (ValueLayout.OfShort)$LAYOUT.select(MemoryLayout.PathElement.groupElement("capture_count"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * uint16_t capture_count
     * }
     */
    public static final ValueLayout.OfShort capture_count$layout() {
        return capture_count$LAYOUT;
    }

    /**
     * Two bytes after pattern_index; this field plus pattern_index finish the first 8 bytes, so
     * the struct totals 16 bytes.
     */
    private static final long capture_count$OFFSET = 6;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * uint16_t capture_count
     * }
     */
    public static final long capture_count$offset() {
        return capture_count$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * uint16_t capture_count
     * }
     */
    public static short capture_count(MemorySegment struct) {
        // The C type is uint16_t, so counts above 32767 come back negative; use
        // Short.toUnsignedInt before using this as a length.
        return struct.get(capture_count$LAYOUT, capture_count$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * uint16_t capture_count
     * }
     */
    public static void capture_count(MemorySegment struct, short fieldValue) {
        struct.set(capture_count$LAYOUT, capture_count$OFFSET, fieldValue);
    }

    private static final AddressLayout captures$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("captures"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * const TSQueryCapture *captures
     * }
     */
    public static final AddressLayout captures$layout() {
        return captures$LAYOUT;
    }

    /**
     * The pointer needs 8-byte alignment; id, pattern_index and capture_count add up to exactly 8
     * bytes, so no padding comes before it.
     */
    private static final long captures$OFFSET = 8;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * const TSQueryCapture *captures
     * }
     */
    public static final long captures$offset() {
        return captures$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * const TSQueryCapture *captures
     * }
     */
    public static MemorySegment captures(MemorySegment struct) {
        // Returns a zero-length segment for the address; reinterpret it with capture_count times
        // TSQueryCapture.sizeof() bytes before reading captures. A count of zero means no elements
        // may be read.
        return struct.get(captures$LAYOUT, captures$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * const TSQueryCapture *captures
     * }
     */
    public static void captures(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(captures$LAYOUT, captures$OFFSET, fieldValue);
    }

    /**
     * Obtains a slice of {@code array} which selects the array element at {@code index}.
     * The returned segment has address {@code array.address() + index * layout().byteSize()}
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // For index 2 the slice starts at 2 * 16 = 32 bytes; out-of-range offsets throw from
        // asSlice.
        return array.asSlice(layout().byteSize() * index);
    }

    /**
     * The size (in bytes) of this struct
     */
    public static long sizeof() { return layout().byteSize(); }

    /**
     * Allocate a segment of size {@code layout().byteSize()} using {@code allocator}
     */
    public static MemorySegment allocate(SegmentAllocator allocator) {
        return allocator.allocate(layout());
    }

    /**
     * Allocate an array of size {@code elementCount} using {@code allocator}.
     * The returned segment has size {@code elementCount * layout().byteSize()}.
     */
    public static MemorySegment allocateArray(long elementCount, SegmentAllocator allocator) {
        return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        return reinterpret(addr, 1, arena, cleanup);
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code elementCount * layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
        // The size is elementCount * 16 bytes, taken only from the caller; it must not exceed what
        // the native side allocated.
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
