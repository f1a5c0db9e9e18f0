package torvalix;

//***********************************************************************
//TEQ
//	TEQ<cond>  Rn,<shft_op>
//***********************************************************************
public class TEQ{
	
	/**
	 * Execute the instruction
	 * 
	 * @param instruction The 32bit binary encoded instruction
	 * @throws Exception A register was not initialized during state setup
	 */
	public static void execute(int instruction) throws Exception{
		int imm = ALU.aluShift(instruction);
		int rn = (instruction & 0x000F0000)>>16;
		
		// Exclusive OR sets Z exactly when Rn equals the operand; e.g. 5 ^ 5 = 0.
		int alu_out = (ARMRegisters._registers[rn] ^ imm);
		ARMRegisters._cpsr.setN( (alu_out & 0x80000000)==0x80000000);
		ARMRegisters._cpsr.setZ( alu_out == 0);
		// C is copied from ALU.C, read after aluShift has run. V is never changed.
		ARMRegisters._cpsr.setC( ALU.C);
		
		ARMRegisters.stepPC();
	}
}
