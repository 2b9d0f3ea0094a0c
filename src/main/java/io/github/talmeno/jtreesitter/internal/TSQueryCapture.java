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
 *   TSNode node;
 *   uint32_t index;
 * } TSQueryCapture;
 * }
 */
@SuppressWarnings("unused")
public class TSQueryCapture {

    /**
     * Never instantiated; the static methods read and write a TSQueryCapture held in a
     * MemorySegment.
     */
    TSQueryCapture() {}

    /**
     * {@snippet lang = c:
     * typedef struct {
     *   TSNode node;
     *   uint32_t index;
     * } TSQueryCapture;
     * }
     */
    private static final GroupLayout $LAYOUT = MemoryLayout.structLayout(
        TSNode.layout().withName("node"),
        TalmeNo.C_INT.withName("index"),
        MemoryLayout.paddingLayout(4)
    ).withName("TSQueryCapture");

    /**
     * The layout of this struct
     */
    public static final GroupLayout layout() {
        return $LAYOUT;
    }

    private static final GroupLayout node$LAYOUT = (GroupLayout)$LAYOUT.select(MemoryLayout.PathElement.groupElement("node"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * TSNode node
     * }
     */
    public static final GroupLayout node$layout() {
        return node$LAYOUT;
    }

    private static final long node$OFFSET = 0;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * TSNode node
     * }
     */
    public static final long node$offset() {
        return node$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * TSNode node
     * }
     */
    public static MemorySegment node(MemorySegment struct) {
        // Returns a view, not a copy: writing through the returned segment changes this capture,
        // and the view stays valid only as long as struct does.
        return struct.asSlice(node$OFFSET, node$LAYOUT.byteSize());
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * TSNode node
     * }
     */
    public static void node(MemorySegment struct, MemorySegment fieldValue) {
        // Copies the node's bytes into place; fieldValue must hold at least node$LAYOUT.byteSize()
        // bytes, or the copy throws.
        MemorySegment.copy(fieldValue, 0L, struct, node$OFFSET, node$LAYOUT.byteSize());
    }

    private static final ValueLayout.OfInt index$LAYOUT = (ValueLayout.OfInt)$LAYOUT.select(MemoryLayout.PathElement.groupElement("index"));

    /**
     * Layout for field:
     * {@snippet lang = c:
     * uint32_t index
     * }
     */
    public static final ValueLayout.OfInt index$layout() {
        return index$LAYOUT;
    }

    /**
     * The TSNode field fills bytes 0 to 31, so index starts at 32; the 4 bytes of padding after it
     * keep the struct at 40 bytes, a multiple of the pointer alignment inside TSNode.
     */
    private static final long index$OFFSET = 32;

    /**
     * Offset for field:
     * {@snippet lang = c:
     * uint32_t index
     * }
     */
    public static final long index$offset() {
        return index$OFFSET;
    }

    /**
     * Getter for field:
     * {@snippet lang = c:
     * uint32_t index
     * }
     */
    public static int index(MemorySegment struct) {
        // The C type is uint32_t, so values of 2^31 or more read as negative Java ints.
        return struct.get(index$LAYOUT, index$OFFSET);
    }

    /**
     * Setter for field:
     * {@snippet lang = c:
     * uint32_t index
     * }
     */
    public static void index(MemorySegment struct, int fieldValue) {
        struct.set(index$LAYOUT, index$OFFSET, fieldValue);
    }

    /**
     * Obtains a slice of {@code array} which selects the array element at {@code index}.
     * The returned segment has address {@code array.address() + index * layout().byteSize()}
     */
    public static MemorySegment asSlice(MemorySegment array, long index) {
        // For index 3 the slice starts at 3 * 40 = 120 bytes into array.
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
        return addr.reinterpret(layout().byteSize() * elementCount, arena, cleanup);
    }
}
