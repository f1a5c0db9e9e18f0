/*
 * Reads a text file into an AssemblyFile holding one String per line. The constructor opens the
 * file for reading, and read then consumes it to the end and closes it whether or not reading
 * succeeds, so each reader serves a single read call.
 */
package torvalix.swatch.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

/**
* Production class to read in an assemblyFile into a the AssemblyFile
* class
**/
public class AssemblyFileReader {

   private File _file;
   private RandomAccessFile _asmFile;

   public AssemblyFileReader( File assemblyFile ) throws FileNotFoundException {

      try {
         _file = assemblyFile;
         // A missing file makes RandomAccessFile throw FileNotFoundException; the name is reported
         // on the assembler's out stream and the exception is rethrown.
         _asmFile = new RandomAccessFile( assemblyFile, "r" );
      }
      catch( FileNotFoundException e ) {
         out.println("Could not find file: " + assemblyFile.getName() );
         throw e;
      }
   }

   public AssemblyFile read() throws IOException {
      String line;
      LinkedList lines = new LinkedList();
      try {
         // readLine returns null at end of file and drops the line terminator, so an empty file
         // yields an empty list.
         while( (line = _asmFile.readLine() ) != null ) {
            lines.add( line );
         }
      }
      catch( IOException e ) {
         out.println( "Problems reading in assemblyFile: " +
                      _file.getName() );
         _asmFile.close();
         throw e;
      }
      _asmFile.close();

      return new AssemblyFile( lines );
   }
}
