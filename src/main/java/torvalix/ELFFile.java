/*
 * Reads a 32-bit ELF file through a single RandomAccessFile. The outer constructor reads the
 * identification bytes and header, then builds program header, section header and section name
 * string table objects when the header says they exist. Every part is an inner class that shares
 * the file handle and the outer _elfData2LSB flag, seeking to its own offset before reading, so
 * any read moves the pointer seen by every other part. Callers get the parts through the getters,
 * which return null for parts not built, and call close when done. Read or seek failures print a
 * message and exit the process.
 */
package torvalix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.LinkedList;

// Single class for retriving info out of an ELF file

public class ELFFile {
    
    // Base class for ELFHeader, ELFProgramHeader, ELFSectionHeader and
    // ELFStringTable
    public abstract class ELFPart {
        
        /**
         * Set by each subclass constructor; every part of one ELFFile receives the same object, so
         * its file position is shared.
         */
        protected RandomAccessFile di;
        
        public int readHalfBig() {
            int r = 0, a = 0, b = 0;
            // When the outer flag marks the file little-endian (EI_DATA 1), the first byte read
            // becomes the low byte, so 0x28,0x00 give 0x0028; otherwise readHalfLittle handles it.
            // Masking with 0xFF drops the sign extension that readByte carries.
            if (!_elfData2LSB) return readHalfLittle();
            try {
                a = di.readByte() & 0xFF;
                b = di.readByte() & 0xFF;
            } catch (IOException e) {
                System.out.println("exception??");
                System.exit(1);
            }
            r = ((b << 8) | a);
            return r;
        }
        
        public int readHalfLittle() {
            // Treats the first byte as the high byte: 0x00,0x28 give 0x0028. It runs directly or
            // from readHalfBig when the little-endian flag is off.
            int r = 0, a = 0, b = 0;
            try {
                a = di.readByte() & 0xFF;
                b = di.readByte() & 0xFF;
            } catch (IOException e) {
                System.out.println("exception??");
                System.exit(1);
            }
            r = ((a << 8) | b);
            return r;
        }
        
        // Read in a word (32 bits) from the ELF file
        public int readWordBig() {
            // With the little-endian flag set, each successive byte lands eight bits higher, so
            // 0x01,0x02,0x03,0x04 give 0x04030201; otherwise readWordLittle is used. The masks
            // clear the copies of the sign bit that a widened negative byte spreads above its
            // slot. On the last line shift binds tighter than &, so only bits 24 to 31 remain.
            int r = 0;
            if (!_elfData2LSB) return readWordLittle();
            try {
                r |= (di.readByte() & 0xFF);
                r |= (di.readByte() << 8) & 0xFF00;
                r |= (di.readByte() << 16) & 0xFF0000;
                r |= (di.readByte() << 24 &~ 0xFFFFFF);
            } catch (IOException e) {
                System.out.println("exception in ELFFile: readWord: " + e);
                e.printStackTrace();
                System.exit(1);
            }
            return r;
        }
        
        // Read in a word (32 bits) from the ELF file
        public int readWordLittle() {
            // Mirror of readWordBig with the first byte placed in bits 24 to 31:
            // 0x01,0x02,0x03,0x04 give 0x01020304.
            int r = 0;
            try {
                r |= (di.readByte() << 24 &~ 0xFFFFFF);
                r |= (di.readByte() << 16) & 0xFF0000;
                r |= (di.readByte() << 8) & 0xFF00;
                r |= (di.readByte() & 0xFF);
                
            } catch (IOException e) {
                System.out.println("exception in ELFFile: readWord: " + e);
                e.printStackTrace();
                System.exit(1);
            }
            return r;
        }
        
        // Read numbytes / 4 words from ELF file and return an array
        // containing the words, as 32-bit integers
        public int[] readLittleWords(int numbytes) {
            // Checks that numbytes fits in what remains after the current position, then reads
            // numbytes / 4 words through readWordLittle, whatever the header's byte order. A
            // remainder of one to three bytes is not read, so numbytes 10 yields two words and
            // moves the pointer 8 bytes. A negative or oversized count ends the process.
            try {
                if (numbytes < 0 || numbytes > di.length() - di.getFilePointer()) {
                    throw new IOException("size " + numbytes + " exceeds remaining file length");
                }
            } catch (IOException e) {
                System.out.println("error in readLittleWords: " + e);
                System.exit(1);
            }
            int[] data = new int[numbytes / 4];
            
            for (int ii = 0; ii < (numbytes / 4); ii++) {
                data[ii] = readWordLittle();
            }
            
            return data;
        }
        
