package torvalix;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import torvalix.hardware.hardware;

/**
 * Handles SWI traps. Bits 20-23 pick the call group (0x9 Linux-style calls, 0xF board I/O) and the
 * low 20 bits pick the call number. Arguments arrive in R0 onward and results return in R0. Guest
 * descriptors live in filedes, indexed 0..255.
 */
public class SWI{
	// system call numbers
	public static final int sys_restart_syscall = 0;
	public static final int sys_exit = 1;
	public static final int sys_fork_wrapper = 2;
	public static final int sys_read = 3;
	public static final int sys_write = 4;
	public static final int sys_open = 5;
	public static final int sys_close = 6;
	public static final int sys_ni_syscall = 7;
	public static final int sys_creat = 8;
	public static final int sys_link = 9;
	public static final int sys_unlink = 10;
	public static final int sys_execve_wrapper = 11;
	public static final int sys_chdir = 12;
	public static final int sys_time = 13;
	public static final int sys_mknod = 14;
	public static final int sys_chmod = 15;
	public static final int sys_brk = 45;
	public static final int sys_old_mmap = 90;
	public static final int sys_munmap = 91;
	public static final int sys_mmap2 = 192;
	public static final int sys_fcntl64 = 221;
	
	/** Magic value for sbrk() calls **/
	public static final int CS201Pretend = 15;
	
	public static boolean debug=false;
	
	/**
	 * Size of the descriptor table. A descriptor number outside 0..255 indexes past the array and
	 * throws.
	 */
	private static final int MAX_FILE_DES = 256;
	
