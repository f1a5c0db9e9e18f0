package torvalix;

/**
 * A page of memory with its access permissions
 *
 */
public class Page
{
	/**
	 * Each page holds 1024 bytes and allows read, write and execute by default.
	 */
	public byte[] data = new byte[1024];
	public boolean _read = true;
	public boolean _write = true;
	public boolean _exec = true;

	/**
	 * Default constructor
	 */
	public Page()
	{

	}

}
