/*
 * Lets the user edit one register from its GUI button. A click opens a dialog showing the
 * register's current hex value. The reply is parsed, stored in ARMRegisters._registers at the
 * button's offset, and shown on the button. setFrame sets the dialog parent that all listeners
 * share.
 */
package torvalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class RegButtonListener implements ActionListener
{
	private int _offset;
	private ARMRegisters _regz;
	private JButton _butt;
	private static JFrame _frame;

	public   RegButtonListener (int offs, ARMRegisters regz, JButton button)
	{
		_offset = offs;
		_regz = regz;
		_butt = button;
	}

	public static void setFrame(JFrame jf)
	{
		_frame = jf;
	}

	public void actionPerformed(ActionEvent e)
	{
		String s = (String)JOptionPane.showInputDialog(
		                                               _frame,
		                                               "Input New Value",
		                                               "Manually Set Register " + Integer.toString(_offset) + " Value",
		                                               JOptionPane.PLAIN_MESSAGE,
		                                               null,
		                                               null,
		                                               "0x" + Integer.toHexString(ARMRegisters._registers[_offset]));

		if (s == null)
			return;

		// Only plain decimal digits, or a lowercase 0x followed by hex digits, get through; a
		// minus sign is rejected.
		if (!s.matches("[0-9]+") && !s.matches("0x[0123456789AaBbCcDdEeFf]+"))
			System.out.println("invalid value");
		else
		{
			try
			{
				// intValue keeps the low 32 bits, so 0xFFFFFFFF is stored as -1. Too many digits
				// for a long go to the catch.
				int val = Long.decode(s).intValue();
				ARMRegisters._registers[_offset] = val;
				System.out.println("changing R" + _offset + " to 0x" + Integer.toHexString(val));
				_butt.setText("R" + _offset + ": 0x " + ARMSimulatorGUI.padRegisterDisplay(val));
			}
			catch (Exception ex)
			{
				System.out.println("Invalid value specified");
			}
		}
	}
}
