/*
 * Drives program input and checks each result in the registers after the program runs to its exit.
 * It covers setting a register from its button, the standard input buffer that programs read
 * through software interrupts, and the hardware window's switches, sliders and LEDs.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torvalix.GuiDriver.all;
import static torvalix.GuiDriver.answer;
import static torvalix.GuiDriver.click;
import static torvalix.GuiDriver.press;

import java.awt.Component;
import java.util.List;

import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import torvalix.hardware.hardware;

public class InputTest extends SimulatorFixture {

    /**
     * The main window's two text fields are told apart only by editability: the editable one takes
     * typed input, and the other shows the buffer.
     */
    private static JTextField field(boolean editable) {
        for (Component c : all(main, JTextField.class))
            if (((JTextField) c).isEditable() == editable)
                return (JTextField) c;
        throw new AssertionError("no field");
    }

    private static void type(final String text) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field(true).setText(text);
                // postActionEvent submits the text as pressing Enter would.
                field(true).postActionEvent();
            }
        });
    }

    @Test
    public void registerButtonSetsHexOrDecimalAndRefusesOtherText() throws Exception {
        String title = "Manually Set Register 3";
        press(tool("R3: "));
        // 0x1F is taken as hex; 42 is taken as decimal and shows as 2A; xyz is refused and leaves
        // 42 in place.
        answer(title, "0x1F", "OK");
        assertEquals("R3: 0x 00 00 00 1F", register(3));
        press(tool("R3: "));
        answer(title, "42", "OK");
        assertEquals(42, ARMRegisters._registers[3]);
        press(tool("R3: "));
        answer(title, "xyz", "OK");
        assertEquals(42, ARMRegisters._registers[3]);
        assertEquals("R3: 0x 00 00 00 2A", register(3));
    }

    @Test
    public void standardInputIsBufferedReadAndAskedForWhenEmpty() throws Exception {
        load("swi #0xf00001", "mov r4, r0",
             "swi #0xf00001", "mov r5, r0",
             "swi #0xf00001",
             "swi #0xf00001", "mov r6, r0",
             "swi #0x900001");
        type("ab");
        // Typed text is buffered with a trailing \0.
        assertEquals("ab\0", field(false).getText());
        press(run);
        // The program reads four times: a goes into R4 and b into R5, the \0 is read with its
        // result dropped, and then, with the buffer empty, the run asks for input and gets z,
        // 0x7A.
        answer("Standard Input", "z", "OK");
        waitForExit();
        assertEquals("R4: 0x 00 00 00 61", register(4));
        assertEquals("R5: 0x 00 00 00 62", register(5));
        assertEquals("R6: 0x 00 00 00 7A", register(6));

        type("q");
        assertTrue(field(false).getText().endsWith("q\0"));
        click(tool("Flush the stdin buffer"));
        assertEquals("", field(false).getText());
    }

    @Test
    public void hardwareSwitchesSlidersAndLeds() throws Exception {
        load("swi #0xf00003", "mov r4, r0",
             "swi #0xf00004", "mov r5, r0",
             "mov r0, r4", "swi #0xf00005",
             "swi #0xf00006", "mov r6, r0",
             "swi #0xf00007", "mov r7, r0",
             "mov r0, #0x81", "swi #0xf00008",
             "swi #0x900001");
        Component[] panels = hardware.getInstance().getContentPane().getComponents();
        final List<Component> zero = all((java.awt.Container) panels[0], JToggleButton.class);
        final List<Component> one = all((java.awt.Container) panels[1], JToggleButton.class);
        final JSlider slider0 = (JSlider) all((java.awt.Container) panels[0], JSlider.class).get(0);
        final JSlider slider1 = (JSlider) all((java.awt.Container) panels[1], JSlider.class).get(0);
        // switches are listed from bit 7 down to bit 0, then the LEDs likewise
        click((JToggleButton) zero.get(7));
        click((JToggleButton) zero.get(5));
        click((JToggleButton) one.get(6));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                slider0.setValue(100);
                slider1.setValue(7);
            }
        });
        // The sliders come back as 100 (0x64) and 7. R4's 5 goes to panel 0's LEDs, lighting bits
        // 2 and 0, and 0x81 goes to panel 1's, lighting bits 7 and 0.
        runToExit();
        assertEquals("R4: 0x 00 00 00 05", register(4));
        assertEquals("R5: 0x 00 00 00 64", register(5));
        assertEquals("R6: 0x 00 00 00 02", register(6));
        assertEquals("R7: 0x 00 00 00 07", register(7));
        assertEquals("00000101", lit(zero));
        assertEquals("10000001", lit(one));
    }

    /** The LEDs of a panel from bit 7 to bit 0, 1 where lit. */
    private static String lit(List<Component> toggles) {
        StringBuffer bits = new StringBuffer();
        // Indices 8 to 15 are the eight LEDs that follow the eight switches; an LED counts as lit
        // when its icon is the same object as its disabled icon.
        for (int i = 8; i < 16; i++) {
            JToggleButton led = (JToggleButton) toggles.get(i);
            bits.append(led.getDisabledIcon() == led.getIcon() ? "1" : "0");
        }
        return bits.toString();
    }
}
