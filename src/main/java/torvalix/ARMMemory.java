/*
 * Declares the memory interface the simulator uses: mapping, the break point, sized reads and
 * writes, watch callbacks, and loading and saving dumps. It also defines DumpFile, which moves
 * pages to and from a binary file. A DumpFile holds two parallel lists, page addresses and page
 * byte arrays. addPage or readIn fills them, and writeOut or the two iterators read them back,
 * with the iterators advanced in step. The file holds one page-size code byte, then records made
 * of a 4-byte big-endian address and one full page of bytes.
 */
package torvalix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public interface ARMMemory {
	/* Direct manipulation of the memory */
	public int memcpy(int addr, byte[] bytes, boolean read, boolean write, boolean exec) throws ARMMemoryException;
	public int pagemap(int addr, int size) throws ARMMemoryException;
	public int mmap(int addr, int size) throws ARMMemoryException;
	public int munmap(int addr, int size) throws ARMMemoryException;

	/* Set and get the break point. */
	public int setBrkPoint(int newBrk);
	public int getBrkPoint();
	public int sbrk(int size);

	/* Generic read and write functions. */
	public int readWord(int addr) throws ARMMemoryException;
	public void writeWord(int addr, int value) throws ARMMemoryException;
	public int readWordUnaligned(int addr) throws ARMMemoryException;
	public void writeWordUnaligned(int addr, int value) throws ARMMemoryException;
	public byte readByte(int addr) throws ARMMemoryException;
	public void writeByte(int addr, byte value) throws ARMMemoryException;
	public short readHalf(int addr) throws ARMMemoryException;
	public void writeHalf(int addr, short value) throws ARMMemoryException;
	public short readHalfUnaligned(int addr) throws ARMMemoryException;
	public void writeHalfUnaligned(int addr, short value) throws ARMMemoryException;

	/* Watch an address. */
	public void watchAddr(int addr, int size, Watcher w);
	public void stopWatching(int addr);

	public void loadDump(DumpFile dump) throws ARMMemoryException;
	public void dumpMemory(int[] addrs, String fileName) throws ARMMemoryException;
	public ArrayList  getMemoryContents();	
	
	/**
	 * Callback pair handed to watchAddr; each call receives the address touched and a value for
	 * that access.
	 */
	public interface Watcher
	{
		public void caughtWrite(int addr, int value);
		public void caughtRead(int addr, int value);
	}
	
	public class DumpFile
	{
		private File _file;
		private String _name;
		private int _pageSize;
		/**
		 * Parallel to _pages: entry i here is the start address of the page at entry i there, and
		 * the two lists are only ever appended or replaced together.
		 */
		private LinkedList _pageAddrs;
		private LinkedList _pages;
		
		public DumpFile(String name)
		{
			_name = name;
			_file = new File(name);
			_pageAddrs = new LinkedList();
			_pages = new LinkedList();
			_pageSize = 1024; /* 1k page size is default */
		}

		/**
		 * Only 1024, 4096 and 65536 are accepted; any other size is reported on standard error and
		 * the current size is kept.
		 */
		public void setPageSize(int size)
		{
			/* valid pagesizes are 1k, 4k and 64k */
			if((size != 1024) && (size != 4096) && (size != 65536))
			{
				System.err.println("invalid pagesize: " + size);				
				return;
			}
			_pageSize = size;
		}
		
		/**
		 * Callers must pass a page whose length equals the page size, because readIn reads exactly
		 * page-size bytes per record and writeOut writes the array as it is.
		 */
		public void addPage(int addr, byte[] page)
		{
			_pageAddrs.addLast(new Integer(addr));
			_pages.addLast(page);
		}
		
		/**
		 * Yields Integer addresses in insertion order; advance it together with getPageIterator to
		 * match each address to its page.
		 */
		public Iterator getAddressIterator()
		{
			return _pageAddrs.iterator();
		}
		
		public Iterator getPageIterator()
		{
			return _pages.iterator();
		}
		
		/**
		 * Replaces the page lists with the file contents; an I/O error, or a file that ends inside
		 * a page, is rethrown as ARMMemoryException with address 0.
		 */
		public void readIn() throws ARMMemoryException
		{
			try(FileInputStream fin = new FileInputStream(_file))
			{
				/* Read in the size of the pages used in this dump. */
				int psize = fin.read();
				// An empty file or an unknown size code only prints an error and returns, leaving
				// the existing pages and page size untouched.
				if(psize == -1)
				{
					System.err.println("Error: Invalid page size. Dump file too short");
					return;
				}
				// The size code is the page size in kilobytes: 1, 4 or 64.
				switch(psize)
				{
					case 1:
						_pageSize = 1024;
						break;
					case 4:
						_pageSize = 4096;
						break;
					case 64:
						_pageSize = 65536;
						break;
					default:
						System.err.println("Error: Invalid pagesize specified in dump file");
						return;
				}
				// Pages are collected in local lists and installed only after the whole file has
				// parsed, so a failure midway leaves the previous contents in place.
				LinkedList pagez = new LinkedList();
				LinkedList addrz = new LinkedList();
				// The first address byte doubles as the end-of-file test: -1 here means the file
				// ended after the last full record.
				int b = fin.read();
				while(b != -1)
				{
					int addr;
					byte bytez[];
					// Assembles the address most significant byte first; for example bytes 0x00
					// 0x01 0x80 0x00 give 0x00018000.
					addr = (b << 24) & 0xff000000;
					b = fin.read();
					addr = addr | ((b << 16) & 0x00ff0000);
					b = fin.read();
					addr = addr | ((b << 8) & 0x0000ff00);
					b = fin.read();
					addr = addr | (b & 0x000000ff);
					addrz.addLast(new Integer(addr));
					bytez = new byte[_pageSize];
					// Any read count other than the page size, including -1 at end of stream,
					// aborts the load.
					if(fin.read(bytez) != _pageSize)
						throw new java.io.EOFException("Dump file ends inside the page at 0x" + Integer.toHexString(addr));
					pagez.addLast(bytez);
					b = fin.read();
				}
				_pageAddrs = addrz;
				_pages = pagez;
			}
			catch(Exception e)
			{
				throw new ARMMemoryException("Could not read dump file " + _name + ": " + e.getMessage(), 0);
			}
		}
		
		/**
		 * Writes the size code and then every address and page record in list order, in the layout
		 * readIn parses.
		 */
		public void writeOut() throws ARMMemoryException
		{
			try(FileOutputStream fo = new FileOutputStream(_file))
			{
				// Maps the page size back to its kilobyte code; the default branch writes 0, a
				// code readIn rejects.
				switch(_pageSize)
				{
					case 1024: /* 1k pages */
						fo.write(1);
						break;
					case 4096: /* 4k pages */
						fo.write(4);
						break;
					case 65536: /* 64k pages */
						fo.write(64);
						break;
					default: /* invalid page size, just set it to 0 */
						fo.write(0);
				}
				Iterator addrIt = _pageAddrs.iterator();
				Iterator pageIt = _pages.iterator();
				int addr;
				while(addrIt.hasNext())
				{
					addr = ((Integer)addrIt.next()).intValue();
					// The arithmetic shift can leave high bits set for addresses at or above
					// 0x80000000, but write(int) keeps only the low 8 bits, so each call emits one
					// byte; 0x00018000 becomes 00 01 80 00.
					fo.write(((addr & 0xff000000) >> 24));
					fo.write(((addr & 0x00ff0000) >> 16));
					fo.write(((addr & 0x0000ff00) >> 8));
					fo.write((addr & 0x000000ff));
					/* Write out the entire page */
					fo.write((byte[])pageIt.next());
				}
				fo.flush();
			}
			catch(Exception e)
			{
				throw new ARMMemoryException("Could not write dump file " + _name + ": " + e.getMessage(), 0);
			}
		}
	}
}
