/*
 * Checks the text of the Help > About dialog and that File > Quit ends the process with status 0.
 * Quit runs in a child JVM so that ending that process does not end the test run.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torvalix.GuiDriver.all;
import static torvalix.GuiDriver.answer;
import static torvalix.GuiDriver.dialog;
import static torvalix.GuiDriver.frame;
import static torvalix.GuiDriver.menuItem;
import static torvalix.GuiDriver.press;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;

import org.junit.Test;

public class AboutQuitTest extends SimulatorFixture {

    @Test
    public void aboutShowsTheVersion() throws Exception {
        menu("Help", "About Torvalix");
        StringBuffer text = new StringBuffer();
        for (Component c : all(dialog("About Torvalix"), JLabel.class))
            text.append(((JLabel) c).getText());
        assertTrue(text.toString(), text.toString().startsWith("Torvalix version 1.1.0042"));
        answer("About Torvalix", null, "OK");
    }

    @Test
    public void quitEndsTheProgram() throws Exception {
        // The child runs this class's main with the test's class path and shares its console
        // through inheritIO.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), AboutQuitTest.class.getName())
                .inheritIO().start();
        assertTrue("program still running", p.waitFor(60, TimeUnit.SECONDS));
        // A zero exit shows that Quit itself ended the JVM, because main otherwise exits with 3
        // after its 30-second sleep, well inside the 60-second wait.
        assertEquals(0, p.exitValue());
    }

    /** Started by quitEndsTheProgram in a JVM of its own: the program, then File > Quit. */
    public static void main(String[] argv) throws Exception {
        ARMSimulatorGUI.main(argv);
        press(menuItem(frame("The Torvalix ARM Simulator").getJMenuBar(), "File", "Quit"));
        Thread.sleep(30000);
        System.exit(3);
    }
}
