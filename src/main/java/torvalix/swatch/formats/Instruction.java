package torvalix.swatch.formats;

import java.util.LinkedList;

/**
 * 
 * This defines the interface for either an instruction
 * or the data encoded in the bin file, such as a string or an integer.
 */

public interface Instruction
{

    public int getAddress();
    
    public String stringFormat() throws Exception;
    
    public String lineString();
    
    public void setAddress(int addr);
    
    /**
     * The size is in bytes, and encode(codes) appends that many bytes as 32-bit words.
     */
    public int size();
    
    public void encode(LinkedList codes) throws Exception;
    
}