	/**
	 * Execute the SWI call
	 * 
	 * @param instruction The 32bit binary encoded instruction
	 * @throws Exception A register was not properly initialized
	 */
	public static void execute (int instruction) throws Exception{
		// E.g. 0xEF900004 gives intNum 0x4 (sys_write) and osNum 0x9. The bits above bit 23 are
		// ignored.
		int intNum =  instruction&0x000F_FFFF;
		int osNum =  (instruction & 0x00F0_0000)>>20;
		
		System.out.println("instruction = 0x"+Integer.toHexString(instruction));
		System.out.println("intNum = 0x"+Integer.toHexString(intNum));
		System.out.println("osNum = 0x"+Integer.toHexString(osNum));
		switch ( osNum ) {
			//OS Calls
			case 0x9:
				switch ( intNum ) {
					
					case sys_restart_syscall:
						ARMRegisters.halt();
						break;
						
					case sys_exit:
						ARMRegisters.halt();
						ARMRegisters.exit();
						break;
					
					case sys_fork_wrapper:
						if( debug ){
							System.out.println("Invalid Syscall: fork not yet supported");
						}
						throw new Exception("fork not supported");
					
					case sys_read:{
						int des = ARMRegisters._registers[0];
						int buf_addr = ARMRegisters._registers[1];
						int nbytes = ARMRegisters._registers[2];
						// Descriptor 0 always reads through stdio's stdin, whatever filedes[0]
						// holds.
						if( des == 0x0 ){
							// A negative byte count in R2 makes this allocation throw.
							byte data[] = new byte[nbytes]; 
							int ret =stdio.getStdin().read(data);
							// End of stream is reported to the guest as 0 bytes read, not -1.
							if( ret ==-1 ){
								ARMRegisters._registers[0] = 0;
							} else {
								ARMRegisters._registers[0] = ret;
								//update target memory
								ARMRegisters._memory.memcpy( buf_addr, data , true, true, false);
							}
						} else {
							FileDes fin = filedes[des];
							if( fin == null ){
								ARMRegisters._registers[0] = -1;
								throw new Exception("sys_read: invalid file descriptor: "+des);
							}
							if( fin._watchMe ){
								System.out.println("sys_read: reading from file "+fin._file.getName());
							}

							// A descriptor opened write-only has no input stream, so reading it is
							// an error.
							if( fin._in == null || !fin._file.canRead() ){
								ARMRegisters._registers[0] = -1;
								throw new Exception("sys_read: file not readable");
							}
							
							byte data[] = new byte[nbytes]; 
							int ret =fin._in.read(data);
							if( ret ==-1 ){
								ARMRegisters._registers[0] = 0;
							} else {
								ARMRegisters._registers[0] = ret;
								//update target memory
								ARMRegisters._memory.memcpy( buf_addr, data , true, true, false);
							}
						}
						
						
						break;
					}
					case sys_write: {
						int des = ARMRegisters._registers[0];
						int buf_addr = ARMRegisters._registers[1];
						int nbytes = ARMRegisters._registers[2];
						// Descriptor 1 goes to stdio's stdout and 2 goes to System.err. Both
						// bypass the descriptor table and report the full count as written.
						if( des == 0x1 ){
							//add it to the output stream (GUI)
							byte data[] = new byte[nbytes];
							int nu_addr=buf_addr;
							// Guest memory is read one byte at a time from buf_addr upward.
							for( int i=0 ; i<nbytes ; i++ ){
								data[i]= ARMRegisters._memory.readByte( nu_addr );
								nu_addr++;
							}
							stdio.getStdout().write(data);
							ARMRegisters._registers[0] = nbytes;
						} else if( des == 0x2 ){
							//Write to stderr
							byte data[] = new byte[nbytes];
							int nu_addr=buf_addr;
							for( int i=0 ; i<nbytes ; i++ ){
								data[i]= ARMRegisters._memory.readByte( nu_addr );
								nu_addr++;
							}
							System.err.write(data);
							ARMRegisters._registers[0] = nbytes;
						}
						else {
							FileDes fin = filedes[des];
							if( fin== null ){
								ARMRegisters._registers[0] = -1;
								throw new Exception("sys_write: invalid file descriptor: "+des);
							}
							
							if( fin._watchMe ){
								System.out.println("sys_write: writing to "+fin._file.getName());
							}
							
							if( fin._out == null || !fin._file.canWrite() ){
								ARMRegisters._registers[0] = -1;
								throw new Exception("sys_write: file not writeable");
							}
							
							byte data[] = new byte[nbytes];
							int nu_addr=buf_addr;
							for( int i=0 ; i<nbytes ; i++ ){
								data[i]= ARMRegisters._memory.readByte( nu_addr );
								nu_addr++;
							}
							fin._out.write( data );
							ARMRegisters._registers[0] = nbytes;
							
						}
						break;
					}
				
				// Opens the NUL-terminated path at R0 with the Linux open flags in R1, and returns
				// the new descriptor (3 or above) in R0.
				case sys_open:{
					int fname_addr = ARMRegisters._registers[0];
					int flags = ARMRegisters._registers[1];
					StringBuffer fname= new StringBuffer();
					byte b=ARMRegisters._memory.readByte( fname_addr );
					byte in_byte[] = new byte[1];
					// Each byte up to the terminating zero becomes a one-byte String in the
					// platform charset.
					while( b != 0x0 ){
						in_byte[0]=b;
						fname.append( new String(in_byte) );
						b=ARMRegisters._memory.readByte( ++fname_addr );
					}
					
					if( debug ){
						System.out.println(fname);
					}
					
					File f = new File(fname.toString());
					// The canonical path is compared, so relative names or .. segments that
					// resolve under /proc are redirected too.
					final String can_name = f.getCanonicalPath();
					boolean shouldWatch=false;
					if( can_name.startsWith("/proc") ){
						// redirect /proc accesses into the simulated proc directory
						final String new_name = OS.PROC.getPrefix()+can_name.substring(5);
						f = new File(new_name);
						shouldWatch = true;
					}
					// Without O_CREAT a missing file raises an exception. With it, an empty file
					// is created first.
					if( !f.exists() ){
						if( (flags & O_CREAT) == 0 )
							throw new Exception("sys_open: "+fname.toString()+" doesn't exist");
						f.createNewFile();
					}
					
					//watchMe is used to mark files that we might want to 
					//do things with
					final FileDes fdes = new FileDes();
					fdes._file = f;
					// streams for the access mode asked for; O_TRUNC empties the file
					if( (flags & O_ACCMODE) != O_WRONLY )
						fdes._in=new FileInputStream(f);
					if( (flags & O_ACCMODE) != O_RDONLY )
						fdes._out=new FileOutputStream(f, (flags & O_TRUNC) == 0);
					fdes._watchMe = shouldWatch;
					// When all 253 slots are taken, des is -1; that value is returned to the guest
					// and nothing is stored.
					final int des = getNextDesNum();
					if( des != -1 ){
						filedes[des] = fdes;
					}
					
					if(debug){
						System.out.println("register return val for sys_open = "+des);
					}
					
					ARMRegisters._registers[0] = des;
					break;
					
				}
	
			// Closes whichever streams exist and frees the slot for reuse. Closing a duplicate
			// also closes the streams it shares with the original.
			case sys_close: {
				int des = ARMRegisters._registers[0];
				if( filedes[des]== null ){
					throw new Exception("sys_close: "+des+" no such file descriptor");
				} else {
					if( filedes[des]._in != null ) filedes[des]._in.close();
					if( filedes[des]._out != null ) filedes[des]._out.close();
					filedes[des]=null;
				}
				break;
			}
			case sys_ni_syscall:
				throw new Exception("System call "+intNum+" not implemented");
			
			// These calls are accepted and do nothing; R0 is left as the guest set it.
			case sys_creat:
				break;
			case sys_link:
				break;
			case sys_unlink:
				break;
			case sys_execve_wrapper:
				break;
			// Grows the heap in 1K pages up to at least the address in R0, and returns 0.
			case sys_brk:{
				// On input, address is an integer giving a proposed end of the data segment.
				int addr = ARMRegisters._registers[0];
				int ret = ARMRegisters._memory.getBrkPoint();
				
				int diff = addr - ret;
				
				// Moving the break backwards is refused.
				if( diff < 0 ){
					throw new Exception("sys_brk: 0x"+Integer.toHexString(addr)+" is before the frontier");
				} else {
					//round up to whole pages
					int numPages= diff/FlatMemory.size1K;
					// E.g. a request 2500 bytes past the break is 2 whole pages plus a remainder,
					// so 3 pages are added.
					if( diff%FlatMemory.size1K > 0 ){
						numPages=numPages+1;
					}
					//note we don't update ret ever
					
					for(int i=0 ; i<numPages ; i++ ){
						ARMRegisters._memory.sbrk( FlatMemory.size1K);
					}
					ARMRegisters._registers[0] = 0;
				}
				break;
			}
			case sys_old_mmap:{
				// struct mmap_arg_struct {
				//	   unsigned long addr;
				//	   unsigned long len;
				//	   unsigned long prot;
				//	   unsigned long flags;
				//	   unsigned long fd;
				//	   unsigned long offset;
				//	};
				int addr = ARMRegisters._registers[0];
				int len = ARMRegisters._registers[1];
				int prot = ARMRegisters._registers[2];
				int flags = ARMRegisters._registers[3];
				int fd = ARMRegisters._registers[4];
				int offset = ARMRegisters._registers[5];
				// prot bits 1, 2 and 4 give read, write and execute. They only affect the copy of
				// file data.
				boolean read=((prot&1) == 1);
				boolean write=((prot&2) == 2);
				boolean exec=((prot&4) == 4);
				FileDes fdes = fd == -1 ? null : filedes[fd];
				if( fdes == null && fd != -1 ){
					throw new Exception("sys_old_mmap: no such file descriptor: 0x"+Integer.toHexString(fd));
				}
				
				// Length is rounded up to 1K pages; e.g. len 1500 maps 2 pages.
				int numPages= len/FlatMemory.size1K;
				if( len%FlatMemory.size1K > 0 ){
					numPages=numPages+1;
				}
				
				//get some pages from flat memory
				ARMRegisters._memory.mmap(addr, numPages);
				if( fdes == null ){
					// an anonymous mapping (fd -1) is the fresh pages alone
					break;
				}
				
				// The file is reopened from its start, so the descriptor's own stream position is
				// neither used nor moved. offset counts bytes.
				DataInputStream ds = new DataInputStream(new FileInputStream(fdes._file));
				byte data[] = new byte[len];
				ds.skipBytes(offset);
				ds.read(data,0,len);
				ds.close();
				ARMRegisters._memory.memcpy(addr,data,read,write,exec);
				break;
			}
			// Length is passed on in bytes, not pages.
			case sys_munmap:{
				int addr = ARMRegisters._registers[0];
				int len = ARMRegisters._registers[1];
				ARMRegisters._memory.munmap(addr,len);
				break;
			}
			case sys_fcntl64:{
					int fd = ARMRegisters._registers[0];
					int cmd = ARMRegisters._registers[1];
					int arglock = ARMRegisters._registers[2];
					// A number with no entry, other than 0-2, yields -1 in R0.
					FileDes fdes = filedes[fd];
					if( fdes == null ){
						// the standard streams are accepted even without an entry
						if( fd == 0 || fd == 1 || fd ==2 ){
							fcntl( fd, cmd, arglock);
						}else{
							ARMRegisters._registers[0]=-1;
						}
					} else {
						fcntl( fd, cmd, arglock);
					}
					
						
				break;
				}
			default:
				throw new Exception("Holy unimplemented trap, batman: "+intNum);
			}
			break;
		// Board calls. An unknown number here is ignored and the PC still advances.
		case 0xf:
			//CS201 OS Calls
			switch ( intNum ) {
				
				// Returns the old break in R0 and grows the heap by one 1K page.
				case CS201Pretend:{
					int ret = ARMRegisters._memory.getBrkPoint();
					ARMRegisters._memory.sbrk( FlatMemory.size1K);
					ARMRegisters._registers[0] = ret;
					break;
				}
				
				/** Reads a character from global buffer, puts it in R0. **/
				case 0x1: 
				    // When nothing is buffered, the GUI is asked for input before one byte is
				    // read.
				    if ( !stdio.getPipe().hasUnread() ) {
				    	ARMSimulatorGUI.enterStdInText();
				    }
				    final byte buf[] = stdio.getPipe().read(1);
				    // The byte is sign-extended into R0, so values above 0x7F read as negative.
				    ARMRegisters._registers[0] = buf[0];
				    
				    break;
				    
				/** Writes to stdout **/
				case 0x2:{
					byte charVal[] = new byte[1];
					// Only the low 8 bits of R0 are written.
					charVal[0]= (byte)ARMRegisters._registers[0];
					stdio.getStdout().write(charVal);
					break;
				}
				/** Returns the current switch values. **/
				case 0x3:{
					// Calls 0x3-0x5 use index 0 and calls 0x6-0x8 use index 1. Reads refresh the
					// register display so that R0 shows the new value.
					ARMRegisters._registers[0] = hardware.getInstance().getSwitchValues(0);  //store the switch values in 32-bit register R0
		            ARMRegisters._gui.UpdateRegisters();
		            break;
				}
		        /** Returns the current slider values **/
		        case 0x4:{
		        	ARMRegisters._registers[0] = hardware.getInstance().getSliderValue(0);  //get slider position from hardware
		            ARMRegisters._gui.UpdateRegisters();
		            break;
		        }
		        /** Sets LED values **/
		        case 0x5: {
		        	hardware.getInstance().setLEDValues(0,ARMRegisters._registers[0]);
		            break;
		        }
		        /** Returns the current switch values. **/
		        case 0x6: {
		        	ARMRegisters._registers[0] = hardware.getInstance().getSwitchValues(1);  //store the switch values in 32-bit register R0
		            ARMRegisters._gui.UpdateRegisters();
		            break;
		        }
		        /** Returns the current slider values **/
		        case 0x7: {
		        	ARMRegisters._registers[0] = hardware.getInstance().getSliderValue(1);  //get slider position from hardware
		            ARMRegisters._gui.UpdateRegisters();
		            break;
		        }
		        /** Sets LED values **/
		        case 0x8: {
		        	hardware.getInstance().setLEDValues(1,ARMRegisters._registers[0]);
		        	break;
		        }
					
			}
			break;
		default:
			throw new Exception("Invalid SWI number: 0x"+Integer.toHexString(intNum));
		}
		
		// Reached only when no exception was thrown, so a failing call leaves the PC on the SWI.
		ARMRegisters.stepPC();
	} // End SWI
	
