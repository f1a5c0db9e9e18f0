package torvalix;

/**
 * A class for passing a bunch of bytes to and from a process
 */

public class MyOwnDamnPipe
{
	/**
	 * Bytes in [_readOffs, _offs) are unread. Earlier bytes stay in the array until clearPipe.
	 */
	private byte[] _bytes;
	private int _offs;
	public static final int DEFAULT_BUF_SIZE = 1024;
	private boolean _canRead = true;
	private int _readOffs;

	/**
	 * Default constructor
	 */
	public MyOwnDamnPipe()
	{
		_bytes 	= new byte[DEFAULT_BUF_SIZE];
		_offs  	= 0;
		_canRead	= true;
		_readOffs  	= 0;
	}

	/**
	 * Synchronized write method, used by threads to write bytes
	 * @param bytes
	 */
	public synchronized void write(byte[] bytes)
	{
		_canRead = false;

		if (bytes.length > _bytes.length - _offs)
		{
			// The buffer doubles first; if that is still too small, it becomes old length plus
			// twice the incoming length. Example: length 1024, _offs 1000 and a 3000-byte write
			// give 1024 + 6000 = 7024.
			int newlen = _bytes.length * 2;

			if (bytes.length > newlen - _offs)
				newlen = _bytes.length + bytes.length * 2;

			byte[] nuArr = new byte[newlen];
			System.arraycopy(_bytes, 0, nuArr, 0, _offs);
			_bytes = nuArr;
		}

		for (int ii = 0; ii < bytes.length; ii++)
		{
			_bytes[_offs++] = bytes[ii];
			// The GUI input buffer is refreshed after every byte.
			displayUnread();
		}

		_canRead = true;
		notifyAll();
	}

	/**
	 * Synchronized read method, used by thread to read bytes
	 * @param nbytes
	 * @return array of bytes in pipe
	 */
	public synchronized byte[] read(int nbytes)
	{
		// wait releases the monitor. Interrupts and other exceptions are ignored and the flag is
		// checked again.
		while (!_canRead)
		{
			try
			{
				this.wait();
			}

			catch (Exception e)
			{
			}
		}

		// Nothing limits nbytes to the unread count, so callers must check hasUnread and keep
		// nbytes within _offs - _readOffs.
		byte[] bytes = new byte[nbytes];

		for (int ii = 0; ii < nbytes; ii++)
		{
			bytes[ii] = _bytes[_readOffs++];
			displayUnread();
		}

		return bytes;
	}

	/**
	 * Shows the bytes not yet read in the GUI input buffer
	 */
	private void displayUnread()
	{
		StringBuffer buf = new StringBuffer("");

		for (int ii = _readOffs; ii < _offs; ii++)
			buf.append((char)_bytes[ii]);

		ARMSimulatorGUI._inputBuf.setText(buf.toString());
	}

	/**
	 * Used by a waiting process to see if there is input in the pipe
	 * @return True if there is input to process
	 */
	public boolean hasUnread()
	{
		int numUnread = _offs - _readOffs;

		if (numUnread <= 0)
			return false;
		else
			return true;

	}

	/**
	 * Clears the input pipe
	 */
	public synchronized void clearPipe()
	{
		// Also shrinks the buffer back to DEFAULT_BUF_SIZE.
		_bytes 	= new byte[DEFAULT_BUF_SIZE];
		_offs  	= 0;
		_canRead	= true;
		_readOffs  	= 0;
		displayUnread();
	}
}
