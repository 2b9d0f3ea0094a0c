package io.github.talmeno.jtreesitter.internal;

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
 *   TSPoint start_point;
 *   TSPoint end_point;
 *   uint32_t start_byte;
 *   uint32_t end_byte;
 * } TSRange;
 * }
 */
@SuppressWarnings("unused")
public class TSRange {

    /**
     * Not instantiated; all access is through static methods on a MemorySegment holding the range.
     */
    TSRange() {}

    /**
     * {@snippet lang = c:
     * typedef struct {
     *   TSPoint start_point;
     *   TSPoint end_point;
     *   uint32_t start_byte;
     *   uint32_t end_byte;
     * } TSRange;
     * }
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        TSPoint.layout().withName("start_point"),
        TSPoint.layout().withName("end_point"),
        TalmeNo.C_INT.withName("start_byte"),
        TalmeNo.C_INT.withName("end_byte")
    ).withName("TSRange");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    private static final GroupLayout start_point$LAYOUT = (GroupLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("start_point"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * TSPoint start_point
     * }
     */
    public static final GroupLayout start_point$layout() {
        return start_point$LAYOUT;
    }

    private static final long start_point$OFFSET = 0;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * TSPoint start_point
     * }
     */
    public static final long start_point$offset() {
        return start_point$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * TSPoint start_point
     * }
     */
    public static MemorySegment start_point(MemorySegment struct) {
        // Returns a view into struct, not a copy; changes through it change the range, and it
        // lives only as long as struct.
        return struct.asSlice(start_point$OFFSET, start_point$LAYOUT.byteSize());
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * TSPoint start_point
     * }
     */
    public static void start_point(MemorySegment struct, MemorySegment fieldValue) {
        // Copies the point's 8 bytes in; fieldValue must be at least that long or the copy throws.
        MemorySegment.copy(fieldValue, 0L, struct, start_point$OFFSET, start_point$LAYOUT.byteSize());
    }

    private static final GroupLayout end_point$LAYOUT = (GroupLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("end_point"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * TSPoint end_point
     * }
     */
    public static final GroupLayout end_point$layout() {
        return end_point$LAYOUT;
    }

    /**
     * Each TSPoint is 8 bytes, so end_point starts right after start_point at 8.
     */
    private static final long end_point$OFFSET = 8;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * TSPoint end_point
     * }
     */
    public static final long end_point$offset() {
        return end_point$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * TSPoint end_point
     * }
     */
    public static MemorySegment end_point(MemorySegment struct) {
        return struct.asSlice(end_point$OFFSET, end_point$LAYOUT.byteSize());
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * TSPoint end_point
     * }
     */
    public static void end_point(MemorySegment struct, MemorySegment fieldValue) {
        // Same rule as start_point: copies 8 bytes from the start of fieldValue.
        MemorySegment.copy(fieldValue, 0L, struct, end_point$OFFSET, end_point$LAYOUT.byteSize());
    }

    private static final ValueLayout.OfInt start_byte$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("start_byte"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * uint32_t start_byte
     * }
     */
    public static final ValueLayout.OfInt start_byte$layout() {
        return start_byte$LAYOUT;
    }

    /**
     * Comes after the two 8-byte points, so the byte offsets sit at 16 and 20 and the whole struct
     * is 24 bytes with no padding.
     */
    private static final long start_byte$OFFSET = 16;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * uint32_t start_byte
     * }
     */
    public static final long start_byte$offset() {
        return start_byte$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * uint32_t start_byte
     * }
     */
    public static int start_byte(MemorySegment struct) {
        // Unsigned in C, so offsets of 2^31 or more read as negative; use Integer.toUnsignedLong.
        return struct.get(start_byte$LAYOUT, start_byte$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * uint32_t start_byte
     * }
     */
    public static void start_byte(MemorySegment struct, int fieldValue) {
        struct.set(start_byte$LAYOUT, start_byte$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt end_byte$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("end_byte"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * uint32_t end_byte
     * }
     */
    public static final ValueLayout.OfInt end_byte$layout() {
        return end_byte$LAYOUT;
    }

    /**
     * Four bytes after start_byte; these two unsigned values end the struct at 24 bytes.
     */
    private static final long end_byte$OFFSET = 20;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * uint32_t end_byte
     * }
     */
    public static final long end_byte$offset() {
        return end_byte$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * uint32_t end_byte
     * }
     */
    public static int end_byte(MemorySegment struct) {
        return struct.get(end_byte$LAYOUT, end_byte$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * uint32_t end_byte
     * }
     */
    public static void end_byte(MemorySegment struct, int fieldValue) {
        struct.set(end_byte$LAYOUT, end_byte$OFFSET, fieldValue);
    }

    /**
     * Obtains a slice of {@code array} which selects the array element at {@code index}.
     * The returned segment has address {@code array.address() + index * layout().byteSize()}
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // For index 4 the slice starts at 4 * 24 = 96 bytes; the slice runs to the end of array
        // rather than one element.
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
        // Allocates elementCount * 24 bytes laid out back to back, matching the native array of
        // ranges.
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
        // The caller's count alone sets the size; too large a count lets reads pass the real
        // native array.
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
