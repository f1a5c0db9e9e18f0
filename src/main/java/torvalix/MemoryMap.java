package torvalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A class used to display the memory map of a given program.
 */
public class MemoryMap extends JFrame implements ActionListener
{
	/** the main memory map window */
	private static MemoryMap memorymap = null;
	
	/** JRadio Button used to display values in Hex format */
	private JRadioButton rb_hex;
	
	/** JRadio Button used to display values in Dec format */
	private JRadioButton rb_dec;
	
	/** JRadio Button used to display values in Bin format */
	private JRadioButton rb_bin;
	
	/** the buttongroup used for the display radio button options */
	private ButtonGroup rbGroup;
	
	/** check-box used to display or ignore memory values of zero */
	private JCheckBox chk_showZeros;
	
	/** check-box used to display or ignore showstack memory values */
	private JCheckBox chk_showStack;
	
	/** button used to refresh the memory map window GUI */
	private JButton b_refresh;
	
	/** scroll pane used to hold the memory map TextArea */
	private JScrollPane scr_map;
	
	/** text area used to display the memory map contents */
	private JTextArea txt_map;
	
	/** integer value representing memory values in Binary format */
	private final static int VALUES_BIN = 0;
	
	/** integer value representing memory values in Decimal format */
	private final static int VALUES_DEC = 1;
	
	/** integer value representing memory values in Hexidecimal format */
	private final static int VALUES_HEX = 2;
	
	/** lowest valid run-time stack address */
	public final static int stackLow = 0xCAFDC000;
	/**
	 * Held as an unsigned long because the int constant has its top bit set and is negative as an
	 * int. Example: 0xCAFDC000 becomes 3405627392 here, so it compares correctly with the long
	 * addresses from memory.
	 */
	public static long longStackLow = getUnsignedLongFromInt(stackLow);
	
	/** highest valid run-time stack address */
	public final static int stackHigh = 0xCAFE0000;
	/**
	 * Upper bound of the stack range, widened the same way; isAddressInStack includes both ends.
	 */
	public static long longStackHigh = getUnsignedLongFromInt(stackHigh);
	
	/**
	 * Retrieve the MemoryMap object.
	 * 
	 * @return
	 * 		the MemoryMap object
	 */	
	public static MemoryMap getInstance()
	{
		// The window is built on the first request only; later calls return it with its radio and
		// checkbox settings kept.
		if (memorymap == null)
			memorymap = new MemoryMap();
		
		return memorymap;
	}

	/**
	 * Construct a new MemoryMap object.
	 */
	private MemoryMap()
	{
		super();	
		
		// The icon is looked up relative to ARMSimulatorGUI's class, not this one.
		setIconImage(new ImageIcon(ARMSimulatorGUI.class.getResource("icon.gif")).getImage());
		// Closing only hides the frame, so the shared instance survives and getInstance can show
		// it again without rebuilding.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setLayout(new BorderLayout());
		setResizable(true);
		setTitle("Memory Map");			
			
		JPanel panelNorth = new JPanel();
		panelNorth.setLayout(new FlowLayout(FlowLayout.LEFT,0, 0));
			rbGroup = new ButtonGroup();
				rb_hex = new JRadioButton();
				rb_hex.setText("Hex");
				// The action command holds the base constant as text; getDisplayBase parses it
				// back, so it must stay an integer string.
				rb_hex.setActionCommand(Integer.toString(VALUES_HEX));
				rb_hex.setToolTipText("Display memory values in Hexadecimal format");
				// Hex starts selected so the group always has a selection; getDisplayBase depends
				// on that.
				rb_hex.setSelected(true);
				// Every radio button, checkbox and the refresh button reach actionPerformed, which
				// rebuilds the whole map.
				rb_hex.addActionListener(this);
			rbGroup.add(rb_hex);
			panelNorth.add(rb_hex);
				rb_dec = new JRadioButton();
				rb_dec.setText("Dec");
				rb_dec.setActionCommand(Integer.toString(VALUES_DEC));
				rb_dec.setToolTipText("Display memory values in Decimal format");
				rb_dec.setSelected(false);
				rb_dec.addActionListener(this);
			rbGroup.add(rb_dec);
			panelNorth.add(rb_dec);
				rb_bin = new JRadioButton();
				rb_bin.setText("Bin");
				rb_bin.setActionCommand(Integer.toString(VALUES_BIN));
				rb_bin.setToolTipText("Display memory values in Binary format");
				rb_bin.setSelected(false);
				rb_bin.addActionListener(this);
			rbGroup.add(rb_bin);
			panelNorth.add(rb_bin);
		add(panelNorth, BorderLayout.NORTH);

		JPanel panelCenter = new JPanel();
		panelCenter.setLayout(new BorderLayout(0,0));
		panelCenter.setBackground(Color.WHITE);
			txt_map = new JTextArea();
			// A monospaced font keeps the address and value columns aligned.
			txt_map.setFont(new Font("Monospaced", Font.PLAIN, 12));
			txt_map.setColumns(32);
			txt_map.setRows(20);
			txt_map.setEditable(false);
			txt_map.setLineWrap(false);
			scr_map = new JScrollPane();
			scr_map.setViewportView(txt_map);
			scr_map.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scr_map.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scr_map.setViewportBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		panelCenter.add(scr_map, BorderLayout.CENTER);
		add(panelCenter, BorderLayout.CENTER);

		JPanel panelSouth = new JPanel();
		panelSouth.setLayout(new BorderLayout(0,0));
			chk_showZeros = new JCheckBox();
			chk_showZeros.setText("Show Zero Values");
			chk_showZeros.setToolTipText("Display memory addresses containing zero values");
			chk_showZeros.setSelected(false);
			chk_showZeros.addActionListener(this);
		panelSouth.add(chk_showZeros, BorderLayout.NORTH);
			chk_showStack = new JCheckBox();
			chk_showStack.setText("Show Stack");
			chk_showStack.setToolTipText("Display the contents of the stack");
			chk_showStack.setSelected(false);
			chk_showStack.addActionListener(this);
		panelSouth.add(chk_showStack, BorderLayout.CENTER);
			b_refresh = new JButton("Refresh Memory Map");
			b_refresh.setToolTipText("Refresh the contents of the memory map window");
			b_refresh.addActionListener(this);
		panelSouth.add(b_refresh, BorderLayout.SOUTH);
		add(panelSouth, BorderLayout.SOUTH);

		this.setVisible(true);
		this.pack();
		// This runs last because it reads the checkboxes, the radio group and txt_map, which must
		// all exist first.
		writeMemoryMap();
	}
	