        // Read numbytes / 4 words from ELF file and return an array
        // containing the words, as 32-bit integers
        public int[] readBigWords(int numbytes) {
            // Same bounds check as readLittleWords, but each word goes through readWordBig, so the
            // result follows the byte order recorded in the header.
            try {
                if (numbytes < 0 || numbytes > di.length() - di.getFilePointer()) {
                    throw new IOException("size " + numbytes + " exceeds remaining file length");
                }
            } catch (IOException e) {
                System.out.println("error in readBigWords: " + e);
                System.exit(1);
            }
            int[] data = new int[numbytes / 4];
            
            for (int ii = 0; ii < (numbytes / 4); ii++) {
                data[ii] = readWordBig();
            }
            
            return data;
        }
        
        // Read numbytes bytes (padded up to a multiple of 4) from ELF file
        // and return an array containing the bytes
        public byte[] readBytesLittle(int numbytes) {
            
            // After the remaining-length check, rounds the buffer up to the next multiple of four
            // (6 becomes 6 + (4 - 2) = 8) and fills it in file order with no reordering. The
            // padding bytes come from whatever follows the region in the file. If the file ends
            // first, RandomAccessFile.read leaves them zero.
            byte[] data = null;
            
            try {
                if (numbytes < 0 || numbytes > di.length() - di.getFilePointer()) {
                    throw new IOException("size " + numbytes + " exceeds remaining file length");
                }
                
                if (numbytes % 4 != 0) {
                    data = new byte[numbytes + (4 - (numbytes % 4))];
                } else {
                    data = new byte[numbytes];
                }
                
                di.read(data);
            } catch (IOException e) {
                System.out.println("error in readBytesLittle");
                e.printStackTrace();
                System.exit(1);
            }
            
            return data;
        }
        
        // Read numbytes bytes (padded up to a multiple of 4) from ELF file
        // and return an array containing the bytes
        public byte[] readBytesBig(int numbytes) {
            
            // Pads like readBytesLittle, then reverses each group of four bytes in place. Because
            // the array length is a multiple of four, ii + 3 stays inside it even when numbytes is
            // not. With numbytes 6 the loop runs for ii 0 and 4, and the second pass swaps two
            // data bytes with two padding bytes.
            byte[] data = null;
            
            try {
                if (numbytes < 0 || numbytes > di.length() - di.getFilePointer()) {
                    throw new IOException("size " + numbytes + " exceeds remaining file length");
                }
                
                if (numbytes % 4 != 0) {
                    data = new byte[numbytes + (4 - (numbytes % 4))];
                } else {
                    data = new byte[numbytes];
                }
                
                di.read(data);
                
                // Swizzle the byte ordering
                for (int ii = 0; ii < numbytes; ii += 4) {
                    byte a = data[ii];
                    byte b = data[ii + 1];
                    byte c = data[ii + 2];
                    byte d = data[ii + 3];
                    data[ii] = d;
                    data[ii + 1] = c;
                    data[ii + 2] = b;
                    data[ii + 3] = a;
                }
                
            } catch (IOException e) {
                System.out.println(e);
                System.exit(1);
            }
            
            return data;
        }
    }
    
    // Represents the usual ELF Header
    public class ELFHeader extends ELFPart  {
        
        private static final int EI_NIDENT = 16;
        
        private static final int EI_MAG0       = 0;
        private static final int EI_MAG1       = 1;
        private static final int EI_MAG2       = 2;
        private static final int EI_MAG3       = 3;
        private static final int EI_CLASS      = 4;
        private static final int EI_DATA       = 5;
        private static final int EI_VERSION    = 6;
        private static final int EI_PAD        = 7;
        
