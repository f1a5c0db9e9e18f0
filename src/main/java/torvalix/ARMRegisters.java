/*
 * Holds the simulated processor state in static fields that every instruction class reads and
 * writes directly: sixteen registers, the CPSR, the memory, and the stop and watch flags. stepi
 * sets R15 to the instruction address plus 8, records that in _oldR15, fetches the word and hands
 * it to decode. decode checks the condition code and dispatches on bit fields to one execute
 * method. Handlers such as BIC then call stepPC, which advances R15 by 4 only if the instruction
 * left it unchanged. startUp passes a start address and an optional instruction limit to a
 * runThread.
 */
package torvalix;

public class ARMRegisters
{
	public static int PC = 15;
	public static int LR = 14;
	public static int SP = 13;
	public static int IP = 12;
	public static int FP = 11;
	public static int SL = 10;
	public static int SB = 9;
	public static boolean debug = false;
	public static boolean watch = false;
	public static boolean executionTrace = false;
	public static ARMSimulatorGUI _gui = null;
		
	/**
	 * Creating an instance resets the shared static state: fresh registers and CPSR,
	 * FlatLittleMemory at OS.BASE_ADDRESS, stop cleared, and SWI re-initialised.
	 */
	public ARMRegisters()
	{
		_registers = new int[16];
		_cpsr = new CPSR();
		_memory = new FlatLittleMemory(OS.BASE_ADDRESS);
		stop = false;
		SWI.init();
	}

	/**
	 * Also turns on the static watch flag; bigEndian selects FlatMemory, otherwise
	 * FlatLittleMemory.
	 */
	public ARMRegisters(boolean bigEndian)
	{
		_registers = new int[16];
		_cpsr = new CPSR();
		watch = true;
		if(bigEndian)
			_memory = new FlatMemory(OS.BASE_ADDRESS);
		else
			_memory = new FlatLittleMemory(OS.BASE_ADDRESS);
		stop = false;
		SWI.init();
	}

	public static void registerDump()
	{
		System.out.println("r0  = 0x" + Integer.toHexString(_registers[0]));
		System.out.println("r1  = 0x" + Integer.toHexString(_registers[1]));
		System.out.println("r2  = 0x" + Integer.toHexString(_registers[2]));
		System.out.println("r3  = 0x" + Integer.toHexString(_registers[3]));
		System.out.println("r4  = 0x" + Integer.toHexString(_registers[4]));
		System.out.println("r5  = 0x" + Integer.toHexString(_registers[5]));
		System.out.println("r6  = 0x" + Integer.toHexString(_registers[6]));
		System.out.println("r7  = 0x" + Integer.toHexString(_registers[7]));
		System.out.println("r8  = 0x" + Integer.toHexString(_registers[8]));
		System.out.println("r9  = 0x" + Integer.toHexString(_registers[9]));
		System.out.println("r10 = 0x" + Integer.toHexString(_registers[10]));
		System.out.println("r11 = 0x" + Integer.toHexString(_registers[11]));
		System.out.println("r12 = 0x" + Integer.toHexString(_registers[12]));
		System.out.println("r13 = 0x" + Integer.toHexString(_registers[13]));
		System.out.println("r14 = 0x" + Integer.toHexString(_registers[14]));
		System.out.println("r15 = 0x" + Integer.toHexString(_registers[15]));
	}

	public static void cpsrDump()
	{
		System.out.println("N = " + (_cpsr.getN() ? "1" : "0"));
		System.out.println("Z = " + (_cpsr.getZ() ? "1" : "0"));
		System.out.println("C = " + (_cpsr.getC() ? "1" : "0"));
		System.out.println("V = " + (_cpsr.getV() ? "1" : "0"));		
	}


	/* Interractive debugging jazz. */

	public static void regWatch(int regNum)
	{
		// regNum must be 0 to 15; the current value is recorded so watchCheck reports only later
		// changes.
		_watchMe[regNum] = true;
		_watchVals[regNum] = _registers[regNum];
	}

	public static void unWatch(int regNum)
	{
		_watchMe[regNum] = false;
	}

