/*
 * Fills a query match with two captures, two ranges and a parse state in one confined arena, then
 * reads them back starting from bare addresses and prints them. Writes go through the struct
 * classes' setters on segments made by their allocate methods. Reads start from
 * MemorySegment.ofAddress, which keeps only the address, so each struct is reinterpreted to its
 * size. Each pointer field reads back as a zero-length segment and is reinterpreted with an
 * element count the reader must already know.
 */
import static io.github.talmeno.jtreesitter.internal.TalmeNo.C_INT;

import io.github.talmeno.jtreesitter.internal.TSNode;
import io.github.talmeno.jtreesitter.internal.TSParseState;
import io.github.talmeno.jtreesitter.internal.TSPoint;
import io.github.talmeno.jtreesitter.internal.TSQueryCapture;
import io.github.talmeno.jtreesitter.internal.TSQueryMatch;
import io.github.talmeno.jtreesitter.internal.TSRange;
import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * Builds a query match with two captures, two ranges and a parse state in an arena that stands for
 * native memory, reaches them again through their bare addresses as native code hands them over,
 * and prints what it reads.
 */
public class StructsExample {

    public static void main(String[] args) {
        // Every segment below, including the views built from bare addresses, lies in this arena,
        // so all reads must finish before the try block closes it.
        try (Arena arena = Arena.ofConfined()) {
            MemorySegment captures = TSQueryCapture.allocateArray(2, arena);
            MemorySegment node = arena.allocate(TSNode.layout());
            for (int i = 0; i < 2; i++) {
                // One node buffer is reused for both captures; each capture still keeps its own
                // context[0], 100 then 101, because the node setter copies the bytes into the
                // capture.
                node.set(C_INT, 0, 100 + i); // context[0]
                TSQueryCapture.node(TSQueryCapture.asSlice(captures, i), node);
                TSQueryCapture.index(TSQueryCapture.asSlice(captures, i), i);
            }
            MemorySegment match = TSQueryMatch.allocate(arena);
            TSQueryMatch.id(match, 7);
            TSQueryMatch.pattern_index(match, (short) 1);
            TSQueryMatch.capture_count(match, (short) 2);
            // Only the array's address is stored; capture_count is what tells a reader how many
            // elements it holds.
            TSQueryMatch.captures(match, captures);

            MemorySegment ranges = TSRange.allocateArray(2, arena);
            MemorySegment point = arena.allocate(TSPoint.layout());
            for (int i = 0; i < 2; i++) {
                MemorySegment range = TSRange.asSlice(ranges, i);
                // The point buffer is reused the same way: range i gets start (i,0), then the
                // column changes to 10 for end (i,10).
                point.set(C_INT, 0, i); // row
                point.set(C_INT, 4, 0); // column
                TSRange.start_point(range, point);
                point.set(C_INT, 4, 10);
                TSRange.end_point(range, point);
                // The byte spans come out as 0..10 for range 0 and 11..21 for range 1.
                TSRange.start_byte(range, 11 * i);
                TSRange.end_byte(range, 11 * i + 10);
            }

            MemorySegment state = TSParseState.allocate(arena);
            TSParseState.payload(state, ranges); // here the payload points at the ranges
            TSParseState.current_byte_offset(state, 21);
            TSParseState.has_error(state, false);

            // From here on only bare addresses are used, as native code would hand them over.
            MemorySegment m = TSQueryMatch.reinterpret(MemorySegment.ofAddress(match.address()), arena, null);
            // capture_count is a 16-bit field read as unsigned, so counts above 32767 do not turn
            // negative.
            int count = Short.toUnsignedInt(TSQueryMatch.capture_count(m));
            System.out.printf("match %d, pattern %d, %d captures%n", TSQueryMatch.id(m), TSQueryMatch.pattern_index(m), count);
            // The captures pointer comes back as a zero-length segment, so it is resized to count
            // elements before any slice is taken.
            MemorySegment cs = TSQueryCapture.reinterpret(TSQueryMatch.captures(m), count, arena, null);
            for (int i = 0; i < count; i++) {
                MemorySegment c = TSQueryCapture.asSlice(cs, i);
                System.out.printf("  capture %d: node context[0] = %d%n", TSQueryCapture.index(c), TSQueryCapture.node(c).get(C_INT, 0));
            }

            MemorySegment s = TSParseState.reinterpret(MemorySegment.ofAddress(state.address()), arena, null);
            // current_byte_offset is read as an unsigned 32-bit value; this prints 21 and false.
            System.out.printf("parse state: byte offset %d, has error %b%n",
                Integer.toUnsignedLong(TSParseState.current_byte_offset(s)), TSParseState.has_error(s));
            // The payload holds no count, so the two ranges written above are assumed here.
            MemorySegment rs = TSRange.reinterpret(TSParseState.payload(s), 2, arena, null);
            for (int i = 0; i < 2; i++) {
                MemorySegment r = TSRange.asSlice(rs, i);
                MemorySegment start = TSRange.start_point(r);
                MemorySegment end = TSRange.end_point(r);
                // Prints (0,0)-(0,10) with bytes 0..10, then (1,0)-(1,10) with bytes 11..21.
                System.out.printf("  range %d: (%d,%d)-(%d,%d), bytes %d..%d%n", i,
                    start.get(C_INT, 0), start.get(C_INT, 4), end.get(C_INT, 0), end.get(C_INT, 4),
                    TSRange.start_byte(r), TSRange.end_byte(r));
            }
        }
    }
}
