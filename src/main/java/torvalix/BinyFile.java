/*
 * Parses a binary program image from disk into text, data and symbol sections held by a BinyFile.
 * The constructor reads, in order, a four-byte magic matching the characters b, i, n, y, then five
 * 32-bit words (version, endianness flag, text size, data size, text start address), the text and
 * data bytes, and finally symbol records up to end of file. TextSection then hands out 32-bit
 * instructions one at a time through a shared offset, honouring the endianness flag captured by
 * the outer object, and the getters expose each section to callers.
 */
package torvalix;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class BinyFile
{
    /**
     * True unless the header's endianness word equals 1; TextSection reads it to decide whether
     * instruction words are byte-reversed.
     */
    private boolean _isBig;
    private int     _version;
    /**
     * Open only while the constructor runs; its finally block closes it.
     */
    private FileInputStream _file;
    /**
     * Each section stays null if the constructor returned before building it, so the getters can
     * return null.
     */
    private TextSection _text;
    private DataSection _data;
    private SymbolSection _symtab;

    /**
     * Non-static so it can read the enclosing object's _isBig; offset is a byte cursor that
     * advances by 4 per instruction.
     */
    public class TextSection {
        public byte[] _data;
        public int      _startAddr;
        public int              offset=0;
        public int getNextInstruction()
        {
            int val = 0;
            // Needs four whole bytes left; otherwise returns 0 and leaves offset unchanged, so
            // trailing bytes short of a word are never returned.
            if (offset<=_data.length-4)
            {
                // Each byte is sign-extended when shifted, so the mask keeps only its own eight
                // bits; without it a byte such as 0x80 would fill the upper bits with ones. Bytes
                // e3 a0 00 01 assemble as 0xe3a00001.
                val  = (_data[offset] << 24) & 0xff000000;
                val |= (_data[offset+1] << 16) & 0x00ff0000;
                val |= (_data[offset+2] <<  8) & 0x0000ff00;
                val |= (_data[offset+3] <<  0) & 0x000000ff;
                // For a little-endian file the same bytes become 0x0100a0e3.
                if (!_isBig) val = Integer.reverseBytes(val);
                offset += 4;
                // Logs the zero-based instruction index, computed after the increment: offset 4
                // gives index 0.
                System.out.println("instruction "+(offset/4-1)+" = 0x"+Integer.toHexString(val));
            }
            return val;
        }
        public boolean hasMoreInstructions()
        {
            // Same bound as getNextInstruction, so a loop on this never reads past the last full
            // word.
            if (offset<=_data.length-4) return true;
            else return false;
        }
    }

    public class DataSection {
        public byte[] _data;
        public int      _startAddr;
    }

    /**
     * One symbol-table entry pairing an address with its name.
     */
    public class Symbol {
        public int      ADDR;
        public String   NAME;
        public Symbol(int addr, String nm) {
            ADDR = addr;
            NAME = nm;
        }
    }

    /**
     * Lookup tables filled by the constructor, valued by the Symbol object: one keyed by Integer
     * address, one keyed by name.
     */
    public class SymbolSection {
        public HashMap      _symbol2Addr;
        public HashMap      _addr2Symbol;
        public ArrayList    _sortedSymbols;
    }

    /**
     * Every failure prints a message and returns instead of throwing, leaving the object partly
     * built.
     */
    public BinyFile(String filename)
    {
        int eof;
        byte[] header;
        File aFile = new File(filename);
        if (!aFile.exists())
        {
            System.err.println("Invalid filename specified for binary file: "+filename);
            return;
        }
        try
        {
            _file = new FileInputStream(aFile);
            header = new byte[4];
            eof = _file.read(header);
            if (eof==-1 || !(header[0]=='b' && header[1]=='i' && header[2]=='n' && header[3]=='y'))
            {
                System.out.println("Invalid biny header format in file: "+filename);
                return;
            }
            eof = _file.read(header);
            if (eof==-1)
            {
                System.out.println("Invalid biny version format in file: "+filename);
                return;
            }
            // Header words are always assembled most-significant byte first, whatever the
            // endianness flag says; bytes 00 00 00 02 give 2.
            _version = (header[0] << 24) & 0xff000000;
            _version |= (header[1] << 16) & 0x00ff0000;
            _version |= (header[2] <<  8) & 0x0000ff00;
            _version |= (header[3] <<  0) & 0x000000ff;
            System.out.println("version = "+_version);

            eof = _file.read(header);
            if (eof==-1)
            {
                System.out.println("Invalid biny endianness format in file: "+filename);
                return;
            }
            int endianness = (header[0] << 24) & 0xff000000;
            endianness |= (header[1] << 16) & 0x00ff0000;
            endianness |= (header[2] << 8) & 0x0000ff00;
            endianness |= (header[3] << 0) & 0x000000ff;
            System.out.println("endianness = "+endianness);
            // Only the value 1 selects little-endian; 0, 2 or any other value leaves big-endian.
            if (endianness==1) _isBig = false; // otherwise, big-endian
            else _isBig = true;

            eof = _file.read(header);
            if (eof==-1)
            {
                System.out.println("Invalid biny text size format in file: "+filename);
                return;
            }
            int textSize = (header[0] << 24) & 0xff000000;
            textSize |= (header[1] << 16) & 0x00ff0000;
            textSize |= (header[2] << 8) & 0x0000ff00;
            textSize |= (header[3] << 0) & 0x000000ff;
            System.out.println("text size = "+textSize);

            eof = _file.read(header);
            if (eof==-1)
            {
                System.out.println("Invalid biny data size format in file: "+filename);
                return;
            }
            int dataSize = (header[0] << 24) & 0xff000000;
            dataSize |= (header[1] << 16) & 0x00ff0000;
            dataSize |= (header[2] << 8) & 0x0000ff00;
            dataSize |= (header[3] << 0) & 0x000000ff;

            // text starting address
            eof = _file.read(header);
            if (eof==-1)
            {
                System.out.println("Invalid biny text start address format in file: "+filename);
                return;
            }
            int textStartAddr = (header[0] << 24) & 0xff000000;
            textStartAddr |= (header[1] << 16) & 0x00ff0000;
            textStartAddr |= (header[2] << 8) & 0x0000ff00;
            textStartAddr |= (header[3] << 0) & 0x000000ff;
            System.out.println("text starting address = 0x"+Integer.toHexString(textStartAddr));

            // now suck in the actual text and data bytes
            byte[] text = new byte[textSize];
            eof = _file.read(text);
            if (eof==-1)
            {
                System.out.println("Invalid biny text section format in file: "+filename);
                return;
            }
            _text = new TextSection();
            _text._data = text;
            _text._startAddr = textStartAddr;
            // The data section is taken to follow the text directly: text at 0x8000 with 0x100
            // bytes puts data at 0x8100.
            int dataStartAddr = textStartAddr+text.length;

            byte[] data = new byte[dataSize];
            eof = _file.read(data);
            if (eof==-1)
            {
                System.out.println("Invalid biny data section in file: "+filename);
                return;
            }
            _data = new DataSection();
            _data._data = data;
            _data._startAddr = dataStartAddr;

            /* suck in the symbol table a spaghetti of varying length strings and addresses */
            System.out.println("starting symbols...");
            LinkedList unsorted = new LinkedList();
            int num_syms=0;
            // Symbol records run to end of file: a size word, an address word, then the name
            // padded to a four-byte boundary. End of file at the start of a record ends the loop
            // normally; inside a record it returns without setting _symtab.
            while (true)
            {
                System.out.println("barf");
                eof = _file.read(header);
                if (eof==-1) break;
                int symbolSize = (header[0] << 24) & 0xff000000;
                symbolSize |= (header[1] << 16) & 0x00ff0000;
                symbolSize |= (header[2] << 8) & 0x0000ff00;
                symbolSize |= (header[3] << 0) & 0x000000ff;
                eof = _file.read(header);
                if (eof==-1)
                {
                    System.out.println("Invalid biny symbol address in file: "+filename);
                    return;
                }
                int symbolAddr = (header[0] << 24) & 0xff000000;
                symbolAddr |= (header[1] << 16) & 0x00ff0000;
                symbolAddr |= (header[2] << 8) & 0x0000ff00;
                symbolAddr |= (header[3] << 0) & 0x000000ff;
                int nameSize = symbolSize;
                // Rounds up to a multiple of 4: size 5 gives 5 + (4 - 1) = 8 bytes read, of which
                // only the first 5 form the name; a size of 8 stays 8.
                if (nameSize % 4 !=0 ) nameSize = nameSize + (4-(nameSize%4));
                byte[] name = new byte[nameSize];
                eof = _file.read(name);
                if (eof==-1)
                {
                    System.out.println("Invalid biny symbol string in file: "+filename);
                    return;
                }
                StringBuffer buf = new StringBuffer(symbolSize);
                // Each byte is cast straight to a char, one byte per character.
                for (int i=0; i<symbolSize; i++) buf.append((char)name[i]);
                Symbol sym = new Symbol(symbolAddr, buf.toString());
                System.out.println("added symbol: "+sym.NAME+" for address 0x"+Integer.toHexString(sym.ADDR));
                unsorted.addLast(sym);
                num_syms++;
            }
            System.out.println("end of file, bummer:"+num_syms);

            SymbolSection symtab = new SymbolSection();
            symtab._addr2Symbol = new HashMap();
            symtab._symbol2Addr = new HashMap();
            // HashMap.put replaces on a repeated key, so when two symbols share an address or a
            // name, the later one in the file owns that map entry.
            for (Iterator iter = unsorted.iterator(); iter.hasNext(); ) {
                Symbol sym = (Symbol)iter.next();
                symtab._addr2Symbol.put(new Integer(sym.ADDR), sym);
                symtab._symbol2Addr.put(sym.NAME, sym);
            }
            // Assigned only after both maps are filled, so _symtab stays null if any symbol record
            // failed.
            _symtab = symtab;
        }
        catch (Exception e)
        {
            System.err.println("Error instantiating binary file: "+e.getMessage());
            e.printStackTrace();
            return;
        }
        finally
        {
            // Runs on every path after the stream was opened, including early returns and
            // exceptions.
            try { if (_file != null) _file.close(); } catch (Exception e) { }
        }
    }
    
    /**
     * Binary-search insertion into an ArrayList kept in ascending ADDR order over the half-open
     * range begin to end; call with 0 and arr.size(). An equal address is inserted before the
     * matching entry. With addresses 0x10, 0x20, 0x30 and new 0x25: half 1 holds 0x20, lower, so
     * search 2..3; half 2 holds 0x30, higher, so search 2..2 and insert at index 2.
     */
    public static void SortedInsert(ArrayList arr, Symbol sym, int begin, int end)
    {
        if (begin==end)
        {
            arr.add(begin, sym);
            return;
        }
        else
        {
            int half = begin+((end-begin)/2);
            int addr = ((Symbol)arr.get(half)).ADDR;
            if (addr>sym.ADDR) SortedInsert(arr, sym, begin, half);
            else if (addr==sym.ADDR) arr.add(half,sym);
            else SortedInsert(arr, sym, half+1, end);
        }
    }

    /**
     * Returns the live section object, so reading instructions through it moves its shared offset
     * for every caller.
     */
    public TextSection getTextSection() {
        return _text;
    }
    public DataSection getDataSection() {
        return _data;
    }
    public SymbolSection getSymTab() {
        return _symtab;
    }
}
