package torvalix;

import java.util.Iterator;

/**
 * The ELFLoader class provides an interface for Loading binary executables
 * and setting up the ARM simulator state.
 * Once created, the load() method takes care of the rest.
 */
public class ELFLoader implements Loader
{
	private ELFFile _binary;
	private ARMMemory _mem;
	private String[] _argv;
	public static boolean debug = false;
	public static boolean verbose = false;

	/**
	 * Constructor. Creates a Loader object to load a binary
	 * @param mem the ARMMemory object implemented by the local architecture
	 * @param bin the ELFFile object that can be opened and read
	 * @param argv arguments to pass on to the executing program
	 */
	public ELFLoader(ARMMemory mem, ELFFile bin, String[] argv)
	{
		_mem = mem;
		_binary = bin;
		_argv = argv;
	}
	
	/**
	 * Sets up the local ARMMemory instance and sets the PC
	 * to the starting address of the loaded file.
	 * @return the new PC value
	 */
	public int load()
	{
		ELFFile.ELFHeader hdr = _binary.getHeader();
		ELFFile.ELFStringTable syms = _binary.getStringTable();
		int prog_base = hdr.getVirtualAddressEntry();
		int sbrk_ptr = 0;
		
		Iterator iter = _binary.getSectionHeader().getSectionDescriptorIterator();
		while(iter.hasNext() ) {
			ELFFile.ELFSectionHeader.SectionDescriptor d = (ELFFile.ELFSectionHeader.SectionDescriptor)iter.next();
			
			// One dynamic-linking or dynamic-symbol section ends the whole process with status 0,
			// so only statically linked images get loaded.
			if (d.isDynamicLinkInfo() || d.isDynSymbolTable()) {
				System.out.println("file is dynamically linked, compile with -static");
				System.exit(0);
			}
			
			// Sections with no size or no load address are never copied into simulated memory. In
			// ELF these are the non-allocated ones.
			if (d.sh_size == 0 || d.sh_addr == 0)
				continue;
			
			if (!d.isProgramDefined() && !d.isNoBits())
				continue;
			
			verbose("processing " + syms.getSymbol(d.sh_name) );
			
			if (d.occupiesMemory() ) {
				verbose("% loading section " + syms.getSymbol(d.sh_name) );
				verbose("%   location = 0x" + Integer.toHexString(d.sh_addr));
				verbose("%   size     = " + d.sh_size + " bytes\n" );
				
				byte[] section_data;
				// Java zero-fills new arrays, so NOBITS sections such as .bss need no file data.
				if (d.isNoBits())
					section_data = new byte[d.sh_size]; //0's
				else
					section_data = _binary.getSectionHeader().getSectionData(d);

				// Prints the first four bytes as a big-endian word. This needs a section of at
				// least four bytes.
				if (debug) {
					int w = 0;
					w |= ( section_data[0] << 24 ) & 0xff000000;
					w |= ( section_data[1] << 16 ) & 0x00ff0000;
					w |= ( section_data[2] << 8 ) & 0x0000ff00;
					w |= section_data[3] & 0x000000ff;
					
					System.out.println("first word @ " + Integer.toHexString(d.sh_addr) + " is " + Integer.toHexString(w) );
				}
				
				// Grows the break in 4 KB steps until the chunk sbrk returned reaches the section
				// end. Example: for a section at 0x8000 of 0x1000 bytes, the loop stops once a
				// chunk starts at 0x8000 or above.
				while (sbrk_ptr + FlatMemory.size4K < d.sh_addr + d.sh_size) {
					sbrk_ptr = _mem.sbrk(FlatMemory.size4K);
					if (sbrk_ptr == -1) {
						System.out.println("error with sbrk");
						System.exit(0);
					}
					debug("increased sbrk pointer to 0x" + Integer.toHexString(sbrk_ptr+FlatMemory.size4K));
				}
				try {
					ARMRegisters._memory.memcpy(d.sh_addr, section_data, true, d.isWritable(), d.isExecutable() );
				} catch (ARMMemoryException e) {
					System.out.println(e);
					e.printStackTrace();
					System.exit(0);
				}
			}
		}
	
		// The entry point goes into PC before the stack is built, and the same value is returned.
		ARMRegisters._registers[ARMRegisters.PC] = prog_base;
		int endstack = OS.STACK_BASE-OS.STACK_SIZE;
	
		// now memory map the bottom page of the stack
		try {
			debug("allocating memory chunk between 0x" + Integer.toHexString(endstack) + " and 0x" + Integer.toHexString(OS.STACK_BASE));
			// pagemap installs fresh pages over the whole stack range, replacing any pages mapped
			// there.
			_mem.pagemap(endstack, OS.STACK_BASE );
			debug("address of end stack page is 0x" + Integer.toHexString(endstack) );
		} catch(ARMMemoryException e) {
			debug("memory booboo: " + e);
			e.printStackTrace();
			System.exit(0);
		}

		// place argc and argv on stack
		int stack_ptr = OS.STACK_BASE - OS.MAX_ENVIRON; // stack frame
		// SP points at argc. r1 and r2 also carry argc and the argv table address.
		ARMRegisters._registers[ARMRegisters.SP] = stack_ptr;

		try {

			verbose("% writing argc to 0x" + Integer.toHexString( stack_ptr ) );
			int argc = _argv.length;
			int argv_ptr;
			_mem.writeWord( stack_ptr, argc );
			ARMRegisters._registers[1] = argc;
			stack_ptr += 4;
			argv_ptr = stack_ptr;
			stack_ptr += ((argc + 1) * 4);
			ARMRegisters._registers[2] = argv_ptr;
			for( int argIndex=0; argIndex < argc; argIndex++ ) {
				verbose("% writing argv+" + argIndex + " to 0x" + Integer.toHexString(stack_ptr + argIndex * 4  ));
				_mem.writeWord( argv_ptr + argIndex * 4, stack_ptr );
				verbose("% writing argv string = '" + _argv[argIndex] +
				"' to 0x" + Integer.toHexString( stack_ptr ) );
				// sys_strcpy returns the address after the copied string, which is where the next
				// string goes.
				stack_ptr = OS.sys_strcpy( _mem, stack_ptr, _argv[argIndex] );
			}
		} catch (Exception e) {
			System.out.println("porblem with write'zee");
			System.out.println( e );
			e.printStackTrace();
			System.exit(1);
		}
		return prog_base;
	}
	
	public void debug(String s)
	{ if (debug) System.out.println(s); }
	public void verbose(String s)
	{ if (verbose) System.out.println(s); }
}
