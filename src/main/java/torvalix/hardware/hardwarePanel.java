package torvalix.hardware;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * this is the class that creates the individual hardware panels and handles their basic hardware
 * simulation interface. 
 */
public class hardwarePanel extends JPanel implements ActionListener, ChangeListener
{
    /**
     * Panels always use MINBITSIZE. MAXBITSIZE only sets how many buttons are created, so at most
     * 32 bits fit an int.
     */
    public static int MINBITSIZE = 8;
    public static int MAXBITSIZE = 32;
    private int panelID;
    private int bitSize;
    private JToggleButton[] switches;
    private JToggleButton[] LEDs;
    private JPanel JP_title;
    private JPanel JP_LEDs;
    private JPanel JP_switches;
    private JPanel JP_slider;
    private ImageIcon LED_on;
    private ImageIcon LED_off;
    private ImageIcon switch_on;
    private ImageIcon switch_off;
    private JSlider JSlid_slider;
    private JTextField JTxt_slider;
    private JToggleButton JB_invert;
    private Dimension dim_LED;
    private Dimension dim_switch;

    public hardwarePanel(int ID)
	{
		panelID = ID;
		
		// load images for LEDs and switches
		// try to load LED on and off state graphics from jar file first
		URL iconURL = hardwarePanel.class.getResource("led_on_sm.gif");
		// Classpath resource first, then a path relative to the working directory.
		if(iconURL != null)
		{
			LED_on = new ImageIcon(iconURL);
		} else {
			// couldn't find anything in a jar file in the classpath so
			// try local dir
			LED_on = new ImageIcon("led_on_sm.gif");
		}
		iconURL = hardwarePanel.class.getResource("led_off_sm.gif");
		if(iconURL != null)
		{
			LED_off = new ImageIcon(iconURL);
		} else {
			// couldn't find anything in a jar file in the classpath so
			// try local dir
			LED_off = new ImageIcon("led_off_sm.gif");
		}
		// now try for switch on and off states using same method
		iconURL = hardwarePanel.class.getResource("switch_on_sm.gif");
		if(iconURL != null)
		{
			switch_on = new ImageIcon(iconURL);
		} else {
			switch_on = new ImageIcon("switch_on_sm.gif");
		}
		iconURL = hardwarePanel.class.getResource("switch_off_sm.gif");
		if(iconURL != null)
		{
			switch_off = new ImageIcon(iconURL);
		} else {
			switch_off = new ImageIcon("switch_off_sm.gif");
		}

		// get the sizes of the icons so we can manually
		// set buttons to be that size
		dim_LED = new Dimension(LED_on.getIconWidth(), LED_on.getIconHeight());
		// Buttons are sized from the "on" images only, so the "off" images are assumed to be the
		// same size.
		dim_switch = new Dimension(switch_on.getIconWidth(), switch_on.getIconHeight());

		// initialise all the buttons
		switches = new JToggleButton[MAXBITSIZE];
		LEDs = new JToggleButton[MAXBITSIZE];
		for ( int count = 0; count < MAXBITSIZE; count++ )
		{
            switches[count] = new JToggleButton();
            switches[count].setEnabled(true);
            switches[count].setSelected(false);
            switches[count].setIcon(switch_off);
            switches[count].setSelectedIcon(switch_on);
            switches[count].setPreferredSize(dim_switch);

            LEDs[count] = new JToggleButton();
            // LEDs stay disabled so a user cannot click them. Their shown state is always the
            // disabled icon, which setLEDValues swaps.
            LEDs[count].setEnabled(false);
            LEDs[count].setSelected(false);
            LEDs[count].setIcon(LED_on);
            LEDs[count].setDisabledIcon(LED_off);
            LEDs[count].setPreferredSize(dim_LED);
		}

		// Only the first bitSize switches and LEDs are ever displayed or read.
		bitSize = MINBITSIZE;

		createGUI();
	}