	/**
	 * One open descriptor. _in or _out is null when that direction was not opened. F_SETFL stores
	 * _flags without acting on them.
	 */
	private static class FileDes{
		public File _file;
		public InputStream _in;
		public OutputStream _out;
		public boolean _watchMe = false;
		public int _closeOnExec=1;
		public int _flags=0x0000;
		public MyOwnDamnPipe _pipe=null;
	}
	

	/**
	 * Seeds descriptors 0-2; descriptor 2 both reads and writes the process stderr. sys_read
	 * handles 0, and sys_write handles 1 and 2, without these entries; close and fcntl still use
	 * them.
	 */
	public static void init(){
		filedes[0] = new FileDes();
		filedes[0]._in= new FileInputStream( FileDescriptor.in );
		filedes[0]._out= null;
		filedes[1] = new FileDes();
		filedes[1]._in= null;
		filedes[1]._out=new FileOutputStream( FileDescriptor.out );
		filedes[2] = new FileDes();
		filedes[2]._in=new FileInputStream( FileDescriptor.err);
		filedes[2]._out=new FileOutputStream( FileDescriptor.err );
	}
	public static void init(FileDescriptor in, FileDescriptor out){
		filedes[0] = new FileDes();
		filedes[0]._in= new FileInputStream( in );
		filedes[0]._out= null;
		filedes[1] = new FileDes();
		filedes[1]._in= null;
		filedes[1]._out=new FileOutputStream( out );
		filedes[2] = new FileDes();
		filedes[2]._in=new FileInputStream( FileDescriptor.err);
		filedes[2]._out=new FileOutputStream( FileDescriptor.err );
	}

