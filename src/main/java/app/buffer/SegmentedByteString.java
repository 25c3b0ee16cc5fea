/*
 * Represents an immutable byte string whose bytes stay in a Buffer's segment arrays instead of one
 * contiguous array. The constructor walks the buffer's linked segments twice: first to count them,
 * then to record each array with its cumulative end offset and its start position in directory,
 * marking each segment shared. Byte lookups and range comparisons map a logical position to a
 * segment with a binary search over the cumulative half of directory. hashCode and write walk the
 * segments in order. Text, digest, substring and case operations first copy everything into a
 * plain ByteString through toByteArray.
 */
package app.buffer;

import java.util.Arrays;

/**
 * An immutable byte string composed of segmented byte arrays.
 * It is implemented as an array of segments,
 * plus a directory in two halves that describes how the segments compose the byte string.
 *
 * <p>The first half of the directory is the cumulative byte count of the corresponding segment.
 * The segment containing {@code pos} can be found using a binary search
 * of the cumulative counts of the segments.
 *
 * <p>The second half of the directory is the position within each segment's array
 * where that segment's bytes begin.
 */
final class SegmentedByteString extends ByteString {
    /**
     * One array per segment, which may also hold bytes outside this string's range; this class
     * only reads them.
     */
    final transient byte[][] segments;
    /**
     * Twice segments.length long. Index i holds the cumulative byte count through segment i, and
     * index segments.length + i holds where segment i's bytes start in its array. For example,
     * segments of 3 and 5 bytes starting at 0 and 2 give {3, 8, 0, 2}.
     */
    final transient int[] directory;