        private static final int ELFCLASSNONE  = 0x0;
        private static final int ELFCLASS32    = 0x1;
        private static final int ELFCLASS64    = 0x2;
        
        private static final int ET_NONE       = 0x0;
        private static final int ET_REL        = 0x1;
        private static final int ET_EXEC       = 0x2;
        private static final int ET_DYN        = 0x3;
        private static final int ET_CORE       = 0x4;
        private static final int ET_LOPROC     = 0xff00;
        private static final int ET_HIPROC     = 0xffff;
        
        private static final int EM_ARM        = 40;
        private static final int EM_386        = 3;
        
        private static final int EV_CURRENT    = 1;
        
        /**
         * First 16 bytes of the file. Indexes 0 to 3 hold the magic checked by the constructor,
         * and EI_CLASS and EI_DATA feed the isElfClass and isElfData predicates.
         */
        private byte[] e_ident = new byte[EI_NIDENT];
        private int e_type;
        private int e_machine;
        private int e_version;
        private int e_entry;
        private int e_phoff;
        private int e_shoff;
        private int e_flags;
        private int e_ehsize;
        private int e_phentsize;
        private int e_phnum;
        private int e_shentsize;
        private int e_shnum;
        private int e_shstrndx;
        
        /**
         * Reads only the 16 identification bytes at the current position, offset 0 for a freshly
         * opened file, and checks the magic 0x7f 'E' 'L' 'F'. A mismatch throws a plain Exception
         * that the outer constructor reports before exiting. An IOException is only printed here.
         * The other header fields are parsed later by read.
         */
        public ELFHeader(RandomAccessFile din) throws Exception {
            
            super();
            di = din;
            
            // Load the identification info for validation purposes
            try {
                // Grab the identification info
                // Should be an integer number of bytes
                di.read(e_ident, 0, EI_NIDENT);
                
                if ((e_ident[EI_MAG0] != 0x7f) || (e_ident[EI_MAG1] != 'E') ||
                    (e_ident[EI_MAG2] != 'L')  || (e_ident[EI_MAG3] != 'F')) {
                    throw new Exception("Not an ELF file");
                }
            } catch (IOException e) {
                System.out.println("io exception");
            }
        }
        
        // Get header info from ELF file
        public void read() {
            
            // Continues from offset 16 where the constructor stopped, so no seek may come between
            // construction and this call. The half and word readers depend on _elfData2LSB, which
            // the outer constructor sets from e_ident before calling this. The fields are consumed
            // in ELF32 header order, 36 bytes in all, ending at offset 52.
            e_type      = readHalfBig();
            e_machine   = readHalfBig();
            e_version   = readWordBig();
            e_entry     = readWordBig();
            e_phoff     = readWordBig();
            e_shoff     = readWordBig();
            e_flags     = readWordBig();
            e_ehsize    = readHalfBig();
            e_phentsize = readHalfBig();
            e_phnum     = readHalfBig();
            e_shentsize = readHalfBig();
            e_shnum     = readHalfBig();
            e_shstrndx  = readHalfBig();
        }
        
        
        public boolean isElfClass32 ()            { return e_ident[EI_CLASS] == ELFCLASS32; }
        public boolean isElfClass64 ()            { return e_ident[EI_CLASS] == ELFCLASS64; }
        public boolean isElfData2LSB ()           { return e_ident[EI_DATA] == 1; }
        public boolean isElfData2MSB ()           { return e_ident[EI_DATA] == 2; }
        public boolean isRelocatable ()           { return e_type == ET_REL; }
        public boolean isExecutable ()            { return e_type == ET_EXEC; }
        public boolean isSharedObj ()             { return e_type == ET_DYN; }
        /**
         * True for every type except relocatable and shared objects, so ET_NONE and ET_CORE count
         * as static too.
         */
        public boolean isStatic ()                { return ((e_type != ET_REL) && (e_type != ET_DYN)); }
        public boolean isArmElf ()                { return e_machine == EM_ARM; }
        public boolean isIntel386Elf()            { return e_machine == EM_386; }
        public boolean isCurrentVer ()            { return e_version == EV_CURRENT; }
        public int   getVersion()                 { return e_version; }
        public int   getVirtualAddressEntry ()    { return e_entry; }
        public int   getProgramHeaderOffset ()    { return e_phoff; }  // Relative to beginning of file
        public int   getSectionHeaderOffset ()    { return e_shoff; }  // Relative to beginning of file
        public int   getFlags ()                  { return e_flags; }
        public int   getElfHeaderSize()           { return e_ehsize; }
        public int   getProgramHeaderEntrySize () { return e_phentsize; }
        public int   getProgramHeaderNumEntries() { return e_phnum; }
        /**
         * Entry size times entry count: 32-byte entries times 5 give 160.
         */
        public int   getProgramHeaderTblSize()    { return e_phentsize * e_phnum; }
        public int   getSectionHeadersize()       { return e_shentsize; }
        public int   getSectionHeaderNumEntries() { return e_shnum; }
        public int   getSectionHeaderTblSize()    { return e_shentsize * e_shnum; }
        public int   getSectionHeaderStrTblIdx()  { return e_shstrndx; }
    }
    
