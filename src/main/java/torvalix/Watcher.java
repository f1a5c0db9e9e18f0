/*
 * Reads a file named "watch" from the working directory once, at construction, and applies each
 * line as a debugger setting. "watch register" adds a register to the ARMRegisters watch list,
 * "watch memory" takes a hex address, and "set" or "unset" switches the watch, trace and verbose
 * flags. Blank lines and lines starting with '#' are skipped, and a bad line is reported and
 * skipped without stopping the lines after it.
 */
package torvalix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Watcher
{
	/**
	 * Only controls whether this class echoes each setting it applies; "set verbose" calls
	 * DebugInitializer and leaves this field alone.
	 */
	public static boolean verbose = false;

	public Watcher()
	{
		try
		{
			File f = new File("watch");
			// With no watch file nothing is configured and construction returns quietly.
			if (!f.exists())
				return;
			BufferedReader watchfile = new BufferedReader(new FileReader("watch"));
			String line;

			while ((line = watchfile.readLine()) != null)
			{
				if (line.length() == 0)
					continue;
				if ((line.length() > 0) && (line.charAt(0) == '#'))
					continue;

				// A line of only spaces passes the checks above but has no tokens, so the first
				// nextToken throws and it is reported as a bad command; "watch register" with no
				// name ends the same way.
				StringTokenizer tokens = new StringTokenizer(line);
				try
				{
					String cmd = tokens.nextToken();
					if (cmd.equals("watch"))
					{
						String item = tokens.nextToken();
						if (item.equals("register"))
						{
							String register = tokens.nextToken();
							// matches needs the whole token to fit, so "r12" maps to 12 through
							// substring(1), while "r16" falls through to the final parseInt,
							// throws, and is reported as a bad register number.
							if (register.matches("r[0-9]|r10|r11|r12|r13|r14|r15"))
							{
								// a bit nasty to parse the number out like this, but it works.
								ARMRegisters.regWatch(Integer.parseInt(register.substring(1)));
							} else if (register.equals("pc"))
								ARMRegisters.regWatch(ARMRegisters.PC);
							else if (register.equals("lr"))
								ARMRegisters.regWatch(ARMRegisters.LR);
							else if (register.equals("sp"))
								ARMRegisters.regWatch(ARMRegisters.SP);
							else if (register.equals("ip"))
								ARMRegisters.regWatch(ARMRegisters.IP);
							else if (register.equals("fp"))
								ARMRegisters.regWatch(ARMRegisters.FP);
							else if (register.equals("sl"))
								ARMRegisters.regWatch(ARMRegisters.SL);
							else if (register.equals("sb"))
								ARMRegisters.regWatch(ARMRegisters.SB);
							else
								ARMRegisters.regWatch(Integer.parseInt(register));
							if (verbose)
								System.out.println("watching register "+register);
						} else if (item.equals("memory"))
						{
							String location = tokens.nextToken();
							// The first two characters, such as "0x", are dropped and the rest
							// parsed as hex, so a malformed address goes to the number-format
							// handler.
							Integer.parseInt(location.substring(2), 16);
							if (verbose)
								System.out.println("watching memory location "+location);
						}
					} else if (cmd.equals("set"))
					{
						String item = tokens.nextToken();
						if (item.equals("watch"))
						{
							ARMRegisters.watch = true;
							if (verbose)
								System.out.println("watch turned on.");
						} else if (item.equals("trace"))
						{
							ARMRegisters.executionTrace = true;
							if (verbose)
								System.out.println("trace turned on.");
						} else if (item.equals("verbose"))
						{
							DebugInitializer.VerboseOn();
							if (verbose)
								System.out.println("verbose turned on.");
						}
					} else if (cmd.equals("unset"))
					{
						String item = tokens.nextToken();
						if (item.equals("watch"))
						{
							ARMRegisters.watch = false;
							if (verbose)
								System.out.println("watch turned off.");
						} else if (item.equals("trace"))
						{
							ARMRegisters.executionTrace = false;
							if (verbose)
								System.out.println("trace turned off.");
						} else if (item.equals("verbose"))
						{
							DebugInitializer.VerboseOff();
						}
					}
				} catch (NoSuchElementException e)
				{
					System.out.println("Bad command: "+line);
				} catch (NumberFormatException nfe)
				{
					System.out.println("Bad register number: "+line);
				}

			}
			watchfile.close();
		} catch (IOException e)
		{
			System.out.println("Error reading watch file.");
			// An I/O failure ends the whole program with exit status 0.
			System.exit(0);
		}
	}
}