	public static void init(InputStream in, OutputStream out){
		filedes[0] = new FileDes();
		filedes[0]._in= in;
		filedes[0]._out= null;
		filedes[1] = new FileDes();
		filedes[1]._in= null;
		filedes[1]._out=out;
		filedes[2] = new FileDes();
		filedes[2]._in=new FileInputStream( FileDescriptor.err);
		filedes[2]._out=new FileOutputStream( FileDescriptor.err );
	}

	/**
	 * Descriptor 0 gets the pipe and no streams. sys_read sends descriptor 0 to stdio rather than
	 * to this entry.
	 */
	public static void init(MyOwnDamnPipe pipe, OutputStream out){
		filedes[0] = new FileDes();
		filedes[0]._in= null;
		filedes[0]._out= null;
		filedes[0]._pipe=pipe;
		filedes[1] = new FileDes();
		filedes[1]._in= null;
		filedes[1]._out=out;
		filedes[2] = new FileDes();
		filedes[2]._in=new FileInputStream( FileDescriptor.err);
		filedes[2]._out=new FileOutputStream( FileDescriptor.err );
	}
	/**
	 * Slots 0-2 are filled by init. A null slot is a free descriptor.
	 */
	private static FileDes filedes[] = new FileDes[MAX_FILE_DES];