    // Represents program headers
    public class ELFProgramHeader extends ELFPart {
        
        /**
         * Raw list filled by read in file order, one ProgramSegmentDescriptor per entry.
         */
        private LinkedList _segment_descriptors;
        
        /**
         * Holds one program header entry. The predicates compare p_type with the PT_ values or
         * test single bits of p_flags, so flags 5 mean readable and executable but not writable.
         */
        public class ProgramSegmentDescriptor {
            
            public final int PT_NULL        = 0;
            public final int PT_LOAD        = 1;
            public final int PT_DYNAMIC     = 2;
            public final int PT_INTERP      = 3;
            public final int PT_NOTE        = 4;
            public final int PT_SHLIB       = 5;
            public final int PT_PHDR        = 6;
            public final int PT_LOPROC      = 0x70000000;
            public final int PT_HIPROC      = 0x7FFFFFFF;
            
            public final int PF_X = 1;
            public final int PF_W = 2;
            public final int PF_R = 4;
            
            public int p_type;
            public int p_offset;
            public int p_vaddr;
            public int p_paddr;
            public int p_filesz;
            public int p_memsz;
            public int p_flags;
            public int p_align;
            
            public boolean isLoadableSegment() { return PT_LOAD == p_type; }
            public boolean isDynamicLinkInfo() { return PT_DYNAMIC == p_type; }
            public boolean isInterpInvoke() { return PT_INTERP == p_type; }
            public boolean isNote() { return PT_NOTE == p_type; }
            public boolean isShLib() { return false; }   // Reserved
            public boolean isProgHeaderTable() { return PT_PHDR == p_type; }
            public boolean isExecInstructions() { return (p_flags & PF_X) == PF_X; }
            public boolean isWritable() { return (p_flags & PF_W) == PF_W; }
            public boolean isReadable() { return (p_flags & PF_R) == PF_R; }
            public int alignment() { return p_align; }
            public int getSegmentSize() { return p_memsz; }
        }
        
        // Constructor
        public ELFProgramHeader(RandomAccessFile f) {
            // Needs the outer _header already read, because it seeks straight to the program
            // header offset and parses every entry; a failed seek ends the process.
            super();
            di = f;
            _segment_descriptors = new LinkedList();
            try {
                di.seek(ELFFile.this._header.getProgramHeaderOffset());
                read();
            } catch (IOException e) {
                System.out.println("Could not seek to " + ELFFile.this._header.getProgramHeaderOffset());
                System.exit(1);
            }
        }
        
        // Read the entire segment data for the given header
        public byte[] getSegmentData(ProgramSegmentDescriptor d) {
            
            // Seeks to the segment's file offset and returns p_filesz bytes, padded to a multiple
            // of four, in file order. p_memsz is not consulted, so a segment larger in memory than
            // in the file comes back at its file size.
            byte[] data = null;
            try {
                di.seek(d.p_offset);
                data = readBytesLittle(d.p_filesz);
            } catch (IOException e) {
                System.out.println("Could not seek to " + d.p_offset);
                System.exit(1);
            }
            
            return data;
        }
        
