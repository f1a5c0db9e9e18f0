package torvalix.swatch.io;

import java.util.Iterator;
import java.util.LinkedList;

/**
* This class represents an assembly file. Well, sort of, it represents
* an assembly file ready to be parsed.
**/
public class AssemblyFile {

   private LinkedList _lines;

   /**
    * Keeps the given list itself, so later changes to it show through iterator and getLines.
    */
   public AssemblyFile( LinkedList lines ) {
      _lines = lines;
   }
   public Iterator iterator() {
      return _lines.iterator();
   }

   public LinkedList getLines() {
      return _lines;
   }
}
