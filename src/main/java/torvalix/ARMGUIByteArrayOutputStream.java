package torvalix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JTextArea;

/**
 * Bytes written through these overrides go to the text area, not the inherited buffer.
 */
public class ARMGUIByteArrayOutputStream extends ByteArrayOutputStream
{
	private JTextArea _jta;

	public ARMGUIByteArrayOutputStream(JTextArea jta)
	{
		_jta = jta;
	}

	//Synchronized so only one thread appends at once
	public void write(byte[] b) throws IOException
	{
		synchronized(this)
		{
			//Append bytes to the JTextArea
			_jta.append(new String(b));
		}
	}

	//The write a print stream calls
	public void write(byte[] b, int off, int len)
	{
		// PrintStream sends its output through this overload.
		synchronized(this)
		{
			_jta.append(new String(b, off, len));
		}
	}
}
