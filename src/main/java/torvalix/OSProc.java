/*
 * Picks the root folder where simulated programs find proc files. If the host has
 * /proc/sys/kernel/osrelease, it uses the real /proc/. Otherwise it builds a folder under
 * /tmp/torvalix with a random numeric suffix and writes OS.LINUX_OS_VERSION into its
 * sys/kernel/osrelease file. getPrefix returns that root and onLinux returns the host check.
 */
package torvalix;

import java.io.File;
import java.io.FileWriter;

/**
 * Class for simulating /proc
 */
public class OSProc
{

	private String _fakeProcPrefix;

	private boolean _onLinux;

	static public boolean debug;

	public OSProc()
	{
		File f = new File("/proc/sys/kernel/osrelease");

		if (f.exists())
		{
			_onLinux = true;
			_fakeProcPrefix = "/proc/";
		}
		else
		{
			_onLinux = false;
			_fakeProcPrefix = "/tmp/torvalix/proc"
					+ Math.round(Math.random() * 1024 * 1024) + "/";
			File f2 = new File(_fakeProcPrefix);
			
			// If the random folder already exists, the constructor returns early: the prefix stays
			// set but no osrelease file is written.
			if (f2.exists())
			{
				System.out.println("Crap. Can't virtualize proc");
				return;
			}
			
			try
			{
				f2.mkdirs();
								
				File f3 = new File(_fakeProcPrefix + "/sys/kernel/");
				f3.mkdirs();
				
				f3 = new File(_fakeProcPrefix + "/sys/kernel/osrelease");
				f3.createNewFile();
				
				byte[] java_sucks = new byte[8];
							
				java_sucks[0] = 0x32;
				java_sucks[1] = 0x2e;
				java_sucks[2] = 0x34;
				java_sucks[3] = 0x2e;
				java_sucks[4] = 0x37;
				java_sucks[5] = 0x2d;
				java_sucks[6] = 0x31;
				java_sucks[7] = 0x30;
				
				// The writer opens in append mode; the file is fresh and empty here because of
				// createNewFile.
				FileWriter fw = new FileWriter(f3, true);
				fw.write(OS.LINUX_OS_VERSION, 0, OS.LINUX_OS_VERSION.length());
				fw.flush();
				fw.close();
				

				if (debug)
					System.out
							.println("fake proc = " + _fakeProcPrefix);
			}
			catch (Exception e)
			{
				System.out.println("Error creating fake proc: "
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public String getPrefix()
	{
		return _fakeProcPrefix;
	}

	public boolean onLinux()
	{
		return _onLinux;
	}
}