	//FCNTL
	private static final int F_DUPFD	= 0;	/* dup */
	private static final int F_GETFD	= 1;	/* get close-on-exec */
	private static final int F_SETFD	= 2;	/* set close-on-exec */
	private static final int F_GETFL	= 3;	/* get flags */
	private static final int F_SETFL	= 4;
	private static final int F_GETLK	= 5;
	private static final int F_SETLK	= 6;
	private static final int F_SETLKW	= 7;
	private static final int F_SETOWN	= 8;	/*  for sockets. */
	private static final int F_GETOWN	= 9;	/*  for sockets. */
	private static final int F_SETSIG	= 10;	/*  for sockets. */
	private static final int F_GETSIG	= 11;	/*  for sockets. */
	private static final int F_GETLK64	= 12;	/*  using 'struct flock64' */
	private static final int F_SETLK64	= 13;
	private static final int F_SETLKW64	= 14;
	private static final int FD_CLOEXEC = 1;
	private static final int F_RDLCK=0;
	private static final int F_WRLCK=1;
	private static final int F_UNLCK=2;
	private static final int F_EXLCK=4;
	private static final int F_SHLCK=8;

	private static final int F_INPROGRESS=16;

	// operations for bsd flock()
	private static final int LOCK_SH=1; /* shared lock */
	private static final int LOCK_EX=2;	/* exclusive lock */
	private static final int LOCK_NB=4;	/* or'd with one of the above to prevent
					       blocking */
	private static final int LOCK_UN=8;	/* remove lock */

