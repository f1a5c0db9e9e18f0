/*
 * Writes an assembled BinaryFile to disk as a fixed header of big-endian ints followed by the code
 * bytes. The constructor opens and truncates the output file. write reads getCodeBytes, so the
 * BinaryFile must already be encoded; write also closes the file.
 */
package torvalix.swatch.io;

import java.io.File;
import java.io.RandomAccessFile;

public class BinaryFileWriter {

   private BinaryFile _bin;
   private RandomAccessFile _outbin;

   private static int VERSION = 0x00000001;
   private static int BIGENDIAN = 0x00000000;
   private static int LITENDIAN = 0x00000001;

   public BinaryFileWriter( 
      File binout,
      BinaryFile bin ) 
   throws Exception { 

      _bin = bin;

      _outbin = new RandomAccessFile( binout, "rw" );
      // an older, longer binary leaves no bytes behind
      _outbin.setLength( 0 );

   }

   public void write() throws Exception {

      // HEADER
      byte[] header = { 'b', 'i', 'n', 'y' };

      // Layout: a 4-byte magic, then version, endianness, text size, data size and start address,
      // each written by writeInt as 4 big-endian bytes, so the code starts at byte 24.
      _outbin.write( header );

      // VERSION
      _outbin.writeInt( VERSION );

      // ENDIANNESS
      _outbin.writeInt( BIGENDIAN );

      // TEXT SEGMENT SIZE
      _outbin.writeInt( _bin.textSegmentSize() );

      // DATA SEGMENT SIZE
      _outbin.writeInt( _bin.dataSegmentSize() );

      // STARTING ADDRESS
      _outbin.writeInt( _bin.getStartAddress() );

      // code stuffs
      byte[] code = _bin.getCodeBytes();
      _outbin.write( code );
      _outbin.close();
   }
}
