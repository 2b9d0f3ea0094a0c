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
 *   void *payload;
 *   uint32_t current_byte_offset;
 *   bool has_error;
 * } TSParseState;
 * }
 */
@SuppressWarnings("unused")
public class TSParseState {

    /**
     * Instances are never created; every accessor is static and works on a MemorySegment that
     * holds the struct.
     */
    TSParseState() {}

    /**
     * {@snippet lang = c:
     * typedef struct {
     *   void *payload;
     *   uint32_t current_byte_offset;
     *   bool has_error;
     * } TSParseState;
     * }
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        TalmeNo.C_POINTER.withName("payload"),
        TalmeNo.C_INT.withName("current_byte_offset"),
        TalmeNo.C_BOOL.withName("has_error"),
        MemoryLayout.paddingLayout(3)
    ).withName("TSParseState");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    private static final AddressLayout payload$LAYOUT = (AddressLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("payload"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * void *payload
     * }
     */
    public static final AddressLayout payload$layout() {
        return payload$LAYOUT;
    }

    private static final long payload$OFFSET = 0;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * void *payload
     * }
     */
    public static final long payload$offset() {
        return payload$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * void *payload
     * }
     */
    public static MemorySegment payload(MemorySegment struct) {
        // Returns a zero-length segment holding only the address; it must be reinterpreted with a
        // size before any memory behind it can be read.
        return struct.get(payload$LAYOUT, payload$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * void *payload
     * }
     */
    public static void payload(MemorySegment struct, MemorySegment fieldValue) {
        struct.set(payload$LAYOUT, payload$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfInt current_byte_offset$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("current_byte_offset"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * uint32_t current_byte_offset
     * }
     */
    public static final ValueLayout.OfInt current_byte_offset$layout() {
        return current_byte_offset$LAYOUT;
    }

    /**
     * The payload pointer takes bytes 0 to 7, so this 32-bit field starts at 8; it must match the
     * position in $LAYOUT, or reads and writes go to the wrong bytes.
     */
    private static final long current_byte_offset$OFFSET = 8;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * uint32_t current_byte_offset
     * }
     */
    public static final long current_byte_offset$offset() {
        return current_byte_offset$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * uint32_t current_byte_offset
     * }
     */
    public static int current_byte_offset(MemorySegment struct) {
        // The C field is unsigned but Java int is signed, so offsets of 2^31 or more come back
        // negative; use Integer.toUnsignedLong to read them as counts.
        return struct.get(current_byte_offset$LAYOUT, current_byte_offset$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * uint32_t current_byte_offset
     * }
     */
    public static void current_byte_offset(MemorySegment struct, int fieldValue) {
        struct.set(current_byte_offset$LAYOUT, current_byte_offset$OFFSET, fieldValue);
    }

    private static final ValueLayout.OfBoolean has_error$LAYOUT = (ValueLayout.OfBoolean)$LAYOUT.select(MemoryLayout.PathElement.groupElement("has_error"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * bool has_error
     * }
     */
    public static final ValueLayout.OfBoolean has_error$layout() {
        return has_error$LAYOUT;
    }

    /**
     * Follows the 4-byte current_byte_offset at 8, so the one-byte flag sits at 12; the three
     * bytes of padding after it round the struct up to 16.
     */
    private static final long has_error$OFFSET = 12;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * bool has_error
     * }
     */
    public static final long has_error$offset() {
        return has_error$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * bool has_error
     * }
     */
    public static boolean has_error(MemorySegment struct) {
        return struct.get(has_error$LAYOUT, has_error$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * bool has_error
     * }
     */
    public static void has_error(MemorySegment struct, boolean fieldValue) {
        struct.set(has_error$LAYOUT, has_error$OFFSET, fieldValue);
    }

    /**
     * Obtains a slice of {@code array} which selects the array element at {@code index}.
     * The returned segment has address {@code array.address() + index * layout().byteSize()}
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // No bounds check is made on index here; asSlice itself throws if the computed offset lies
        // past the end of array. For index 2 the slice starts at byte 32, since the struct is 16
        // bytes.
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
        // The sequence layout multiplies elementCount by 16 bytes and keeps the struct alignment,
        // so each element can be read through asSlice.
        return allocator.allocate(MemoryLayout.sequenceLayout(elementCount, layout()));
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, Arena arena, Consumer<MemorySegment> cleanup) {
        // Delegates with a count of one, so the segment covers exactly one 16-byte struct.
        return reinterpret(addr, 1, arena, cleanup);
    }

    /**
     * Reinterprets {@code addr} using target {@code arena} and {@code cleanup} (if any).
     * The returned segment has size {@code elementCount * layout().byteSize()}
     */
    public static MemorySegment reinterpret(MemorySegment addr, long elementCount, Arena arena, Consumer<MemorySegment> cleanup) {
        // The size comes only from the caller's count; a count larger than the native array lets
        // reads run past its real end.
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