        // Get the program header from the ELF file
        public void read() {
            // Reads e_phnum consecutive entries of eight words each, 32 bytes per entry, from the
            // current position. The stride comes from the fields read, not from e_phentsize.
            for (int ii = 1; ii <= ELFFile.this._header.getProgramHeaderNumEntries(); ii++) {
                ProgramSegmentDescriptor d = new ProgramSegmentDescriptor();
                
                d.p_type   = readWordBig();
                d.p_offset = readWordBig();
                d.p_vaddr  = readWordBig();
                d.p_paddr  = readWordBig();
                d.p_filesz = readWordBig();
                d.p_memsz  = readWordBig();
                d.p_flags  = readWordBig();
                d.p_align  = readWordBig();
                
                _segment_descriptors.add(d);
            }
        }
        
        // Return all the program header entries
        public Iterator getSegmentDescriptorIterator() {
            // Raw iterator; each element is a ProgramSegmentDescriptor and must be cast by the
            // caller.
            return _segment_descriptors.iterator();
        }
    }
    
    // Section headers!
    public class ELFSectionHeader extends ELFPart {
        
        /**
         * Descriptors in section header table order, so a position in this list matches a section
         * index.
         */
        private LinkedList _section_descriptors;
        
        /**
         * Holds one section header entry. SHT_LOUSER and SHT_HIUSER exceed the positive int range,
         * so as Java ints they are negative, with SHT_HIUSER equal to -1.
         */
        public class SectionDescriptor {
            
            public final int SHT_NULL       = 0;
            public final int SHT_PROGBITS   = 1;
            public final int SHT_SYMTAB     = 2;
            public final int SHT_STRTAB     = 3;
            public final int SHT_RELA       = 4;
            public final int SHT_HASH       = 5;
            public final int SHT_DYNAMIC    = 6;
            public final int SHT_NOTE       = 7;
            public final int SHT_NOBITS     = 8;
            public final int SHT_REL        = 9;
            public final int SHT_SHLIB      = 10; // (reserved)
            public final int SHT_DYNSYM     = 11;
            public final int SHT_LOPROC     = 0x70000000;
            public final int SHT_HIPROC     = 0x7FFFFFFF;
            public final int SHT_LOUSER     = 0x80000000;
            public final int SHT_HIUSER     = 0xFFFFFFFF;
            
            /**
             * Names indexed by sh_type for types 0 to 11, in the same order as the SHT_ constants.
             */
            private final String[] _strtbl = { "null",
                "progbits",
                "symbol table",
                "string table",
                "relocation info",
                "hash table",
                "dynamic info",
                "note",
                "no bits",
                "relocation info",
                "sh lib (reserved)",
                "dynamic symbol table" };
            
            public int sh_name;
            public int sh_type;
            public int sh_flags;
            public int sh_addr;
            public int sh_offset;
            public int sh_size;
            public int sh_link;
            public int sh_info;
            public int sh_addralign;
            public int sh_entsize;
            
            public boolean isInactive()                  { return sh_type == SHT_NULL; }
            public boolean isProgramDefined()            { return sh_type == SHT_PROGBITS; }
            public boolean isSymbolTable()               { return sh_type == SHT_SYMTAB; }
            public boolean isDynSymbolTable()            { return sh_type == SHT_DYNSYM; }
            public boolean isStringTable()               { return sh_type == SHT_STRTAB; }
            public boolean isRelocationTable()           { return sh_type == SHT_RELA; }
            public boolean isSymbolHashTable()           { return sh_type == SHT_HASH; }
            public boolean isDynamicLinkInfo()           { return sh_type == SHT_DYNAMIC; }
            public boolean isNote()                      { return sh_type == SHT_NOTE; }
            public boolean isNoBits()                    { return sh_type == SHT_NOBITS; }
            public boolean isRelocationInfo()            { return sh_type == SHT_REL; }
            public boolean isShLib()                     { return false; } // Reserved
            /**
             * The three low flag bits are tested separately: sh_flags 6 gives occupiesMemory and
             * isExecutable but not isWritable.
             */
            public boolean isWritable()                  { return (sh_flags & 0x00000001) == 0x1; }
            public boolean occupiesMemory()              { return (sh_flags & 0x00000002) == 0x2; }
            public boolean isExecutable()                { return (sh_flags & 0x00000004) == 0x4; }
            
