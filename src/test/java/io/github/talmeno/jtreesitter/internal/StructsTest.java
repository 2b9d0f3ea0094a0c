/*
 * Tests the struct accessor classes the way a caller of native code uses them. Structs are built
 * in a confined arena, reduced to bare addresses, reinterpreted, and then read and written. Each
 * test checks one rule: writes through a handed-over view land in the original, node setters copy
 * their source, pointer fields read back zero-length and must be resized by a count, sizes and
 * field offsets match the C layouts, and short sources or slices past the end throw
 * IndexOutOfBoundsException.
 */
package io.github.talmeno.jtreesitter.internal;

import static io.github.talmeno.jtreesitter.internal.TalmeNo.C_INT;
import static java.lang.foreign.MemoryLayout.PathElement.groupElement;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.foreign.Arena;
import java.lang.foreign.GroupLayout;
import java.lang.foreign.MemorySegment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class StructsTest {

    /** A bare address with no size, as native code hands it over. */
    private static MemorySegment handedOver(MemorySegment segment) {
        // The result keeps only the address and has length zero, so nothing can be read from it
        // until it is reinterpreted to a size.
        return MemorySegment.ofAddress(segment.address());
    }

    @Test
    void parseStateHandedOverIsReadAndWrittenInPlace() {
        try (Arena arena = Arena.ofConfined()) {
            // The eight bytes serve only as a distinct address to store in payload and compare
            // later.
            MemorySegment payloadData = arena.allocate(8);
            MemorySegment state = TSParseState.allocate(arena);
            TSParseState.payload(state, payloadData);
            TSParseState.current_byte_offset(state, 42);
            TSParseState.has_error(state, true);

            MemorySegment handed = TSParseState.reinterpret(handedOver(state), arena, null);
            // 16 is the C size on a 64-bit platform: an 8-byte pointer, a 4-byte int, a 1-byte
            // bool and 3 bytes of padding.
            assertEquals(16, handed.byteSize());
            assertEquals(42, TSParseState.current_byte_offset(handed));
            assertTrue(TSParseState.has_error(handed));
            assertEquals(payloadData.address(), TSParseState.payload(handed).address());
            // The payload pointer keeps its address but reads back with length zero, because the
            // pointer layout carries no target size.
            assertEquals(0, TSParseState.payload(handed).byteSize());

            // Both segments cover the same memory, so these writes must show up when read through
            // the original state.
            TSParseState.current_byte_offset(handed, 7);
            TSParseState.has_error(handed, false);
            TSParseState.payload(handed, MemorySegment.NULL);
            assertEquals(7, TSParseState.current_byte_offset(state));
            assertFalse(TSParseState.has_error(state));
            assertEquals(0, TSParseState.payload(state).address());
        }
    }

    @Test
    void captureArrayHoldsCopiedNodesAndIndexes() {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment captures = TSQueryCapture.allocateArray(2, arena);
            for (int i = 0; i < 2; i++) {
                MemorySegment capture = TSQueryCapture.asSlice(captures, i);
                TSQueryCapture.index(capture, 10 + i);
                MemorySegment node = arena.allocate(TSNode.layout());
                // Each node is filled with a byte value unique to its capture, 1 or 2, so the two
                // copies can be told apart.
                node.fill((byte) (i + 1));
                TSQueryCapture.node(capture, node);
                // Zeroing the source after the set checks that the capture holds a copy and not a
                // reference to this buffer.
                node.fill((byte) 0);
            }
            for (int i = 0; i < 2; i++) {
                MemorySegment capture = TSQueryCapture.asSlice(captures, i);
                assertEquals(10 + i, TSQueryCapture.index(capture));
                MemorySegment node = TSQueryCapture.node(capture);
                // A node is 32 bytes: four 4-byte context words plus two 8-byte pointers.
                assertEquals(32, node.byteSize());
                // mismatch returns -1 only when every byte equals the expected fill.
                assertEquals(-1, node.mismatch(arena.allocate(32).fill((byte) (i + 1))));
            }

            MemorySegment first = TSQueryCapture.asSlice(captures, 0);
            // Writing through one node view and reading through a fresh one checks that the getter
            // returns a slice of the capture, not a detached copy.
            TSQueryCapture.node(first).set(C_INT, 0, 99);
            assertEquals(99, TSQueryCapture.node(first).get(C_INT, 0));
        }
    }

    /** Walks a match as a caller does: the captures pointer, sized by capture_count. */
    private static List<Integer> captureIndexes(MemorySegment match, Arena arena) {
        // The count is read as unsigned, so a stored 16-bit value above 32767 still gives a
        // positive size.
        int count = Short.toUnsignedInt(TSQueryMatch.capture_count(match));
        // The captures pointer reads back zero-length, so it is sized to exactly count elements;
        // with a count of zero the loop never runs and the list is empty.
        MemorySegment captures = TSQueryCapture.reinterpret(TSQueryMatch.captures(match), count, arena, null);
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            indexes.add(TSQueryCapture.index(TSQueryCapture.asSlice(captures, i)));
        }
        return indexes;
    }

    @Test
    void matchIsWalkedThroughItsCapturesPointer() {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment captures = TSQueryCapture.allocateArray(2, arena);
            TSQueryCapture.index(TSQueryCapture.asSlice(captures, 0), 3);
            TSQueryCapture.index(TSQueryCapture.asSlice(captures, 1), 5);
            MemorySegment match = TSQueryMatch.allocate(arena);
            TSQueryMatch.id(match, 1);
            TSQueryMatch.pattern_index(match, (short) 2);
            TSQueryMatch.capture_count(match, (short) 2);
            TSQueryMatch.captures(match, captures);

            MemorySegment handed = TSQueryMatch.reinterpret(handedOver(match), arena, null);
            assertEquals(1, TSQueryMatch.id(handed));
            assertEquals(2, TSQueryMatch.pattern_index(handed));
            assertEquals(List.of(3, 5), captureIndexes(handed, arena));

            // The captures pointer still points at two elements, but the walk must follow
            // capture_count alone.
            TSQueryMatch.capture_count(handed, (short) 0);
            assertEquals(List.of(), captureIndexes(handed, arena));
            // A zero-element view has no room for element 0, so slicing it must throw.
            MemorySegment none = TSQueryCapture.reinterpret(TSQueryMatch.captures(handed), 0, arena, null);
            assertThrows(IndexOutOfBoundsException.class, () -> TSQueryCapture.index(TSQueryCapture.asSlice(none, 0)));
        }
    }

    @Test
    void rangeArrayIsReadBackFromItsAddress() {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment ranges = TSRange.allocateArray(2, arena);
            MemorySegment point = arena.allocate(TSPoint.layout());
            for (int i = 0; i < 2; i++) {
                MemorySegment range = TSRange.asSlice(ranges, i);
                // Every field gets a distinct value: 1 to 6 for range 0 and 11 to 16 for range 1.
                // Any swapped or shifted offset would therefore fail an assertion.
                point.set(C_INT, 0, 10 * i + 1);
                point.set(C_INT, 4, 10 * i + 2);
                TSRange.start_point(range, point);
                point.set(C_INT, 0, 10 * i + 3);
                point.set(C_INT, 4, 10 * i + 4);
                TSRange.end_point(range, point);
                TSRange.start_byte(range, 10 * i + 5);
                TSRange.end_byte(range, 10 * i + 6);
            }

            MemorySegment handed = TSRange.reinterpret(handedOver(ranges), 2, arena, null);
            // Two ranges at 24 bytes each give 48.
            assertEquals(48, handed.byteSize());
            for (int i = 0; i < 2; i++) {
                MemorySegment range = TSRange.asSlice(handed, i);
                // The point getter returns an 8-byte slice, one row and one column.
                assertEquals(8, TSRange.start_point(range).byteSize());
                assertEquals(10 * i + 1, TSRange.start_point(range).get(C_INT, 0));
                assertEquals(10 * i + 2, TSRange.start_point(range).get(C_INT, 4));
                assertEquals(10 * i + 3, TSRange.end_point(range).get(C_INT, 0));
                assertEquals(10 * i + 4, TSRange.end_point(range).get(C_INT, 4));
                assertEquals(10 * i + 5, TSRange.start_byte(range));
                assertEquals(10 * i + 6, TSRange.end_byte(range));
            }
        }
    }

    /**
     * Checks that sizeof matches the C size, and that each named member's layout offset matches
     * the accessor's offset. The named-member count must equal the map size, so no named field can
     * be left unchecked; unnamed padding is skipped.
     */
    private static void assertLayout(long cSize, long size, GroupLayout layout, Map<String, Long> offsets) {
        assertEquals(cSize, size, layout.toString());
        assertEquals(offsets.size(), layout.memberLayouts().stream().filter(m -> m.name().isPresent()).count());
        offsets.forEach((name, offset) -> assertEquals(layout.byteOffset(groupElement(name)), offset, name));
    }

    @Test
    void sizesAreTheCSizesAndOffsetsMatchTheLayouts() {
        // 16 bytes: an 8-byte pointer, a 4-byte int, a bool and padding.
        assertLayout(16, TSParseState.sizeof(), TSParseState.layout(), Map.of(
            "payload", TSParseState.payload$offset(),
            "current_byte_offset", TSParseState.current_byte_offset$offset(),
            "has_error", TSParseState.has_error$offset()));
        // 40 bytes: a 32-byte node, a 4-byte index and 4 bytes of padding.
        assertLayout(40, TSQueryCapture.sizeof(), TSQueryCapture.layout(), Map.of(
            "node", TSQueryCapture.node$offset(),
            "index", TSQueryCapture.index$offset()));
        // 16 bytes: a 4-byte id, two 2-byte fields and an 8-byte pointer.
        assertLayout(16, TSQueryMatch.sizeof(), TSQueryMatch.layout(), Map.of(
            "id", TSQueryMatch.id$offset(),
            "pattern_index", TSQueryMatch.pattern_index$offset(),
            "capture_count", TSQueryMatch.capture_count$offset(),
            "captures", TSQueryMatch.captures$offset()));
        // 24 bytes: two 8-byte points and two 4-byte byte offsets.
        assertLayout(24, TSRange.sizeof(), TSRange.layout(), Map.of(
            "start_point", TSRange.start_point$offset(),
            "end_point", TSRange.end_point$offset(),
            "start_byte", TSRange.start_byte$offset(),
            "end_byte", TSRange.end_byte$offset()));
    }

    @Test
    void shortFieldSourcesAndSlicesPastTheEndThrow() {
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment capture = TSQueryCapture.allocate(arena);
            MemorySegment range = TSRange.allocate(arena);
            // Each source is one byte short of the field it fills: 31 bytes against a 32-byte
            // node, and 7 bytes against an 8-byte point.
            assertThrows(IndexOutOfBoundsException.class, () -> TSQueryCapture.node(capture, arena.allocate(31)));
            assertThrows(IndexOutOfBoundsException.class, () -> TSRange.start_point(range, arena.allocate(7)));
            assertThrows(IndexOutOfBoundsException.class, () -> TSRange.end_point(range, arena.allocate(7)));

            // Each array is handed over as a bare address and resized to two elements, so index 3
            // lies past its end.
            MemorySegment states = TSParseState.reinterpret(handedOver(TSParseState.allocateArray(2, arena)), 2, arena, null);
            MemorySegment captures = TSQueryCapture.reinterpret(handedOver(TSQueryCapture.allocateArray(2, arena)), 2, arena, null);
            MemorySegment matches = TSQueryMatch.reinterpret(handedOver(TSQueryMatch.allocateArray(2, arena)), 2, arena, null);
            MemorySegment ranges = TSRange.reinterpret(handedOver(TSRange.allocateArray(2, arena)), 2, arena, null);
            assertThrows(IndexOutOfBoundsException.class, () -> TSParseState.asSlice(states, 3));
            assertThrows(IndexOutOfBoundsException.class, () -> TSQueryCapture.asSlice(captures, 3));
            assertThrows(IndexOutOfBoundsException.class, () -> TSQueryMatch.asSlice(matches, 3));
            assertThrows(IndexOutOfBoundsException.class, () -> TSRange.asSlice(ranges, 3));
        }
    }
}
