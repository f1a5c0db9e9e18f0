/*
 * Machine instruction built by running its ordered InstructionFormat encoders over its operands.
 * Each encoder gets the code so far and returns the updated code, starting from 0, and the word is
 * four bytes.
 */
package torvalix.swatch.formats;

import java.util.Iterator;
import java.util.LinkedList;

public class Format implements Instruction
{ 
    protected LinkedList _encoderList = new LinkedList();
    protected LinkedList _operands;
    protected String _line = "";
    protected int _address;
    
    public static Format currentFormat = null;
    
    public Format() {}
    
    public int size()
    {
        return 4;
    }
    
    public InstructionInstance newInstructionInstance()
    {
        // The new instance shares this list object, so encoders added later to either are seen by
        // both.
        return new InstructionInstance(_encoderList);
    }
    
    public int getAddress()
    {
        return _address;
    }
    
    public void setAddress(int addr)
    {
        _address = addr;
    }
    
    public Format add(InstructionFormat e)
    {
        _encoderList.add(e);
        return this;
    }
    
    public void setLine(String line)
    {
        _line = line;
    }
    
    public void setOperands(LinkedList operands)
    {
        _operands = operands;
    }
    
    public int encode() throws Exception
    {
        // currentFormat holds this instruction while the loop runs and is cleared when it finishes
        // normally.
        currentFormat = this;
        int code = 0;
        // setOperands must be called first; the copy means encoders that take operands off the
        // list leave the stored list intact for the next encode call.
        LinkedList operands = new LinkedList(_operands);
        Iterator encodersIter = _encoderList.iterator();
        
        while (encodersIter.hasNext())
        {
            Object o = encodersIter.next();
            assert o instanceof InstructionFormat;
            InstructionFormat encoder = (InstructionFormat)o;
            code = encoder.encode(code, operands);
        }
        currentFormat = null;
        return code;
    }
    
    public void encode(LinkedList codes) throws Exception
    {
        int c = encode();
        codes.add(new Integer(c));
    }
    
    public String stringFormat() throws Exception
    {
        int code = encode();
        StringBuffer buf = new StringBuffer();
        buf.append("\tHex: 0x" + Integer.toHexString(code) + "\n");
        // toHexString and toBinaryString omit leading zeros, e.g. code 10 gives 0xa and 0b1010.
        buf.append("\tBin: 0b" + Integer.toBinaryString(code));
        return buf.toString();
    }
    
    public String lineString()
    {
        return _line;
    }
    
}
