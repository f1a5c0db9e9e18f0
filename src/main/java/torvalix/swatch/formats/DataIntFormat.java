/*
 * Data item for one int: it takes four bytes, encodes to its own value unchanged and lists as,
 * e.g., .int, a tab and 42.
 */
package torvalix.swatch.formats;

import java.util.LinkedList;

public class DataIntFormat extends DataFormat
{
    private int _int;
    
    public DataIntFormat(int dataint)
    {
        super();
        _int = dataint;
    }
    
    public int size()
    {
        return 4;
    }
    
    public int encode() 
    {
        return _int;
    }
    
    public void encode(LinkedList codes) throws Exception
    {
        codes.add(new Integer(_int));
    }
    
    public String stringFormat() throws Exception
    {
        return "" + _int;
    }
    
    public String lineString()
    {
        return ".int\t" + _int;
    }
    
}