	/**
	 * Main method to open a MemoryMap window on its own.
	 * @param argv command line args
	 */
	public static void main(String argv[])
	{
		// This creates a window without storing it as the shared instance, so a later getInstance
		// call builds a second one.
		new MemoryMap();
	}
	
	/**
	 * Do the work of writing the memory contents to the textbox
	 */
	public void writeMemoryMap()
	{
		// Each entry is a long[] pair: index 0 is the address and index 1 is the stored value.
		ArrayList memoryContents = ARMRegisters._memory.getMemoryContents();
		StringBuffer mapBuf		= new StringBuffer("");
		Iterator iterator			= memoryContents.iterator();
		int base						= getDisplayBase();
		while (iterator.hasNext())
		{
			long[] pair = (long[])iterator.next();
			// Either filter alone is enough to drop an entry. Stack addresses are hidden unless
			// "Show Stack" is ticked.
			if ((!chk_showStack.isSelected()) && isAddressInStack(pair[0]))
				continue;
			if ((!chk_showZeros.isSelected()) && (pair[1] == 0))
				continue;
			
			// Addresses are always shown in hex, whatever base is chosen for values.
			String address = LongToHexStr(pair[0]);
			String instruction;
			switch(base)
			{
				case VALUES_BIN:
					instruction = LongToBinStr(pair[1]);
					break;
				case VALUES_DEC:
					instruction = LongToDecStr(pair[1]);
					break;
				case VALUES_HEX:
					instruction = LongToHexStr(pair[1]);
					break;
				// Any unknown base falls back to hex.
				default:
					instruction = LongToHexStr(pair[1]);
			}			
			mapBuf.append(address)
						.append(":  ")
						.append(instruction)
						.append(System.getProperty("line.separator"));
		}
		txt_map.setText(mapBuf.toString());
		// Moves the caret to the start so the view scrolls back to the top after each rewrite.
		txt_map.setCaretPosition(0);
	}
	
	/**
	 * @param addr is the address of the instruction
	 * @return boolean as to whether or not the address is in the stack
	 */
	private boolean isAddressInStack(long addr)
	{
		if (addr >= longStackLow && addr <= longStackHigh)
			return true;
		else
			return false;	
	}
	
	/**
	 * Retrieves the currently selected option for memory value display bases.
	 */
	private int getDisplayBase()
	{
		// Turns the selected button's action command back into one of the VALUES_ constants.
		return Integer.parseInt(rbGroup.getSelection().getActionCommand());
	}
	
	/**
	 * Convert the input long value to a Hex representation of the value.
	 * 
	 * @param l
	 * 		the long value
	 * @return
	 * 		the HexString representation of the input value
	 */	
	private String LongToHexStr(long l)
	{
			return "0x" + ARMSimulatorGUI.padWithZeros(Long.toHexString(l).toUpperCase(),8);
	}
	
	/**
	 * Convert the input long value to a Decimal representation of the value.
	 * 
	 * @param l
	 * 		the long value
	 * @return
	 * 		the DecString representation of the input value
	 */	
	private String LongToDecStr(long l)
	{
			// A width of 10 fits the widest unsigned 32-bit decimal, 4294967295.
			return ARMSimulatorGUI.padWithZeros(Long.toString(l),10);
	}
	
	/**
	 * Convert the input long value to a Binary representation of the value.
	 * 
	 * @param l
	 * 		the long value
	 * @return
	 * 		the BinString representation of the input value
	 */	
	private String LongToBinStr(long l)
	{			
			// A width of 32 gives one digit per bit of a 32-bit word.
			return ARMSimulatorGUI.padWithZeros(Long.toBinaryString(l),32);
	}
	
	/**
	 * Converts a java signed int to its unsigned value, stored in a long
	 * @param intValue
	 * @return the unsigned value of intValue
	 */  
	public static long getUnsignedLongFromInt(int intValue)
	{ 
	   long longValue = 0L; 
	   long filter = 0L; 

	   // After 32 shift-and-set steps the filter is 0x00000000FFFFFFFF.
	   for (int i=0; i<32; i++) { 
	      filter = filter << 1; 
	      filter = filter | 0x01L; 
	   } 
	 
	   /* Now filter should be 32 bits of zero and 32 bits of one. 
           * i.e. filter now is 0x00000000ffffffff 
           */ 
	   longValue = longValue | intValue; 
	   // OR-ing the int into a long sign-extends it, so this mask clears the upper 32 bits.
	   // Example: -1 becomes 4294967295.
	   longValue = longValue & filter; 
	 
	   //longValue should now contain the unsigned long 
	 
	   return longValue; 
	} 
	
	/**
	 * Handles the actions associated with a refresh of the memory map.
	 */
	public void actionPerformed(ActionEvent e)
	{
		writeMemoryMap();
	}
} //End MemoryMap class
