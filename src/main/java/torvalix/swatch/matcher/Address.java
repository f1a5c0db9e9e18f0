/*
 * Tracks a running address that starts at a given value and moves forward by item sizes.
 */
package torvalix.swatch.matcher;

public class Address {

   private int _addr;
   private int _start;

   public Address( int start ) {
      _addr = start;
      _start = start;
   }

   public int getStart() {
      return _start;
   }

   public int getAddr() {
      return _addr;
   }

   public void increment( int inc ) {
      _addr += inc;
   }
}
