package torvalix;

import static torvalix.GuiDriver.all;
import static torvalix.GuiDriver.button;
import static torvalix.GuiDriver.dialog;
import static torvalix.GuiDriver.frame;
import static torvalix.GuiDriver.menuItem;
import static torvalix.GuiDriver.press;
import static torvalix.GuiDriver.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileWriter;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import torvalix.notepad.notepad;
import torvalix.swatch.Swatch;

/** Starts the program as main does, once per test class, and drives its main window. */
public abstract class SimulatorFixture {

    /**
     * These are static because the program starts only once per test class and all its tests share
     * one window.
     */
    protected static JFrame main;
    protected static AbstractButton run, step, reset, breakpoint;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        ARMSimulatorGUI.main(new String[0]);
        main = frame("The Torvalix ARM Simulator");
        // Buttons are matched by the start of their tool tip, so only the prefix has to stay
        // stable.
        run = tool("Run - ");
        step = tool("Step - ");
        reset = tool("Reset - ");
        breakpoint = tool("Insert Breakpoint");
    }

    /** A button of the main window, by the start of its tool tip or text. */
    protected static AbstractButton tool(String tip) {
        return button(main, tip);
    }

    protected static void menu(String menu, String item) {
        press(menuItem(main.getJMenuBar(), menu, item));
    }

    /** Answers the open file chooser with the file. */
    protected static void choose(final File file) throws Exception {
        // The chooser's title is "Open" for a file that exists and "Save" for one that does not.
        // Waiting on the title makes sure the right chooser is up.
        dialog(file.exists() ? "Open" : "Save");
        // The chooser is a Swing component, so it is set and approved on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ARMSimulatorGUI.fc.setSelectedFile(file);
                ARMSimulatorGUI.fc.approveSelection();
            }
        });
    }

    /** Writes a source file: the statements, indented, between AREA/ENTRY and END; a line
     * starting with '>' is put in column 0 without it (a label). */
    protected File source(String name, String... lines) throws Exception {
        File s = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(s);
        w.write("\tAREA prog, CODE, READONLY\n\tENTRY\n");
        for (String line : lines)
            w.write(line.startsWith(">") ? line.substring(1) + "\n" : "\t" + line + "\n");
        w.write("\tEND\n");
        w.close();
        return s;
    }

    /** Assembles the statements and loads the binary with File > Load Binary. */
    protected File load(String... lines) throws Exception {
        File s = source("prog.s", lines);
        // The assembler writes prog.bin beside the source, and the next line relies on that name.
        new Swatch().assemble(s.getPath());
        File bin = new File(tmp.getRoot(), "prog.bin");
        menu("File", "Load Binary");
        choose(bin);
        // Run becomes enabled only once the binary has been loaded.
        waitFor("binary loaded", new GuiDriver.Check() {
            public boolean holds() { return run.isEnabled(); }
        });
        return bin;
    }

    /** Presses Run and waits until the program has ended with an exit. */
    protected static void runToExit() throws Exception {
        press(run);
        waitForExit();
    }

    /** Waits, without pressing Run, until the running program has ended with an exit. */
    protected static void waitForExit() throws Exception {
        waitFor("program exit", new GuiDriver.Check() {
            public boolean holds() {
                // STOPPED alone also holds after a pause. Run is disabled only after an exit, so
                // both conditions are checked.
                return !run.isEnabled() && ARMRegisters.runStatus == ARMRegisters.STOPPED;
            }
        });
    }

    protected static JTextArea editor() {
        // The notepad is a scroll pane, and the editor is the text area in its viewport.
        return (JTextArea) ((notepad) all(main, notepad.class).get(0)).getViewport().getView();
    }

    protected static JTextArea listing() {
        for (Component c : all(main, JTextArea.class))
            if (((JTextArea) c).getHighlighter() instanceof FullWidthHighlighter && !((JTextArea) c).isEditable())
                return (JTextArea) c;
        throw new AssertionError("no listing");
    }

    /** The listing's highlights, as "address colour" pairs. */
    protected static String highlights() {
        StringBuffer lines = new StringBuffer();
        String text = listing().getText();
        for (Highlighter.Highlight h : listing().getHighlighter().getHighlights()) {
            Color c = ((DefaultHighlighter.DefaultHighlightPainter) h.getPainter()).getColor();
            // Each listed line starts with a 10-character address such as "0x00000004".
            lines.append(text.substring(h.getStartOffset(), h.getStartOffset() + 10))
                 .append(c.equals(Color.RED) ? " red " : c.equals(Color.YELLOW) ? " yellow " : " cyan ");
        }
        // Drops the space that follows the last colour.
        return lines.toString().trim();
    }

    protected static JTextArea output() {
        // The output area is recognised by its width of 80 columns.
        for (Component c : all(main, JTextArea.class))
            if (((JTextArea) c).getColumns() == 80)
                return (JTextArea) c;
        throw new AssertionError("no output area");
    }

    /** The text of register i's button. */
    protected static String register(int i) {
        // The colon keeps "R1: " from matching "R14: ".
        return button(main, "R" + i + ": ").getText();
    }

    /** The flag buttons, as "N: 0 Z: 1 C: 1 V: 0". */
    protected static String flags() {
        return button(main, "N: ").getText() + " " + button(main, "Z: ").getText() + " "
                + button(main, "C: ").getText() + " " + button(main, "V: ").getText();
    }

    protected static void ok(String dialogTitle) throws Exception {
        // No input value is given; the dialog is answered by pressing OK.
        GuiDriver.answer(dialogTitle, null, "OK");
    }
}
