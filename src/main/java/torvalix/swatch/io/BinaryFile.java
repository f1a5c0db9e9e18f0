/*
 * Collects assembled items into a text list and a data list, then lays them out in memory and
 * turns them into 32-bit words. Callers add items with addInstruction, switching the target list
 * with setText and setData. calculateAddresses gives each item consecutive addresses from the
 * start address, text first and data after it, and removes labels. encode gathers every item's
 * words and then the label table. getCode and getCodeBytes depend on encode having run, since
 * _code stays unset until then.
 */
package torvalix.swatch.io;

import java.util.Iterator;
import java.util.LinkedList;

import torvalix.swatch.Swatch;
import torvalix.swatch.formats.Instruction;
import torvalix.swatch.matcher.Address;
import torvalix.swatch.matcher.Label;
import torvalix.swatch.matcher.Labels;

/**
* This class is responsible for assembling an Assembly program. An object of
* this class is pushed along the processing stream and calculates it's
* own offsets and such.
**/
public class BinaryFile {

   private LinkedList _text;
   private LinkedList _data;

   /**
    * The list that addInstruction appends to; it starts as the text list.
    */
   private LinkedList _current;

   /**
    * A running counter shared by both loops of calculateAddresses; it is never reset, so a second
    * call continues from where the first ended.
    */
   private Address _address;

   private int[] _code;
   private int _start;
   
   public BinaryFile( int start ) { 

      _start = start;

      _text = new LinkedList();
      _data = new LinkedList();

      _address = new Address( start );

      _current = _text;

      if( Swatch.DEBUG >= 1 ) {
         out.println("Starting Address is 0x"+Integer.toHexString(_address.getAddr()));
      }
   }

   public void addInstruction( Object f ) {
      _current.add( f );
   }

   
   public void calculateAddresses() throws Exception {

      Iterator instructions = _text.iterator();

      while( instructions.hasNext() ) {
         Instruction i = (Instruction)instructions.next();

         // A label takes the address of the item that follows it but occupies no space, because
         // the counter is not advanced. It is removed so that later passes and the segment sizes
         // see only sized items. Example: start 0x100, a 4-byte instruction, label L, another
         // instruction: L and that instruction both get 0x104.
         if( i instanceof Label ) {
            
            i.setAddress( _address.getAddr() );
            instructions.remove();
            continue;
         }

         i.setAddress( _address.getAddr() );

         _address.increment( i.size() );
      }

      // Data addresses continue from the end of text, so the data segment sits directly after the
      // text segment.
      instructions = _data.iterator();

      while( instructions.hasNext() ) {
         Instruction i = (Instruction)instructions.next();

         if( i instanceof Label ) {
            
            i.setAddress( _address.getAddr() );
            instructions.remove();
            continue;
         }

         i.setAddress( _address.getAddr() );

         _address.increment( i.size() );
      }
   }

   /**
    * Each item appends its own words to codes in list order: text first, then data.
    */
   public void encode() throws Exception {

      LinkedList codes = new LinkedList();

      Iterator instructions = _text.iterator();

      while( instructions.hasNext() ) {
         Instruction f = (Instruction)instructions.next();
         f.encode( codes );
      }

      instructions = _data.iterator();

      while( instructions.hasNext() ) {
         Instruction f = (Instruction)instructions.next();
         f.encode( codes );
      }

      // The symbol table from the current Labels registry follows all instruction words.
      Labels.encode( codes );

      int[] code = new int[codes.size()];
   
      for( int ii=0; ii<codes.size(); ii++ ) {
         Integer i = (Integer)codes.get(ii);
         code[ii] = i.intValue();
      }
      _code = code;
   }

   public int[] getCode() {
      return _code;
   }

   /**
    * Splits each word big-endian, so 0x12345678 becomes 0x12, 0x34, 0x56, 0x78. The top byte needs
    * no mask because the byte cast drops the higher bits.
    */
   public byte[] getCodeBytes() {
      byte[] bytes = new byte[_code.length*4];
      for( int ii=0, jj=0; ii<_code.length; ii++,jj+=4 ) {
         bytes[jj] = (byte)(_code[ii]>>24);
         bytes[jj+1] = (byte)((_code[ii]>>16)&0xff);
         bytes[jj+2] = (byte)((_code[ii]>>8)&0xff);
         bytes[jj+3] = (byte)(_code[ii]&0xff);
      }
      return bytes;
   }

   public void dump() {
      out.println("DUMP");
      out.println(">>>>>>>>>>>>>>>>>>>>>>>>>");
      out.println(".text (size="+textSegmentSize()+"):");
      Iterator instructions = _text.iterator();
      while( instructions.hasNext() ) {
         Instruction i = (Instruction)instructions.next();
         out.println( Integer.toHexString(i.getAddress()) + ": " +
                      i.lineString() );
      }
      out.println(".data (size="+dataSegmentSize()+"):");
      Iterator data = _data.iterator();
      while( data.hasNext() ) {
         Instruction i = (Instruction)data.next();
         out.println( Integer.toHexString(i.getAddress()) + ": " +
                      i.lineString() );
      }
      out.println(">>>>>>>>>>>>>>>>>>>>>>>>>");
   }
   
   /**
    * Before calculateAddresses this also counts labels, whose size is their symbol length; after
    * it, labels are gone.
    */
   public int textSegmentSize() {
      Iterator i = _text.iterator();
      int size = 0;
      while( i.hasNext() ) {
         Instruction inst = (Instruction)i.next();
         size += inst.size();
      }
      return size;
   }

   public int dataSegmentSize() {
      Iterator i = _data.iterator();
      int size = 0;
      while( i.hasNext() ) {
         Instruction inst = (Instruction)i.next();
         size += inst.size();
      }
      return size;
   }


   public int getStartAddress() {
      return _start;
   }

   /**
    * setText and setData pick which list later addInstruction calls fill.
    */
   public void setText() {
      _current = _text;
   }

   public void setData() {
      _current = _data;
   }
}
