package torvalix.swatch.matcher;

import java.util.LinkedList;

import torvalix.swatch.formats.Instruction;

public class Label implements Instruction {

   private String _symbol;
   private int _address;
   private boolean _resolved;

   public Label( String symbol ) {
      _symbol = symbol;
      _resolved = false;
   }

   /**
    * Symbol length in chars. Labels.encode writes it before the address, and calculateAddresses
    * never advances by it.
    */
   public int size() {
      /**
      * when writing out a symbol within the file format I write out
      * the size first then the address location so the size is required
      **/
      return _symbol.length();
   }

   public boolean isResolved() {
      return _resolved;
   }

   public int getAddress() {
      return _address;
   }

   /**
    * Any address marks it resolved, zero included.
    */
   public void setAddress( int addr ) {
      _address = addr;
      _resolved = true;
   }

   /**
    * Emits nothing in place. Labels are written once, in the table from Labels.encode.
    */
   public void encode( LinkedList codes ) throws Exception {
   }

   public String stringFormat() {
      return "Label: " + _symbol;
   }

   public String lineString() {
      return _symbol;
   }
}