            public String toString() {
                // Negative types such as SHT_LOUSER, and types from 12 up, fail this test, so
                // 0x70000003 prints as "type 0x70000003".
                if (sh_type < 0 || sh_type >= _strtbl.length)
                    return "type 0x" + Integer.toHexString(sh_type);
                return _strtbl[sh_type];
            }
        }
        
        /**
         * Seeks to e_shoff from the already parsed header and reads every entry at once; a failed
         * seek ends the process.
         */
        public ELFSectionHeader(RandomAccessFile f) {
            super();
            di = f;
            _section_descriptors = new LinkedList();
            try {
                di.seek(ELFFile.this._header.getSectionHeaderOffset());
                read();
            } catch (IOException e) {
                System.out.println("Could not seek to " + ELFFile.this._header.getProgramHeaderOffset());
                System.exit(1);
            }
        }
        
        /**
         * Seeks to the section's file offset and returns sh_size bytes padded up to a multiple of
         * four, in file order. The seek moves the shared pointer, so any part reading afterwards
         * must seek again first.
         */
        public byte[] getSectionData(SectionDescriptor d) {
            
            byte[] data = null;
            
            try {
                di.seek(d.sh_offset);
                data = readBytesLittle(d.sh_size);
            } catch (IOException e) {
                System.out.println("Could not seek to " + d.sh_offset);
                System.exit(1);
            }
            
            return data;
        }
        
        public byte[] getSectionDataUntouched(SectionDescriptor d) {
            
            byte[] data = null;
            
            try {
                di.seek(d.sh_offset);
                data = readBytesLittle(d.sh_size);
            } catch (IOException e) {
                System.out.println("Could not seek to " + d.sh_offset);
                System.exit(1);
            }
            
            return data;
        }
        
        /**
         * Returns sh_size / 4 words built by readWordLittle, first byte most significant, whatever
         * the header's byte order; a trailing partial word is dropped.
         */
        public int[] getSectionDataWords(SectionDescriptor d) {
            
            int[] data = null;
            
            try {
                di.seek(d.sh_offset);
                data = readLittleWords(d.sh_size);
            } catch (IOException e) {
                System.out.println("Could not seek to " + d.sh_offset);
                System.exit(1);
            }
            
            return data;
        }
        
        /**
         * Reads e_shnum entries of ten words, 40 bytes each, from the current position, which the
         * constructor has just set to e_shoff.
         */
        public void read() {
            for (int ii = 1; ii <= ELFFile.this._header.getSectionHeaderNumEntries(); ii++) {
                SectionDescriptor d = new SectionDescriptor();
                
                d.sh_name      = readWordBig();
                d.sh_type      = readWordBig();
                d.sh_flags     = readWordBig();
                d.sh_addr      = readWordBig();
                d.sh_offset    = readWordBig();
                d.sh_size      = readWordBig();
                d.sh_link      = readWordBig();
                d.sh_info      = readWordBig();
                d.sh_addralign = readWordBig();
                d.sh_entsize   = readWordBig();
                
                _section_descriptors.add(d);
            }
            
        }
        
        /**
         * Parses one 40-byte entry wherever the shared file pointer stands, without adding it to
         * the list. ELFStringTable seeks first and then calls this.
         */
        public SectionDescriptor readSectionDescriptor() {
            SectionDescriptor d = new SectionDescriptor();
            
            d.sh_name      = readWordBig();
            d.sh_type      = readWordBig();
            d.sh_flags     = readWordBig();
            d.sh_addr      = readWordBig();
            d.sh_offset    = readWordBig();
            d.sh_size      = readWordBig();
            d.sh_link      = readWordBig();
            d.sh_info      = readWordBig();
            d.sh_addralign = readWordBig();
            d.sh_entsize   = readWordBig();
            
            return d;
        }
        
        // Return all the section header entries
        public Iterator getSectionDescriptorIterator() {
            return _section_descriptors.iterator();
        }
    }
    
