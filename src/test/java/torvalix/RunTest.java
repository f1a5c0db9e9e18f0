/*
 * Runs, steps, pauses and resets assembled programs from the main window, then reads the results
 * back from the output area and the register and flag buttons. The waiting helpers poll
 * ARMRegisters.runStatus, a static field the running simulator changes. Each Run press is
 * therefore followed by a wait before any state is read.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static torvalix.GuiDriver.click;
import static torvalix.GuiDriver.press;
import static torvalix.GuiDriver.waitFor;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class RunTest extends SimulatorFixture {

    /**
     * Polls until the static run status equals the given value, so later reads see a run that has
     * really started or stopped.
     */
    private static void waitStatus(final int status) throws Exception {
        waitFor("run status " + status, new GuiDriver.Check() {
            public boolean holds() { return ARMRegisters.runStatus == status; }
        });
    }

    /** Presses Run, then Run again to pause, and waits until the run has stopped. */
    private static void runThenPause() throws Exception {
        press(run);
        waitStatus(ARMRegisters.RUNNING);
        press(run);
        waitStatus(ARMRegisters.STOPPED);
    }

    @Test
    public void runShowsOutputRegistersAndFlagsAndEndsAtExit() throws Exception {
        load("mov r0, #65",
             "swi #0xf00002",
             "mov r0, #1",
             "adr r1, msg",
             "mov r2, #3",
             "swi #0x900004",
             "mov r3, #0",
             "subs r3, r3, #1",
             "swi #0x900001",
             "AREA text, DATA, READWRITE",
             ">msg\tdcb \"hi\\n\"");
        // The write call returns its byte count, 3, in r0, and 0 - 1 gives 0xFFFFFFFF with N set
        // and C clear because the subtraction borrows.
        runToExit();
        assertEquals("Ahi\n", output().getText());
        assertEquals("R0: 0x 00 00 00 03", register(0));
        // Text printed to the simulator's stdout stream lands in the same output area, after the
        // program's own output.
        new PrintStream(stdio.getStdout(), true).print("ok");
        assertEquals("Ahi\nok", output().getText());
        assertEquals("R3: 0x FF FF FF FF", register(3));
        assertEquals("N: 1 Z: 0 C: 0 V: 0", flags());
        assertFalse(run.isEnabled());
    }

    @Test
    public void openWithCreateMakesTheFileThatWriteFills() throws Exception {
        File made = new File(tmp.getRoot(), "made.txt");
        load("adr r0, name",
             "mov r1, #0x41",                   // O_WRONLY | O_CREAT
             "swi #0x900005",
             "mov r4, r0",
             "adr r1, msg",
             "mov r2, #3",
             "swi #0x900004",
             "mov r5, r0",
             "mov r0, r4",
             "swi #0x900006",
             "swi #0x900001",
             "AREA text, DATA, READWRITE",
             ">msg\tdcb \"hi\\n\"",
             ">name\tdcb \"" + made.getPath() + "\", 0");
        // open leaves the new file's descriptor in r0, which is copied to r4 for close, and
        // write's count of 3 is kept in r5.
        runToExit();
        assertEquals("hi\n", new String(Files.readAllBytes(made.toPath())));
        assertEquals("R5: 0x 00 00 00 03", register(5));
    }

    @Test
    public void runAgainPausesAndContinuesAndResetStartsOver() throws Exception {
        load("mov r14, #5",
             "cmp r0, #0",
             ">loop\tadd r2, r2, #1",
             "b loop");
        // The loop never ends, so only the pause stops it; a grown r2 shows that it ran.
        runThenPause();
        String paused = register(2);
        assertNotEquals("R2: 0x 00 00 00 00", paused);
        assertEquals("R14: 0x 00 00 00 05", register(14));

        runThenPause();
        assertNotEquals(paused, register(2));

        // cmp r0, #0 had set Z, so the all-zero flags show that reset cleared them along with the
        // registers.
        click(reset);
        assertEquals("R2: 0x 00 00 00 00", register(2));
        assertEquals("R14: 0x 00 00 00 00", register(14));
        assertEquals("R15: 0x 00 00 00 08", register(15));
        assertEquals("N: 0 Z: 0 C: 0 V: 0", flags());
        assertTrue(run.isEnabled());
    }

    @Test
    public void stepRunsOneInstructionAndHighlightsThePc() throws Exception {
        load("mov r0, #7",
             "mov r1, #9",
             "swi #0x900001");
        // After each step, the cyan highlight marks the address of the next instruction.
        click(step);
        assertEquals("R0: 0x 00 00 00 07", register(0));
        assertEquals("0x00000004 cyan", highlights());
        click(step);
        assertEquals("R1: 0x 00 00 00 09", register(1));
        assertEquals("0x00000008 cyan", highlights());
    }
}
