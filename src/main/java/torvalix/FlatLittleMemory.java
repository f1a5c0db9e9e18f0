package torvalix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The FlatLittleMemory class implements the ARMMemory interface using
 * 1KB pages grouped into arrays of 256 pages, stored little endian.
 * Alignment restrictions are applied on words and halfwords. Any
 * violation of alignment results in an ARMMemoryException.
 */

public class FlatLittleMemory implements ARMMemory
    {
    public static int size4K = 4096;
    public static int size1K = 1024;
    public static int size64K = 65536;
    
    /**
     * An address splits into an array key (bits 18–31), a page within the array (bits 10–17) and a
     * byte within the page (bits 0–9), so one array spans 256 KB. Example: 0x40C10 gives key 1,
     * page 3, offset 0x10.
     */
    public static final int pageSize = 1024;
    public static final int pageMask = 0x3fff;
    public static final int keySize = 16;
    public static final int pageArraySize = 256;
    /**
     * This is 256 * 1 KB - 1, the mask for an offset within one page array.
     */
    public static final int pageArrayMemFootprint = 262143;
    public static final int WRITE_ERR = -2;

    private TreeMap _memory;
    private int _frontier;

    /**
     * Static, so each constructor overwrites it.
     */
    private static int _arenaBaseAddr;

    /**
     * Static, so every constructor replaces the watch table shared by all instances and drops
     * watches set on any earlier one.
     */
    private static TreeMap _watchAddrs;
    
    /**
     * constructor
     * @param arenaBaseAddr Begin address of the memory space.
     */
    public FlatLittleMemory(int arenaBaseAddr)
	{
	_memory = new TreeMap();
	// No pages exist yet. The first sbrk or pagemap creates them.
	_frontier = arenaBaseAddr;
	_arenaBaseAddr = arenaBaseAddr;
	_watchAddrs = new TreeMap();
    }

    public FlatLittleMemory(int arenaBaseAddr, int numPages)
	{
	// Only negative counts become one page. Zero allocates nothing and leaves the frontier at
	// arenaBaseAddr.
	if(numPages < 0) // assign default mem
	    {
	    numPages = 1;
	    }
	
	int arraysLeft = numPages;
	int baseAddr = arenaBaseAddr;
	_arenaBaseAddr = arenaBaseAddr;
	_memory = new TreeMap();
	_watchAddrs = new TreeMap();
	
	while(arraysLeft > 0)
	    {
	    Page []pz = new Page[pageArraySize];
	    int allocCount = 0;
	    
	    if(arraysLeft < pageArraySize)
		{
		allocCount = arraysLeft;
		}
	    else
		{
		allocCount = pageArraySize;
		}
	    
	    // check baseAddr to see if we start in the middle of
	    // a pz array
	    int startIdx = getArrayOffset(baseAddr);
	    // The first array may start midway, so it only gets the slots up to its end, and later
	    // arrays start at slot 0. Example: base 0x8000 with 300 pages fills slots 32–255, then 76
	    // slots of the array at 0x40000, and the frontier ends at 0x53000.
	    if(allocCount > (pageArraySize - startIdx))
		{
		allocCount = pageArraySize - startIdx;
		}
	    
	    for(int i = startIdx; i < allocCount + startIdx; i++)
		{
		pz[i] = new Page();
		}

	    // Replaces any array already stored under this key.
	    setPages(pz, baseAddr);
	    arraysLeft -= allocCount;
	    // Rounds down to the array start, then steps to the next 256 KB boundary.
	    baseAddr = (baseAddr & ~pageArrayMemFootprint) + pageArrayMemFootprint + 1;
	    }
	
	// frontier at end of last malloced arena
	_frontier = arenaBaseAddr + numPages * pageSize;
	}

    private void setPages(Page []p, int addr)
	{
	// The arithmetic shift can carry the sign bit in, and pageMask keeps just the 14 key bits.
	Integer key = new Integer(((addr & 0xffff0000) >> 18) & pageMask);
	_memory.put(key, p);
	}
    
    private Page []getPages(int addr)
	{
	Integer key = new Integer(((addr & 0xffff0000) >> 18) & pageMask);
	return (Page [])_memory.get(key);
	}
    
    private int getArrayOffset(int addr)
	{
	return (addr & 0x0003fc00) >> 10;
	}
    
    private int getPageOffset(int addr)
	{
	return addr & 0x000003ff;
	}

    /**
     * Sets the break point to brkAddr, rounded down to a page boundary.
     * @return the previous break point
     */
    public int setBrkPoint(int brkAddr)
	{
	int retVal = _frontier;
	// Only the frontier moves. No pages are created or freed.
	_frontier = brkAddr & 0xfffffc00;
	return retVal;
	}
    
    public int getBrkPoint()
	{
	return _frontier;
	}

    /**
     * Copies a block of bytes from physical memory to ARM memory.
     * @param startAddr The begin effective address to copy.
     * @param data The raw bytes to copy.
     * @param readPerm Requested read permission (not applied).
     * @param writePerm Requested write permission (not applied).
     * @param execPerm Requested execution permission (not applied).
     * @return 0 for successful operation, otherwise error code
     */
    public int memcpy(int startAddr, byte[] data, boolean readPerm, boolean writePerm, boolean execPerm) throws ARMMemoryException
	{
	Page []pz = getPages(startAddr);
	Page p;
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("No such pages allocated", startAddr);
	    }
	
	p = pz[getArrayOffset(startAddr)];
	
	if(p == null)
	    {
	    throw new ARMMemoryException("No such page allocated", startAddr);
	    }
	
	if( ! p._write)
	    {
	    throw new ARMMemoryException("No writes allowed to page", p, startAddr);
	    }

	// TODO: allow permission settings to all pages in copy region
	
	int j = startAddr & 0x000003ff;
	// addr tracks the start of the current page and j the offset within it. Even empty data
	// requires the first page to exist and be writable.
	int addr = startAddr & 0xfffffc00;
	
	for(int i = 0; i < data.length; i++)
	    {
	    if(j >= pageSize)
		{
		addr += pageSize; // reset j to 0
		pz = getPages(addr);
		if(pz == null)
		    {
		    throw new ARMMemoryException("No such pages allocated", addr);
		    }
		
		p = pz[getArrayOffset(addr)];
		if(p == null)
		    {
		    throw new ARMMemoryException("No such page allocated", addr);
		    }
		
		// Every page crossed is checked. A failure partway leaves the earlier bytes already
		// copied.
		if( ! p._write)
		    {
		    throw new ARMMemoryException("No writes allowed to page", p, addr);
		    }

		j = 0;
		}
	    
	    p.data[j++] = data[i];
	    }
	
	return 0;
	}

    /**
     * Creates fresh page(s) at this particular address, replacing any
     * already mapped there.  Rounds startPages and endPages so that
     * the address range encompasses whole page(s).
     * @param startPage The address which the mapping begins (rounded to page size)
     * @param endPage The address which mapping ends (rounded to page size)
     * @return returns 0 on successful operation, error code otherwise
     */
    public int pagemap(int startPage, int endPage) throws ARMMemoryException
	{
	// Tested before rounding, so a start and end inside the same page still map that page (e.g.
	// 0x1010 to 0x1020 maps 0x1000). Likewise 0x1234 to 0x1a01 becomes 0x1000 to 0x1c00, three
	// pages.
	if(startPage >= endPage)
	    {
	    throw new ARMMemoryException("endPage before startPage", endPage);
	    }
	
	// round startPage and endPage to nearest page boundary
	if((startPage % pageSize != 0) || (endPage % pageSize != 0))
	    {
	    startPage = startPage & 0xfffffc00;
	    endPage = (endPage + pageSize - 1) & 0xfffffc00;
	    }
	
	// if no page array is yet allocated for this address,
	// allocate it immediately
	Page []pz = getPages(startPage);
	if(pz == null)
	    {
	    pz = new Page[pageArraySize]; // initialize array to all 0's
	    setPages(pz, startPage);
	    }
	
	int offs = getArrayOffset(startPage);
	int numPages = (endPage - startPage) / pageSize;
	int j = offs;
	
	for(int i = 0; i < numPages; i++)
	    {
	    // Past the end of an array, page i from startPage is slot 0 of the next array, which is
	    // created if absent.
	    if(j >= pageArraySize)
		{
		int addr = startPage + i * pageSize;
		pz = getPages(addr);
		if(pz == null)
		    {
		    pz = new Page[pageArraySize]; // initialize array to all 0's
		    setPages(pz, addr);
		    }
		j = 0;
		}
	    
	    // Always a new Page, even where one was already mapped.
	    pz[j++] = new Page();
	    }
	
	return 0;
	}

    /**
     * mmap creates num1KPages pages of memory starting at the address
     * startPage.  
     * @param startPage The address which the mapping begins (rounded to page size)
     * @param num1KPages The number of pages of memory to allocate
     * @return 0 on successful operation, error code otherwise
     */
    public int mmap(int startPage, int num1KPages) throws ARMMemoryException
	{
	// Zero pages makes the start equal the end, which pagemap rejects.
	int endPage = startPage + num1KPages * pageSize;
	return pagemap(startPage, endPage);
	}

    public int munmap(int startAddr, int len) throws ARMMemoryException 
	{
	// Each pass clears one whole page and subtracts 1 KB. A partial length still removes its last
	// page, and len <= 0 removes nothing. Example: 0x1200 with len 0x500 clears the pages at
	// 0x1000 and 0x1400.
	startAddr = startAddr & 0xfffffc00;
	Page []pz = getPages(startAddr);
	int j = getArrayOffset(startAddr);
	
	while(len > 0)
	    {
	    if(j >= pageArraySize)
		{
		pz = getPages(startAddr);
		j = 0;
		}
	    if(pz == null)
		{
		throw new ARMMemoryException("munmap: No such pages allocated", startAddr);
		}
	    // Only the slot is cleared. The page array stays in the map.
	    pz[j++] = null;
	    len -= size1K;
	    startAddr += size1K;
	    }
	
	return 0;
	}

    private int max(int a, int b)
	{
	if(b > a)
	    {
	    return b;
	    }
	
	return a;
	}

    /**
     * Allocates memory starting at the _frontier pointer.
     * _frontier is then increased to point to the next free page of memory.
     * The page size is 1KB; requests of 1KB, 4KB or 64KB are supported.
     * Memory deallocation is not supported on this memory system.
     * @param pagesize the number of bytes to allocate (1K, 4K or 64K)
     * @return the address of the beginning of the sbrk'ed section,
     * or -1 if the size is not supported
     */
    public int sbrk(int pagesize)
	{
	// The array for the frontier is created even when the size is then rejected with -1.
	Page []pz = getPages(_frontier);
	int offs;
	int numPages = 0;
	int retAddr;
	
	if(pz == null)
	    {
	    pz = new Page[pageArraySize]; // initialize array to all 0's
	    setPages(pz, _frontier);
	    }
	
	offs = getArrayOffset(_frontier);
	
	retAddr = _frontier;
	
	if(pagesize == size1K)
	    {
	    // A 1 KB request reuses a page already in that slot, keeping its contents. 4 KB and 64 KB
	    // requests always install new pages.
	    Page p = pz[offs];
	    if(p == null)
		{
		p = new Page();
		pz[offs] = p;
		}
	    
	    _frontier += pageSize;
	    
	    return retAddr;
	    }
	else if(pagesize == size4K)
	    {
	    numPages = 4;
	    }
	else if(pagesize == size64K)
	    {
	    numPages = 64;
	    }
    	else
	    {
	    return -1;
	    }

	while(numPages > 0)
	    {
	    // The frontier has moved into the next array, so the lookup restarts there at the
	    // frontier's slot.
	    if(offs >= pageArraySize)
		{
		pz = getPages(_frontier);
		if(pz == null)
		    {
		    pz = new Page[pageArraySize]; // initialize array to all 0's
		    setPages(pz, _frontier);
		    }
		offs = getArrayOffset(_frontier);
		}
	    
	    pz[offs] = new Page();
	    offs++;
	    numPages--;
	    _frontier += pageSize;
	    }

	return retAddr;
	}
    
    /**
     * readWord reads a full word aligned to a word boundary.
     * Each word is assembled from 4 bytes.
     * @param addr The address to read.
     * @return the word at addr
     * @exception ARMMemoryException Raised when access attempt is out of range.
     */
    public int readWord(int addr) throws ARMMemoryException
	{
	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("readWord: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("readWord: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	// Alignment is tested on the page offset, which shares its low bits with addr.
	if(offs % 4 != 0)
	    {
	    throw new ARMMemoryException("readWord: Misaligned address", addr);
	    }
	
	// Watchers fire before the permission test, so they also see accesses that then throw. They
	// match only the exact address given, not the other bytes of the word.
	checkAccess(addr, true);

	if( ! p._read)
	    {
	    throw new ARMMemoryException("readWord: Reads not allowed", addr);
	    }

	int w = 0;
	// Little-endian: the byte at addr is least significant, so bytes 78 56 34 12 read as
	// 0x12345678. The masks stop each byte from sign-extending.
	w |= ( p.data[offs] & 0xff );
	w |= ( p.data[offs+1] << 8 ) & 0xff00;
	w |= ( p.data[offs+2] << 16 ) & 0xff0000;
	w |= ( p.data[offs+3] << 24 ) & 0xff000000;	
	return w;
	}

    /**
     * writeWord writes a word at the address addr on the simulated memory.
     * Values are stored in little endian format.  addr must be word aligned.
     * @param addr The address to write
     * @param word The word to write
     * @exception ARMMemoryException Raised when arguments are out of range.
     */
    public void writeWord(int addr, int word) throws ARMMemoryException
	{
	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("writeWord: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("writeWord: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	if(offs % 4 != 0)
	    {
	    throw new ARMMemoryException("writeWord: Misaligned address", addr);
	    }

	checkAccess(addr, false);

	if( ! p._write)
	    {
	    throw new ARMMemoryException("writeWord: Writes not allowed at ", addr);
	    }
	
	p.data[offs]   = (byte)(word & 0xff);
	p.data[offs+1] = (byte)((word & 0xff00) >> 8);
	p.data[offs+2] = (byte)((word & 0xff0000) >> 16);
	p.data[offs+3] = (byte)((word & 0xff000000) >> 24);
	}

    /**
     * readWordUnaligned reads a word from memory without regard
     * to word boundaries.
     * @param addr memory address
     * @return word assembled from the 4 bytes starting at addr.
     */
    public int readWordUnaligned(int addr) throws ARMMemoryException
	{
	// Offsets 1021–1023 cross into the next page, so the word is read as two halfwords. Each
	// halfword splits into bytes if it too crosses. Watchers then see addr and addr+2 rather than
	// addr alone.
	if(getPageOffset(addr) > pageSize - 4) // the word runs into the next page
	    {
	    return (readHalfUnaligned(addr) & 0xffff) | (readHalfUnaligned(addr+2) << 16);
	    }

	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("readWord: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("readWord: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	checkAccess(addr, true);

	if( ! p._read)
	    {
	    throw new ARMMemoryException("readWord: Reads not allowed", addr);
	    }

	int w = 0;
	w |= ( p.data[offs] & 0xff );
	w |= ( p.data[offs+1] << 8 ) & 0xff00;
	w |= ( p.data[offs+2] << 16 ) & 0xff0000;
	w |= ( p.data[offs+3] << 24 ) & 0xff000000;	
	return w;
	}

    /**
     * Writes word at unaligned address addr without checking
     * word alignment.
     * @param addr address to write.
     * @param word The word to write.
     */
    public void writeWordUnaligned(int addr, int word) throws ARMMemoryException
	{
	// Same split as when reading: two halfwords, with the low half at addr.
	if(getPageOffset(addr) > pageSize - 4) // the word runs into the next page
	    {
	    writeHalfUnaligned(addr, (short)word);
	    writeHalfUnaligned(addr+2, (short)(word >> 16));
	    return;
	    }

	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("writeWord: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("writeWord: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	checkAccess(addr, false);

	if( ! p._write)
	    {
	    throw new ARMMemoryException("writeWord: Writes not allowed at ", addr);
	    }
	
	p.data[offs]   = (byte)(word & 0xff);
	p.data[offs+1] = (byte)((word & 0xff00) >> 8);
	p.data[offs+2] = (byte)((word & 0xff0000) >> 16);
	p.data[offs+3] = (byte)((word & 0xff000000) >> 24);
	}
    
    /**
     * Reads byte at addr.
     * @param addr The address to read from
     * @return Reference to byte
     * @exception ARMMemoryException Raised when access attempt is out of range.
     */
    public byte readByte(int addr) throws ARMMemoryException
	{
	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("readByte: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("readByte: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	checkAccess(addr, true);

	if( ! p._read)
	    {
	    throw new ARMMemoryException("readByte: reads not allowed at ", addr);
	    }

	// Returned as a signed Java byte, so values 0x80–0xff come back negative.
	return p.data[offs];
	}

    /**
     * Stores byte b at address addr
     * @param addr The address to write to
     * @param b The byte to store
     * @exception ARMMemoryException Raised when access attempt is out of range.
     */    
    public void writeByte(int addr, byte b) throws ARMMemoryException
	{
	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("writeByte: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("writeByte: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	checkAccess(addr, false);
	if( ! p._write)
	    {
	    throw new ARMMemoryException("writeByte: Writes not allowed", addr);
	    }
	
	p.data[offs] = b;
	}

    /**
     * readHalf reads a half-word at addr.  addr must be on a halfword boundary
     * @param addr The address to be read
     * @return halfword at addr
     * @exception ARMMemoryException Raised when access attempt is out of range,
     * or address is not on halfword boundary.
     */    
    public short readHalf(int addr) throws ARMMemoryException
	{
	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("readHalf: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("readHalf: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	if(offs % 2 != 0)
	    {
	    throw new ARMMemoryException("readHalf: misaligned address", addr);
	    }
	
	checkAccess(addr, true);

	if( ! p._read)
	    {
	    throw new ARMMemoryException("readHalf: reads not allowed", addr);
	    }

	short s = 0;
	s |= (p.data[offs] & 0xff);
	// The compound assignment narrows to short, so bit 7 of the high byte becomes the sign.
	s |= ((p.data[offs+1] << 8) & 0xff00);	
	return s;
	}

    /**
     * Stores halfword at addr.
     * @param addr The address to write
     * @param half The halfword to write
     * @exception ARMMemoryException Raised when access attempt is out of range.
     */    
    public void writeHalf(int addr, short half) throws ARMMemoryException
	{
	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("writeHalf: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("writeHalf: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	if(offs % 2 != 0)
	    {
	    throw new ARMMemoryException("writeHalf: misaligned address", addr);
	    }

	checkAccess(addr, false);

	if( ! p._write)
	    {
	    throw new ARMMemoryException("writeHalf: Writes not allowed", addr);
	    }
	
	p.data[offs] = (byte)(half & 0xff);
	p.data[offs+1] = (byte)((half & 0xff00) >> 8); 
	}    

    /**
     * readHalfUnaligned reads a half-word at addr.  addr does not have
     * to be on a halfword boundary.
     * @param addr The address to be read
     * @return halfword at addr
     * @exception ARMMemoryException Raised when access attempt is out of range.
     */    
    public short readHalfUnaligned(int addr) throws ARMMemoryException
	{
	// Only offset 1023 crosses a page. The two bytes are then read separately, each with its own
	// checks.
	if(getPageOffset(addr) == pageSize - 1) // the halfword runs into the next page
	    {
	    return (short)((readByte(addr) & 0xff) | (readByte(addr+1) << 8));
	    }

	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("readHalf: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("readHalf: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	checkAccess(addr, true);

	if( ! p._read)
	    {
	    throw new ARMMemoryException("readHalf: reads not allowed", addr);
	    }

	short s = 0;
	s |= (p.data[offs] & 0xff);
	s |= ((p.data[offs+1] << 8) & 0xff00);	
	return s;
	}
    
    /**
     * Stores halfword at addr without regard for boundaries.
     * @param addr The address to write
     * @param half The halfword to write
     * @exception ARMMemoryException Raised when access attempt is out of range.
     */    
    public void writeHalfUnaligned(int addr, short half) throws ARMMemoryException
	{
	if(getPageOffset(addr) == pageSize - 1) // the halfword runs into the next page
	    {
	    writeByte(addr, (byte)half);
	    writeByte(addr+1, (byte)(half >> 8));
	    return;
	    }

	Page []pz = getPages(addr);
	
	if(pz == null)
	    {
	    throw new ARMMemoryException("writeHalf: No such pages allocated", addr);
	    }
	
	Page p = pz[getArrayOffset(addr)];

	if(p == null)
	    {
	    throw new ARMMemoryException("writeHalf: No such page allocated", addr);
	    }
	
	int offs = getPageOffset(addr);

	checkAccess(addr, false);

	if( ! p._write)
	    {
	    throw new ARMMemoryException("writeHalf: Writes not allowed", addr);
	    }
	
	p.data[offs] = (byte)(half & 0xff);
	p.data[offs+1] = (byte)((half & 0xff00) >> 8); 
	}    


    public void watchAddr(int address, int size, Watcher w)
	{
	// size is not stored. Only an access whose start address equals this key is reported, and a
	// second watcher on the same address replaces the first.
	_watchAddrs.put(new Integer(address), w);
	}

    public void stopWatching(int address)
	{
	_watchAddrs.remove(new Integer(address));
	}

    private void checkAccess(int address, boolean read)
	{
	if(_watchAddrs.containsKey(new Integer(address)))
	    {
	    Watcher w = (Watcher)_watchAddrs.get(new Integer(address));
	    if(read)
		{
		// Watchers receive the PC register value at the time of the access.
		w.caughtRead(address, ARMRegisters._registers[ARMRegisters.PC]);
		}
	    else
		{
		w.caughtWrite(address, ARMRegisters._registers[ARMRegisters.PC]);
		}
	    }
	}
    
    /**
     * Loads the contents of a memory dump into memory.
     * @param df Reference to the memory dump to load
     * @exception ARMMemoryException something went wrong with mmap or memcpy
     */
    public void loadDump(DumpFile df) throws ARMMemoryException
	{
	Iterator addrs = df.getAddressIterator();
	Iterator pages = df.getPageIterator();

	while(addrs.hasNext())
	    {
	    // The iterators must stay in step: the nth address pairs with the nth page. Each address
	    // gets one fresh 1 KB page before the copy. Longer page data runs into the following page,
	    // which must already be mapped.
	    int addr = ((Integer)addrs.next()).intValue();
	    mmap(addr, 1);
	    memcpy(addr, (byte [])pages.next(), true, true, true);
	    }
	}

    /**
     * Dumps contents of specified pages to the file filename
     * @param pages Array of pages to dump
     * @param filename Name of file to write memory dump
     */
    public void dumpMemory(int []pages, String filename) throws ARMMemoryException
	{
	DumpFile df = new DumpFile(filename);
	df.setPageSize(pageSize);

	for(int i = 0; i < pages.length; i++)
	    {
	    Page []pz = getPages(pages[i]);

	    if(pz == null)
		{
		throw new ARMMemoryException("dumpMemory: No such pages allocated", pages[i]);
		}
		
	    // Each address selects the whole 1 KB page containing it. The unrounded address is stored
	    // alongside the full page data.
	    Page p = pz[getArrayOffset(pages[i])];

	    if(p == null)
		{
		throw new ARMMemoryException("dumpMemory: No such page allocated", pages[i]);
		}
		
	    checkAccess(pages[i], true);
	    if( ! p._read)
		{
		throw new ARMMemoryException("dumpMemory: reads not allowed", pages[i]);
		}

	    df.addPage(pages[i], p.data);
	    }

	// Reached only once every page was found and readable. Any failure throws before writeOut is
	// called.
	df.writeOut();
	}

	public ArrayList getMemoryContents() {
		ArrayList memoryContents = new ArrayList();
		return memoryContents;
	}

}
