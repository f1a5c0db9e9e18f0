package torvalix.swatch.io;

import java.io.PrintStream;

/**
* The output stream of assembly, mind you this is 
* not the output stream of code as it is executing
* but the output stream of the actual assembly itself
*
* to get a handle to the output stream of code execution, use the System
* classes out and err which have nothing to do with this
* variant of out and err
**/
public class out {

   private static PrintStream _o = System.out;

   /**
    * Redirects all later output, since the stream is shared and static.
    */
   public static void init( PrintStream o ) {
      _o = o;
   }

   public static void println( String s ) {
      _o.println( s );
   }

   /**
    * Also uses println, so print ends the line too.
    */
   public static void print( String s ) {
      _o.println( s );
   }

   public static void err( String s ) {
      _o.println( "%% Error: " + s );
   }
}