    // Section name string table, located through the e_shstrndx header entry
    public class ELFStringTable extends ELFPart {
        /**
         * Bytes of the section name table, padded to a multiple of four, indexed by sh_name
         * values.
         */
        private byte[] _data;
        public ELFStringTable(RandomAccessFile f) {
            super();
            di = f;
            
            try {
                // Finds the name table's own section header entry at e_shoff + e_shstrndx *
                // e_shentsize, e.g. 0x1000 + 20 * 40 = 0x1320, and parses it through the section
                // header object. This works because both parts read the same RandomAccessFile, so
                // this seek positions that read. It needs _section_header to exist, and any
                // failure prints a stack trace and exits.
                di.seek(ELFFile.this._header.e_shoff + (ELFFile.this._header.e_shstrndx * ELFFile.this._header.e_shentsize));
                
                ELFSectionHeader.SectionDescriptor d = ELFFile.this._section_header.readSectionDescriptor();
                di.seek(d.sh_offset);
                _data = readBytesLittle(d.sh_size);
            } catch (Exception e) {
                e.printStackTrace();
                System.exit(1);
            }
        }
        
        /**
         * Returns the NUL-terminated name starting at index, or the bytes up to the table's end if
         * no NUL follows; an index outside the table gives an empty string. With _data holding
         * "\0.text\0", index 1 yields ".text" and index 0 yields "". Each byte is widened to one
         * char with no charset decoding.
         */
        public String getSymbol(int index) {
            int cnt = 0;
            if (index < 0 || index >= _data.length) {
                return "";
            }
            for (int ii = index; ii < _data.length && (char)_data[ii] != '\0'; ii++) {
                cnt++;
            }
            char[] ch = new char[cnt];
            for (int ii = 0; ii < cnt; ii++) {
                ch[ii] = (char)_data[index + ii];
            }
            return new String(ch);
        }
    }
    
    /**
     * Set from EI_DATA before the header fields are parsed; every half and word read in every part
     * consults it.
     */
    private boolean _elfData2LSB = false;
    private ELFHeader _header;
    private ELFProgramHeader _program_header;
    private ELFSectionHeader _section_header;
    private ELFStringTable _string_table;
    private RandomAccessFile _f;
    
    /**
     * Builds the parts in dependency order: header identification, then the byte-order flag, then
     * the other header fields. The program header, section header and string table come next, and
     * each reads _header as it is built. The string table comes last because it reads through
     * _section_header. The two header-table objects are built only when their offset and entry
     * count are both nonzero, and the string table only when e_shstrndx is nonzero; otherwise the
     * getter returns null. A missing file, read error or bad magic prints a message and exits.
     */
    public ELFFile(String name)  {
        
        try {
            _f = new RandomAccessFile(name, "r");
            _header = new ELFHeader(_f);
            if (_header.isElfData2LSB()) {
                _elfData2LSB = true;
            }
            _header.read();
            
            if (_header.getProgramHeaderOffset() != 0 &&
                _header.getProgramHeaderNumEntries() != 0) {
                _program_header = new ELFProgramHeader(_f);
            }
            
            if (_header.getSectionHeaderOffset() != 0 &&
                _header.getSectionHeaderNumEntries() != 0) {
                _section_header = new ELFSectionHeader(_f);
            }
            
            if (_header.getSectionHeaderStrTblIdx() != 0) {
                _string_table = new ELFStringTable(_f);
            }
            
        } catch (FileNotFoundException e) {
            System.out.println("Could not locate " + name);
            System.exit(1);
        } catch (IOException e) {
            System.out.println("Could not read " + name + ": " + e.getMessage());
            System.exit(1);
        } catch (Exception e) {
            System.out.println(name + ": " + e.getMessage());
            System.exit(1);
        }
    }
    
    /**
     * An IOException on close is ignored.
     */
    public void close() {
        try {
            _f.close();
        } catch (IOException e) {
            
        }
    }
    
    public ELFHeader getHeader()                      { return _header; }
    public ELFProgramHeader getProgramHeader()        { return _program_header; }
    public ELFSectionHeader getSectionHeader()        { return _section_header; }
    public ELFStringTable getStringTable()            { return _string_table; }
}
