/*
 * Starts the breakpoints window and the memory map from their own main methods, with no main
 * simulator window, and checks that their buttons still work.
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

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.Test;

/** The windows that open by their own main, with no main window. */
public class StandaloneWindowsTest {

    @Test
    public void breakpointsMainOpensAWorkingBreakpointsWindow() throws Exception {
        Breakpoints.main(new String[0]);
        JFrame window = frame("Manage Breakpoints");
        press(button(window, "New"));
        // New opens an Add Breakpoint dialog, answered here with address 0x10, which raises the
        // count in the window's first text field to one.
        answer("Add Breakpoint", "0x10", "OK");
        assertEquals("Number of Breakpoints: 1", ((JTextField) all(window, JTextField.class).get(0)).getText());
        click(button(window, "OK"));
        assertFalse(window.isShowing());
    }

    @Test
    public void memoryMapMainOpensTheMemoryMap() throws Exception {
        MemoryMap.main(new String[0]);
        click(button(frame("Memory Map"), "Refresh Memory Map"));
    }
}
