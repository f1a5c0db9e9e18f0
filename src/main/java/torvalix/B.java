package torvalix;

public class B
{
	public static boolean debug = false;
	
	public static void execute(int instruction)
	{
		int Lbit = instruction & 0x01000000;
		// Shifting left 8 then arithmetic right 6 sign-extends the 24-bit offset and multiplies it
		// by 4, e.g. 0xFFFFFE gives -8.
		int addr = (instruction << 8) >> 6;
    
		if(Lbit == 0x01000000)
		{
	    	// LR should be set to the address of the next instruction
	    	// Which is the PC + 4
	    	ARMRegisters._registers[ARMRegisters.LR] =  ARMRegisters._registers[ARMRegisters.PC] + 4;
			if(debug)
		    	System.out.println("performing bl; lr = "
                       + Integer.toHexString(ARMRegisters._registers[ARMRegisters.LR]));
		}
		// PC is the instruction plus 8, so this leaves PC at the branch target plus 8, keeping the
		// same convention.
		ARMRegisters._registers[ARMRegisters.PC] =  ARMRegisters._registers[ARMRegisters.PC] + addr + 8;
	}
}
