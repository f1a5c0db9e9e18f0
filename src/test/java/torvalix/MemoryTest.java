/*
 * Checks both byte orders of the paged memory. Bytes written at the far ends of a sized memory
 * read back, and multi-byte values stay intact when an unaligned access spans two pages.
 */
package torvalix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The paged memories: arrays of 256 pages, and accesses that run from one page into the next. */
public class MemoryTest {

    @Test
    public void sizedMemoriesMapEveryPageOverSeveralArrays() throws Exception {
        ARMMemory[] memories = { new FlatLittleMemory(0, 300), new FlatMemory(0x8000, 300) };
        int[] bases = { 0, 0x8000 };
        for (int i = 0; i < memories.length; i++) {
            memories[i].writeByte(bases[i], (byte) 1);
            memories[i].writeByte(bases[i] + 299 * 1024, (byte) 2);
            assertEquals(1, memories[i].readByte(bases[i]));
            assertEquals(2, memories[i].readByte(bases[i] + 299 * 1024));
        }
    }

    @Test
    public void unalignedWordsAndHalfwordsCrossIntoTheNextPage() throws Exception {
        ARMMemory little = new FlatLittleMemory(0);
        ARMMemory big = new FlatMemory(0);
        for (ARMMemory m : new ARMMemory[] { little, big }) {
            m.mmap(0x9000, 2);
            // The word fills 0x93fe to 0x9401 and the halfword 0x93ff to 0x9400, so 0x9401 still
            // holds the word's last byte.
            m.writeWordUnaligned(0x93fe, 0x11223344);
            assertEquals(0x11223344, m.readWordUnaligned(0x93fe));
            m.writeHalfUnaligned(0x93ff, (short) 0x5566);
            assertEquals(0x5566, m.readHalfUnaligned(0x93ff));
        }
        // That byte is the word's top byte 0x11 in the little-endian memory and its low byte 0x44
        // in the big-endian one.
        assertEquals(0x11, little.readByte(0x9401));
        assertEquals(0x44, big.readByte(0x9401));
    }
}
