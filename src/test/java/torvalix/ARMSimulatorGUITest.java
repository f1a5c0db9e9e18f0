/*
 * Starts the graphical simulator through its main with no arguments and checks the first screen:
 * the main window with a menu bar, sixteen register buttons all reading zero, the four flag
 * buttons, and the hardware window shown beside it.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static torvalix.GuiDriver.all;
import static torvalix.GuiDriver.button;
import static torvalix.GuiDriver.frame;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.Test;

import torvalix.hardware.hardware;

public class ARMSimulatorGUITest {

    @Test
    public void mainOpensTheMainWindowAndTheHardwareWindow() throws Exception {
        ARMSimulatorGUI.main(new String[0]);

        JFrame main = frame("The Torvalix ARM Simulator");
        assertNotNull(main.getJMenuBar());
        int registers = 0;
        // Register buttons are counted by their text pattern, so exactly sixteen must read R<n>:
        // 0x 00 00 00 00.
        for (Component c : all(main, AbstractButton.class))
            if (((AbstractButton) c).getText().matches("R\\d+: 0x 00 00 00 00"))
                registers++;
        assertEquals(16, registers);
        for (String flag : new String[] { "N: 0", "Z: 0", "C: 0", "V: 0" })
            assertTrue(button(main, flag).isShowing());
        assertTrue(hardware.getInstance().isShowing());
    }
}
