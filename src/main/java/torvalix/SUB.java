package torvalix;

public class SUB{
	
	/**
	 * Execute the instruction
	 * 
	 * @param instruction The 32bit binary encoded instruction
	 * @throws Exception A register was not initialized during state setup
	 */
	public static void execute(int instruction) throws Exception{
		int imm = ALU.aluShift(instruction);
		int s = (instruction & 0x00100000)>>20;
		int rd = (instruction & 0x0000F000)>>12;
		int rn = (instruction & 0x000F0000)>>16;
		
		// Rn is captured before the write because rd may equal rn, and the carry and overflow
		// checks need the original operand.
		final int valRn = ARMRegisters._registers[rn];
		
		ARMRegisters._registers[rd] = ( ARMRegisters._registers[rn] - imm);
		if( s == 1 ){
			if( rd == ARMRegisters.PC ){
				throw new Exception("Using R15 as destination - unpredictable result");
			} else {
				// Flags come from the stored 32-bit result, so wraparound counts: 0x80000000 - 1
				// gives 0x7FFFFFFF with N clear.
				ARMRegisters._cpsr.setN( ARMRegisters._registers[rd] < 0);
				ARMRegisters._cpsr.setZ( ARMRegisters._registers[rd] == 0 );
				ARMRegisters._cpsr.setC( ALU.positiveFromSub(valRn,imm) );
				ARMRegisters._cpsr.setV( ALU.overflowFromSub(valRn,imm) );
			}
		} 
		ARMRegisters.stepPC();
	}
}
