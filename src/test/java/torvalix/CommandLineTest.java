/*
 * Runs ARMSimulator, ObjectDump and DiffExecutionTrace as separate java processes in a temporary
 * folder, with stderr merged into the captured output, and checks what they print. The cases are
 * the hello ELF resource echoing its arguments and a file, the trace and register-watch lines set
 * up by a watch file, the ELF section list and the non-ELF message, and where two execution traces
 * first differ.
 */
package torvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line starts, each run as its users run it: a java process of its own. */
public class CommandLineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The test ELF's path is made absolute, since the child processes run with the temporary
     * folder as their working directory.
     */
    private final String elf = new File(getClass().getResource("/elf/hello").getPath()).getAbsolutePath();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** Runs the class's main in the temporary folder and returns what it printed. */
    private String run(Class<?> main, String... args) throws Exception {
        // The command starts with four words: this JVM's java binary, -cp, this JVM's class path
        // and the class name; the arguments follow.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = main.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process p = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // All output is read before waitFor so the child never blocks on a full pipe; read returns
        // -1 at the end, which ends the loop.
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        p.waitFor();
        return out.toString();
    }

    @Test
    public void simulatorRunsTheElfProgramWithItsArguments() throws Exception {
        write("data.txt", "file contents\n");
        String out = run(ARMSimulator.class, elf, "world", "data.txt");
        assertTrue(out, out.contains("hello "));
        assertTrue(out, out.contains("world"));
        assertTrue(out, out.contains("file contents\n"));
        // The program reads the named file but must leave it unchanged.
        assertEquals("file contents\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "data.txt").toPath())));
        assertTrue(run(ARMSimulator.class).startsWith("usage: ARMSimulator <elf file>"));
    }

    @Test
    public void watchFileTracesTheRunAndReportsRegisterChanges() throws Exception {
        write("data.txt", "x");
        // Lines starting with # are comments; the others turn on the trace and the watch and name
        // r5 as the watched register.
        write("watch", "# trace and watch r5\nset trace\nset watch\nwatch register r5\n");
        String out = run(ARMSimulator.class, elf, "world", "data.txt");
        // Each traced instruction prints as address : word; the watch line gives the old value,
        // the new value and the PC where r5 changed.
        assertTrue(out, out.contains("0x00010074 : 0xe1a04002\n"));
        assertTrue(out, out.contains("watch: r5 changed from 0x0 to 0x3 at PC = 0x100b4\n"));
    }

    @Test
    public void objectDumpListsTheSections() throws Exception {
        String out = run(ObjectDump.class, "-h", elf);
        assertTrue(out, out.startsWith(elf + ": ELF 32-bit LSB executable, ARM, version 1, statically linked"));
        assertTrue(out, out.contains("name = .text\n  type = 1\n  address = 0x10074\n"));
        assertTrue(out, out.contains("name = .data\n"));
        out = run(ObjectDump.class, write("notes.txt", "not an ELF file at all\n").getPath());
        assertTrue(out, out.contains("notes.txt: Not an ELF file"));
    }

    @Test
    public void diffExecutionTraceReportsTheFirstDifferenceOrAShorterFile() throws Exception {
        write("a", "0x00008000 : 0xe3a00001\n0x00008004 : 0xef900001\n");
        write("same", "0x00008000 : 0xe3a00001\n0x00008004 : 0xef900001\n");
        write("other", "0x00008000 : 0xe3a00001\n0x00008004 : 0xe3a01002\n");
        write("prefix", "0x00008000 : 0xe3a00001\n");
        write("empty", "");
        Class<?> diff = torvalix.tools.DiffExecutionTrace.class;
        assertEquals("no difference detected.\n", run(diff, "a", "same"));
        assertEquals("difference in files detected on line 2.\na:\n0x00008004 : 0xef900001\nother:\n0x00008004 : 0xe3a01002\n",
                run(diff, "a", "other"));
        assertTrue(run(diff, "a", "prefix").startsWith("difference in files detected on line 2."));
        assertTrue(run(diff, "empty", "a").startsWith("difference in files detected on line 1."));
    }
}
