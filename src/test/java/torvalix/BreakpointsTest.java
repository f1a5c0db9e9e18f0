/*
 * Sets, hits and manages breakpoints through the Manage Breakpoints window, checking the
 * highlights, the stop state and the active addresses that ARMRegisters.breakpoints reports.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static torvalix.GuiDriver.all;
import static torvalix.GuiDriver.answer;
import static torvalix.GuiDriver.button;
import static torvalix.GuiDriver.click;
import static torvalix.GuiDriver.frame;
import static torvalix.GuiDriver.press;
import static torvalix.GuiDriver.waitFor;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

public class BreakpointsTest extends SimulatorFixture {

    private static String count(JFrame window) {
        return ((JTextField) all(window, JTextField.class).get(0)).getText();
    }

    /**
     * press is used rather than click, since the New button's handler stays in the Add Breakpoint
     * dialog until answer closes it.
     */
    private static void add(JFrame window, String address) throws Exception {
        press(button(window, "New"));
        answer("Add Breakpoint", address, "OK");
    }

    @Test
    public void runStopsAtABreakpointAndTheWindowManagesThem() throws Exception {
        load("mov r0, #1", "mov r1, #2", "mov r2, #3", "swi #0x900001");
        press(breakpoint);
        JFrame window = frame("Manage Breakpoints");
        add(window, "0x8");
        click(button(window, "OK"));
        assertFalse(window.isShowing());
        // Before the run, the breakpoint at 0x8 shows yellow and the first instruction shows cyan.
        assertEquals("0x00000008 yellow 0x00000000 cyan", highlights());

        press(run);
        waitFor("the breakpoint", new GuiDriver.Check() {
            public boolean holds() {
                return run.getToolTipText().startsWith("Continue") && ARMRegisters.runStatus == ARMRegisters.STOPPED;
            }
        });
        // Stopped before the instruction at 0x8: R15 reads 0x10, eight bytes ahead, R1 is already
        // 2, and R2 is set only after the run resumes.
        assertEquals("R15: 0x 00 00 00 10", register(15));
        assertEquals("R1: 0x 00 00 00 02", register(1));
        assertEquals("0x00000008 red", highlights());
        runToExit();
        assertEquals("R2: 0x 00 00 00 03", register(2));

        click(reset);
        press(breakpoint);
        window = frame("Manage Breakpoints");
        click(button(window, "Deactivate All"));
        // An empty active list is reported as the single entry -1.
        assertEquals(-1, ARMRegisters.breakpoints.getActivePointAddresses()[0]);
        click(button(window, "Activate All"));
        assertEquals(8, ARMRegisters.breakpoints.getActivePointAddresses()[0]);
        add(window, "0x4");
        assertEquals("Number of Breakpoints: 2", count(window));
        // Cancel throws away the breakpoint added at 0x4, so only the one at 0x8 stays active.
        click(button(window, "Cancel"));
        assertFalse(window.isShowing());
        assertEquals(1, ARMRegisters.breakpoints.getActivePointAddresses().length);

        press(breakpoint);
        window = frame("Manage Breakpoints");
        click(button(window, "Delete"));
        assertEquals("Number of Breakpoints: 0", count(window));
        add(window, "0xc");
        press(button(window, "Clear All"));
        // Clear All asks for confirmation before emptying the list, and OK then commits the empty
        // list.
        answer("Clear All", null, "Yes");
        assertEquals("Number of Breakpoints: 0", count(window));
        click(button(window, "OK"));
        assertEquals(-1, ARMRegisters.breakpoints.getActivePointAddresses()[0]);
    }
}
