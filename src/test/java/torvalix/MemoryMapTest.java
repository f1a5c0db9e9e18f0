/*
 * Drives the Memory Map window through its buttons. It checks that the window lists each word of a
 * loaded program, refreshes only on request, and reformats values as hex, decimal or binary. Zero
 * words and the stack are listed only when asked for.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torvalix.GuiDriver.all;
import static torvalix.GuiDriver.button;
import static torvalix.GuiDriver.click;
import static torvalix.GuiDriver.frame;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.Test;

public class MemoryMapTest extends SimulatorFixture {

    @Test
    public void memoryViewListsProgramAndDataInTheChosenForm() throws Exception {
        // Five four-byte instructions come first, so val lands at 0x14, the first address after
        // the code.
        load("adr r1, val",
             "ldr r2, [r1]",
             "add r2, r2, #1",
             "str r2, [r1]",
             "swi #0x900001",
             "AREA d, DATA, READWRITE",
             ">val\tdcd #0x1234");
        click(step);
        menu("View", "Memory");
        JFrame window = frame("Memory Map");
        JTextArea map = (JTextArea) all(window, JTextArea.class).get(0);
        assertEquals("0x00000000:  0xE28F100C\n"
                + "0x00000004:  0xE5912000\n"
                + "0x00000008:  0xE2822001\n"
                + "0x0000000C:  0xE5812000\n"
                + "0x00000010:  0xEF900001\n"
                + "0x00000014:  0x00001234\n", map.getText());

        // By now the program has stored 0x1235, but the text keeps the old value until Refresh
        // Memory Map is pressed.
        runToExit();
        assertTrue(map.getText().contains("0x00000014:  0x00001234"));
        click(button(window, "Refresh Memory Map"));
        assertTrue(map.getText().contains("0x00000014:  0x00001235"));
        // 0x1235 is 4661, printed as ten zero-padded digits with no prefix; Bin pads the same
        // value to 32 digits.
        click(button(window, "Dec"));
        assertTrue(map.getText().contains("0x00000014:  0000004661"));
        click(button(window, "Bin"));
        assertTrue(map.getText().contains("0x00000014:  00000000000000000001001000110101"));
        click(button(window, "Hex"));
        click(button(window, "Show Zero Values"));
        assertTrue(map.getText().contains("0x00000018:  0x00000000"));
        assertTrue(!map.getText().contains("0xCAFD"));
        click(button(window, "Show Stack"));
        assertTrue(map.getText().contains("0xCAFDC000:  0x00000000"));
    }
}