	private void createGUI()
	{
		// set the layout
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setBorder(BorderFactory.createLoweredBevelBorder());

		// set up the title bar
        JP_title = new JPanel();
		JP_title.setLayout(new FlowLayout(FlowLayout.LEFT));

        // set up the toggles
        JP_switches = new JPanel();
        JP_switches.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JP_LEDs = new JPanel();
        JP_LEDs.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JP_slider = new JPanel();
        JP_slider.setLayout(new FlowLayout(FlowLayout.RIGHT));

		// create title
		JLabel title = new JLabel("Hardware Panel " + Integer.toString(panelID));
		JP_title.add(title);

        // add the toggles to panels
        for( int count = (bitSize-1); count >= 0; count-- )
        {
            JP_LEDs.add(LEDs[count]);
            JP_switches.add(switches[count]);
        }

		// set up the slider
        JSlid_slider = new JSlider();
        JSlid_slider.setMinimum(0);
        // 0 to 255 matches the 8-bit panel width.
        JSlid_slider.setMaximum(255);
        JSlid_slider.setValue(0);
        JSlid_slider.addChangeListener(this);
        JSlid_slider.setBorder(BorderFactory.createEmptyBorder());

		// set up the text box that displays the slider value
        JTxt_slider = new JTextField();
        JTxt_slider.setColumns(3);
        JTxt_slider.setText(Integer.toString(JSlid_slider.getValue()));
        JTxt_slider.setBorder(BorderFactory.createLoweredBevelBorder());

        JB_invert = new JToggleButton("Invert");
        JB_invert.setToolTipText("Invert the slider");
        JB_invert.setSelected(false);
        JB_invert.addActionListener(this);

        // add the slider stuff to the slider panel
        JP_slider.add(JB_invert);
        JP_slider.add(JTxt_slider);
        JP_slider.add(JSlid_slider);

		// add the panels that make up the hardware interface
		// to the Container that implements this JPanel
		this.add(JP_title);
        this.add(JP_switches);
        this.add(JP_LEDs);
        this.add(JP_slider);
    }

    public int getSwitchValues()
    {
        int switchValues = 0;

        // Highest bit first with a shift before each add, so switch n becomes bit n. Switches 0
        // and 2 on gives 5.
        for(int count=(bitSize-1); count >= 0; count--)
        {
            switchValues <<= 1;

            if(switches[count].isSelected())
                switchValues++;
        }

        return(switchValues);
    }

    public int getSliderValue()
    {
        if(JB_invert.isSelected()==false)
        {
            return(JSlid_slider.getValue());
        }else{
            // Inverted reading is max minus position. Slider at 55 reads 200.
            return(JSlid_slider.getMaximum() - JSlid_slider.getValue());
        }
    }

    public void setLEDValues(int LEDValues)
    {
        int LEDCount;
        int bitValue;

        // Bits at or above bitSize are ignored. 0x105 on an 8-bit panel lights LEDs 0 and 2.
        for(LEDCount = 0; LEDCount < bitSize; LEDCount++)
        {
            bitValue = (LEDValues & 1);

            if(bitValue==1)
            {
                LEDs[LEDCount].setDisabledIcon(LED_on);
            }else{
                LEDs[LEDCount].setDisabledIcon(LED_off);
            }

            LEDValues >>= 1;
        }
    }

    /**
     * Keeps the text box equal to what getSliderValue returns, inverted or not.
     */
    private void updateSliderText()
    {
        if(JB_invert.isSelected()==false)
        {
            JTxt_slider.setText(Integer.toString(JSlid_slider.getValue()));
        }else{
            JTxt_slider.setText(Integer.toString(
                JSlid_slider.getMaximum() - JSlid_slider.getValue()));
        }
    }

    public void stateChanged(ChangeEvent e)
    {
        if(e.getSource() == JSlid_slider)
        {
            updateSliderText();
        }
    }

    /**
     * Flipping the invert toggle changes the reported value without moving the slider, so the text
     * must be refreshed here too.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource()==JB_invert)
        {
            updateSliderText();
        }
    }
}
