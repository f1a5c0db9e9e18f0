/*
 * Swing editor panel for assembly source: a non-wrapping monospaced text area inside this scroll
 * pane, with undo and redo, clipboard actions, and file loading and saving through the chooser
 * shared on ARMSimulatorGUI. Loading and the dialog save record the chosen file in
 * ARMSimulatorGUI.sourceFile and refresh the frame title, but only after the read or write
 * succeeds. Clearing resets that file to null. Two private helpers do the I/O and report failures
 * in a dialog, returning null text or false.
 */
package torvalix.notepad;

import java.awt.Font;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.undo.UndoManager;

import torvalix.ARMSimulatorGUI;
import torvalix.FullWidthHighlighter;

/**
 * A dumb editor thing.
 *
 */
public class notepad extends JScrollPane
{
    private JTextArea _textPane;
    public static Font f_editor = new Font("Monospaced", Font.PLAIN, 12);
    private UndoManager _undo = new UndoManager();
    
    /**
     * The undo listener is attached only after createGUI, because the text area does not exist
     * until then; text set by loading also becomes an undoable edit.
     */
    public notepad()
    {
        createGUI();
        _textPane.getDocument().addUndoableEditListener(_undo);
    }
    
    private void createGUI()
    {
        // 25 rows by 25 columns sets only the preferred size; with wrapping off, long lines scroll
        // through the horizontal bar.
        _textPane = new JTextArea(25, 25);
        _textPane.setFont(f_editor);
        _textPane.setLineWrap(false);
        _textPane.setHighlighter(new FullWidthHighlighter());
        setViewportView(_textPane);
        
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    
    public void loadTextFile()
    {
        // Preselects the current source file, if any, so the dialog opens at it.
        if (ARMSimulatorGUI.sourceFile != null) ARMSimulatorGUI.fc.setSelectedFile(ARMSimulatorGUI.sourceFile);
        int returnVal = ARMSimulatorGUI.fc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            File file = ARMSimulatorGUI.fc.getSelectedFile();
            if (file.exists())
            {
                String text = readTextFromFile(file);
                // an unreadable file is neither shown nor made the source file
                if (text == null) return;
                ARMSimulatorGUI.sourceFile = file;
                ARMSimulatorGUI.setFrameName();
                _textPane.setText(text);
            }
            else
            {
                JOptionPane.showMessageDialog(this, "The specified file does not exist.", "Error opening file", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    public void saveTextFile()
    {
        // The save dialog always appears, even when a source file is already known; that file is
        // only preselected.
        if (ARMSimulatorGUI.sourceFile != null) ARMSimulatorGUI.fc.setSelectedFile(ARMSimulatorGUI.sourceFile);
        int returnVal = ARMSimulatorGUI.fc.showSaveDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = ARMSimulatorGUI.fc.getSelectedFile();
            // the source file changes only when the text is saved there
            if (writeTextToFile(file, _textPane.getText()))
            {
                ARMSimulatorGUI.sourceFile = file;
                ARMSimulatorGUI.setFrameName();
            }
        }
    }
    
    /**
     * Writes without a dialog and without touching sourceFile or the frame title; returns whether
     * the write succeeded.
     */
    public boolean saveTextFile(File file)
    {
        return writeTextToFile(file, _textPane.getText());
    }
    
    public void clearText()
    {
        _textPane.setText("");
        // With no source file, later load and save dialogs open with nothing preselected.
        ARMSimulatorGUI.sourceFile = null;
        ARMSimulatorGUI.setFrameName();
    }
    
    private String readTextFromFile(File file)
    {
        StringBuffer textFromFile = new StringBuffer("");
        
        try
        {
            // FileReader decodes with the platform default charset; a missing file throws
            // FileNotFoundException here, which the IOException handler below also catches.
            FileReader read = new FileReader(file);
            int dataVal;	// This is CHAR read from file! DataType!
            try
            {
                dataVal = read.read();
                while (dataVal != -1)
                {
                    textFromFile.append((char)dataVal);
                    dataVal = read.read();
                }	
            } 
            finally
            {
                read.close();
            }
        }
        catch (IOException e) 
        { 
            System.out.println("Error in readTextFromFile: " + e.getMessage());
            JOptionPane.showMessageDialog(this, "The file could not be read: " + e.getMessage(),
                                        "Error opening file", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        return textFromFile.toString();
    }
    
    private boolean writeTextToFile(File file, String text)
    {
        String outfile = file.getAbsolutePath();
        // The warning does not stop the save; a file without the suffix is still written.
        if (!outfile.endsWith(".s")) 
        {
        	System.out.println("Warning: source filename should end with '.s' for assembler to work properly.");
        	JOptionPane.showMessageDialog(null, "Warning: source filename should end with '.s' for assembler to work properly.",
        								"Problem with source filename", JOptionPane.WARNING_MESSAGE);
        }
        try
        {
            // Append is false, so existing content is replaced.
            FileWriter write = new FileWriter(file, false);
            try
            {
                write.write(text);
            }
            finally
            {
                write.close();
            }
        }
        catch (IOException e) 
        {
            System.out.println("Error in writeTextToFile: " + e.getMessage());	
            JOptionPane.showMessageDialog(null, "The file could not be saved: " + e.getMessage(),
                                        "Error saving file", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    
    public void undoEdit()
    {
        // The can-check keeps UndoManager from throwing when nothing is left to undo; redo is
        // guarded the same way.
        if (_undo.canUndo()) _undo.undo();
    }
    
    public void redoEdit()
    {
        if (_undo.canRedo()) _undo.redo();
    }
    
    public void copy()
    {
        _textPane.copy();
    }
    
    public void cut()
    {
        _textPane.cut();
    }
    
    public void paste()
    {
        _textPane.paste();
    }
    
    public void selectAll()
    {
        int textLength = _textPane.getText().length();
        // Placing the caret at 0 and then moving it to the end selects the whole text; empty text
        // gives an empty selection.
        _textPane.setCaretPosition(0);
        _textPane.moveCaretPosition(textLength);
    }

}
