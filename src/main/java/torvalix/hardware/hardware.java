/*
 * Shows one window holding two simulated I/O panels stacked vertically, built on the first
 * getInstance call and reused afterwards. Callers pick a panel by index, 0 or 1, and the switch,
 * slider and LED calls pass straight to that hardwarePanel.
 */
package torvalix.hardware;

import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import torvalix.ARMSimulatorGUI;

/**
 * this is the class that sets up the simulated hardware interface.  This consists of two independent
 * hardwarePanel objects. 
 * It is implemented using the singleton design pattern.
 */
public class hardware extends JFrame
{
    private static hardware _hw = null;
    private hardwarePanel[] panels;
    /**
     * Zero until the first instance is built, then sizes both the grid and the panel array.
     */
    public static int numPanels;

	public static hardware getInstance()
	{
		if( _hw == null ){
			_hw = new hardware();
		}
		return( _hw );
	}

	/* Create GUI for sub-classed JFrame. */
    private hardware()
    {
        numPanels = 2;
        this.setTitle("Torvalix Hardware Interface");
        // Closing the window is ignored, so it stays open.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setUndecorated(false);
        this.setResizable(false);
        this.setIconImage(new ImageIcon(ARMSimulatorGUI.class.getResource("icon.gif")).getImage());
        
        initialiseGUI();
        
        // pack sizes the frame to the panels' preferred sizes, and with setResizable(false) that
        // size stays fixed.
        this.pack();
        this.setVisible(true);
    }

    public static void main(String[] argv)
    {
        getInstance();
    }

    /**
     * A panelID outside 0 to numPanels-1 throws ArrayIndexOutOfBoundsException.
     */
    public int getSwitchValues(int panelID)
    {
        return(panels[panelID].getSwitchValues());
    }

    public int getSliderValue(int panelID)
    {
        return(panels[panelID].getSliderValue());
    }

    public void setLEDValues(int panelID, int LEDValues)
    {
        panels[panelID].setLEDValues(LEDValues);
    }

    private void initialiseGUI()
    {
		Container contentPane = new Container();
		contentPane.setLayout(new GridLayout(numPanels, 1));
		this.setContentPane(contentPane);

		panels = new hardwarePanel[numPanels];
		for(int count=0; count < numPanels; count++)
		{
			panels[count] = new hardwarePanel(count);
			contentPane.add(panels[count]);
		}
	}
}
