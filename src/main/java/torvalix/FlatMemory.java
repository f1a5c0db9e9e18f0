/*
 * Implements ARMMemory as a sparse, byte-addressed, big-endian memory kept in two levels: a
 * TreeMap keyed by address bits 18 and up holds arrays of 256 pages, and each page holds 1024
 * bytes, so one array spans 256 KB. Pages are created by the constructor, pagemap and mmap, sbrk
 * or loadDump, and munmap empties their slots again. Every accessor resolves the array, then the
 * page, then the byte offset, and throws ARMMemoryException when a level is missing or the page's
 * read or write flag forbids the access; the aligned accessors also reject misaligned addresses.
 * Before the permission check, the byte, halfword and word accessors report their exact address
 * and the current PC to any Watcher registered there. The break address _frontier marks where sbrk
 * grows the arena next.
 */
package torvalix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FlatMemory implements ARMMemory {

  /**
   * Block sizes that sbrk accepts, compared by value; munmap also steps by size1K.
   */
  public static int size4K = 0x1000;
  public static int size1K = 0x400;
  public static int size64K = 0x10000;

  /**
   * Bytes per page; getPageOffset yields offsets 0 to 1023 and every page-walking loop advances by
   * this amount.
   */
  public static final int pageSize = 1024;

  /**
   * Keeps the array key to 14 bits, the address bits from 18 upward, so keys fall in 0 to 16383
   * even when a negative address is sign-extended by the shift.
   */
  public static final int pageMask = 0x3fff;
  public static final int keySize = 16;
  /**
   * Pages per array; getArrayOffset takes address bits 10 to 17 as the index into it.
   */
  public static final int pageArraySize = 256;
  /**
   * Mask for an address's offset within the 256 KB span of one page array; the paged constructor
   * subtracts it to reach the span's start.
   */
  public static final int pageArrayMemFootprint = 
  (pageArraySize * pageSize) - 1;  // 262143 or 256k - 1

  public static final int WRITE_ERR = -2;

  // basic datatype organized as __.[ARRAY].[OFFSET]
  private TreeMap _memory;
  /**
   * Break address: the constructors set it to the end of the initial arena, sbrk hands it out and
   * advances it, and setBrkPoint replaces it rounded down to 1 KB.
   */
  private int _frontier;
  /**
   * Static, so it holds the base given to the most recently constructed instance.
   */
  private static int _arenaBaseAddr;

  // watcher addresses
  private TreeMap _watchAddrs;

  /**
   * Initialization Constructor.
   * Creates an empty memory whose arena starts at arenaBaseAddr.
   */
  public FlatMemory(int arenaBaseAddr) {
    _memory = new TreeMap();
    _watchAddrs = new TreeMap();
    // No pages exist yet, so the first sbrk at this address creates the array and page it needs.
    _frontier = arenaBaseAddr;
    _arenaBaseAddr = arenaBaseAddr;
  }
  
  /**
   * Initialization Constructor.
   * Allocates numpages * 1kb of memory to the TreeMap
   */
  public FlatMemory(int arenaBaseAddr, int numPages) {
    // A negative count becomes one page; zero is kept, so the loop allocates nothing and the
    // frontier equals the base.
    if (numPages < 0) numPages = 1;

    int arraysLeft = numPages;
    int baseAddr = arenaBaseAddr;

    _arenaBaseAddr = arenaBaseAddr;
    _memory = new TreeMap();
    _watchAddrs = new TreeMap();
    
    while (arraysLeft > 0) {
      Page[] pz = new Page[pageArraySize];
      
      int allocCount = 0;
      if (arraysLeft < pageArraySize) {
        /* not a full allocation */
        allocCount = arraysLeft;
      }
      else {
        /* max allocation for a single array */
        allocCount = pageArraySize;
      }

      // When the base is not on a 256 KB boundary, only slots startIdx to 255 fit in this array.
      // Example: base 0x8000 with 300 pages gives startIdx 32, so the first array fills slots 32
      // to 255 (224 pages) and the array at 0x40000 gets the other 76.
      int startIdx = getArrayOffset(baseAddr);
      if (allocCount > pageArraySize - startIdx) {
        /* the start index is not at zero */
        allocCount = pageArraySize - startIdx;
      }
      
      for (int i = startIdx; i < allocCount+startIdx; i++) 
        pz[i] = new Page();
      
      setPages(pz, baseAddr);
      arraysLeft -= allocCount;
      // Rounds baseAddr down to the start of its 256 KB span and steps to the next span, so every
      // later array starts filling at slot 0.
      baseAddr -= baseAddr & pageArrayMemFootprint;
      baseAddr += pageArrayMemFootprint + 1;
    }
    // Example: base 0x8000 and 300 pages give 0x8000 + 300 * 0x400 = 0x53000, the first byte after
    // the last allocated page.
    _frontier = arenaBaseAddr + (numPages * pageSize);
  }
  
  /**
   * NOTE: specifying something not paged is undefined.
   */
  private void setPages(Page[] p, int addr) {
    // Stores p under the key from address bits 18 and up, replacing any array already held for
    // that span; the low 18 bits of addr play no part.
    Integer key = new Integer(((addr & ~0x3ffff) >> 18) & pageMask);
    _memory.put(key, p);
  }
  
  /**
   * NOTE: specifying something not paged is undefined.
   */
  private Page[] getPages(int addr) {
    // Returns null when no array was stored for the span; callers either throw or create one.
    Integer key = new Integer(((addr & ~0x3ffff) >> 18) & pageMask);
    return (Page[]) _memory.get(key);
  }

  /**
   * Returns the page number of a given address in [0-255].
   * NOTE: specifying an address not allocated is undefined.
   */
  private int getArrayOffset(int addr) {
    // Bits 10 to 17; for example 0x40808 gives 0x800 >> 10 = 2.
    return ((addr & 0x3fc00) >> 10);
  }
  
  /**
   * Returns the page offset of a given address in [0-1023].
   * NOTE: specifying an address not allocated is undefined.
   */
  private int getPageOffset(int addr) {
    return (addr & 0x3ff);
  }

  /**
   * No pages are allocated or freed, so later sbrk calls simply grow from the new value. Example:
   * 0x12345 becomes 0x12000.
   */
  public int setBrkPoint(int brkAddr) {
    int retVal = _frontier;
    _frontier = brkAddr & ~0x3ff;
    return retVal;
  }
    
  public int getBrkPoint() {
    return _frontier;
  }
  
  /**
   * Copies data into memory starting at startAddr; every page touched
   * must be allocated and writable.
   * 
   * @return 0; failures are thrown as ARMMemoryException.
   */
  public int memcpy(int startAddr, byte[] data, boolean readPerm, boolean writePerm, boolean execPerm) throws ARMMemoryException {

    Page p;
    Page[] pz = getPages(startAddr);
    if (pz == null) throw new ARMMemoryException("No such pages allocated", startAddr);

    p = pz[getArrayOffset(startAddr)];
    if (p == null) throw new ARMMemoryException("No such page allocated", startAddr);

    // check for illegal access
    if (!p._write) {
      throw new ARMMemoryException("No writes allowed to page", p, startAddr);
    }

    // j is the offset in the current page and addr is that page's start; when j reaches 1024 the
    // loop moves addr on by one page and restarts j at 0.
    int j = (startAddr) & 0x3ff;
    int addr = startAddr & ~0x3ff; // use this to keep track of actual address

    // Only the first page is checked before copying starts; each later page is checked when
    // reached, so a failure leaves the bytes before that page already written. Empty data copies
    // nothing but still needs a writable first page.
    for (int i = 0; i < data.length; i++) {
      if (j >= pageSize) {
        /* need to load next page */
        addr += pageSize;
        pz = getPages(addr);
        if (pz == null) throw new ARMMemoryException("No such pages allocated", addr);
        p = pz[getArrayOffset(addr)];
        if (p == null) throw new ARMMemoryException("No such page allocated", addr);
        if (!p._write) {
          throw new ARMMemoryException("No writes allowed to page", p, addr);
        }
        j = 0;
      }
      p.data[j++] = data[i];
    }
    
    return 0;
  }
  
  // memory control

  /**
   * Maps pages in a range to active memory (allocating if needs be).
   * 
   */
  public int pagemap(int startPage, int endPage) throws ARMMemoryException {
    // do endPage - startPage pages allocations
    if (startPage >= endPage) {
      // An empty or reversed range is an error, so mmap with zero or fewer pages ends here.
      throw new ARMMemoryException("endPage before startPage", endPage);
    }

    /* mask pages lower bits */
    if (((startPage % pageSize) != 0) || 
        ((endPage % pageSize) != 0)) {
      // Start rounds down and end rounds up, so the range covers every byte named. Example: 0x1234
      // to 0x1800 becomes 0x1000 to 0x1800, two pages.
      startPage = startPage & 0xFFFFFC00;
      endPage = (endPage + pageSize - 1) & 0xFFFFFC00;
    }

    Page[] pz = getPages(startPage);
    if (pz == null) {
      pz = new Page[pageArraySize];
      setPages(pz, startPage);
    }
    int offs = getArrayOffset(startPage);
    int numPages = (endPage - startPage) / pageSize;
    int j = offs;
    for (int i = 0; i < numPages; i++) {
      /* check for full page set and need to preload new page */
      if (j >= pageArraySize) {
        // Page i begins at startPage + i * 1024, here the first page of the next span. Example:
        // start 0x3FC00 (slot 255) for two pages puts page 1 at 0x40000, slot 0.
        int addr = startPage + (i * pageSize);
        pz = getPages(addr);
        if (pz == null) {
          pz = new Page[pageArraySize];
          setPages(pz, addr);
        }
        j = 0;
      }
      // Each slot gets a fresh Page, replacing any page already mapped there, so its previous
      // contents are discarded.
      pz[j++] = new Page();
    }
    return 0;
  }

  // 1K only - memory events
  public int mmap(int startPage, int num1KPages) throws ARMMemoryException {
    // startPage is a byte address; the end lies num1KPages KB past it, and pagemap rounds both to
    // page bounds.
    int endPage = startPage + (num1KPages * pageSize);
    return pagemap(startPage, endPage);
  }

  public int munmap(int startAddr, int len) throws ARMMemoryException {
    // The start rounds down to its page but len counts from there, one page per 1 KB or part of
    // one: len 1 clears one page, len 0 none, and 0x1200 with len 0x400 clears only the page at
    // 0x1000.
    startAddr = startAddr & 0xFFFFFC00;
    Page[] pz = getPages(startAddr);
    int j = getArrayOffset(startAddr);
    while (len > 0) {
      // Past slot 255 the next span's array is fetched; if it is missing, the pages before it have
      // already been cleared when the exception is thrown.
      if (j >= pageArraySize) {
        pz = getPages(startAddr);
        j = 0;
      }
      if (pz == null) throw new ARMMemoryException("munmap: No such pages allocated", startAddr);
      // Only the slot is emptied; the array stays in the map, and accesses to this page then throw
      // "No such page allocated".
      pz[j++] = null;
      len -= size1K;
      startAddr += size1K;
    }
    return 0;
  }
  
  private int max(int a, int b) {
    if (b > a) return b;
    else return a;
  }

  // gross grow arena sort of function 
  public int sbrk(int pagesize) {
    // The array for the current break is created up front, even for a size that is then rejected
    // with -1.
    Page[] pz = getPages(_frontier);
    if (pz == null) {
      pz = new Page[pageArraySize];
      setPages(pz, _frontier);
    }
    int offs = getArrayOffset(_frontier);
    int numPages = 0;
    Page p;
    int retAddr = _frontier;
    // A 1 KB request keeps an existing page at the break and only creates one if the slot is
    // empty; numPages stays 0, so the loop is skipped.
    if (pagesize == size1K) {
      p = pz[offs];
      if (p == null) {
        p = new Page();
        pz[offs] = p;
      }
      _frontier += pageSize;
    }
    else if (pagesize == size4K) {
      // 4 KB and 64 KB requests create 4 or 64 fresh pages in the loop, replacing any already in
      // those slots.
      numPages = 4;
    } else if (pagesize == size64K) {
      numPages = 64;
    }
    else {
      return -1;
    }

    for (; numPages > 0; numPages--) {
      // After slot 255 the break has reached the next span. Example: from 0x3F000 a 64 KB request
      // fills slots 252 to 255, continues from slot 0 of the array for 0x40000, and leaves the
      // break at 0x4F000.
      if (offs >= pageArraySize) {
        pz = getPages(_frontier);
        if (pz == null) {
          pz = new Page[pageArraySize];
          setPages(pz, _frontier);
        }
        offs = getArrayOffset(_frontier);
      }
      pz[offs] = new Page();
      offs++;
      _frontier += pageSize;
    }
    // The old break, which is the start of the new block.
    return retAddr;
  }  
  
  public int readWord(int addr) throws ARMMemoryException {

    int offs, w = 0;
    Page[] pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("readWord: No such pages allocated", addr);

    Page p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("readWord: No such page allocated", addr);

    offs = getPageOffset(addr);
    // Pages start on 1 KB bounds, so the page offset shares its low two bits with the address and
    // this rejects any address not a multiple of 4.
    if (offs % 4 != 0) 
      throw new ARMMemoryException("readWord: Misaligned address", addr);
    
    // Watchers hear of the read before permission is checked, so they also see reads that then
    // throw.
    checkAccess(addr, true);
    // check for illegal access
    if (!p._read) {
      throw new ARMMemoryException("readWord: Reads not allowed", addr);
    }
    
    // Bytes are signed, so each shifted value is masked to its own lane; bytes 0x12 0x34 0x56 0xF8
    // give 0x123456F8, most significant byte at the lowest address.
    w |= (p.data[offs  ] << 24) & 0xFF000000; 
    w |= (p.data[offs+1] << 16) & 0x00FF0000;
    w |= (p.data[offs+2] << 8)  & 0x0000FF00;
    w |= (p.data[offs+3])       & 0x000000FF;
    
    return w;
  }

  public void writeWord(int addr, int word) throws ARMMemoryException {
    Page p, pz[];
    int offs;
    pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("writeWord: No such pages allocated", addr);

    p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("writeWord: No such page allocated", addr);

    offs = getPageOffset(addr);
    if (offs % 4 != 0)
      throw new ARMMemoryException("writeWord: Misaligned address", addr);
    
    checkAccess(addr, false);
    // check for illegal access
    if (!p._write) {
      throw new ARMMemoryException("writeWord: Writes not allowed at ", addr);
    }
    
    // Stored big-endian to match readWord: 0x12345678 lands as 0x12, 0x34, 0x56, 0x78.
    p.data[offs]   = (byte)((word >> 24) & 0x000000FF);
    p.data[offs+1] = (byte)((word >> 16) & 0x000000FF);
    p.data[offs+2] = (byte)((word >> 8)  & 0x000000FF);
    p.data[offs+3] = (byte)((word)       & 0x000000FF); 
  }

  public int readWordUnaligned(int addr) throws ARMMemoryException {
    int offs, w = 0;
    // Offsets 1021 to 1023 would index past the page, so the word is read as two halfwords with
    // their own lookups and watcher checks; the low half is masked because a short sign-extends
    // when widened.
    if (getPageOffset(addr) > pageSize - 4) // the word runs into the next page
      return (readHalfUnaligned(addr) << 16) | (readHalfUnaligned(addr + 2) & 0xFFFF);

    Page[] pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("readWord: No such pages allocated", addr);

    Page p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("readWord: No such page allocated", addr);

    offs = getPageOffset(addr);    
    
    checkAccess(addr, true);
    // check for illegal access
    if (!p._read) {
      throw new ARMMemoryException("readWord: Reads not allowed", addr);
    }
    
    w |= (p.data[offs  ] << 24) & 0xFF000000; 
    w |= (p.data[offs+1] << 16) & 0x00FF0000;
    w |= (p.data[offs+2] << 8)  & 0x0000FF00;
    w |= (p.data[offs+3])       & 0x000000FF;
    
    return w;
  }

  public void writeWordUnaligned(int addr, int word) throws ARMMemoryException {
    Page p, pz[];
    int offs;
    // Offsets past 1020 split into two halfword writes, high half first; if the second page is
    // missing or read-only, the first half is already stored.
    if (getPageOffset(addr) > pageSize - 4) { // the word runs into the next page
      writeHalfUnaligned(addr, (short)(word >> 16));
      writeHalfUnaligned(addr + 2, (short)word);
      return;
    }
    pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("writeWord: No such pages allocated", addr);

    p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("writeWord: No such page allocated", addr);

    offs = getPageOffset(addr);
    
    checkAccess(addr, false);
    // check for illegal access
    if (!p._write) {
      throw new ARMMemoryException("writeWord: Writes not allowed at ", addr);
    }
    
    p.data[offs]   = (byte)((word >> 24) & 0x000000FF);
    p.data[offs+1] = (byte)((word >> 16) & 0x000000FF);
    p.data[offs+2] = (byte)((word >> 8)  & 0x000000FF);
    p.data[offs+3] = (byte)((word)       & 0x000000FF); 
  }
  
  public byte readByte(int addr) throws ARMMemoryException {
    Page[] pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("readByte: No such pages allocated", addr);

    Page p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("readByte: No such page allocated", addr);

    int offs = getPageOffset(addr);
    
    checkAccess(addr, true);
    // check for illegal access
    if (!p._read) {
      throw new ARMMemoryException("readByte: reads not allowed at ", addr);
    }
    // Returned signed; callers wanting 0 to 255 must mask it.
    return p.data[offs];
  }

  public void writeByte(int addr, byte b) throws ARMMemoryException {
    Page[] pz;
    Page p;
    int offs;
    pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("writeByte: No such pages allocated", addr);
    
    p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("writeByte: No such page allocated", addr);

    offs = getPageOffset(addr);
    checkAccess(addr, false);
    // check for illegal access
    if (!p._write) {
      throw new ARMMemoryException("writeByte: Writes not allowed", addr);
    }
    p.data[offs] = b;
  }

  public short readHalf(int addr) throws ARMMemoryException {
    Page[] pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("readHalf: No such pages allocated", addr);
    
    Page p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("readHalf: No such page allocated", addr);

    int offs = getPageOffset(addr);
    // Halfwords must sit on even addresses; offset 1023 is odd, so an aligned halfword never
    // crosses a page.
    if (offs % 2 != 0) throw new ARMMemoryException("readHalf: misaligned address", addr);
    
    checkAccess(addr, true);
    if (!p._read) {
      throw new ARMMemoryException("readHalf: reads not allowed", addr);
    }
    short s = 0;
    // Big-endian; the compound |= narrows to short, so a high byte of 0x80 or more gives a
    // negative value.
    s |= (p.data[offs  ] << 8) & 0xFF00;
    s |= (p.data[offs+1])      & 0x00FF;
    return s;
  }

  public void writeHalf(int addr, short half) throws ARMMemoryException {
    Page[] pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("writeHalf: No such pages allocated", addr);

    Page p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("writeHalf: No such page allocated", addr);

    int offs = getPageOffset(addr);

    if (offs % 2 != 0) {
      throw new ARMMemoryException("writeHalf: misaligned address", addr);
    }
    
    checkAccess(addr, false);    
    if (!p._write) {
      throw new ARMMemoryException("writeHalf: Writes not allowed", addr);
    }
    p.data[offs]   = (byte)((half >> 8) & 0x00FF);
    p.data[offs+1] = (byte)((half)      & 0x00FF); 
  }

  public short readHalfUnaligned(int addr) throws ARMMemoryException {
    // Only offset 1023 leaves the page; the two bytes then come from separate readByte calls, each
    // checked and watched, and the low byte is masked because readByte returns it signed.
    if (getPageOffset(addr) == pageSize - 1) // the halfword runs into the next page
      return (short)((readByte(addr) << 8) | (readByte(addr + 1) & 0xFF));

    Page[] pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("readHalf: No such pages allocated", addr);
    
    Page p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("readHalf: No such page allocated", addr);

    int offs = getPageOffset(addr);        
    checkAccess(addr, true);
    if (!p._read) {
      throw new ARMMemoryException("readHalf: reads not allowed", addr);
    }
    short s = 0;
    s |= (p.data[offs  ] << 8) & 0xFF00;
    s |= (p.data[offs+1])      & 0x00FF;
    return s;
  }

  public void writeHalfUnaligned(int addr, short half) throws ARMMemoryException {
    // At offset 1023 the bytes go through writeByte one at a time, high byte first, so a failure
    // on the next page leaves the first byte written.
    if (getPageOffset(addr) == pageSize - 1) { // the halfword runs into the next page
      writeByte(addr, (byte)(half >> 8));
      writeByte(addr + 1, (byte)half);
      return;
    }
    Page[] pz = getPages(addr);
    if (pz == null) throw new ARMMemoryException("writeHalf: No such pages allocated", addr);

    Page p = pz[getArrayOffset(addr)];
    if (p == null) throw new ARMMemoryException("writeHalf: No such page allocated", addr);

    int offs = getPageOffset(addr);
    
    checkAccess(addr, false);    
    if (!p._write) {
      throw new ARMMemoryException("writeHalf: Writes not allowed", addr);
    }
    p.data[offs]   = (byte)((half >> 8) & 0x00FF);
    p.data[offs+1] = (byte)((half)      & 0x00FF); 
  }

  //###############################################
  //#### FOR DEBUGGING MEMORY ACCESS FUNCTIONS ####
  //###############################################

  public void watchAddr(int address, int size, Watcher w) {
    // One watcher per exact address: a second call for the same address replaces the first. Only
    // an access's start address is matched, so a word access at 0x100 is not reported to a watcher
    // at 0x102.
    _watchAddrs.put(new Integer(address), w);
  }
  
  public void stopWatching(int address) {
    _watchAddrs.remove(new Integer(address));
  }

  private void checkAccess(int address, boolean read) {
    Watcher w;
    // The PC reported is read from the static register array at the moment of the access.
    if (_watchAddrs.containsKey(new Integer(address))) {
      w = (Watcher)_watchAddrs.get(new Integer(address));
      if (read)
        w.caughtRead(address, ARMRegisters._registers[ARMRegisters.PC]);
      else
        w.caughtWrite(address, ARMRegisters._registers[ARMRegisters.PC]);
    }
  }

  //###############################################
  //### FOR LOADING AND DUMPING MEMORY CONTENTS ###
  //###############################################

  public void loadDump(DumpFile df) throws ARMMemoryException {
    Iterator addrs, pages;
    int addr;

    addrs = df.getAddressIterator();
    pages = df.getPageIterator();
    
    // Addresses and pages are consumed in step, so the dump must supply at least as many pages as
    // addresses. Each address gets a fresh page through mmap, discarding mapped contents, before
    // memcpy copies its bytes in.
    while (addrs.hasNext()) {      
      addr = ((Integer)addrs.next()).intValue();
      mmap(addr, 1);
      memcpy(addr, (byte[])pages.next(), true, true, true);
    }
  }

  public void dumpMemory(int[] pages, String filename) throws ARMMemoryException {

    DumpFile df = new DumpFile(filename);
    Page p;
    Page[] pz;
    df.setPageSize(pageSize);

    // The whole 1 KB page containing each address is added under the address as given. Any missing
    // or unreadable page throws before writeOut, so the file is written only when every page
    // passes.
    for (int i=0; i<pages.length; i++) {
      pz = getPages(pages[i]);
      if (pz == null) throw new ARMMemoryException("dumpMemory: No such pages allocated", pages[i]);

      p = pz[getArrayOffset(pages[i])];
      if (p == null) throw new ARMMemoryException("dumpMemory: No such page allocated", pages[i]);

      checkAccess(pages[i], true);
      // check for illegal access
      if (!p._read) {
        throw new ARMMemoryException("dumpMemory: reads not allowed", pages[i]);
      }
      df.addPage(pages[i], p.data);
    }
    df.writeOut();
  }

  public ArrayList getMemoryContents()
  {
      ArrayList memoryContents = new ArrayList();
      // TreeMap iterates keys in ascending order, and slots and offsets ascend within each, so
      // entries come out sorted by address.
      Iterator iter = _memory.entrySet().iterator();
      while ( iter.hasNext() )
      {
          Map.Entry entry = (Map.Entry)iter.next();
          Integer Key = (Integer)entry.getKey();
          long KeyAddress = Key.intValue();
          // Widened to long before the shift, so span starts up to 0xFFFC0000 stay positive.
          KeyAddress <<= 18;
          Page[] pages = (Page[])entry.getValue();
          for ( int page = 0; page < pages.length; ++page )
          {
              byte[] pagedata = new byte[0];
              try {
                  // An empty slot is null, so this throws and the page is skipped.
                  pagedata = pages[page].data;
              } catch ( NullPointerException e ) {
                  continue;
              }
              memoryContents.ensureCapacity( memoryContents.size() + pagedata.length );
              long PageAddress = page << 10;
              for ( int pagebyte = 0; pagebyte < pagedata.length; pagebyte += 4 )
              {
                  long instruction = 0, filter = 0xFF, byteval;
                  int bitshift = 24;
                  // Builds each 4-byte group big-endian in a long, each byte masked to 0 to 255 so
                  // the word is never negative; a group cut short by the end of the data keeps
                  // zeros in its missing low bytes.
                  for ( int count = pagebyte; count < pagebyte+4; ++count )
                  {
                      if ( count >= pagedata.length ) continue;
                      byteval = 0;
                      byteval |= pagedata[count];
                      byteval &= filter;
                      instruction |= (byteval << bitshift);
                      bitshift -= 8;
                  }
                  long WordAddress = pagebyte;
                  // Example: key 1, slot 2, offset 8 gives 0x40000 + 0x800 + 8 = 0x40808, stored
                  // with the word as {address, word}.
                  long Address = KeyAddress+PageAddress+WordAddress;
                  long[] newElement = { Address, instruction };
                  memoryContents.add( newElement );
              }
          }
      }
      return memoryContents;
  }
}
