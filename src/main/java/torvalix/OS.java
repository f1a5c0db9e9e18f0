package torvalix;

/**
* A class representing an operating system
*
*/
public class OS
{
	public static int BASE_ADDRESS = 0x00008000;
	
	public static int PAGE_OFFSET = 0xC0000000;
	
	/**
	 * The stack base is the same address as PAGE_OFFSET.
	 */
	public static int STACK_BASE  = PAGE_OFFSET;
	public static int MAX_ENVIRON = 0x00004000;
	public static int STACK_SIZE  = 0x00100000;
	
	public static final int LinuxSyscallNum = 9;

	public static final String LINUX_OS_VERSION = "2.4.7-10";

	public static final OSProc PROC = new OSProc();

	/**
	* stores the cstring into mem at address addr. addr is
	* left on a word boundry and the new address is returned
	*
	*@param mem memory
	*@param addr address to start writing the string
	*@param str the string to store
	*@return final address
	*/
	public static int sys_strcpy(ARMMemory mem, int addr, String str) throws Exception
	{
		int ptr = addr;
		char[] ca = str.toCharArray();

		for (int jj = 0; jj < ca.length; jj++)
		{
			// Only the low 8 bits of each char are stored.
			byte c = ((byte)ca[jj]);
			c &= 0xff;
			mem.writeByte(ptr, c);
			ptr++;
		}

		// Terminating zero byte.
		mem.writeByte(ptr, (byte)0);
		ptr++;

		// Skips forward to a word boundary without writing. Example: "abc" at 0x100 writes 4 bytes
		// and returns 0x104; "abcd" returns 0x108.
		while (ptr % 4 != 0)
			ptr++;

		return ptr;
	}
}
