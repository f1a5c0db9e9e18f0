/*
 * Signals a failed memory access, records the faulting address and the read, write and execute
 * permissions that applied, and prefixes the message with the address in hex.
 */
package torvalix;

public class ARMMemoryException extends Exception {
	/* Where this exception occured */
	public int _addr;

	/* The permissions on the address being accessed */
	public boolean _read;
	public boolean _write;
	public boolean _exec;
	
	public ARMMemoryException(String msg, int addr, boolean read, boolean write, boolean exec)
	{
		super("Exception at address: 0x" + Integer.toHexString(addr) + " read = " +
		      read + "write = " + write + "exec = " + exec + " " + msg);
		_addr = addr;
		_read = read;
		_write = write;
		_exec = exec;
	}

	/**
	 * Copies the permission flags from the page involved, so p must not be null.
	 */
	public ARMMemoryException(String msg, Page p, int addr)
	{
		super("Exception at address: 0x" + Integer.toHexString(addr) + " " + msg);
		_addr = addr;

		_read = p._read;
		_write = p._write;
		_exec = p._exec;
	}

	/**
	 * Used where no page applies, such as dump file errors with address 0; all permissions are
	 * reported as false.
	 */
	public ARMMemoryException(String msg, int addr)
	{
		super("Exception at address: 0x" + Integer.toHexString(addr) + " " + msg);
		_addr = addr;

		_read = false;
		_write = false;
		_exec = false;
	}	
}
