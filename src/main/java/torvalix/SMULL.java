package torvalix;

//***********************************************************************
//SMULL: signed 64bit mult
//SMULL<cond><S> RdLo,RdHi,Rm,RS 
//RdHi,RdLo := signed(Rm*RS)
//***********************************************************************
public class SMULL{
	
	/**
	 * Execute the instruction
	 * 
	 * @param instruction The 32bit binary encoded instruction
	 * @throws Exception A register was not initialized during state setup
	 */
	public static void execute(int instruction) throws Exception{
		// Widening one operand to long makes the multiply a signed 64-bit product; e.g. -2 * 3 =
		// -6 gives RdHi 0xFFFFFFFF and RdLo 0xFFFFFFFA.
		ALU.aluShift(instruction);
		int s = (instruction & 0x00100000)>>20;
		int rdlo = (instruction & 0x0000F000)>>12;
		int rdhi = (instruction & 0x000F0000)>>16;
		int rs = (instruction & 0x00000F00)>>8;
		int rm = (instruction & 0x0000000F)>>0;
		
		long sol= (long)ARMRegisters._registers[rs]* ARMRegisters._registers[rm];
		ARMRegisters._registers[rdhi] = (int)(sol >>> 32);
		ARMRegisters._registers[rdlo] = (int)sol;
		if(  s == 1 ){
			// N takes bit 63 and Z tests all 64 bits; C and V keep their previous values.
			ARMRegisters._cpsr.setN( sol < 0);
			ARMRegisters._cpsr.setZ( sol == 0 );
		}
		ARMRegisters.stepPC();
	}
}
