/*
 * Provides one shared window for listing, adding, deleting and toggling simulator breakpoints,
 * each shown as a row panel holding its address and active flag. The live list points is what
 * getActivePointAddresses and CheckBreakPointActive consult, and edits change it at once. Showing
 * the window snapshots every breakpoint with its active flag into oldpoints; Cancel rebuilds
 * points from that snapshot, while OK keeps the edits, and hiding discards the snapshot. After
 * each change the register GUI in ARMRegisters is asked to refresh when one exists.
 */
package torvalix;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

//--------------------------------------------------------------------------
//
//                           ARM Simulator
//
//
//  Filename    : Breakpoints.java
//  Description : Maintain breakpoints
//
//--------------------------------------------------------------------------

public class Breakpoints extends JFrame implements ActionListener
{
    // ---------------- Singleton Instance -----------------------------
    
    private static Breakpoints _bp = null;
    
    /**
     * Creates the single instance on first call; the constructor is private, so this is the only
     * way to obtain one.
     */
    public static Breakpoints getInstance()
    {
        if (_bp==null) _bp = new Breakpoints();
        
        return _bp;
    }
    
    // ---------------- Graphical Components ---------------------------

    private JButton     _new,_setall,_unsetall,_clearall,_ok,_cancel;
    private JTextField  _header;
    private JPanel      _pointspanel;

    // ---------------- Internal Data Structures -----------------------

    private Vector      points = new Vector();
    /**
     * Snapshot taken by setDisplayed(true) as alternating entries, a breakpoint followed by a
     * Boolean of its active flag at that moment; cancel reads it back in pairs, so that order must
     * be kept.
     */
    private Vector      oldpoints = new Vector();
    
    // ------------------------------------------------------------------

    private Breakpoints()
    {
        createGUI();

        // Starts hidden; callers show it through setDisplayed(true) so that a snapshot is taken.
        setVisible(false);
    }

    public void setDisplayed(boolean display)
    {
        setVisible(display);

        if (display)
        {
            // If we are making the panel visible, center it
            Toolkit tk = Toolkit.getDefaultToolkit();
            int scr_width = (int)(tk.getScreenSize().getWidth());
            int scr_height = (int)(tk.getScreenSize().getHeight());
            int gui_width = getWidth();
            int gui_height = getHeight();
            // Centres the window: on a 1920x1080 screen a 300x200 window lands at (810, 440).
            setLocation((scr_width-gui_width)/2,(scr_height-gui_height)/2);

            // copy all breakpoints, and whether each is active, into oldpoints to save the state before editing
            oldpoints.clear();
            for (Enumeration e = points.elements(); e.hasMoreElements();)
            {
                breakpoint bp = (breakpoint) e.nextElement();
                // The same breakpoint object is stored, not a copy, so the separate Boolean is
                // what preserves the flag if the user later toggles that object.
                oldpoints.add(bp);
                oldpoints.add(Boolean.valueOf(bp.getActive()));
            }
            
            // add all breakpoints in points to the component
            refreshPoints();
        }
        else
        {
            // ...otherwise discard the old breakpoints
            oldpoints.clear();
        }
    }

    private void createGUI()
    {
        setTitle("Manage Breakpoints");
        setIconImage(new ImageIcon(ARMSimulatorGUI.class.getResource("icon.gif")).getImage());
        // Closing from the title bar does nothing, so the window is left only through OK or
        // Cancel, which keeps the snapshot handling in step.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setUndecorated(false);
        
        setResizable(false);

        Container contentpane = getContentPane();
        contentpane.setLayout(new BoxLayout(contentpane,BoxLayout.Y_AXIS));

        _header = new JTextField();
        _header.setEditable(false);
        _header.setEnabled(true);
        _header.setFont(new Font("SansSerif",Font.BOLD,12));
        _header.setBorder(new EmptyBorder(1,1,1,1));
        _header.setBackground(contentpane.getBackground());
        _header.setText("");
        contentpane.add(_header);
        
        _pointspanel = new JPanel();
        _pointspanel.setLayout(new BoxLayout(_pointspanel,BoxLayout.Y_AXIS));
        contentpane.add(_pointspanel);
        
        JPanel buttonpanel = new JPanel();
        // Three rows of two: the six buttons fill it left to right in the order they are added.
        buttonpanel.setLayout(new GridLayout(3,2));
        contentpane.add(buttonpanel);

        _new = new JButton("New");
        _new.setToolTipText("Create a new breakpoint");
        _new.addActionListener(this);
        buttonpanel.add(_new);
        
        _clearall = new JButton("Clear All");
        _clearall.setToolTipText("Delete all the breakpoints");
        _clearall.addActionListener(this);
        buttonpanel.add(_clearall);
        
        _setall = new JButton("Activate All");
        _setall.setToolTipText("Activate all the breakpoints");
        _setall.addActionListener(this);
        buttonpanel.add(_setall);
        
        _unsetall = new JButton("Deactivate All");
        _unsetall.setToolTipText("Deactivate all the breakpoints");
        _unsetall.addActionListener(this);
        buttonpanel.add(_unsetall);
        
        _ok = new JButton("OK");
        _ok.setToolTipText("Apply changes and exit this panel");
        _ok.addActionListener(this);
        buttonpanel.add(_ok);
        
        _cancel = new JButton("Cancel");
        _cancel.setToolTipText("Exit this panel without applying changes");
        _cancel.addActionListener(this);
        buttonpanel.add(_cancel);

        // The list is still empty here, so this shows a count of zero and sizes the frame.
        refreshPoints();
    }
    
