package torvalix;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;

/**
 * A highlighter whose highlights run across the whole width of the text
 * component, so that a highlighted line shows as a bar.
 */
public class FullWidthHighlighter extends DefaultHighlighter {
    
    public FullWidthHighlighter() {
        // paint each highlight whole, not just behind the text
        setDrawsLayeredHighlights(false);
    }
    
    public static class FullWidthHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
        
        public FullWidthHighlightPainter(Color c) {
            super(c);
        }
        
        // paints the lines from offs0 to offs1 from the left edge to the right edge
        public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
            try {
                Rectangle start = c.modelToView(offs0);
                Rectangle end = c.modelToView(Math.max(offs0, offs1 - 1));
                g.setColor(getColor());
                g.fillRect(0, start.y, c.getWidth(), end.y + end.height - start.y);
            } catch (BadLocationException e) {
            }
        }
    }
}
