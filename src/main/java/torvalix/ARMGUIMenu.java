/*
 * Builds the simulator's menu bar. The constructor appends File, Edit, Search, View, Build and
 * Help menus in that order, and each item is tagged with one of the string constants below as its
 * action command. Every item registers this object as its listener, so when an enabled item is
 * chosen, actionPerformed passes only that command string to the owning ARMSimulatorGUI through
 * menuActions. All menu behaviour therefore lives on the receiving side, and the constants are the
 * contract between the two classes. The builders share the menuItem field as scratch, and only
 * Build->Run in Torvalix is kept in a public field for later use.
 */
package torvalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/*******************************************************************************
Menu system for TORVALIX GUI
*******************************************************************************/
public class ARMGUIMenu extends JMenuBar implements ActionListener
    {
    // Instances
    private ARMSimulatorGUI _gui;
    /**
     * Scratch reference shared by every builder method. Each new plain item overwrites it as soon
     * as the previous one has been added to its menu, so after construction it holds only the last
     * one built, About Torvalix. It cannot be used to reach any other item; those are found only
     * by walking the menu tree.
     */
    private JMenuItem menuItem;
    /**
     * Public handle to Build->Run in Torvalix, the only item kept in its own field. It is created
     * disabled, so it fires nothing until code outside this class calls setEnabled(true) on it. It
     * stays null until addBuildMenu has run inside the constructor.
     */
    public JMenuItem MI_RunTorvalix;
    
    /***************************************************************************
    Action Command list for all menu items
    ***************************************************************************/
    public static final String AC_loadSource    = "LOADSOURCE";
    /**
     * Each value is the exact string menuActions receives, not the constant's name. Renaming a
     * constant changes nothing at runtime, but changing a value must be matched on the receiving
     * side. The values are all distinct, so every item can be told apart from the string alone.
     * Some values differ from their names, such as ASMROLECKS for the Torvalix assembly command,
     * so match on the value.
     */
    public static final String AC_saveSource    = "SAVESOURCE";
    public static final String AC_newSource     = "NEWSOURCE";
    public static final String AC_loadBinary    = "LOADBINARY";
    public static final String AC_printSource   = "PRINTSOURCE";
    public static final String AC_printBinary   = "PRINTBINARY";
    public static final String AC_quit          = "QUIT";
    
    /**
     * Every Edit command sits on an item that starts enabled, so these strings can reach
     * menuActions whenever their items are chosen.
     */
    public static final String AC_undo          = "UNDO";
    public static final String AC_redo          = "REDO";
    public static final String AC_cut           = "CUT";
    public static final String AC_copy          = "COPY";
    public static final String AC_paste         = "PASTE";
    public static final String AC_selectAll     = "SELECTALL";
    
    /**
     * Every Search command is attached to an item that addSearchMenu creates disabled, so none of
     * them is sent until those items are enabled through the menu tree.
     */
    public static final String AC_find          = "FIND";
    public static final String AC_findNext      = "FINDNEXT";
    public static final String AC_findPrevious  = "FINDPREVIOUS";
    public static final String AC_replace       = "REPLACE";
    public static final String AC_gotoLine      = "GOTOLINE";
    
    /**
     * The two code views start disabled. Their commands are sent only after something enables the
     * Source Code or Assembled Code item.
     */
    public static final String AC_viewSource        = "VIEWSOURCE";
    public static final String AC_viewAssembled     = "VIEWASSEMBLED";
    /**
     * Register commands are the bare register names R0 to R15, with no prefix. A receiver that
     * parses them must tell them apart from the device commands further down by their leading R.
     */
    public static final String AC_viewR0            = "R0";
    public static final String AC_viewR1            = "R1";
    public static final String AC_viewR2            = "R2";
    public static final String AC_viewR3            = "R3";
    public static final String AC_viewR4            = "R4";
    public static final String AC_viewR5            = "R5";
    public static final String AC_viewR6            = "R6";
    public static final String AC_viewR7            = "R7";
    public static final String AC_viewR8            = "R8";
    public static final String AC_viewR9            = "R9";
    public static final String AC_viewR10            = "R10";
    public static final String AC_viewR11            = "R11";
    public static final String AC_viewR12            = "R12";
    public static final String AC_viewR13            = "R13";
    public static final String AC_viewR14            = "R14";
    public static final String AC_viewR15            = "R15";
    /**
     * VIEWMEMORY is the one View command whose item starts enabled, so it is the only View string
     * that can arrive before anything else changes the menus.
     */
    public static final String AC_viewMem           = "VIEWMEMORY";
    /**
     * Device commands end in their bank or channel digit, 0 to 3, except DAC, which has a single
     * entry. They belong to check-box items, but only the string is forwarded, so the receiver
     * learns which item fired, not whether it is now checked.
     */
    public static final String AC_viewLED0          = "LED0";
    public static final String AC_viewLED1          = "LED1";
    public static final String AC_viewLED2          = "LED2";
    public static final String AC_viewLED3          = "LED3";
    public static final String AC_viewSwitch0       = "SWITCH0";
    public static final String AC_viewSwitch1       = "SWITCH1";
    public static final String AC_viewSwitch2       = "SWITCH2";
    public static final String AC_viewSwitch3       = "SWITCH3";
    public static final String AC_viewADC0          = "ADC0";
    public static final String AC_viewADC1          = "ADC1";
    public static final String AC_viewADC2          = "ADC2";
    public static final String AC_viewADC3          = "ADC3";
    public static final String AC_viewDAC           = "DAC";
    public static final String AC_viewMotor0        = "MOTOR0";
    public static final String AC_viewMotor1        = "MOTOR1";
    public static final String AC_viewMotor2        = "MOTOR2";
    public static final String AC_viewMotor3        = "MOTOR3";
    
    /**
     * Build commands. Only AC_assembleTorvalix sits on an item that starts enabled, and
     * AC_runTorvalix belongs to the public MI_RunTorvalix item.
     */
    public static final String AC_assembleTorvalix   = "ASMROLECKS";
    public static final String AC_assembleBalloon   = "ASMBALLOON";
    public static final String AC_runTorvalix        = "RUNROLECKS";
    public static final String AC_runBalloon        = "RUNBALLOON";
    
    /**
     * Help commands. AC_aboutTorvalix is the only one whose item starts enabled; the other three
     * wait until their items are enabled.
     */
    public static final String AC_helpOnline        = "ONLINEHELP";
    public static final String AC_helpCode          = "CODEHELP";
    public static final String AC_helpOpCodes       = "OPCODEHELP";
    public static final String AC_aboutTorvalix      = "ABOUT";
    
    /***************************************************************************
    Constructor
    ***************************************************************************/
    public ARMGUIMenu(ARMSimulatorGUI gui)
        {
        // Stored before any builder runs and read only in actionPerformed. A null gui is accepted
        // here without complaint, but the first menu event would then fail with a
        // NullPointerException.
        _gui = gui;
        // JMenuBar.add appends, so the order of these calls is the left-to-right order of the
        // menus on the bar, and moving a call moves that menu. Each builder fills its JMenu
        // completely before adding it to the bar.
        addFileMenu();
        addEditMenu();
        addSearchMenu();
        addViewMenu();
        addBuildMenu();
        addHelpMenu();
        }
    
    /***************************************************************************
    File menu
    ***************************************************************************/
    private void addFileMenu()
        {
        // Local to this builder. Only the finished menu is kept, as a child of the bar.
        JMenu fileMenu;
        
        // File Menu
        fileMenu = new JMenu("File"); 
            // Keyboard access key for the whole menu. The key of each item inside it only has to
            // be unique among that menu's own items.
            fileMenu.setMnemonic(KeyEvent.VK_F);
        
        // File->New Source
        menuItem = new JMenuItem("New Source"); 
            // Every item follows the same steps: command, mnemonic, listener, enabled flag, then
            // adding it to the menu. Without addActionListener(this) the item would show but never
            // reach actionPerformed. Without setActionCommand, Swing would report the label text
            // as the command, which matches none of the constants.
            menuItem.setActionCommand(AC_newSource);
            menuItem.setMnemonic(KeyEvent.VK_N);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                fileMenu.add(menuItem);
        
        // Separators only group items visually. They fire no events and take no mnemonic.
        fileMenu.addSeparator();
        
        // File->Load Source
        menuItem = new JMenuItem("Load Source"); 
            menuItem.setActionCommand(AC_loadSource);
            menuItem.setMnemonic(KeyEvent.VK_L);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                fileMenu.add(menuItem);
        
        // File->Save Source
        menuItem = new JMenuItem("Save Source"); 
            menuItem.setActionCommand(AC_saveSource);
            menuItem.setMnemonic(KeyEvent.VK_S);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                fileMenu.add(menuItem);
        
        // File->Load Binary
        menuItem = new JMenuItem("Load Binary"); 
            menuItem.setActionCommand(AC_loadBinary);
            menuItem.setMnemonic(KeyEvent.VK_B);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                fileMenu.add(menuItem);
        
        fileMenu.addSeparator();
        
        // File->Print Source
        menuItem = new JMenuItem("Print Source"); 
            menuItem.setActionCommand(AC_printSource);
            menuItem.setMnemonic(KeyEvent.VK_P);
            menuItem.addActionListener(this);
            // Both print items are built disabled, so PRINTSOURCE and PRINTBINARY never arrive
            // from this bar as built. Their references are dropped at the next assignment to
            // menuItem, so enabling them means finding them through getMenu and getItem.
            menuItem.setEnabled(false); 
                fileMenu.add(menuItem);
                
        // File->Print Binary
        menuItem = new JMenuItem("Print Binary"); 
            menuItem.setActionCommand(AC_printBinary);
            // P already belongs to Print Source in this menu. R marks a letter of this label that
            // no other File item uses, so the File keys N, L, S, B, P, R and Q are all distinct.
            menuItem.setMnemonic(KeyEvent.VK_R);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                fileMenu.add(menuItem);
        
        fileMenu.addSeparator();
        
        // File->Quit
        menuItem = new JMenuItem("Quit"); 
            // Quit only forwards its command string. Nothing is closed or saved in this class;
            // that work happens in menuActions.
            menuItem.setActionCommand(AC_quit);
            menuItem.setMnemonic(KeyEvent.VK_Q);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                fileMenu.add(menuItem);
        
        // Append menu to menu bar
        add(fileMenu);
        }
    
    /***************************************************************************
    Edit menu
    ***************************************************************************/
    private void addEditMenu()
        {
        JMenu editMenu;
        
        // Edit Menu
        editMenu = new JMenu("Edit"); 
            // The Edit menu takes E; its items below are all enabled except Preferences.
            editMenu.setMnemonic(KeyEvent.VK_E);
            
        // Edit->Undo
        menuItem = new JMenuItem("Undo (Z)"); 
            // Swing underlines the mnemonic only where its letter occurs in the label. Undo, Redo,
            // Cut and Paste contain no Z, Y, X or V, so the bracketed letter gives the key a
            // visible place. Copy and Select All already contain C and A and need no suffix.
            menuItem.setActionCommand(AC_undo);
            menuItem.setMnemonic(KeyEvent.VK_Z);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                editMenu.add(menuItem);
        
        // Edit->Redo
        menuItem = new JMenuItem("Redo (Y)"); 
            menuItem.setActionCommand(AC_redo);
            menuItem.setMnemonic(KeyEvent.VK_Y);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                editMenu.add(menuItem);
        
        editMenu.addSeparator();
        
        // Edit->Cut
        menuItem = new JMenuItem("Cut (X)"); 
            menuItem.setActionCommand(AC_cut);
            menuItem.setMnemonic(KeyEvent.VK_X);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                editMenu.add(menuItem);
        
        // Edit->Copy
        menuItem = new JMenuItem("Copy"); 
            menuItem.setActionCommand(AC_copy);
            menuItem.setMnemonic(KeyEvent.VK_C);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                editMenu.add(menuItem);
        
        // Edit->Paste
        menuItem = new JMenuItem("Paste (V)"); 
            menuItem.setActionCommand(AC_paste);
            menuItem.setMnemonic(KeyEvent.VK_V);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                editMenu.add(menuItem);
        
        // Edit->Select All
        menuItem = new JMenuItem("Select All"); 
            menuItem.setActionCommand(AC_selectAll);
            menuItem.setMnemonic(KeyEvent.VK_A);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                editMenu.add(menuItem);
        
        editMenu.addSeparator();
        
        // Edit->Preferences
        menuItem = new JMenuItem("Preferences"); 
            // Preferences gets no setActionCommand, so if it were enabled its events would report
            // the label "Preferences" as the command, a string none of the constants above uses.
            // As built, it is disabled and fires nothing.
            menuItem.setMnemonic(KeyEvent.VK_P);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                editMenu.add(menuItem);
        
        // Append menu to menu bar
        add(editMenu);
        }
    
    /***************************************************************************
    Search menu
    ***************************************************************************/
    private void addSearchMenu()
        {
        JMenu searchMenu;
        
        // Search Menu
        searchMenu = new JMenu("Search"); 
            // The Search menu gets S. The same key on File->Save Source does not clash, since item
            // mnemonics apply only inside an open menu.
            searchMenu.setMnemonic(KeyEvent.VK_S);
        
        // Search->Find
        menuItem = new JMenuItem("Find"); 
            menuItem.setActionCommand(AC_find);
            menuItem.setMnemonic(KeyEvent.VK_F);
            menuItem.addActionListener(this);
            // Every Search item is created disabled, and its reference is lost at the next
            // assignment, so re-enabling one means locating it in the menu tree first.
            menuItem.setEnabled(false); 
                searchMenu.add(menuItem);       
        
        // Search->Find Next
        menuItem = new JMenuItem("Find Next"); 
            menuItem.setActionCommand(AC_findNext);
            menuItem.setMnemonic(KeyEvent.VK_N);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                searchMenu.add(menuItem);
                
        // Search->Find Previous
        menuItem = new JMenuItem("Find Previous"); 
            menuItem.setActionCommand(AC_findPrevious);
            menuItem.setMnemonic(KeyEvent.VK_P);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                searchMenu.add(menuItem);
        
        // Search->Replace
        menuItem = new JMenuItem("Replace"); 
            menuItem.setActionCommand(AC_replace);
            menuItem.setMnemonic(KeyEvent.VK_R);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                searchMenu.add(menuItem);
        
        // Search->Goto Line
        menuItem = new JMenuItem("Goto Line"); 
            menuItem.setActionCommand(AC_gotoLine);
            menuItem.setMnemonic(KeyEvent.VK_L);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                searchMenu.add(menuItem);
                
        // Append menu to menu bar
        add(searchMenu);
        }
    
    /***************************************************************************
    View menu
    ***************************************************************************/
    private void addViewMenu()
        {
        JMenu viewMenu;
        JMenu subMenu;
        // Check-box items get their own local because JCheckBoxMenuItem carries a selected state
        // that the plain menuItem field does not need to hold.
        JCheckBoxMenuItem cbMenuItem;
        
        // View Menu
        viewMenu = new JMenu("View"); 
            viewMenu.setMnemonic(KeyEvent.VK_V);
        
        // View->Source
        menuItem = new JMenuItem("Source Code"); 
            menuItem.setActionCommand(AC_viewSource);
            menuItem.setMnemonic(KeyEvent.VK_S);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                viewMenu.add(menuItem);
        
        // View->Assembled
        menuItem = new JMenuItem("Assembled Code"); 
            menuItem.setActionCommand(AC_viewAssembled);
            menuItem.setMnemonic(KeyEvent.VK_A);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                viewMenu.add(menuItem);
        
        // View->Registers Sub-Menu
        subMenu = new JMenu("Register Log");
            // The submenu is added to View before its items exist. Items added to it afterwards
            // still appear, because the submenu object itself is what View holds.
            subMenu.setMnemonic(KeyEvent.VK_R);
            viewMenu.add(subMenu);
            
        // View->Registers->R0
        menuItem = new JMenuItem("R0"); 
            menuItem.setActionCommand(AC_viewR0);
            // Mnemonics 0 to 9 follow the register number, so R3 is reached with key 3 once the
            // Register Log submenu is open.
            menuItem.setMnemonic(KeyEvent.VK_0);
            menuItem.addActionListener(this);
            // Each register item is disabled, and each one forwards only its register name, so
            // enabling one makes that name arrive in menuActions.
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R1
        menuItem = new JMenuItem("R1"); 
            menuItem.setActionCommand(AC_viewR1);
            menuItem.setMnemonic(KeyEvent.VK_1);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R2
        menuItem = new JMenuItem("R2"); 
            menuItem.setActionCommand(AC_viewR2);
            menuItem.setMnemonic(KeyEvent.VK_2);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R3
        menuItem = new JMenuItem("R3"); 
            menuItem.setActionCommand(AC_viewR3);
            menuItem.setMnemonic(KeyEvent.VK_3);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R4
        menuItem = new JMenuItem("R4"); 
            menuItem.setActionCommand(AC_viewR4);
            menuItem.setMnemonic(KeyEvent.VK_4);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R5
        menuItem = new JMenuItem("R5"); 
            menuItem.setActionCommand(AC_viewR5);
            menuItem.setMnemonic(KeyEvent.VK_5);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R6
        menuItem = new JMenuItem("R6"); 
            menuItem.setActionCommand(AC_viewR6);
            menuItem.setMnemonic(KeyEvent.VK_6);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R7
        menuItem = new JMenuItem("R7"); 
            menuItem.setActionCommand(AC_viewR7);
            menuItem.setMnemonic(KeyEvent.VK_7);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
                
        // View->Registers->R8
        menuItem = new JMenuItem("R8"); 
            menuItem.setActionCommand(AC_viewR8);
            menuItem.setMnemonic(KeyEvent.VK_8);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R9
        menuItem = new JMenuItem("R9"); 
            menuItem.setActionCommand(AC_viewR9);
            menuItem.setMnemonic(KeyEvent.VK_9);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R10
        menuItem = new JMenuItem("R10 (A)"); 
            menuItem.setActionCommand(AC_viewR10);
            // R10 to R15 continue with the letters A to F, the hexadecimal digit of each register
            // number (10 is A, 15 is F). The bracketed letter in the label gives Swing a character
            // to underline, because "R10" contains no A.
            menuItem.setMnemonic(KeyEvent.VK_A);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R11
        menuItem = new JMenuItem("R11 (B)"); 
            menuItem.setActionCommand(AC_viewR11);
            menuItem.setMnemonic(KeyEvent.VK_B);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R12
        menuItem = new JMenuItem("R12 (C)"); 
            menuItem.setActionCommand(AC_viewR12);
            menuItem.setMnemonic(KeyEvent.VK_C);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R13
        menuItem = new JMenuItem("R13 (D)"); 
            menuItem.setActionCommand(AC_viewR13);
            menuItem.setMnemonic(KeyEvent.VK_D);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
                
        // View->Registers->R14
        menuItem = new JMenuItem("R14 (E)"); 
            menuItem.setActionCommand(AC_viewR14);
            menuItem.setMnemonic(KeyEvent.VK_E);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Registers->R15
        menuItem = new JMenuItem("R15 (F)"); 
            menuItem.setActionCommand(AC_viewR15);
            menuItem.setMnemonic(KeyEvent.VK_F);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                subMenu.add(menuItem);
        
        // View->Memory
        menuItem = new JMenuItem("Memory"); 
            menuItem.setActionCommand(AC_viewMem);
            menuItem.setMnemonic(KeyEvent.VK_M);
            menuItem.addActionListener(this);
            // Memory is the one View entry enabled from the start, and it sits at the top level of
            // View, not inside a submenu.
            menuItem.setEnabled(true); 
                viewMenu.add(menuItem);
                
        // Separates the code, register and memory entries above from the device submenus below.
        viewMenu.addSeparator();
        
        // View->LEDs Sub-Menu
        subMenu = new JMenu("LEDs");
            // The LEDs submenu holds four bank items, keyed 0 to 3 like the other device submenus.
            subMenu.setMnemonic(KeyEvent.VK_L);
            viewMenu.add(subMenu);
            
        // Bank 0
        cbMenuItem = new JCheckBoxMenuItem("Bank 0");
            cbMenuItem.setActionCommand(AC_viewLED0);
            cbMenuItem.setMnemonic(KeyEvent.VK_0);
            cbMenuItem.addActionListener(this);
            // Starts unchecked and disabled. Once enabled and clicked, Swing toggles the check
            // mark before firing the event, but actionPerformed forwards only the command. Code
            // that needs the checked state must read it from the item itself or track it
            // separately.
            cbMenuItem.setSelected(false); 
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
        
        // Bank 1
        cbMenuItem = new JCheckBoxMenuItem("Bank 1");
            cbMenuItem.setActionCommand(AC_viewLED1);
            cbMenuItem.setMnemonic(KeyEvent.VK_1);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false); 
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // Bank 2
        cbMenuItem = new JCheckBoxMenuItem("Bank 2");
            cbMenuItem.setActionCommand(AC_viewLED2);
            cbMenuItem.setMnemonic(KeyEvent.VK_2);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // Bank 3
        cbMenuItem = new JCheckBoxMenuItem("Bank 3");
            cbMenuItem.setActionCommand(AC_viewLED3);
            cbMenuItem.setMnemonic(KeyEvent.VK_3);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // View->Switches Sub-Menu
        subMenu = new JMenu("Switches");
            // Switches mirrors the LEDs submenu: four disabled, unchecked bank items, each
            // forwarding SWITCH plus its bank digit.
            subMenu.setMnemonic(KeyEvent.VK_S);
            viewMenu.add(subMenu);
            
        // Bank 0
        cbMenuItem = new JCheckBoxMenuItem("Bank 0");
            cbMenuItem.setActionCommand(AC_viewSwitch0);
            cbMenuItem.setMnemonic(KeyEvent.VK_0);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false); 
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
        
        // Bank 1
        cbMenuItem = new JCheckBoxMenuItem("Bank 1");
            cbMenuItem.setActionCommand(AC_viewSwitch1);
            cbMenuItem.setMnemonic(KeyEvent.VK_1);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false); 
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // Bank 2
        cbMenuItem = new JCheckBoxMenuItem("Bank 2");
            cbMenuItem.setActionCommand(AC_viewSwitch2);
            cbMenuItem.setMnemonic(KeyEvent.VK_2);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // Bank 3
        cbMenuItem = new JCheckBoxMenuItem("Bank 3");
            cbMenuItem.setActionCommand(AC_viewSwitch3);
            cbMenuItem.setMnemonic(KeyEvent.VK_3);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
                
        // View->Sliders Sub-Menu
        subMenu = new JMenu("Sliders");
            // Sliders holds ADC channels 0 to 3, keyed by their digit, and a single DAC entry
            // keyed D.
            subMenu.setMnemonic(KeyEvent.VK_L);
            viewMenu.add(subMenu);
            
        // ADC 0
        cbMenuItem = new JCheckBoxMenuItem("ADC 0");
            cbMenuItem.setActionCommand(AC_viewADC0);
            cbMenuItem.setMnemonic(KeyEvent.VK_0);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false); 
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
        
        // ADC 1
        cbMenuItem = new JCheckBoxMenuItem("ADC 1");
            cbMenuItem.setActionCommand(AC_viewADC1);
            cbMenuItem.setMnemonic(KeyEvent.VK_1);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false); 
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // ADC 2
        cbMenuItem = new JCheckBoxMenuItem("ADC 2");
            cbMenuItem.setActionCommand(AC_viewADC2);
            cbMenuItem.setMnemonic(KeyEvent.VK_2);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // ADC 3
        cbMenuItem = new JCheckBoxMenuItem("ADC 3");
            cbMenuItem.setActionCommand(AC_viewADC3);
            cbMenuItem.setMnemonic(KeyEvent.VK_3);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
                
        // DAC
        cbMenuItem = new JCheckBoxMenuItem("DAC");
            cbMenuItem.setActionCommand(AC_viewDAC);
            // The DAC item forwards DAC with no digit suffix, unlike the four ADC items above it.
            cbMenuItem.setMnemonic(KeyEvent.VK_D);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // View->Motors Sub-Menu
        subMenu = new JMenu("Motors");
            // M is held by Memory in this menu; the Motors submenu uses O instead.
            subMenu.setMnemonic(KeyEvent.VK_O);
            viewMenu.add(subMenu);
            
        // Motor 0
        cbMenuItem = new JCheckBoxMenuItem("Motor 0");
            cbMenuItem.setActionCommand(AC_viewMotor0);
            cbMenuItem.setMnemonic(KeyEvent.VK_0);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false); 
            cbMenuItem.setEnabled(false);
                // Like every device check box, the four motor items start unchecked and disabled
                // and are reachable later only through the View menu's children.
                subMenu.add(cbMenuItem);
        
        // Motor 1
        cbMenuItem = new JCheckBoxMenuItem("Motor 1");
            cbMenuItem.setActionCommand(AC_viewMotor1);
            cbMenuItem.setMnemonic(KeyEvent.VK_1);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false); 
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // Motor 2
        cbMenuItem = new JCheckBoxMenuItem("Motor 2");
            cbMenuItem.setActionCommand(AC_viewMotor2);
            cbMenuItem.setMnemonic(KeyEvent.VK_2);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
            
        // Motor 3
        cbMenuItem = new JCheckBoxMenuItem("Motor 3");
            cbMenuItem.setActionCommand(AC_viewMotor3);
            cbMenuItem.setMnemonic(KeyEvent.VK_3);
            cbMenuItem.addActionListener(this);
            cbMenuItem.setSelected(false);
            cbMenuItem.setEnabled(false);
                subMenu.add(cbMenuItem);
        
        // Append menu to menu bar
        add(viewMenu);
        }
    
    /***************************************************************************
    Build menu
    ***************************************************************************/
    private void addBuildMenu()
        {
        JMenu buildMenu;
        
        // Build Menu
        buildMenu = new JMenu("Build"); 
            // The Build menu takes B, and its items mix assembly and run commands for the two
            // targets.
            buildMenu.setMnemonic(KeyEvent.VK_B);
        
        // Build->Assemble for Torvalix
        menuItem = new JMenuItem("Assemble for Torvalix"); 
            // Assemble for Torvalix is the only Build item enabled at construction. It forwards
            // ASMROLECKS, the value of AC_assembleTorvalix.
            menuItem.setActionCommand(AC_assembleTorvalix);
            menuItem.setMnemonic(KeyEvent.VK_A);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                buildMenu.add(menuItem);
        
        // Build->Assemble for Balloon
        menuItem = new JMenuItem("Assemble for Balloon"); 
            menuItem.setActionCommand(AC_assembleBalloon);
            menuItem.setMnemonic(KeyEvent.VK_B);
            menuItem.addActionListener(this);
            // Assemble for Balloon is disabled, and its reference is lost at the next assignment
            // to menuItem.
            menuItem.setEnabled(false); 
                buildMenu.add(menuItem);
        
        buildMenu.addSeparator();
        
        // Build->Run in Torvalix
        MI_RunTorvalix = new JMenuItem("Run in Torvalix"); 
            MI_RunTorvalix.setActionCommand(AC_runTorvalix);
            MI_RunTorvalix.setMnemonic(KeyEvent.VK_R);
            MI_RunTorvalix.addActionListener(this);
            MI_RunTorvalix.setEnabled(false); 
                buildMenu.add(MI_RunTorvalix);
        
        // Build->Run on Balloon
        menuItem = new JMenuItem("Run on Balloon"); 
            menuItem.setActionCommand(AC_runBalloon);
            // R is taken by Run in Torvalix in this menu, so Run on Balloon uses L. This item
            // starts disabled like the other Balloon entry.
            menuItem.setMnemonic(KeyEvent.VK_L);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                buildMenu.add(menuItem);
        
        // Append menu to menu bar
        add(buildMenu);
        }
    
    /***************************************************************************
    Help menu
    ***************************************************************************/
    private void addHelpMenu()
        {
        JMenu helpMenu;
        
        // Help Menu
        helpMenu = new JMenu("Help"); 
            helpMenu.setMnemonic(KeyEvent.VK_H);
            
        // Help->Online Help
        menuItem = new JMenuItem("Online Help"); 
            menuItem.setActionCommand(AC_helpOnline);
            menuItem.setMnemonic(KeyEvent.VK_H);
            menuItem.addActionListener(this);
            // Online Help, Code Structure and Op-codes are all created disabled, so their commands
            // never arrive until those items are enabled.
            menuItem.setEnabled(false); 
                helpMenu.add(menuItem);
        
        // Help->Code Structure
        menuItem = new JMenuItem("Code Structure"); 
            menuItem.setActionCommand(AC_helpCode);
            menuItem.setMnemonic(KeyEvent.VK_C);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                helpMenu.add(menuItem);
        
        // Help->Op-codes
        menuItem = new JMenuItem("Op-codes"); 
            menuItem.setActionCommand(AC_helpOpCodes);
            menuItem.setMnemonic(KeyEvent.VK_O);
            menuItem.addActionListener(this);
            menuItem.setEnabled(false); 
                helpMenu.add(menuItem);
                
        // Separates the three disabled help topics from About, the only Help item that starts
        // enabled.
        helpMenu.addSeparator();
        
        // Help->About Torvalix
        menuItem = new JMenuItem("About Torvalix"); 
            // About Torvalix forwards ABOUT. It is the last plain item built, so the menuItem
            // field still refers to it once construction ends.
            menuItem.setActionCommand(AC_aboutTorvalix);
            menuItem.setMnemonic(KeyEvent.VK_A);
            menuItem.addActionListener(this);
            menuItem.setEnabled(true); 
                helpMenu.add(menuItem);
        
        // Append menu to menu bar
        add(helpMenu);
        }
    
     /***************************************************************************
    Response to Menu events
    
    * @param e Incoming menu event
    ***************************************************************************/
    public void actionPerformed(ActionEvent e) 
        {
        // Pass the action command on to ARMSimulatorGUI
        _gui.menuActions(e.getActionCommand());
        }
    }