    /**
     * Counts active breakpoints, then fills an array of exactly that size in list order. With none
     * active it returns the one-element array {-1} rather than an empty one.
     */
    public int[] getActivePointAddresses()
    {
        int numActive=0;
        for (Enumeration e = points.elements(); e.hasMoreElements();)
        {
            breakpoint bp = (breakpoint) e.nextElement();
            if (bp.getActive()) numActive++;
        }
        if (numActive<=0) {
            int[] addresses = {-1};
            return addresses;
        }
        int[] addresses = new int[numActive];
        int i = 0;
        for (Enumeration e = points.elements(); e.hasMoreElements();)
        {
            breakpoint bp = (breakpoint) e.nextElement();
            if (bp.getActive()) {
                addresses[i] = bp.getAddress();
                i++;
            }
        }
        return addresses;
    }
    
    private void refreshPoints()
    {
        // Rebuilds the rows from scratch so added, removed or restored breakpoints all show; pack
        // then resizes the frame to fit.
        _pointspanel.removeAll();
        _header.setText("Number of Breakpoints: "+points.size());
        for (Enumeration e = points.elements(); e.hasMoreElements();)
        {
            breakpoint bp = (breakpoint) e.nextElement();
            
            _pointspanel.add(bp);
        }
        
        pack();

        if (ARMRegisters._gui != null) ARMRegisters._gui.UpdateRegisters();
    }
    
    private void newPoint()
    {
        String s;
        int br_addr;

        // Input breakpoint address
        s = (String) JOptionPane.showInputDialog( this,
                "Input Program Counter to Break at:",
                "Add Breakpoint",
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                "0x");
        // Null means the dialog was cancelled.
        if (s==null) return;
        // Accepts plain decimal digits, or a lowercase 0x prefix followed by at least one hex
        // digit; the preset text 0x alone matches neither pattern.
        if (s.matches("[0-9]+") || s.matches("0x[0123456789AaBbCcDdEeFf]+"))
        {
            try
            {
                // Parsed as a long so values above Integer.MAX_VALUE fit, then cut to the low 32
                // bits: 0xFFFFFFFF becomes -1. Too many digits for a long throws and is reported
                // below.
                Long value = s.startsWith("0x") ? Long.decode(s) : Long.valueOf(s);
                br_addr = value.intValue();
                addBreakPoint(br_addr);
                System.out.println("breaking at #0x"+Integer.toHexString(br_addr));
            }
            catch (Exception ex)
            {
                System.out.println("Invalid address specified");
            }
        }
        else
        {
            System.out.println("invalid address");
        }
    }
    
    private void addBreakPoint(int mem)
    {
        // No duplicate check, so the same address may appear more than once.
        points.add(new breakpoint(mem));
        refreshPoints();
    }

    private void delBreakPoint(int mem)
    {
        // enumerate a copy, so that a removal skips no breakpoint
        for (Enumeration e = ((Vector) points.clone()).elements(); e.hasMoreElements();)
        {
            breakpoint bp = (breakpoint) e.nextElement();
            // Removes every breakpoint at this address, not only the one whose Delete was pressed.
            if (bp.getAddress()==mem)
            {
                points.remove(bp);
            }
        }
        refreshPoints();
    }

    private void setAllPointsActive()
    {
        for (Enumeration e = points.elements(); e.hasMoreElements();)
        {
            breakpoint bp = (breakpoint) e.nextElement();
            // setActive also ticks or clears each checkbox, so the rows need no rebuild.
            bp.setActive(true);
        }
        if (ARMRegisters._gui != null) ARMRegisters._gui.UpdateRegisters();
    }
    
    private void setAllPointsInactive()
    {
        for (Enumeration e = points.elements(); e.hasMoreElements();)
        {
            breakpoint bp = (breakpoint) e.nextElement();
            bp.setActive(false);
        }
        if (ARMRegisters._gui != null) ARMRegisters._gui.UpdateRegisters();
    }

