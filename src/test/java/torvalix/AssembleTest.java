/*
 * Drives the Build menu and the tool bar. It assembles a source file into a .bin beside it, runs
 * the one-button save, assemble and load, and loads binaries into the listing with their
 * addresses, words, disassembly and labels.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static torvalix.GuiDriver.press;
import static torvalix.GuiDriver.waitFor;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class AssembleTest extends SimulatorFixture {

    @Test
    public void assembleWritesTheBinBesideTheSourceOrShowsTheError() throws Exception {
        File good = source("good.s", "mov r0, #1", "swi #0x900001");
        menu("Build", "Assemble for Torvalix");
        choose(good);
        ok("File Assembler");
        assertTrue(new File(tmp.getRoot(), "good.bin").exists());

        File bad = source("bad.s", "frobnicate r0, r1");
        // The second run goes through the tool bar button; an unknown mnemonic must raise the
        // error dialog and leave no bad.bin behind.
        press(tool("Assemble Source Code"));
        choose(bad);
        ok("Error assembling file");
        assertFalse(new File(tmp.getRoot(), "bad.bin").exists());
    }

    @Test
    public void allButtonSavesAssemblesAndLoads() throws Exception {
        final String text = "\tAREA prog, CODE, READONLY\n\tENTRY\n\tmov r0, #2\n\tswi #0x900001\n\tEND\n";
        // The editor text is set on the event thread and waited for, so the save that follows
        // reads it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { editor().setText(text); }
        });
        File s = new File(tmp.getRoot(), "all.s");
        press(tool("Save, assemble, load"));
        choose(s);
        ok("File Assembler");
        // press does not wait, so the listing is polled until the load fills it.
        waitFor("listing", new GuiDriver.Check() {
            public boolean holds() { return listing().getText().length() > 0; }
        });
        assertEquals(text, new String(Files.readAllBytes(s.toPath())));
        assertTrue(new File(tmp.getRoot(), "all.bin").exists());
        assertEquals("0x00000000: 0xe3a00002 MOV R0, #h2\n0x00000004: 0xef900001 SWI #h900001\n",
                listing().getText());
        assertTrue(main.getTitle().endsWith("all.s | all.bin"));
    }

    @Test
    public void aLittleEndianBinaryIsListedInItsOwnByteOrder() throws Exception {
        File bin = new File(tmp.getRoot(), "little.bin");
        // DataOutputStream writes each header int big-endian; the flag after the version marks the
        // body as little-endian, so the bytes 01 00 a0 e3 must read back as the word 0xe3a00001.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(bin));
        out.writeBytes("biny");
        out.writeInt(1);                        // version
        out.writeInt(1);                        // little-endian
        out.writeInt(4);                        // text size
        out.writeInt(0);                        // data size
        out.writeInt(0);                        // start address
        out.write(new byte[] { 1, 0, (byte) 0xa0, (byte) 0xe3 });  // mov r0, #1
        out.close();
        menu("File", "Load Binary");
        choose(bin);
        waitFor("listing of little.bin", new GuiDriver.Check() {
            public boolean holds() { return listing().getText().equals("0x00000000: 0xe3a00001 MOV R0, #h1\n"); }
        });
    }

    @Test
    public void loadBinaryListsAddressesWordsDisassemblyAndLabels() throws Exception {
        // Lines starting with > carry a label, which the listing prints on its own line above the
        // labelled address. BNE's word 0x1afffffd has an offset of -3 words, so from 0x8 + 8 it
        // lands at 0x4, shown as loop.
        load(">start\tmov r0, #3",
             ">loop\tsubs r0, r0, #1",
             "bne loop",
             "swi #0x900001");
        assertEquals("start\n"
                + "0x00000000: 0xe3a00003 MOV R0, #h3\n"
                + "loop\n"
                + "0x00000004: 0xe2500001 SUBS R0, R0, #h1\n"
                + "0x00000008: 0x1afffffd BNE loop\n"
                + "0x0000000c: 0xef900001 SWI #h900001\n", listing().getText());
    }
}
