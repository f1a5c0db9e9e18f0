package torvalix;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles stdio for the running instance of the ARM simulator.  It has methods to set the stdio
 * for the running instance to different streams, and to retrieve them, both input and output,
 * as well as the pipe in use.
 */
public class stdio
{
    /**
     * Static, so one setting applies to the whole process. The defaults are the JVM's standard
     * streams until replaced.
     */
    private static OutputStream _stdout = System.out;
    private static InputStream _stdin = System.in;
    /**
     * Stays null until setPipe is called, and getPipe returns null until then.
     */
    private static MyOwnDamnPipe _pipe = null;

    public static void setStdout( OutputStream out ){
        _stdout = out;
    }
    public static void setStdin( InputStream in ){
        _stdin = in;
    }
    // help with piping requires being able to detect when we're using system.in rather than anything else.
    public static OutputStream getStdout(){return _stdout;}
    public static InputStream getStdin(){return _stdin;}
    public static void setPipe(MyOwnDamnPipe pipe){_pipe = pipe;}
    public static MyOwnDamnPipe getPipe(){return _pipe;}
}
