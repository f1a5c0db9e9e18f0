package torvalix.swatch.formats;

/**
 * 
 * The DataFormat contains code that is data. It is a sequence of one or more
 * bytes but is not an instruction in the ARM instruction set. Any data in the
 * .data segment, of any type, should be treated somehow by creating a subtype
 * of DataFormat. All times it must conform to the interface "Instruction".
 */

public abstract class DataFormat implements Instruction
{
    /**
     * Set when addresses are laid out. It is 0 until then.
     */
    private int _address;
    
    public DataFormat() {}
    
    public int getAddress()
    {
        return _address;
    }
    
    /**
     * The empty strings here are defaults for subtypes that do not override them.
     */
    public String stringFormat() throws Exception
    {
        return "";
    }
    
    public String lineString()
    {
        return "";
    }
    
    public void setAddress(int addr)
    {
        _address = addr;
    }
    
}
