/*
 * Data item for a string packed four characters per word, first character in the top byte.
 */
package torvalix.swatch.formats;

import java.util.LinkedList;

/**
 * TODO: We only support ASCII right now...later, might have to support
 * ASCIZ unless everything is implicitly null-terminated.
*/

public class DataStringFormat extends DataFormat
{
    private StringBuffer _ascii;
    
    public DataStringFormat(String string)
    {
        super();
        // For example, "Hi" gains two NUL characters to length 4, while "abcd" and the empty
        // string keep their length.
        _ascii = new StringBuffer(string);
        // pad with null characters up to a whole number of words
        while (_ascii.length() % 4 != 0)
        {
            _ascii.append((char)0);
        }
    }
    
    public int[] encode() 
    {
        // The padded length is a multiple of four, so every word has four characters; "Hi" plus
        // padding packs to 0x48690000.
        int[] code = new int[_ascii.length()/4];
        int data = 0, j = 0;
        for (int i = 0; i < _ascii.length(); i+=4)
        {
            data = 0;
            data |= _ascii.charAt(i)<<24;
            data |= _ascii.charAt(i+1)<<16;
            data |= _ascii.charAt(i+2)<<8;
            data |= _ascii.charAt(i+3);
            code[j++] = data;
        }
        return code;
    }
    
    public void encode(LinkedList codes) throws Exception
    {
        int[] c = encode();
        for (int i = 0; i < c.length; i++)
        {
            codes.add(new Integer(c[i]));
        }
    }
    
    public int size()
    {
        // Size counts the padding, so it matches four bytes per encoded word.
        return _ascii.length();
    }
    
    public String lineString()
    {
        // The padding NULs appear inside the quotes too.
        return ".ascii\t\"" + _ascii + "\"";
    }
    
    public String stringFormat() throws Exception
    {
        StringBuffer f = new StringBuffer();
        f.append("\t");
        char c0, c1, c2, c3;
        
        // Unpacks each word back into four characters, padding included, each quoted and followed
        // by a comma.
        int[] c = encode();
        for (int i = 0; i < c.length; i++)
        {
            c0 = (char)(c[i]>>24);
            c1 = (char)((c[i]>>16) & 0xff);
            c2 = (char)((c[i]>>8) & 0xff);
            c3 = (char)((c[i] & 0xff));
            f.append("'" + c0 + "','" + c1 + "','" + c2 + "','" + c3 + "',");
        }
        return f.toString();
    }
    
}
