/*
 * Compares two text files line by line and prints the first differing line from each, or reports
 * that there is no difference. It exits right after printing a usage message when given fewer than
 * two arguments, or after reporting a difference.
 */
package torvalix.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DiffExecutionTrace {

   public static void main( String[] args ) {

      if( args.length < 2 ) {
         System.out.println("usage: DiffExecutionTrace <file1> <file2>");
         System.exit(0);
      }

      try {
         BufferedReader f1 = new BufferedReader( new FileReader(args[0]) );
         BufferedReader f2 = new BufferedReader( new FileReader(args[1]) );
         String l1, l2;
         int line = 1;

         // The non-short-circuit | makes both readers advance each round. With ||, a non-null l1
         // would skip reading f2. When one file ends first, its side is null, which triggers the
         // report and prints "null".
         while( ( (l1 = f1.readLine()) != null ) | ( (l2 = f2.readLine()) != null ) ) {
            if( l1 == null || l2 == null || l1.compareTo(l2) != 0 ) {
               System.out.println( "difference in files detected on line "+line+"." );
               System.out.println(args[0]+":");
               System.out.println(l1);
               System.out.println(args[1]+":");
               System.out.println(l2);
               f1.close();
               f2.close();
               // Stops at the first difference, so only one differing line is ever reported.
               System.exit(0);
            }
            line++;
         }

         f1.close();
         f2.close();

         System.out.println("no difference detected.");

      } catch( IOException e ) {
         System.out.println("exception occured: "+e);
      }   
   }

}
