package torvalix;

/**
 * The command-line ARM simulator.  Loads a statically linked ARM ELF program
 * and runs it on the process's own standard input and output; a file named
 * 'watch' in the working directory sets up traces and register watches.
 */
public class ARMSimulator
{
	public static void main(String[] argv)
	{
		if (argv.length < 1) {
			System.out.println("usage: ARMSimulator <elf file> [arguments...]");
			System.exit(0);
		}

		new DebugInitializer();
		new ARMRegisters();
		new Watcher();

		ELFLoader loader = new ELFLoader(ARMRegisters._memory, new ELFFile(argv[0]), argv);
		ARMRegisters.startUp(loader.load());
	}
}
