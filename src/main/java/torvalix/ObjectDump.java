package torvalix;

import java.util.Iterator;

// supposed to function like 'objdump'

/**
* Takes an elf file argument and reports a detailed description 
* of the file to standard out.
*
* The -h option will produce a list of all the elf sections in the file.
*
* The format of the description is supposed to match that of the unix objdump.
*/
public class ObjectDump
{
	private ELFFile _elf;
	private boolean _sections;

	public ObjectDump(String[] args)
	{
		// The last argument is always the ELF file, and options come before it.
		_elf = new ELFFile(args[args.length - 1]);
		ELFFile.ELFHeader hdr = _elf.getHeader();
		ELFFile.ELFStringTable syms = _elf.getStringTable();

		String res = args[args.length - 1] + ": ";

		// main guarantees at least one argument; with none, the array accesses above would already
		// have failed.
		if (args.length >= 1)
		{
			// The summary line is built only for ARM ELF files; otherwise only the file name is
			// printed.
			if (hdr.isArmElf())
			{
				res += "ELF ";

				if (hdr.isElfClass32())
					res += "32-bit ";
				else
					res += "64-bit ";

				if (hdr.isElfData2LSB())
					res += "LSB ";
				else
					res += "MSB ";

				if (hdr.isExecutable())
					res += "executable, ";

				if (hdr.isRelocatable())
					res += "relocatable, ";

				if (hdr.isSharedObj())
					res += "shareable, ";

				if (hdr.isArmElf())
					res += "ARM, ";

				res += "version " + hdr.getVersion() + ", ";

				// The trailing newline is added only for statically linked files.
				if (hdr.isStatic())
					res += "statically linked \n";
			}

			// The last argument is skipped because it is the file name. Each "-h" prints the
			// section list again.
			for (int ii = 0; ii < args.length - 1; ii++)
			{
				if (args[ii].compareTo("-h") == 0)
				{
					res += "Sections:\n";
					ELFFile.ELFSectionHeader s_hdr =
					                             _elf.getSectionHeader();
					Iterator	sections = s_hdr.getSectionDescriptorIterator();

					while (sections.hasNext())
					{
						ELFFile.ELFSectionHeader.SectionDescriptor d =
						                                                   (ELFFile.ELFSectionHeader.SectionDescriptor)sections.next();
						// sh_name is used as a key into the ELF string table.
						res += "name = " + syms.getSymbol(d.sh_name) + "\n";
						res += "  type = " + d.sh_type + "\n";
						res += "  address = 0x" + Integer.toHexString(d.sh_addr) + "\n";
						res += "  offset = " + d.sh_offset + "\n";
						res += "  size = " + d.sh_size + "\n";
						res += "  link = " + d.sh_link + "\n";
						res += "  entry size = " + d.sh_entsize + "\n";
						res += "  align = " + d.sh_addralign + "\n";
					}
				}
			}
		}

		System.out.print(res);
		_sections = false;
	}

	public static void main(String[] args)
	{
		if (args.length < 1) {
			System.out.println("usage: ObjectDump [-h] <elf file>");
			System.exit(0);
		}
		new ObjectDump(args);
	}
}
