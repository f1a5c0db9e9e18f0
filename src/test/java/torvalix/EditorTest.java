/*
 * Exercises the source editor: loading a file, the Edit menu's copy, paste, undo, redo and cut,
 * and saving. It also checks the error dialogs shown when a file cannot be read or written, which
 * must leave the text and ARMSimulatorGUI.sourceFile as they were.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torvalix.GuiDriver.click;
import static torvalix.GuiDriver.menuItem;
import static torvalix.GuiDriver.waitFor;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class EditorTest extends SimulatorFixture {

    private static void edit(String item) throws Exception {
        // click waits until the Edit action has run, so the editor text can be checked right
        // after.
        click(menuItem(main.getJMenuBar(), "Edit", item));
    }

    @Test
    public void newLoadSaveAndTheEditMenu() throws Exception {
        File a = new File(tmp.getRoot(), "a.s");
        FileWriter w = new FileWriter(a);
        w.write("\tmov r0, #1\n");
        w.close();
        menu("File", "Load Source");
        choose(a);
        waitFor("source loaded", new GuiDriver.Check() {
            public boolean holds() { return editor().getText().equals("\tmov r0, #1\n"); }
        });
        assertTrue(main.getTitle().contains("a.s"));

        edit("Select All");
        edit("Copy");
        click(tool("New Source Code"));
        assertEquals("", editor().getText());
        edit("Paste (V)");
        assertEquals("\tmov r0, #1\n", editor().getText());
        // Undo takes back the paste into the new, empty editor, leaving it empty again.
        edit("Undo (Z)");
        assertEquals("", editor().getText());
        edit("Redo (Y)");
        assertEquals("\tmov r0, #1\n", editor().getText());
        edit("Select All");
        edit("Cut (X)");
        assertEquals("", editor().getText());
        edit("Paste (V)");
        edit("Paste (V)");
        assertEquals("\tmov r0, #1\n\tmov r0, #1\n", editor().getText());

        File b = new File(tmp.getRoot(), "b.s");
        // press does not wait for the save, so the test polls until the file exists.
        GuiDriver.press(tool("Save Source Code"));
        choose(b);
        waitFor("source saved", new GuiDriver.Check() {
            public boolean holds() { return b.exists(); }
        });
        assertEquals("\tmov r0, #1\n\tmov r0, #1\n", new String(Files.readAllBytes(b.toPath())));
    }

    @Test
    public void aFileThatCannotBeReadOrWrittenIsReported() throws Exception {
        String text = editor().getText();
        File source = ARMSimulatorGUI.sourceFile;
        menu("File", "Load Source");
        // A folder named folder.s exists but cannot be read as a file, which makes the load fail.
        choose(tmp.newFolder("folder.s"));            // there, but no file to read
        ok("Error opening file");
        assertEquals(text, editor().getText());
        assertEquals(source, ARMSimulatorGUI.sourceFile);

        GuiDriver.press(tool("Save Source Code"));
        // The directory named missing does not exist, so the save fails.
        choose(new File(tmp.getRoot(), "missing/b.s"));
        ok("Error saving file");
        assertEquals(source, ARMSimulatorGUI.sourceFile);
    }
}