    /**
     * Takes the first byteCount bytes of buffer, starting at its head; checkOffsetAndCount rejects
     * a count larger than buffer.size.
     */
    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null); // Ignore arg 'data' and use segments instead.

        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Walk through the buffer to count how many segments we'll need.
        int offset = 0;
        int segmentCount = 0;
        // Stops as soon as the running total reaches byteCount, so later segments are never
        // visited; the last counted segment may contribute only part of its bytes.
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos"); // Empty segment.
            }
            offset += (s.limit - s.pos);
            segmentCount++;
        }

        // Walk through the buffer again to assign segments and build the directory.
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        offset = 0;
        int segmentCount2 = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            segments[segmentCount2] = s.data;
            offset += (s.limit - s.pos);
            // Clamps so the final cumulative count equals byteCount even when the last segment
            // holds more. For example, segments of 4 and 6 bytes with byteCount 7 record 4 and
            // then 7, not 10.
            if (offset > byteCount) {
                offset = byteCount;
            }
            directory[segmentCount2] = offset;
            // Records s.pos rather than 0 because a segment's readable bytes can begin partway
            // into its array.
            directory[segmentCount2 + segments.length] = s.pos;
            // Marks the segment shared because this string now references its data array.
            s.shared = true;
            segmentCount2++;
        }
    }

    /**
     * Copies every byte into one contiguous ByteString, so each method that delegates through it
     * pays a full copy per call.
     */
    private ByteString toByteString() {
        return new ByteString(toByteArray());
    }

    @Override public String utf8() {
        return toByteString().utf8();
    }

    @Override public String base64() {
        return toByteString().base64();
    }

    @Override public ByteString md5() {
        return toByteString().md5();
    }

    @Override public ByteString sha1() {
        return toByteString().sha1();
    }

    @Override public ByteString sha256() {
        return toByteString().sha256();
    }

    /**
     * Compares content against any ByteString, segmented or not; the size check runs first, so
     * rangeEquals only runs on equal lengths.
     */
    @Override public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            if (that.size() == size() && rangeEquals(0, that, 0, size())) {
                return true;
            }
        }
        return false;
    }
    @Override public int size() {
        // The last cumulative count is the total length.
        return directory[segments.length - 1];
    }

    @Override
    public ByteString toAsciiLowercase() {
        return toByteString().toAsciiLowercase();
    }

    @Override public byte[] toByteArray() {
        int[] directory = this.directory;
        byte[][] segments = this.segments;
        byte[] result = new byte[directory[segments.length - 1]];

        int segmentOffset = 0;
        // The update expression sets segmentOffset to the end of the segment just copied before i
        // advances, so each pass knows where the current segment begins in result.
        for (int i = 0, s = segments.length; i < s; segmentOffset = directory[i], i++) {
            int segmentSize = directory[i] - segmentOffset;
            // Copies from the segment's recorded start into result at its logical offset. With {3,
            // 8, 0, 2}, segment 1 copies 5 bytes from array index 2 to result index 3.
            System.arraycopy(segments[i], directory[s + i], result, segmentOffset, segmentSize);
        }
        return result;
    }

    /**
     * Caches the value in the inherited hash field, where 0 means not yet computed; a string whose
     * hash really is 0 is recomputed on every call.
     */
    @Override public int hashCode() {
        int result = hash;
        if (result != 0) {
            return result;
        }

        // Visits bytes in logical order across segments with the same formula as Arrays.hashCode,
        // so the segmentation does not affect the result.
        result = 1;
        for (int s = 0, segmentOffset = 0, segmentCount = segments.length; s < segmentCount; s++) {
            byte[] segment = segments[s];
            int segmentPos = directory[segmentCount + s];
            int segmentLimit = directory[s];
            int segmentSize = segmentLimit - segmentOffset;
            segmentOffset = segmentLimit;

            for (int i = segmentPos, limit = segmentPos + segmentSize; i < limit; i++) {
                result = 31 * result + segment[i];
            }
        }
        hash = result;
        return result;
    }

    @Override public String hex() {
        return toByteString().hex();
    }

    @Override
    public String toString() {
        return toByteString().toString();
    }

    /**
     * Searches the cumulative counts for pos + 1, because the segment holding pos is the first one
     * whose count exceeds pos. With counts {3, 8}, pos 2 finds 3 at index 0; pos 3 searches for 4,
     * misses, and the insertion point ~i is 1.
     */
    private int segmentIndex(int pos) {
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteString().substring(beginIndex, endIndex);
    }

    @Override
    public byte getByte(int pos) {
        // Checks bounds against the total length first, so a pos past the end throws instead of
        // reaching the binary search.
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int segment = segmentIndex(pos);
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int[] directory = this.directory;
        byte[][] segments = this.segments;
        // Subtracts where the segment begins logically, then adds where its bytes begin in the
        // array. With {3, 8, 0, 2}, pos 4 lies in segment 1 at offset 3, giving array index 4 - 3
        // + 2 = 3.
        int segmentPos = pos - segmentOffset + directory[segments.length + segment];
        return segments[segment][segmentPos];
    }

    /**
     * Appends this string's bytes to buffer without copying them, wrapping each array range in a
     * new Segment.
     */
    @Override void write(Buffer buffer) {
        int segmentOffset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount;
             segmentOffset = directory[s], s++) {
            int segmentPos = directory[segmentCount + s];
            int segmentSize = directory[s] - segmentOffset;

            Segment segment = new Segment(segments[s], segmentPos, segmentPos + segmentSize,
                    true, false);
            // An empty buffer gets the first segment as a one-element circular list; each later
            // segment is pushed after the current tail, head.prev.
            if (buffer.head == null) {
                segment.prev = segment.next = segment;
                buffer.head = segment;
            } else {
                buffer.head.prev.push(segment);
            }
        }
        // After the loop, segmentOffset equals the final cumulative count (the total length), so
        // size grows by exactly the bytes appended.
        buffer.size += segmentOffset;
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Rejects a range outside this string; the bounds of other are left to other.rangeEquals.
        if (offset < 0 || offset > size() - byteCount) return false;

        int segmentIndex = segmentIndex(offset);
        while (byteCount > 0) {
            int segmentOffset = (segmentIndex == 0 ? 0 : directory[segmentIndex - 1]);
            // The expression reduces to directory[segmentIndex] - offset, the bytes left in the
            // current segment from offset, capped by the bytes still to compare.
            int segmentSize = Math.min(byteCount, directory[segmentIndex]
                    - segmentOffset + segmentOffset - offset);
            // Gives the array index of offset in the current segment; after the first pass, offset
            // sits on a segment boundary, so this becomes the segment's start position.
            int segmentPos = offset - segmentOffset + directory[segments.length + segmentIndex];
            // Delegates each piece to other's byte-array overload, so comparing two segmented
            // strings walks both segmentations.
            if (!other.rangeEquals(otherOffset, segments[segmentIndex], segmentPos, segmentSize)) {
                return false;
            }
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
            segmentIndex++;
        }
        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Checks the ranges in both this string and the array, returning false instead of throwing
        // when either is out of bounds.
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }

        int segmentIndex = segmentIndex(offset);
        while (byteCount > 0) {
            int segmentOffset = (segmentIndex == 0 ? 0 : directory[segmentIndex - 1]);
            int segmentSize = Math.min(byteCount, directory[segmentIndex]
                    - segmentOffset + segmentOffset - offset);
            int segmentPos = offset - segmentOffset + directory[segments.length + segmentIndex];
            // Compares one segment-sized piece; each pass moves on to the next segment.
            if (!Util.arrayRangeEquals(
                    segments[segmentIndex], segmentPos, other, otherOffset, segmentSize)) {
                return false;
            }
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
            segmentIndex++;
        }
        return true;
    }
}