	public static void watchCheck()
	{
		// Each change to a watched register is reported once, because the recorded value is
		// updated after printing and an unchanged register stays silent on later checks.
		for(int i = 0; i < _watchMe.length; i++)
		{
			if(_watchMe[i])
			{
				if(_watchVals[i] != _registers[i])
				{
					// The location printed is R15 minus 12, that is, minus the 8 stepi adds and
					// the 4 stepPC adds.
					System.out.println("watch: r" + i + " changed from 0x" + Integer.toHexString(_watchVals[i]) +  " to 0x" + 
							   Integer.toHexString(_registers[i]) + " at PC = 0x" + Integer.toHexString(_registers[PC]-12));
					_watchVals[i] = _registers[i];
				}
			}
		}
	}

	// Support for breakpoints
	public static boolean checkBreakPoint()
	{
	    // R15 minus 8 is the address of the instruction being executed; with no Breakpoints object
	    // nothing triggers.
	    boolean active = breakpoints != null && breakpoints.CheckBreakPointActive(_registers[PC] - 8);
	    if(active) {
			stop = true;
		
			System.out.println("at break point PC = 0x" + Integer.toHexString(_registers[PC]));
			// A breakpoint hit again with no other breakpoint in between clears stop so execution
			// can resume. For example, a breakpoint at 0x8000 stops the first time R15 is 0x8008
			// and is ignored on later hits until a different breakpoint fires.
			if(_registers[PC]-8 == prevBreakPC)
			{
				stop = false;
				System.out.println("already used break point PC = 0x" + Integer.toHexString(_registers[PC]) + " so ignoring");			
			}
			prevBreakPC = _registers[PC]-8;
	    }
	    // Returns the stop flag, so a halt set elsewhere is reported even when no breakpoint is
	    // active.
	    return stop;	    
	}
	
	public static boolean _maxInstCheck=false;
	public static int _maxInsts=0;
	public static int instr_count=0;
	
	/**
	 * A limit of 0 means no limit; the instruction counter is reset on every start.
	 */
	public static void startUp(int pc, int max_insts) {
		instr_count=0;
		if (max_insts != 0) {
			_maxInstCheck=true;
			_maxInsts = max_insts;
		} else {
			_maxInstCheck=false;
			_maxInsts = 0;
		}
		startUp(pc);
	}
	
	public static final int RESET = 0;
	public static final int STOPPED = 1;
	public static final int RUNNING = 2;
	public static int runStatus = RESET;
	
	public static void startUp(int pc)
	{
		// Execution runs on a separate thread, so startUp returns at once.
		runThread t = new runThread(pc);
		t.start();
	}

	public static void stepi(int pc) throws Exception
	{
		int fetch;
		// R15 reads as the instruction address plus 8, and that value is saved so stepPC can tell
		// whether the instruction branched; for pc 0x8000 the word at 0x8000 is fetched with R15 =
		// 0x8008.
		_registers[PC] = pc + 8;
		_oldR15 = _registers[PC];
		// While stopped nothing is fetched and R15 is left at pc plus 8.
		if(!stop)
		{
			fetch = _memory.readWord(_registers[PC] - 8);
			decode(fetch);
		}
		else
		{
			System.out.println("stopped at PC = 0x" + Integer.toHexString(_registers[PC]));
		}
	}

	public static void stepPC()
	{
        // Advances only when the executed instruction did not assign R15, so a branch target is
        // kept; an instruction that writes the very value R15 already held is also advanced.
        if (_registers[PC] == _oldR15)
            _registers[PC] += 4;
	}

	public static void setPC(int npc)
	{
		_registers[PC] = npc;
	}

	public static int getPC()
	{
		return _registers[PC];
	}

	public static void halt()
	{
		stop = true;
	}
	
	public static void unhalt()
	{
		stop = false;
	}
	
