package torvalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Finds the windows and components of the running program and drives them
 * as a user would: buttons are pressed, dialogs are answered.
 */
public class GuiDriver {

    public interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds for the check to hold. */
    public static void waitFor(String what, Check check) throws Exception {
        // The check runs on the calling thread, at least once and every 20 ms; it fails with an
        // AssertionError after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
        // An empty task on the event thread returns only after the events queued before it, so the
        // state the check saw has been fully handled.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    }

    public static JFrame frame(final String title) throws Exception {
        final JFrame[] found = new JFrame[1];
        waitFor("frame " + title, new Check() {
            public boolean holds() {
                // Titles match by prefix; of several showing frames that match, the last one
                // listed is returned.
                for (Frame f : Frame.getFrames())
                    if (f.isShowing() && f.getTitle().startsWith(title) && f instanceof JFrame)
                        found[0] = (JFrame) f;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The showing dialog whose title starts with the given text. */
    public static JDialog dialog(final String title) throws Exception {
        final JDialog[] found = new JDialog[1];
        waitFor("dialog " + title, new Check() {
            public boolean holds() {
                // Reset on each pass, so a dialog that has closed is not returned.
                found[0] = null;
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().startsWith(title))
                        found[0] = (JDialog) w;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Depth first, each parent before its children, in component order, and without root itself;
     * callers that pick by index rely on this order.
     */
    public static List<Component> all(Container root, Class<?> type) {
        List<Component> list = new ArrayList<Component>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                list.add(c);
            if (c instanceof Container)
                list.addAll(all((Container) c, type));
        }
        return list;
    }

    /** The first button whose text or tool tip starts with the given text. */
    public static AbstractButton button(Container root, String text) {
        // Matching is by prefix and the first one wins, so callers pass text long enough to be
        // unique, e.g. "R3: ".
        for (Component c : all(root, AbstractButton.class)) {
            AbstractButton b = (AbstractButton) c;
            if ((b.getText() != null && b.getText().startsWith(text))
                    || (b.getToolTipText() != null && b.getToolTipText().startsWith(text)))
                return b;
        }
        throw new AssertionError("no button " + text);
    }

    public static JMenuItem menuItem(JMenuBar bar, String menu, String item) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu m = bar.getMenu(i);
            if (m.getText().equals(menu))
                for (int j = 0; j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && m.getItem(j).getText().equals(item))
                        return m.getItem(j);
        }
        throw new AssertionError("no menu item " + menu + " > " + item);
    }

    /** Presses the button on the event thread and does not wait for it. */
    public static void press(final AbstractButton b) {
        // For buttons that open a modal dialog: click would block the test until the dialog
        // closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { b.doClick(); }
        });
    }

    /** Presses the button on the event thread and waits until it is handled. */
    public static void click(final AbstractButton b) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { b.doClick(); }
        });
    }

    /** Types the text into the dialog's field, if any, and presses its button. */
    public static void answer(String title, final String text, String buttonText) throws Exception {
        final JDialog d = dialog(title);
        final List<Component> fields = all(d, JTextField.class);
        // With null text the dialog only has its button pressed; otherwise the first text field is
        // filled.
        if (text != null)
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { ((JTextField) fields.get(0)).setText(text); }
            });
        click(button(d, buttonText));
        // Waiting for the close keeps the next dialog lookup from finding this one again.
        waitFor("dialog " + title + " to close", new Check() {
            public boolean holds() { return !d.isShowing(); }
        });
    }
}