	private static final int LOCK_MAND=32;	/* This is a mandatory flock */
	private static final int LOCK_READ=64;	/* ... Which allows concurrent read operations */
	private static final int LOCK_WRITE=128;	/* ... Which allows concurrent write operations */
	private static final int LOCK_RW=192;	/* ... Which allows concurrent read & write ops */

	//open
	private static final int O_ACCMODE	= 0003;
	/**
	 * Octal values. The access mode is the low two bits, compared after masking with O_ACCMODE.
	 */
	private static final int O_RDONLY	= 00;
	private static final int O_WRONLY	= 01;
	private static final int O_RDWR		= 02;
	private static final int O_CREAT	= 0100;	/* not fcntl */
	private static final int O_EXCL		= 0200;	/* not fcntl */
	private static final int O_NOCTTY	= 0400;	/* not fcntl */
	private static final int O_TRUNC	= 01000;	/* not fcntl */
	private static final int O_APPEND	= 02000;
	private static final int O_NONBLOCK	= 04000;
	private static final int O_NDELAY	= O_NONBLOCK;
	private static final int O_SYNC		= 010000;
	private static final int FASYNC		= 020000;	/* fcntl, for BSD compatibility */
	private static final int O_DIRECTORY	= 040000;	/* must be a directory */
	private static final int O_NOFOLLOW	= 0100000;	/* don't follow links */
	private static final int O_DIRECT	= 0200000;	/* direct disk access hint */
	private static final int O_LARGEFILE	= 0400000;

	
	/**
	 * @return The next file descriptor number available.
	 */
	private static int getNextDesNum(){
		// Starts at 3 so that the standard descriptors are never handed out. -1 means the table is
		// full.
		for( int i=3 ; i<MAX_FILE_DES ; i++ ){
			if( filedes[i]==null ){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Emulates the functionality of the most commonly used Linux fcntl call
	 * 
	 * @param fd The file descriptor on which to operate
	 * @param cmd The command code
	 * @param arglock The arglock in question
	 * @throws Exception Something went wrong
	 */
	private static void fcntl(int fd, int cmd, int arglock ) throws Exception{
		
		switch (cmd){
		// The copy starts with default close-on-exec and flags, not those of fd.
		case F_DUPFD:{
			//make a duplicate of the file descriptor
			final int nextFD = getNextDesNum();
			if( nextFD == -1 ){
				ARMRegisters._registers[0] = -1;
			} else {
				//copy the basic fields
				filedes[nextFD] = new FileDes();
				filedes[nextFD]._file=filedes[fd]._file;
				//share the streams of the original, either of which may be absent
				filedes[nextFD]._in = filedes[fd]._in;
				filedes[nextFD]._out= filedes[fd]._out;
				
				//update return value
				ARMRegisters._registers[0] = nextFD;
			}
			break;
		}
		case F_GETFD:
			ARMRegisters._registers[0] = filedes[fd]._closeOnExec;
			break;
		case F_SETFD:
			// Only the FD_CLOEXEC bit is kept; e.g. argument 3 stores 1.
			filedes[fd]._closeOnExec = arglock & FD_CLOEXEC;
			break;
		case F_GETFL:
			ARMRegisters._registers[0] = filedes[fd]._flags;
			break;
		case F_SETFL:
			filedes[fd]._flags = arglock;
			break;
		default:
			throw new Exception("Holy Unsupported fcntl cmd, batman!"+cmd);
			
		}
	}
}
