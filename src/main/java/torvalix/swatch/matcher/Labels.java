/*
 * Maps each symbol to a single Label and makes the most recently constructed Labels the static
 * current registry that encode reads. get returns the existing Label for a symbol or registers a
 * new unresolved one. allResolved throws on any label that never received an address.
 */
package torvalix.swatch.matcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
* Registry of all the labels
**/
public class Labels {

   private HashMap _labels;

   /**
    * Each constructor call overwrites this, so the static encode always works on the newest
    * registry.
    */
   private static Labels current;

   public Labels() {
      _labels = new HashMap();

      current = this;
   }

   public static Labels getCurrent() {
      return current;
   }

   /**
    * For each label it appends the symbol length, then the address, then the symbol packed four
    * chars per word, first char in the top byte. Example: "loop" gives 4, its address, and one
    * word. Entries follow HashMap iteration order, not definition order.
    */
   public static void encode( LinkedList codes ) {
      Iterator i = current._labels.values().iterator();

      while( i.hasNext() ) {
         Label l = (Label)i.next();

         StringBuffer buf = new StringBuffer( l.lineString() );
         codes.add( new Integer( l.size() ) );         
         codes.add( new Integer( l.getAddress() ) );

         int word = 0;

         // A 5-char symbol yields two words; the second holds the fifth char in its top byte and
         // zeros below.
         for( int ii=0; ii<buf.length(); ii+=4 ) {
            word |= buf.charAt(ii)<<24;

            if( ii+1 < buf.length() )
               word |= buf.charAt(ii+1)<<16;
            if( ii+2 < buf.length() )
               word |= buf.charAt(ii+2)<<8;
            if( ii+3 < buf.length() )
               word |= buf.charAt(ii+3);
            
            codes.add( new Integer( word ) );
            word = 0;
         }
      }
   }

   public void allResolved() throws Exception {
      
      Iterator i = _labels.values().iterator();

      while( i.hasNext() ) {
         Label l = (Label)i.next();

         if( ! l.isResolved() )
            throw new Exception( "Unresolved label: " + l.lineString() );
      }
   }
   
   /**
    * Repeated references to the same symbol return the same Label object, so an address set on it
    * is seen by every user.
    */
   public Label get( String label ) {

      if( _labels.containsKey( label ) )
         return (Label)_labels.get( label );

      Label l = new Label( label );

      _labels.put( label, l );

      return l;
   }
}