    private void clearAllPoints()
    {
        // Nothing changes unless the user answers Yes.
        int delete = JOptionPane.showConfirmDialog(getContentPane(),"Clear all breakpoints?","Clear All",JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE);
        if (delete==JOptionPane.YES_OPTION)
        {
            points.clear();
            refreshPoints();
        }
    }
    
    /**
     * True if any breakpoint at this address is active; with duplicates, one active entry is
     * enough.
     */
    public boolean CheckBreakPointActive(int mem)
    {
        for (Enumeration e = points.elements(); e.hasMoreElements();)
        {
            breakpoint bp = (breakpoint) e.nextElement();
            if (bp.getAddress()==mem && bp.getActive())
            {
                return true;
            }
        }
        return false;
    }
    
    private void ok()
    {
        if (ARMRegisters._gui != null) ARMRegisters._gui.UpdateRegisters();
        // Hiding clears the snapshot, so the edits made since the window was shown become final.
        setDisplayed(false);
    }
    
    private void cancel()
    {
        // Rebuilding from the snapshot undoes additions and deletions; the stored pairs restore
        // each flag because the snapshot holds the very objects the user toggled.
        points.clear();
        for (Enumeration e = oldpoints.elements(); e.hasMoreElements();)
        {
            breakpoint bp = (breakpoint) e.nextElement();
            bp.setActive(((Boolean) e.nextElement()).booleanValue());
            points.add(bp);
        }    
        if (ARMRegisters._gui != null) ARMRegisters._gui.UpdateRegisters();
        setDisplayed(false);
    }
    
    //----------------------------------------------------------------------
    //                  main
    //      Unit Test
    //----------------------------------------------------------------------

    public static void main(String[] argv)
    {
        Breakpoints bp = Breakpoints.getInstance();
        // Shows the empty window on its own for manual testing.
        bp.setDisplayed(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==_new)
        {
            newPoint();
        }
        else if (e.getSource()==_clearall)
        {
            clearAllPoints();
        }
        else if (e.getSource()==_setall)
        {
            setAllPointsActive();
        }
        else if (e.getSource()==_unsetall)
        {
            setAllPointsInactive();
        }
        else if (e.getSource()==_ok)
        {
            ok();
        }
        else if (e.getSource()==_cancel)
        {
            cancel();
        }
    }

    /**
     * One row of the window: a read-only address field, an Active checkbox and a Delete button.
     * The active field mirrors the checkbox and is what the queries read.
     */
    private class breakpoint extends JPanel implements ActionListener
    {
        private int         address;
        private boolean     active;
        private JTextField  _address;
        private JButton     _delete;
        private JCheckBox   _active;
        
        public breakpoint(int mem)
        {
            super();
            
            address = mem;
            // New breakpoints start active, matching the pre-ticked checkbox.
            active = true;
            
            setLayout(new FlowLayout(FlowLayout.LEFT,10,1));
            
            _address = new JTextField();
            _address.setText("#Ox"+Integer.toHexString(address));
            _address.setColumns(12);
            _address.setEnabled(true);
            _address.setEditable(false);
            _address.setFont(new Font("Monospaced",Font.PLAIN,12));
            _address.setToolTipText("Memory address of this breakpoint.");
            add(_address);
            
            _active = new JCheckBox();
            _active.setEnabled(true);
            _active.setSelected(true);
            _active.setToolTipText("Tick to enable this breakpoint.");
            _active.setText("Active");
            _active.addActionListener(this);
            add(_active);
            
            _delete = new JButton("Delete");
            _delete.setEnabled(true);
            _delete.setToolTipText("Delete this breakpoint");
            _delete.addActionListener(this);
            add(_delete);
            
            // JPanel has no pack method, so this calls pack on the enclosing Breakpoints frame.
            pack();
            setVisible(true);
        }
        
        public void setActive(boolean on)
        {
            active = on;
            _active.setSelected(on);
        }
        
        public boolean getActive()
        {
            return active;
        }
        
        public void setAddress(int mem)
        {
            address = mem;
            _address.setText("Ox"+Integer.toString(address).toUpperCase());
        }
        
        public int getAddress()
        {
            return address;
        }
        
        public void actionPerformed(ActionEvent e) {
            if (e.getSource()==_delete)
            {
                // Delegates to the outer list, which then rebuilds every row.
                delBreakPoint(address);
            }
            else if (e.getSource()==_active)
            {
                // Takes the checkbox state directly; the change is live in points at once and only
                // Cancel undoes it.
                active = _active.isSelected();
                if (ARMRegisters._gui != null) ARMRegisters._gui.UpdateRegisters();
            }
        }
    }
}