	public static void decode(int instruction) throws Exception
    {
    	System.out.println("inst = 0x" + Integer.toHexString(instruction));
    
        /* Get the top four bits. */
        int cond = (instruction & 0xf0000000) >> 28 & 0x0f;
    
        // The condition field above needs its trailing & 0x0f because >> sign-extends: 0xE0000000
        // >> 28 is 0xFFFFFFFE, masked to 0xE. These fields lie below bit 28, so masking first
        // keeps them non-negative.
        int b20_27 = (instruction & 0xff00000) >> 20;
        int b21_27 = (instruction & 0xff00000) >> 21;
        int b4_7 = (instruction & 0xf0) >> 4;
    
        int b24_27 = (instruction & 0xf000000) >> 24;
   
        int b26_27 = (instruction & 0xc000000) >> 26;
        int b25_27 = (instruction & 0xe000000) >> 25; 
        int b21_24 = (instruction & 0x1e00000) >> 21;
        int b20 = (instruction & 0x100000) >> 20;
   
        int b21 = (instruction & 0x200000) >> 21;
        int b22 = (instruction & 0x400000) >> 22;

		// match records whether a handler ran; the groups below are tried in order, and each later
		// group is skipped once one matches.
		boolean match = false;

        // A failed condition executes nothing but still advances R15 through stepPC.
        if(_cpsr.conditionPassed(cond)) {
            // Exact bits 20-27: 0x12 with bits 4-7 equal to 1 or 3 is BX or BLX, 0x16 with 1 is
            // CLZ, and the SWP and SWPB encodings throw.
            switch(b20_27) {
                case 0x10:
                switch(b4_7) {
                    case 0x09:
                    throw new Exception("Need to implement SWP");
                }
                break;
                case 0x16:
                switch(b4_7) {
                    case 0x01:
                    CLZ.execute(instruction);
					match = true;
                    break;
                }
                break;
                case 0x14:
                switch(b4_7) {
                    case 0x09:
                    throw new Exception("Need to implement SWPB");

                }
                break;
                case 0x12:
                switch(b4_7) {
                    case 0x01:
                    BX.execute(instruction);
					match = true;
                    break;
                    case 0x03:
                    BLX.execute(instruction);
					match = true;
                    break;
                }
                break;
            }

			// Multiply group: bits 21-27 select MUL, MLA or a long multiply, each needing bits 4-7
			// = 1001. It must run before the data-processing group, where MUL (bits 21-24 and
			// 26-27 all zero) would otherwise decode as AND.
			if(!match)
			{
				switch(b21_27) {
					case 0x00:
					switch(b4_7) {
						case 0x09:
						MUL.execute(instruction);
						match = true;
						break;
					}
					break;
					case 0x01:
					switch(b4_7) {
						case 0x09:
						MLA.execute(instruction);
						match = true;
						break;
					}
					break;
					case 0x04:
					switch(b4_7) {
						case 0x09:
						UMULL.execute(instruction);
						match = true;
						break;
					}
					break;
					case 0x05:
					switch(b4_7) {
						case 0x09:
						UMLAL.execute(instruction);
						match = true;
						break;
					}
					break;
					case 0x06:
					switch(b4_7) {
						case 0x09:
						SMULL.execute(instruction);
						match = true;
						break;
					}
					break;
					case 0x07:
					switch(b4_7) {
						case 0x09:
						SMLAL.execute(instruction);
						match = true;
						break;
					}
					break;
				}
			}

			// Bits 24-27 all set is a software interrupt, handled by SWI.
			if(!match)
			{
				switch(b24_27) {
					case 0x0f:
					SWI.execute(instruction);
					match = true;
					break;
				}
			}

			if(!match)
			{
				// Bits 25-27 = 000 with bits 4-7 = 1011 is a halfword transfer, 100 is a block
				// transfer (LDM handles loads and stores), and 101 is B or BL; signed loads and
				// STM(2) throw.
				switch(b25_27) {
					case 0x00:
					switch(b4_7) {
						case 0x0b:
						switch(b20) {
							case 0x00:
							LdrStrH.execute(instruction);
							match = true;
							break;
							case 0x01:
							// b22 is a single bit, so both cases send every halfword load to
							// LdrStrH.
							switch(b22) {
								case 0x00:
								case 0x01:
								LdrStrH.execute(instruction);
								match = true;
								break;
							}
							break;
						}
						break;
						case 0x0d:
						switch(b20) {
							case 0x01:
							// LDRSB is the same as LDRH in terms of bits 20-27
							throw new Exception("Need to implement LDRSB");
						}
						break;
						case 0x0f:

						switch(b20) {
							case 0x01:
							// LDRSH is the same as LDRH in terms of bits 20-27
							throw new Exception("Need to implement LDRSH");
						}
						break;
					}
					break;
					case 0x04:
					switch(b22) {
						case 0x00:
						switch(b20) {
							case 0x00:
							LDM.execute(instruction); // STM
							match = true;
							break;

							case 0x01:
							LDM.execute(instruction); // LDM
							match = true;
							break;
						}
						break;
						case 0x01:
						switch(b20) {
							case 0x00:

							switch(b21) {
								case 0x00:
								throw new Exception("Need to implement STM(2)");
							}
							break;
						}
						break;
					}
					break;
					case 0x05:
					B.execute(instruction);
					match = true;
					break;
				}
			}
            
			if(!match)
			{
				// Bits 26-27 = 00 is data processing with the opcode in bits 21-24; opcodes 8 to
				// 11 match only when the S bit (bit 20) is set, otherwise they reach the
				// unsupported error.
				switch(b26_27) {
					case 0x00:

					switch(b21_24) {
						case 0x00:
						AND.execute(instruction);
						match = true;
						break;
						case 0x01:
						EOR.execute(instruction);
						match = true;
						break;
						case 0x02:
						SUB.execute(instruction);
						match = true;
						break;
						case 0x03:
						RSB.execute(instruction);
						match = true;
						break;
						case 0x04:
						ADD.execute(instruction);
						match = true;
						break;
						case 0x05:
						ADC.execute(instruction);
						match = true;
						break;
						case 0x06:
						SBC.execute(instruction);
						match = true;
						break;
						case 0x07:
						RSC.execute(instruction);
						match = true;
						break;
						case 0x08:
						switch(b20) {
							case 0x01:
							TST.execute(instruction);
							match = true;
							break;
						}
						break;
						case 0x09:
						switch(b20) {
							case 0x01:
							TEQ.execute(instruction);
							match = true;
							break;
						}
						break;
						case 0x0a:
						switch(b20) {
							case 0x01:
							CMP.execute(instruction);
							match = true;
							break;
						}
						break;
						case 0x0b:
						switch(b20) {
							case 0x01:
							CMN.execute(instruction);
							match = true;
							break;
						}
						break;
						case 0x0c:
						ORR.execute(instruction);
						match = true;
						break;
						case 0x0d:
						MOV.execute(instruction);
						match = true;
						break;
						case 0x0e:
						BIC.execute(instruction);
						match = true;
						break;
						case 0x0f:
						MVN.execute(instruction);
						match = true;
						break;
					}
					break;
					// Bits 26-27 = 01 is a single word or byte transfer; every store goes to
					// LdrStr.
					case 0x01:

					switch(b20) {
						case 0x00:
						switch(b22) {
							case 0x00:
							LdrStr.execute(instruction);
							match = true;
							break;
						
							case 0x01:

							LdrStr.execute(instruction);
							match = true;
							break;
						}
						break;
						case 0x01:

						switch(b21) {
							// LDRT has P = 0; a pre-indexed load with writeback goes on to LDR
							case 0x01:
							// The break sits inside the if, so when bit 24 is set control falls
							// through into default.
							if ((instruction & 0x1000000) == 0) {
								LdrT.execute(instruction);
								match = true;
								break;
							}
							default:
		
							switch(b22) {
								case 0x00:
								LdrStr.execute(instruction);
								match = true;
								break;
							
								case 0x01:
								LdrStr.execute(instruction);
								match = true;
								break;
							}
						}
					}
					break;
				}
			}

			// Anything no group claimed, such as encodings with bits 26-27 = 11 other than SWI, is
			// reported as unsupported.
			if(!match)
			{
				throw new Exception("Error: unsupported instruction 0x" + Integer.toHexString(instruction));
			}
        }
        else {
            stepPC();
        }
        
    }
    
