/*
 * Assembles small sources, written between AREA/ENTRY and END in a temporary folder, and checks
 * the words of the resulting prog.bin. The binary helper skips a fixed header, reads the code size
 * in bytes, and returns the start address followed by one int per code word. Code word i therefore
 * sits at index i + 1.
 */
package torvalix.swatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwatchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File source(String... statements) throws Exception {
        // newFile fails if prog.s already exists, so each test writes only one source.
        File s = tmp.newFile("prog.s");
        FileWriter w = new FileWriter(s);
        w.write("\tAREA prog, CODE, READONLY\n\tENTRY\n");
        for (String statement : statements)
            w.write("\t" + statement + "\n");
        w.write("\tEND\n");
        w.close();
        return s;
    }

    /** The .bin beside the source: its start address, then its code words. */
    private int[] binary(File source) throws Exception {
        File bin = new File(source.getParent(), "prog.bin");
        DataInputStream in = new DataInputStream(new FileInputStream(bin));
        in.skipBytes(12);
        // The size is in bytes, so two instructions give 8 and words = 2, and the result holds
        // three ints.
        int words = in.readInt() / 4;
        in.readInt();
        int[] result = new int[words + 1];
        for (int i = 0; i <= words; i++)
            result[i] = in.readInt();
        in.close();
        return result;
    }

    @Test
    public void commandLineAssemblesTheFileIntoABinBesideIt() throws Exception {
        File s = source("mov r0, #1", "swi #0x900001");
        Swatch.main(new String[] { s.getPath() });
        int[] bin = binary(s);
        assertEquals(0, bin[0]);
        assertEquals(0xe3a00001, bin[1]);
        assertEquals(0xef900001, bin[2]);

        // The -s option sets the start address; 8000 is read as hex here, and this second run
        // overwrites the same prog.bin.
        Swatch.main(new String[] { "-s", "8000", s.getPath() });
        assertEquals(0x8000, binary(s)[0]);
    }

    @Test
    public void aMissingSourceIsReportedAndNotCreated() throws Exception {
        File missing = new File(tmp.getRoot(), "missing.s");
        try {
            new Swatch().assemble(missing.getPath());
            fail("assembled a file that is not there");
        } catch (FileNotFoundException e) {
        }
        // A failed assemble must not leave an empty file behind under the missing name.
        assertFalse(missing.exists());
    }

    @Test
    public void encodesImmediatesAndLoadStoreOffsetsAsGnuAsDoes() throws Exception {
        Object[][] table = {
            { "cmp r0, #0", 0xe3500000 },
            { "mov r1, #0x100", 0xe3a01c01 },
            { "add r0, r1, #256", 0xe2810c01 },
            { "mov r2, #0xab00", 0xe3a02cab },
            { "ldr r0, [r1, #4]!", 0xe5b10004 },
            { "str r0, [r1], #4", 0xe4810004 },
            { "str r0, [sp, -#8]!", 0xe52d0008 },
            { "ldr r0, [r1, r2]!", 0xe7b10002 },
            { "str r0, [r1], r2", 0xe6810002 },
            { "ldr r0, [r1, r2, lsl #2]!", 0xe7b10102 },
            { "dcd #0", 0 },
        };
        String[] statements = new String[table.length];
        for (int i = 0; i < table.length; i++)
            statements[i] = (String) table[i][0];
        // All statements go into one source, so the i-th statement's word is bin[i + 1]; on a
        // mismatch, the message shows the actual word in hex.
        File s = source(statements);
        new Swatch().assemble(s.getPath());
        int[] bin = binary(s);
        for (int i = 0; i < table.length; i++)
            assertEquals(table[i][0] + " = " + Integer.toHexString(bin[i + 1]),
                    ((Integer) table[i][1]).intValue(), bin[i + 1]);
    }
}
