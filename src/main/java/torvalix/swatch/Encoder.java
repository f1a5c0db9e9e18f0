/*
 * Turns assembly text into a binary image by passing each line to a Matcher that shares this
 * encoder's BinaryFile.
 */
package torvalix.swatch;

import java.util.Iterator;

import torvalix.swatch.formats.Instruction;
import torvalix.swatch.io.AssemblyFile;
import torvalix.swatch.io.BinaryFile;
import torvalix.swatch.matcher.Instructions;
import torvalix.swatch.matcher.Matcher;

public class Encoder
{
    private AssemblyFile _assemblyFile;
    private BinaryFile _binFile;
    private Instructions _instructions = new Instructions();
    private Matcher _matcher;
    
    public Encoder()
    {
        this(0);
    }
    
    public Encoder(int startAddress)
    {
        _binFile = new BinaryFile(startAddress);
        _matcher = new Matcher(_instructions, _binFile);
    }
    
    public Instruction encode(String text) throws Exception
    {
        return _matcher.match(text);
    }
    
    public void encode(AssemblyFile assemblyFile) throws Exception
    {
        Iterator i = assemblyFile.iterator();  
        
        while(i.hasNext())
        {
            encode((String)i.next());
        }
        
        // Addresses are computed only after every line has been matched; labels are then checked
        // and the binary encoded, and this order must hold.
        _binFile.calculateAddresses();
        _matcher.getLabels().allResolved();
        _binFile.encode();
        
        if (Swatch.DEBUG > 0)
            _binFile.dump();		
    }
        
    public BinaryFile getBinFile()
    {
        return _binFile;
    }
}