    /**
     * An instance method, but it sets the static _gui that exit uses.
     */
    public void addGUI(ARMSimulatorGUI gui)
	{
		this._gui = gui;
	}
    
	/**
	 * Does nothing when no GUI has been attached.
	 */
	public static void exit()
	{
		if(_gui!=null)
			_gui.StopCold();
	}

	/**
	 * Static defaults in place before any constructor runs; the default memory is FlatMemory,
	 * while the no-argument constructor swaps in FlatLittleMemory.
	 */
	public static int[] _registers = new int[16];
	public static CPSR _cpsr = new CPSR();
	public static ARMMemory _memory = new FlatMemory(OS.BASE_ADDRESS);
	public static boolean stop = false;
	/**
	 * R15 as set by stepi before decode; stepPC compares against it to detect a branch.
	 */
	public static int _oldR15 = 0;

	/* Used for watching changes to registers */
	private static boolean[] _watchMe = new boolean[16];
	/**
	 * _watchMe flags which registers are watched and _watchVals holds their last seen values, both
	 * indexed by register number.
	 */
	private static int[] _watchVals = new int[16];
	public static Breakpoints breakpoints;
	/**
	 * Address of the last breakpoint that fired, -1 before any; checkBreakPoint uses it to let
	 * execution resume past that breakpoint.
	 */
	public static int prevBreakPC = -1;

}
