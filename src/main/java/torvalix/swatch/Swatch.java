/*
 * Command-line assembler: main parses options into a Swatch, and assemble reads a .s file, encodes
 * it from the chosen start address and writes the result beside it as .bin. DEBUG is static, so
 * setting it through any instance or constructor affects every Encoder reading it.
 */
package torvalix.swatch;

import java.io.File;
import java.io.PrintStream;

import torvalix.swatch.io.AssemblyFile;
import torvalix.swatch.io.AssemblyFileReader;
import torvalix.swatch.io.BinaryFileWriter;
import torvalix.swatch.io.out;

public class Swatch
{
    public static int DEBUG = 0;
    private int start = 0;
    
    public Swatch()
    {
    }
    
    public Swatch(PrintStream p)
    {		
        out.init(p);
    }
    
    public Swatch(int start)
    {
        this.start = start;
    }
    
    public Swatch(int start, int debug)
    {
        this.start = start;
        DEBUG = debug;
    }
    
    public void setOutputStream(PrintStream p)
    {		
        out.init(p);
    }
    
    public void setDebug(int level)
    {
        DEBUG = level;
    }
    
    public void setStartingAddress(int address)
    {
        start = address;
    }
    
    public void assemble(String infile) throws Exception
    {
        AssemblyFileReader asmReader;
        AssemblyFile asmFile;
        File f, o;
        BinaryFileWriter binWriter;
        Encoder enc;
        StringBuffer s;
        
        if (!infile.endsWith(".s"))
        {
            throw new Exception("Input file must have .s suffix");
        }
        
        s = new StringBuffer(infile);
        // Swaps the two-character .s suffix for .bin, e.g. prog.s becomes prog.bin; an existing
        // output file is deleted before assembly starts.
        s.replace(s.length()-2, s.length(), ".bin");
        o = new File(s.toString());
        if (o.exists())
            o.delete();
        
        f = new File(infile);
        
        asmReader = new AssemblyFileReader(f);
        asmFile = asmReader.read();
        
        enc = new Encoder(start);
        enc.encode(asmFile);
        
        binWriter = new BinaryFileWriter(o, enc.getBinFile());
        binWriter.write();
    }
    
    public static void usage()
    {
        out.print("Usage: ");
        out.println("java swatch.Swatch [-s/-d] <assembly file>");
        out.println("\t-s <hex number>\tstarting address");
        out.println("\t-d <number>\tdebug level");

        System.exit(0);
    }
    
    public static void main(String[] argv)
    {
        Swatch swatch = new Swatch();
        int i = 0;
        try
        {
            // Takes flag and value pairs while two or more arguments remain, stopping at an
            // unknown flag; for -d 1 prog.s, i reaches 2 and the loop ends.
            for (; i < argv.length - 1; i += 2)
            {
                // -s takes hex with an optional 0x or 0X prefix, parsed as a long and then cast,
                // so values up to FFFFFFFF fit.
                if (argv[i].equals("-s"))
                    swatch.setStartingAddress((int)Long.parseLong(argv[i+1].replaceFirst("^0[xX]", ""), 16));
                else if (argv[i].equals("-d"))
                    swatch.setDebug(Integer.parseInt(argv[i+1]));
                else
                    break;
            }
        }
        catch (NumberFormatException e)
        {
            usage();
        }
        // Exactly one argument, the file name, must remain; an empty argument list also ends here,
        // since i is 0 and the last index is -1.
        if (i != argv.length - 1)
            usage();
        
        try
        {
            swatch.assemble(argv[i]);
        }
        catch (Exception e)
        {
            out.err(e.getMessage());
            System.exit(1);
        }
    }
        
}
