/*
 * Builds and drives a Swing front end for an ARM simulator. It has an editor pane for assembly
 * source, a read-only disassembly listing of a loaded binary, sixteen register buttons with the
 * four CPSR flags, and standard input and output areas. Button and menu events go through
 * actionPerformed and menuActions to assemble a .s file into a .bin, load that binary and list it,
 * then run, pause, step or reset execution. The frame, run controls, input field and pipe are
 * static, so the static methods pause, reachedBreakPoint and enterStdInText can act on them
 * without an instance. main must assign the frame before constructing the panel. After each load,
 * step or reset, UpdateRegisters refreshes the register labels and highlights the listing lines at
 * the program counter and at active breakpoints.
 */
package torvalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import torvalix.hardware.hardware;
import torvalix.notepad.notepad;
import torvalix.swatch.Encoder;
import torvalix.swatch.io.AssemblyFile;
import torvalix.swatch.io.AssemblyFileReader;
import torvalix.swatch.io.BinaryFileWriter;

/**
 * Serves as the content pane and as the ActionListener for the toolbar buttons, the clear-buffer
 * button, the hardware button and the stdin field. The event source decides which branch of
 * actionPerformed runs; the register buttons use their own RegButtonListener instead.
 */
public class ARMSimulatorGUI extends JPanel 
                            implements ActionListener {
    
    /**
     * Shared chooser for opening source, opening binaries and picking a save location.
     * assembleSource() and loadBinary() preset its selection so the last relevant file is offered
     * again.
     */
    public static JFileChooser fc;
    /**
     * Current assembly source; null means none chosen yet. magicDoAllButton asks for it with a
     * save dialog when null, and loadBinary() uses it to suggest the matching .bin.
     */
    public static File sourceFile = null;
    /**
     * Binary shown in the title by setFrameName; set after a successful load in loadBinary(), and
     * by magicDoAllButton before its load attempt.
     */
    public static File binyFile = null;
    
    // Swings
    private static JButton _newButton;
    private static JButton _openButton;
    /**
     * Also acts as the pause button: runBinary and pause swap its icon and tooltip between run and
     * pause according to ARMRegisters.runStatus.
     */
    private static JButton _runButton;
    private static JButton _stepButton;
    private static JButton _breakButton;
    private static JButton _asmButton;
    /**
     * Stays disabled until loadBinary(File) succeeds, because reset reopens _loadedFile to rebuild
     * the loader.
     */
    private static JButton _resetButton;
    private static JButton _openSrcButton;
    private static JButton _saveButton;
    private static JButton _allButton;
    
    private JButton _clearBufButton;
    /**
     * Simulator state: registers, CPSR, memory, breakpoints and run status. This panel is
     * registered on it through addGUI in the constructor.
     */
    private ARMRegisters _reg;
    private ELFLoader _ELFloader;
    /**
     * Rebuilt on every load and every reset. Its load() returns the address execution starts from
     * and is called only while hasRun is false.
     */
    private BinyLoader _binyloader;
    /**
     * False right after a load or reset, so the next run or step calls _binyloader.load() first;
     * once true, execution resumes from PC - 8 instead.
     */
    private boolean hasRun;
    /**
     * Read-only listing built by loadBinary(File); highlight() searches its text for address
     * prefixes to colour lines.
     */
    private JTextArea _sourceBiny;
    private static JTextArea _output;
    private notepad _sourceAsm;
    private static JTextField _input;
    /**
     * Read-only display of the stdin buffer; this class only clears it once, at construction.
     */
    public static JTextField _inputBuf;
    /**
     * Static so main can set the divider after the frame is shown.
     */
    public static JSplitPane splitPane;
    /**
     * One button per register, indexed by register number 0 to 15; UpdateRegisters rewrites their
     * text.
     */
    private JButton[] _regButtons;
    private JButton CPSR_N;
    private JButton CPSR_Z;
    private JButton CPSR_C;
    private JButton CPSR_V;
    private JButton _hardwareButton;
    
    /**
     * Absolute path of the binary last loaded; reset reopens it. Empty before any load.
     */
    private String _loadedFile;
    /**
     * Stream bound to the standard-output area and handed to both SWI and stdio in the
     * constructor.
     */
    private ARMGUIByteArrayOutputStream _stdout;
    /**
     * Byte pipe for simulated standard input. enterStdIn writes to it, the clear button empties
     * it, and SWI and stdio receive it at construction.
     */
    private static MyOwnDamnPipe _pipe;
    
    private ARMGUIMenu _menu;
    private static JFrame _frame;
    private hardware _hardware;
    
    // colour highligher code
    private FullWidthHighlighter.FullWidthHighlightPainter cyanHighlightPainter = new FullWidthHighlighter.FullWidthHighlightPainter(Color.CYAN);
    /**
     * Cyan marks the PC line, yellow an active breakpoint, and red a breakpoint that the PC is on;
     * see highlight().
     */
    private FullWidthHighlighter.FullWidthHighlightPainter yellowHighlightPainter = new FullWidthHighlighter.FullWidthHighlightPainter(Color.YELLOW);
    private FullWidthHighlighter.FullWidthHighlightPainter redHighlightPainter = new FullWidthHighlighter.FullWidthHighlightPainter(Color.RED);
    
    public static void main(String[] argv) {
        // The frame must exist before the constructor runs, since the constructor sets the menu
        // bar on it and passes it to RegButtonListener.
        _frame = new JFrame("The Torvalix ARM Simulator");
        _frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        _frame.setIconImage(new ImageIcon(ARMSimulatorGUI.class.getResource("icon.gif")).getImage());

        // Create and set up the frame's content pane.
        JComponent newContentPane = new ARMSimulatorGUI();
        newContentPane.setOpaque(true); //content panes must be opaque
        _frame.setContentPane(newContentPane);

        //Display the window.
        _frame.pack();
        _frame.setVisible(true);
        // A proportional divider location takes effect only once the split pane has a size, which
        // is why it follows pack and setVisible.
        splitPane.setDividerLocation(.5);
        
        // center the frame on the screen
        Toolkit tk = Toolkit.getDefaultToolkit();
        int scr_width = (int)tk.getScreenSize().getWidth();
        int scr_height = (int)tk.getScreenSize().getHeight();
        int gui_width = _frame.getWidth();
        int gui_height = _frame.getHeight();

        // Centres the window; e.g. a 1920x1080 screen and an 800x600 frame give the location (560,
        // 240).
        _frame.setLocation((scr_width - gui_width)/2,(scr_height - gui_height)/2);
        
    }
    
    // source and binary file names in the frame title
    public static void setFrameName() {
        // A null file shows as an empty name; e.g. source prog.s with no binary gives a title
        // ending in "prog.s | ".
        String sourceName;
        if (sourceFile == null)
            sourceName = "";
        else
            sourceName = sourceFile.getName();

        String binyName;
        if (binyFile == null)
            binyName = "";
        else
            binyName = binyFile.getName();

        _frame.setTitle("The Torvalix Arm Simulator: " + sourceName + " | " + binyName);
    }
    
    public ARMSimulatorGUI() {
        super(new BorderLayout());
        
        
        // Uses the shared hardware instance, placed at the screen origin; the hardware button
        // later restores and raises it.
        _hardware = hardware.getInstance();
        _hardware.setLocation(0,0);
        
        // Menu bar
        _menu = new ARMGUIMenu(this);
        _frame.setJMenuBar(_menu);
       
        //Create a file chooser
        fc = new JFileChooser();        
        // Starts with no program loaded: hasRun is false and _loadedFile is empty until
        // loadBinary(File) succeeds.
        _reg = new ARMRegisters(true);
        _reg.addGUI(this);
        hasRun = false;
        _loadedFile = "";

        
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        Dimension iconDim = new Dimension(24,24);
        
        //Create the source code buttons.
        _newButton = new JButton();
        _newButton.setPreferredSize(iconDim);
        _newButton.addActionListener(this);
        _newButton.setToolTipText("New Source Code - clear editor area");
        _newButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("new.gif")));
        
        
        _openSrcButton = new JButton();
        _openSrcButton.setPreferredSize(iconDim);
        _openSrcButton.addActionListener(this);
        _openSrcButton.setToolTipText("Load Sorce Code - load a source code file for editing");
        _openSrcButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("open.gif")));

        _saveButton = new JButton();
        _saveButton.setPreferredSize(iconDim);
        _saveButton.addActionListener(this);
        _saveButton.setToolTipText("Save Source Code - save the code in the editor window");
        _saveButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("save.gif")));
        
        _asmButton = new JButton();
        _asmButton.setPreferredSize(iconDim);
        _asmButton.addActionListener(this);
        _asmButton.setToolTipText("Assemble Source Code - assemble code as executable binary file");
        _asmButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("assemble.gif")));
        
        _allButton = new JButton();
        _allButton.setPreferredSize(iconDim);
        _allButton.addActionListener(this);
        _allButton.setToolTipText("Save, assemble, load - saves the notepad source, " +
                "assembles it, and loads the resulting binary file");
        _allButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("all.gif")));
        
        
        _openButton = new JButton();
        _openButton.setPreferredSize(iconDim);
        _openButton.addActionListener(this);
        _openButton.setToolTipText("Open Binary File - open executable binary file to run in " +
                "Torvalix emulator");
        _openButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("open.gif")));
        
        _resetButton = new JButton();
        _resetButton.setPreferredSize(iconDim);
        _resetButton.addActionListener(this);
        // Reset, run, step and breakpoint start disabled; loadBinary(File) enables them once a
        // binary is loaded.
        _resetButton.setEnabled(false);
        _resetButton.setToolTipText("Reset - resets registers, control flags and " + 
                "program counter to restart program");
        _resetButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("reset.gif")));
        
        _runButton = new JButton();
        _runButton.setPreferredSize(iconDim);
        _runButton.addActionListener(this);
        _runButton.setEnabled(false);
        // The menu's run item follows the run button's enabled state here, in loadBinary(File), in
        // reset and in StopCold.
        _menu.MI_RunTorvalix.setEnabled(false);
        _runButton.setToolTipText("Run - runs loaded Torvalix binary executable file");
        _runButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("run.gif")));    
        
        _stepButton = new JButton();
        _stepButton.setPreferredSize(iconDim);
        _stepButton.addActionListener(this);
        _stepButton.setEnabled(false);
        _stepButton.setToolTipText("Step - steps though loaded executable one line at a time");
        _stepButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("step.gif")));
        
        _breakButton = new JButton();
        _breakButton.setPreferredSize(iconDim);
        _breakButton.addActionListener(this);
        _breakButton.setEnabled(false);
        _breakButton.setToolTipText("Insert Breakpoint - set a program break point");
        _breakButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("breakpoint.gif")));
        
        _hardwareButton = new JButton();
        _hardwareButton.addActionListener(this);
        _hardwareButton.setEnabled(true);
        _hardwareButton.setToolTipText("Hardware - display hardware panel");
        // Wider than the 24x24 buttons, so the hardware icon has its own size.
        _hardwareButton.setPreferredSize(new Dimension (41,24));
        _hardwareButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("hardware.gif")));
        
        
        // set up main panels
        JPanel sourcePanel = new JPanel();
        sourcePanel.setLayout(new BorderLayout());
        JPanel binyPanel = new JPanel();
        binyPanel.setLayout(new BorderLayout());
        
        // source code window
        _sourceAsm = new notepad();
        sourcePanel.add(_sourceAsm, BorderLayout.CENTER);
        
        // assembly window
        _sourceBiny = new JTextArea(25,25);
        _sourceBiny.setHighlighter(new FullWidthHighlighter());
        _sourceBiny.setFont(notepad.f_editor);
        _sourceBiny.setEditable(false);
        _sourceBiny.setLineWrap(false);
        JScrollPane scrollPaneBiny = new JScrollPane(_sourceBiny,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        binyPanel.add(scrollPaneBiny, BorderLayout.CENTER);
        
        // source code buttons
        JPanel sourceButtons = new JPanel();
        sourceButtons.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        sourceButtons.add(_newButton);
        sourceButtons.add(_openSrcButton);
        sourceButtons.add(_saveButton);
        sourceButtons.add(_asmButton);
        sourceButtons.add(_allButton);
        // Minimum size for five 24-pixel icons with 1-pixel gaps: 5*24+6 = 126 wide and 24+2 = 26
        // high.
        Dimension sourceDim = new Dimension ((5*(int)iconDim.getWidth() + 6),
                ((int)iconDim.getHeight() + 2));
        sourceButtons.setMinimumSize(sourceDim);
        sourcePanel.add(sourceButtons, BorderLayout.NORTH);
        
        // assembler buttons
        JPanel binyButtons = new JPanel();
        binyButtons.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        binyButtons.add(_openButton);
        binyButtons.add(_resetButton);
        binyButtons.add(_runButton);
        binyButtons.add(_stepButton);
        binyButtons.add(_breakButton);
        Dimension binyDim = new Dimension ((5*(int)iconDim.getWidth() + 6),
                ((int)iconDim.getHeight() + 2));
        binyButtons.setMinimumSize(binyDim);
        binyPanel.add(binyButtons, BorderLayout.NORTH);
        
        // register buttons
        JPanel regButtons = new JPanel();
        regButtons.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        regButtons.add(_hardwareButton);
        
        // adds panels to SplitPane
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,sourcePanel,binyPanel);
        // Source editor on the left and disassembly listing on the right; main sets the divider to
        // the middle afterwards.
        add(splitPane, BorderLayout.CENTER);

        
        
        JPanel RegisterPanel = new JPanel(new BorderLayout());
        add(RegisterPanel, BorderLayout.EAST);
        RegisterPanel.add(regButtons,BorderLayout.NORTH);
        
        
        // Create register view on right hand side
        RegButtonListener.setFrame(_frame);
        // RegButtonListener gets the frame statically just above, before any listener is created;
        // this grid stacks the sixteen register buttons in one column.
        JPanel regPanel = new JPanel(new GridLayout(16,1));
        _regButtons = new JButton[16];
        Insets inset = new Insets(1, 1, 1, 1);
        for (int i = 0; i < _regButtons.length; i++) {
            _regButtons[i] = new JButton("R" + Integer.toString(i) + ": 0x00 00 00 00");
            
            // Each listener gets its register index, the shared ARMRegisters and its own button.
            _regButtons[i].addActionListener(new RegButtonListener(i, _reg, _regButtons[i]));
            _regButtons[i].setMargin(inset);
            // Only the PC register gets the "(PC)" suffix in its tooltip.
            if (i == ARMRegisters.PC)
                _regButtons[i].setToolTipText(
                ("Value stored in Register " + Integer.toString(i) + " (PC)"));
            else
                _regButtons[i].setToolTipText(
                ("Value stored in Register " + Integer.toString(i)));
            regPanel.add(_regButtons[i]);
        }
        RegisterPanel.add(regPanel, BorderLayout.CENTER);
        
        // Flag buttons are display-only: they get no listener, and UpdateRegisters sets their text
        // to 0 or 1.
        JPanel CPSRPanel = new JPanel();
        CPSRPanel.setLayout(new GridLayout(1,4));
        CPSR_N = new JButton("N: 0");
        CPSR_N.setToolTipText("CPSR Negative flag");
        CPSR_N.setMargin(inset);
        CPSR_Z = new JButton("Z: 0");
        CPSR_Z.setToolTipText("CPSR Zero flag");
        CPSR_Z.setMargin(inset);
        CPSR_C = new JButton("C: 0");
        CPSR_C.setToolTipText("CPSR Carry flag");
        CPSR_C.setMargin(inset);
        CPSR_V = new JButton("V: 0");
        CPSR_V.setToolTipText("CPSR oVerflow flag");
        CPSR_V.setMargin(inset);
        
        CPSRPanel.add(CPSR_N);
        CPSRPanel.add(CPSR_Z);
        CPSRPanel.add(CPSR_C);
        CPSRPanel.add(CPSR_V);
        RegisterPanel.add(CPSRPanel, BorderLayout.SOUTH);
        
        JPanel stdioPanel = new JPanel();
        stdioPanel.setLayout(new BoxLayout(stdioPanel, BoxLayout.PAGE_AXIS));
        // std out
        JLabel outL = new JLabel(" Standard Output:");
        stdioPanel.add(outL);
        outL.setAlignmentX(LEFT_ALIGNMENT);
        // Output area written through _stdout; not editable by the user.
        _output = new JTextArea(4,80);
        _output.setEditable(false);
        _output.setLineWrap(true);
        JScrollPane js = new JScrollPane(_output, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        stdioPanel.add(js);
        js.setAlignmentX(LEFT_ALIGNMENT);
        
        //std in
        JLabel inL = new JLabel(" Standard Input:");
        stdioPanel.add(inL);
        inL.setAlignmentX(LEFT_ALIGNMENT);
        _input = new JTextField();
        // Pressing Enter in this field fires actionPerformed, which sends the text to the pipe
        // through enterStdIn.
        _input.addActionListener(this);
        stdioPanel.add(_input);
        _input.setAlignmentX(LEFT_ALIGNMENT);
        
        // std in buffer
        JLabel bufL = new JLabel(" Standard Input Buffer (left-most character read first):");
        stdioPanel.add(bufL);
        JPanel bufPanel = new JPanel();
        bufPanel.setLayout(new BoxLayout(bufPanel, BoxLayout.X_AXIS));
        _clearBufButton = new JButton();
        _clearBufButton.setToolTipText("Flush the stdin buffer");
        _clearBufButton.addActionListener(this);
        _clearBufButton.setEnabled(true);
        _clearBufButton.setPreferredSize(iconDim);
        _clearBufButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("clear.gif")));
        bufPanel.add(_clearBufButton);
        _inputBuf = new JTextField(80);
        _inputBuf.setEditable(false);
        _inputBuf.setEnabled(true);
        _inputBuf.setText("");
        bufPanel.add(_inputBuf);
        stdioPanel.add(bufPanel);
        bufPanel.setAlignmentX(LEFT_ALIGNMENT);
        
        add(stdioPanel, BorderLayout.SOUTH);
        
        
        // Initialize the stdio stuff
        _pipe = new MyOwnDamnPipe();
        // The same pipe and stdout stream go to both SWI and stdio, so both share one input queue
        // and one output area; the registers then get the shared Breakpoints instance.
        _stdout = new ARMGUIByteArrayOutputStream(_output);
        SWI.init(_pipe, _stdout);
        
        stdio.setPipe(_pipe);
        stdio.setStdout(_stdout);
        
        // Set breakpoints
        this._reg.breakpoints = Breakpoints.getInstance();
    }
    
    /**
     * Left-pads with '0' up to width; e.g. ("1a", 8) gives "0000001a". A string at or over width
     * is returned unchanged, so it never truncates.
     */
    public static String padWithZeros(String str, int width) {
        int len = str.length();
        if (len < width) {
            StringBuffer buf = new StringBuffer(str);
            for (int i = len; i < width; i++) {
                buf.insert(0, "0");
            }
            return buf.toString();
        } else {
            return str;
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the event source; each source matches one branch, and events from other
        // sources are ignored.
        if (e.getSource() == _asmButton) {
            assembleSource();
        } else if (e.getSource() == _resetButton) {
            // Reset halts execution. If a program is running, it spins until the status becomes
            // STOPPED, so the writes below happen after execution ends. It then rebuilds the
            // loader from _loadedFile, and with hasRun false the next run or step reloads the
            // program.
            ARMRegisters.halt();
            // wait for a running program to stop
            if (ARMRegisters.runStatus == ARMRegisters.RUNNING)
                while (ARMRegisters.runStatus != ARMRegisters.STOPPED){}
            _runButton.setEnabled(true);
            _runButton.setIcon(
                    new ImageIcon(ARMSimulatorGUI.class.getResource("run.gif")));
            _runButton.setToolTipText("Run - runs loaded Torvalix binary executable file");
            _menu.MI_RunTorvalix.setEnabled(true);
            _stepButton.setEnabled(true);
            _breakButton.setEnabled(true);
            BinyFile fl = new BinyFile(
                    _loadedFile);
            _binyloader = new BinyLoader(_reg._memory, fl, new String[] { });
            BinyFile.TextSection ts = fl.getTextSection();
            // PC is kept 8 bytes ahead of the instruction to execute; e.g. a text section at
            // 0x8000 gives PC = 0x8008, and resuming uses PC - 8.
            _reg._registers[ARMRegisters.PC] = ts._startAddr + 8;
            _reg.unhalt();
            hasRun = false;
            // Clears registers 0 through 12, then LR below; PC keeps the start value set above.
            for (int i = 0; i < 13; i++) {
                _reg._registers[i] = 0;
            }
            _reg._cpsr.setC(false);
            _reg._cpsr.setN(false);
            _reg._cpsr.setV(false);
            _reg._cpsr.setZ(false);
            _reg._registers[ARMRegisters.LR] = 0;
            UpdateRegisters();
            // RESET status lets runBinary start the program again on the next run click.
            _reg.runStatus = ARMRegisters.RESET;
        } else if (e.getSource() == _openButton) {
            loadBinary();
        } else if (e.getSource() == _runButton) {
            runBinary();
        } else if (e.getSource() == _stepButton) {
            // The first step after a load or reset calls load() and starts at its return value;
            // later steps continue from PC - 8.
            int runFrom = 0;
            if (!hasRun) {
                runFrom = _binyloader.load();
                hasRun = true;
            } else {
                runFrom = _reg._registers[ARMRegisters.PC] - 8;
            }
            _reg.unhalt();
            try {
                _reg.stepi(runFrom);
                UpdateRegisters();
            } catch (Exception ex) {
                System.out.println("Step error: " + ex.getMessage());
                ex.printStackTrace();
            }
            // Leaves the status STOPPED, so a later run click resumes execution instead of
            // pausing.
            _reg.runStatus = ARMRegisters.STOPPED;            
        } else if (e.getSource() == _breakButton) {
            // Shows the breakpoints window rather than adding a breakpoint directly.
            _reg.breakpoints.setDisplayed(true);
        } else if (e.getSource() == _input) {
            String text = _input.getText();
            enterStdIn(text);
        } else if (e.getSource() == _clearBufButton) {
            // Empties the pending stdin bytes in the pipe.
            _pipe.clearPipe();
        } else if (e.getSource() == _hardwareButton) {
            // Restores the hardware window if it is minimized and raises it above other windows.
            _hardware.setState(Frame.NORMAL);
             _hardware.toFront();
        } else if (e.getSource() == _openSrcButton) {
            // Source-file buttons share the menu's handlers, so both entry points behave the same.
            menuActions("LOADSOURCE");
        } else if (e.getSource() == _saveButton) {
            menuActions("SAVESOURCE");
        } else if (e.getSource() == _newButton) {
            menuActions("NEWSOURCE");
        } else if (e.getSource() == _allButton) {
            magicDoAllButton();
        }
    }
    
    /**
     * Maps menu command strings to actions; an unmatched string does nothing.
     */
    public void menuActions(String action) {

        // Quit runs a garbage collection, then exits the JVM with status 0.
        if (action.equals("QUIT")) {
            System.gc();
            System.exit(0);
        } else if (action.equals("NEWSOURCE")) {
            _sourceAsm.clearText();
        } else if (action.equals("LOADSOURCE")) {
            _sourceAsm.loadTextFile();
        } else if (action.equals("SAVESOURCE")) {
            _sourceAsm.saveTextFile();
        } else if (action.equals("LOADBINARY")) {
            loadBinary();
        } else if (action.equals("UNDO")) {
            _sourceAsm.undoEdit();
        } else if (action.equals("REDO")) {
            _sourceAsm.redoEdit();
        } else if (action.equals("CUT")) {
            _sourceAsm.cut();
        } else if (action.equals("COPY")) {
            _sourceAsm.copy();
        } else if (action.equals("PASTE")) {
            _sourceAsm.paste();
        } else if (action.equals("SELECTALL")) {
            _sourceAsm.selectAll();
        } else if (action.equals("ASMROLECKS")) {
            assembleSource();
        } else if (action.equals("RUNROLECKS")) {
            runBinary();
        } else if (action.equals("VIEWMEMORY")) {
            MemoryMap.getInstance().setVisible(true);
            MemoryMap.getInstance().writeMemoryMap();
        } else if (action.equals("ABOUT")) {
            // Builds the About text from the version fields, with the platform line separator
            // between its two lines.
            StringBuffer message = new StringBuffer("");
            message.append("Torvalix version ");
            message.append(version.version);
            message.append(" (compiled ");
            message.append(version.compileDate);
            message.append(").");
            message.append(System.getProperty("line.separator"));
            message.append("Written by: ");
            message.append("Alex Marsh, Jordan Hale and Sam Pike");
            message.append(".");
            JOptionPane.showMessageDialog(null,
                                          message.toString(),
                                          "About Torvalix",
                                          JOptionPane.PLAIN_MESSAGE);
        }
    }
    
    /**
     * Chains save, assemble and load. Each stage that fails prints a console message and stops the
     * chain, and the title updates only when all three succeed.
     */
    private void magicDoAllButton() {
        // The first use with no source file asks where to save; cancelling ends the chain.
        if (sourceFile == null) {
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                System.out.println("Source-code save cancelled ... will not continue to assemble");
                return;
            }
            sourceFile = fc.getSelectedFile();
        }
        
        // Saves the editor text to sourceFile even if the file already exists, so assembly works
        // on the current editor contents.
        if (!_sourceAsm.saveTextFile(sourceFile)) {
            System.out.println("Source-code save failed ... will not continue to assemble");
            return;
        }
        // assembleSource(File) shows its own success or error dialog; false stops the chain here.
        if (!assembleSource(sourceFile)) {
            System.out.println(
                "Error assembling source code ... will not continue to load binary");
            return;
        }
        
        // assembly done ... load binary
        String infile = sourceFile.getAbsolutePath();
        
        // Derives the binary name the assembler just wrote, e.g. /x/prog.s gives /x/prog.bin.
        String outfile = sToBin(infile);
        if (outfile.equals("")) {
            return;
        }
        
        // binyFile is assigned before the load is attempted.
        binyFile = new File(outfile);
        if (!loadBinary(binyFile)) {
            System.out.println("Error loading binary file ... cannot complete");
            return;
        }
        
        // update frame name
        setFrameName();
    }
    
    /**
     * Maps a .s path to its .bin sibling; e.g. "prog.s" gives "prog.bin". Any other ending prints
     * a message and returns "", which every caller checks.
     */
    private String sToBin(String sFile) {
        if (!(sFile.endsWith(".s"))) {
            System.out.println("Source code file name must end with an 's'.");
            return "";
        }
        StringBuffer buf = new StringBuffer(sFile);
        // Replaces the last two characters, ".s", with ".bin".
        buf.replace(buf.length() - 2, buf.length(), ".bin");
        return buf.toString();
    }
    
    // prompts user for file
    private void assembleSource() {
        // Preselects the current source so the open dialog starts on it.
        if (sourceFile != null) {
            fc.setSelectedFile(sourceFile);
        }
        
        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();

            // The boolean result is not needed here because assembleSource(File) reports the
            // outcome in a dialog.
            assembleSource(file);
            
        }
    }
    
    // assembles a specified file
    private boolean assembleSource(File file) {
        // Returns true only when the .bin was written. A missing file or a name not ending in .s
        // returns false with no dialog.
        if (file.exists()) {
            String infile = file.getAbsolutePath();
            
            String outfile = sToBin(infile);
            if (outfile.equals("")) {
                return false;
            }
            
            File o = new File(outfile);
            if (o.exists()) {
                // Removes any earlier .bin first, so an old binary is not left in place if
                // assembly fails before writing.
                o.delete();
            }
            
            File f = new File(infile);
            AssemblyFileReader asmReader;
            // Reads, encodes and writes in that order. Any exception in these steps is printed to
            // the console, shown in an error dialog, and makes the method return false.
            try {
                asmReader = new AssemblyFileReader(f);
                AssemblyFile asmFile = asmReader.read();
                Encoder enc = new Encoder(0);
                enc.encode(asmFile);
                BinaryFileWriter binWriter = new BinaryFileWriter(o, enc.getBinFile());
                binWriter.write();
                JOptionPane.showMessageDialog(
                        null,
                        "Source file assembled successfully.",
                        "File Assembler",
                        JOptionPane.PLAIN_MESSAGE);
                return true;
            } catch (Exception ex) {
                System.out.println("Error assembling file: " + infile +
                        " error was: " + ex.getMessage());
                ex.printStackTrace();
                JOptionPane.showMessageDialog(
                        null,
                        ex.getMessage(),
                        "Error assembling file",
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return false;
    }
    
    // prompts for a file
    private void loadBinary() {
        // Preselects the last binary, or else the .bin next to the current source when that file
        // exists.
        if (binyFile != null) {
            fc.setSelectedFile(binyFile);
        } else if (sourceFile != null) {
            String infile = sourceFile.getAbsolutePath();
            String outfile = sToBin(infile);
            File file = new File(outfile);
            if (!outfile.equals("") && file.exists()) {
                fc.setSelectedFile(file);
            }
        }
        
        int returnVal = fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();

            // binyFile and the title change only when the load succeeds.
            if (loadBinary(file)) {
                binyFile = file;
                setFrameName();
            }
        }
    }
    
    // loads a specified file
    private boolean loadBinary(File file) {
        // A missing file returns false. Otherwise it enables the run controls, points the loader
        // and reset at this file, and rebuilds the listing from the text section.
        if (file.exists()) {
            System.out.println("Loading binary file: " + file.getAbsolutePath());
            _runButton.setEnabled(true);
            _runButton.setIcon(
                    new ImageIcon(ARMSimulatorGUI.class.getResource("run.gif")));
            _runButton.setToolTipText("Run - runs loaded Torvalix binary executable file");
            _menu.MI_RunTorvalix.setEnabled(true);
            _stepButton.setEnabled(true);
            _breakButton.setEnabled(true);
            
            BinyFile fl = new BinyFile(
                    file.getAbsolutePath());

            // load() is deferred to the first run or step, since hasRun is set false below.
            _binyloader = new BinyLoader(_reg._memory, fl, new String[] { });
            
            _loadedFile = file.getAbsolutePath();
                                                
            _resetButton.setEnabled(true);
            
            StringBuffer buf = new StringBuffer();
            
            BinyFile.TextSection ts = fl.getTextSection();
            fl.getDataSection();
            BinyFile.SymbolSection ss = fl.getSymTab();
            // Address-to-symbol map keyed by Integer addresses; it supplies both the label lines
            // and the branch target names.
            HashMap as = ss._addr2Symbol;
            
            _sourceBiny.setText("");
            int addr = ts._startAddr;
            int idx = 0;
            byte[] data = ts._data;
            // Emits one listing line per complete 4-byte word, and trailing bytes short of a word
            // are skipped; e.g. 10 bytes give two lines. idx only counts bytes, while
            // ts.getNextInstruction supplies each word.
            while (idx <= data.length - 4) {
                // check if current address is a symbol
                if (as.containsKey(new Integer(addr))) {
                    // A symbol at this address is written as a label line above its instruction.
                    BinyFile.Symbol sym = (BinyFile.Symbol)as.get(new Integer(addr));
                    buf.append(sym.NAME);
                    buf.append("\n");
                }
                // print address
                buf.append("0x");
                // Each line starts with "0x", eight hex digits and a colon, e.g. "0x00008000: ".
                // highlight() searches for exactly this prefix, and the instruction value that
                // follows ends in a space, so it cannot match.
                buf.append(padWithZeros(Integer.toHexString(addr), 8));
                buf.append(": ");
                
                // print hex value
                buf.append("0x");
                Disassembler.DisInstruction dis = null;
                try {
                    dis = Disassembler.disassemble(ts.getNextInstruction());
                } catch (Exception ex) {
                    System.out.println("error: " + ex.getMessage());
                    ex.printStackTrace();
                    System.out.println(
                            "Error disassembling binary file. Can not complete binary file load ...");
                    // On a disassembly error nothing is appended, so the listing cleared above
                    // stays empty.
                    return false;
                }
                buf.append(padWithZeros(Integer.toHexString(dis.value), 8));
                buf.append(" ");
                
                // Print ASM
                if (dis.isBranch && dis.addr_idxs != null) {
                    // For branches, each operand listed in addr_idxs is a hex word offset with a
                    // two-character prefix. It is turned into an absolute address and replaced by
                    // that address's symbol name.
                    int[] offs = dis.addr_idxs;
                    String[] addrs = dis.strs;
                    for (int intPtr = 0; intPtr < offs.length; intPtr++) {
                        String addr_str = addrs[offs[intPtr]];
                        addr_str = addr_str.substring(2);
                        // Parsing as long and casting to int keeps the 32-bit pattern, so
                        // 0xfffffffe becomes -2.
                        int addy_int = (int)Long.parseLong(addr_str, 16);
                        
                        // Target = offset*4 + addr + 8. For example, offset 3 at 0x8000 gives
                        // 0x8014, and offset -2 at 0x8000 gives 0x8000, a branch to itself.
                        System.out.println("addy_int = " + (addy_int << 2));
                        // word offset relative to the PC, which is 8 bytes ahead
                        Integer addy = new Integer((addy_int << 2) + (addr + 8));
                        System.out.println("addy = 0x" + Integer.toHexString(addy.intValue()));
                        
                        // Check that the addy exists ...
                        if (!(as.containsKey(addy))) {
                            // A target with no symbol ends the whole load with false, before
                            // anything is appended to the listing.
                            System.out.println("Error, invalid address: 0x" + Integer.toHexString(addy.intValue()));
                            return false;
                        }
                        
                        // Sub out the actual address with the symbol name ...
                        BinyFile.Symbol sym = (BinyFile.Symbol)as.get(addy);
                        // Overwrites the operand inside dis.strs, so the printed instruction shows
                        // the label name instead of the number.
                        addrs[offs[intPtr]] = sym.NAME;
                    }
                }            
                buf.append(Disassembler.printStringArrayToString(dis.strs));

                buf.append("\n");
                idx+=4;
                addr+=4;
            }
            _sourceBiny.append(buf.toString());
            // PC starts at the text section start plus 8, the same convention that reset and step
            // use.
            _reg._registers[ARMRegisters.PC] = ts._startAddr + 8;
            _reg.unhalt();
            UpdateRegisters();
            // Forces the next run or step to call load() again.
            hasRun = false;
            return true;
        }
        return false;
    }
    
    // runs the loaded file
    private void runBinary() {
        // RESET or STOPPED starts or resumes execution and turns the run button into a pause
        // button, and RUNNING pauses. Any other status does nothing.
        if (_reg.runStatus == ARMRegisters.RESET ||
                _reg.runStatus == ARMRegisters.STOPPED) {
            _runButton.setIcon(
                    new ImageIcon(ARMSimulatorGUI.class.getResource("pause.gif")));
            _runButton.setToolTipText("Pause Execution - pause the current program execution");
            _stepButton.setEnabled(false);
            _breakButton.setEnabled(false);
            // The first run after a load or reset begins at load()'s return value; later runs
            // resume from PC - 8.
            if (!hasRun) {
                hasRun = true;
                int start = _binyloader.load();
                UpdateRegisters();
                _reg.startUp(start);
            } else {
                _reg.unhalt();
                UpdateRegisters();
                _reg.startUp(_reg._registers[ARMRegisters.PC] - 8);
            }
        } else if (_reg.runStatus == ARMRegisters.RUNNING) {
            pause();
        }
    }
    
    /**
     * Static so enterStdInText can call it; it halts through the static ARMRegisters.halt(),
     * restores the run icon and re-enables step and breakpoint.
     */
    private static void pause() {
        ARMRegisters.halt();
        _runButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("run.gif")));
        _runButton.setToolTipText("Run - runs loaded Torvalix binary executable file");
        _stepButton.setEnabled(true);
        _breakButton.setEnabled(true);
    }
    
    /**
     * Public static hook that puts the toolbar back into its stopped state with a "Continue"
     * tooltip. Unlike pause it does not call halt().
     */
    public static void reachedBreakPoint() {
        _runButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("run.gif")));
        _runButton.setToolTipText("Continue - continue execution from break point");
        _stepButton.setEnabled(true);
        _breakButton.setEnabled(true);        
    }
    
    /**
     * Sends one line of text to the simulated stdin pipe and clears the input field.
     */
    private static void enterStdIn(String text) {
        try{
            // Appends a NUL terminator, so "hi" is written as 'h', 'i', 0, and an empty string
            // sends only the terminator. getBytes uses the platform's default charset.
            String terminated = text + '\0';
            byte[] ascii = terminated.getBytes();
            _pipe.write(ascii);
            _input.setText("");
            _input.setCaretPosition(0);
        } catch (Exception ex) {
            System.out.println("IOException: " + ex.getMessage());
            ex.printStackTrace();
            // Write failures go to the console and the output area; the field is cleared only when
            // the write succeeds.
            _output.append("IOException! " + ex.getMessage());
        }        
    }
    
    // Pulls up a little dialog box
    public static void enterStdInText() {
        // Modal prompt for stdin text, owned by the main frame.
        String s = (String)JOptionPane.showInputDialog(
                _frame,
                "Input required ...",
                "Standard Input",
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                "");
        
        // Cancelling returns null: the program is paused and an empty terminated line is still
        // written, so the pipe receives input either way.
        if (s == null) {
            pause();
            s = "";
        }
        
        enterStdIn(s);
    }
    
    
    /**
     * Refreshes the register labels, the listing highlights and the four flag buttons from _reg.
     */
    public void UpdateRegisters() {
        try {
            for (int i = 0; i < 16; i++) {
                // Shows each register as four byte pairs through padRegisterDisplay, e.g. "R1: 0x
                // 00 00 1A 2B".
                _regButtons[i].setText("R" + i + ": 0x " + padRegisterDisplay(_reg._registers[i]));
            }
            String patternPC;
            // The PC pattern uses PC - 8, the next instruction's address, in the listing's prefix
            // form; e.g. PC 0x8008 gives "0x00008000:".
            patternPC = "0x" + (padWithZeros(
                    Integer.toHexString(_reg._registers[ARMRegisters.PC] - 8), 8)) + ":";
            // Builds one prefix pattern per active breakpoint address, in the same form as the PC
            // pattern.
            int[] ActiveBreakPoints = _reg.breakpoints.getActivePointAddresses();
            String[] patternsBP = new String[ActiveBreakPoints.length];
            for (int i = 0; i < ActiveBreakPoints.length; i++)
                patternsBP[i] = "0x" + (padWithZeros(
                        Integer.toHexString(ActiveBreakPoints[i]), 8)) + ":";
            highlight(_sourceBiny, patternPC, patternsBP);
        } catch (Exception ex) {}
        // Flags are updated outside the try, so they refresh even when the register or highlight
        // part throws.
        if (_reg._cpsr.getC()) CPSR_C.setText("C: 1");
        else                    CPSR_C.setText("C: 0");
        if (_reg._cpsr.getN()) CPSR_N.setText("N: 1");
        else                    CPSR_N.setText("N: 0");
        if (_reg._cpsr.getV()) CPSR_V.setText("V: 1");
        else                    CPSR_V.setText("V: 0");
        if (_reg._cpsr.getZ()) CPSR_Z.setText("Z: 1");
        else                    CPSR_Z.setText("Z: 0");
    }
    
    /**
     * Formats a register as "XX XX XX XX" in upper-case hex, padded with zeros on the left.
     */
    public static String padRegisterDisplay(int i) {
        char[] paddedHex = {'0','0',' ','0','0',' ','0','0',' ','0','0'};
        String Hex = Integer.toHexString(i);
        Hex = Hex.toUpperCase();
        char[] unpaddedHex =  Hex.toCharArray();
        int paddedHexCounter = 10;
        // Fills digits from right to left and skips the space slots at indices 2, 5 and 8. For
        // 0x1A2B: B goes to 10, 2 to 9, skip 8, A to 7, 1 to 6, giving "00 00 1A 2B". A negative
        // value has eight digits and fills every slot.
        for(int count = unpaddedHex.length - 1; count >= 0; count--){
            paddedHex[paddedHexCounter] = unpaddedHex[count];
            paddedHexCounter--;
            if(paddedHexCounter == 2 || paddedHexCounter == 5 || paddedHexCounter == 8){
                paddedHexCounter--;
            }
        }
        return new String(paddedHex);
    }
    
    // Disables drop down and runbutton
    public void StopCold() {
        // Disables run, step, breakpoint and the run menu item and restores the run icon; the open
        // and reset buttons are left as they are.
        ARMSimulatorGUI._runButton.setEnabled(false);
        _menu.MI_RunTorvalix.setEnabled(false);
        ARMSimulatorGUI._runButton.setIcon(
                new ImageIcon(ARMSimulatorGUI.class.getResource("run.gif")));
        ARMSimulatorGUI._runButton.setToolTipText("Run - runs loaded Torvalix binary executable file");
        ARMSimulatorGUI._breakButton.setEnabled(false);
        ARMSimulatorGUI._stepButton.setEnabled(false);
    }
    
    
    
    /**
     * Removes all highlights from the given component
     */
    private void removeHighlights(JTextComponent textComp) {
        // Gets the current highlights as an array first, then removes each one from the
        // highlighter.
        Highlighter hilite = textComp.getHighlighter();
        Highlighter.Highlight[] hilites = hilite.getHighlights();
        for (int i=0; i<hilites.length; i++) {
            hilite.removeHighlight(hilites[i]);
        }
    }
    
    /**
     * Highlights every line containing a breakpoint pattern and the line at the PC.
     * Also remove any previous highlights.
     */
    private void highlight(JTextComponent textComp, String patternPC, String[] patternsBP) {
        // First remove previous highlights
        removeHighlights(textComp);
        
        //Get root of text which is used to determine line number
        Element root = textComp.getDocument().getDefaultRootElement();
        
        try {
            Highlighter hilite = textComp.getHighlighter();
            Document doc = textComp.getDocument();
            String text = doc.getText(0, doc.getLength());
            // writtenPC records whether the PC line was already painted red as a breakpoint; if
            // so, the cyan pass is skipped.
            boolean writtenPC = false;
            // Highlight the breakpoints
            
            int pos = 0;
            // Paints breakpoints first, so a breakpoint on the PC line is painted red instead of
            // getting a separate cyan highlight.
            for (int i = 0; i < patternsBP.length; i++) {
                // Finds every occurrence of the pattern and paints the whole line that contains
                // it, from the line element's start offset to its end offset.
                for (pos = 0; (pos = text.indexOf(patternsBP[i], pos)) >= 0; pos += patternsBP[i].length()) {
                    int index = root.getElementIndex(pos);
                    Element ele = root.getElement(index);
                    int start = ele.getStartOffset();
                    int end = ele.getEndOffset();
                    // Breakpoint and PC patterns are built in the same form, so string equality
                    // means this breakpoint is at the PC.
                    if (patternsBP[i].equals(patternPC)) {
                        hilite.addHighlight(start, end, redHighlightPainter);
                        writtenPC = true;
                    }
                    else
                        hilite.addHighlight(start, end, yellowHighlightPainter);
                }
            }
            // With no breakpoint at the PC, the PC line is painted cyan; if the PC address is not
            // in the listing, nothing is painted.
            if (!writtenPC)                    
                for (pos = 0; (pos = text.indexOf(patternPC, pos)) >= 0; pos += patternPC.length()) {
                    int index = root.getElementIndex(pos);
                    Element ele = root.getElement(index);
                    int start = ele.getStartOffset();
                    int end = ele.getEndOffset();
                    hilite.addHighlight(start, end, cyanHighlightPainter);
                }
        } catch (BadLocationException e) {
        }
        
    }
}
