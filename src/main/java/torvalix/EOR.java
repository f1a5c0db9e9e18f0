package torvalix;

/**
 * static class that executes the Exclusive OR instruction
 */

public class EOR
{

	/**
	* emulates the EOR instruction
	* <br><br>   
	* Format: EOR{cond}{S} Rd, Rn, shifter_operand
	* @param instruction The 32bit ARM instruction	
	* @throws Exception illegal use of r15
	*/		
	public static void execute(int instruction) throws Exception
	{
		// aluShift runs first because it leaves the shifter carry in ALU.C for the C flag.
		int imm = ALU.aluShift(instruction);
		int s = (instruction & 0x00100000) >> 20;
		int rd = (instruction & 0x0000F000) >> 12;
		int rn = (instruction & 0x000F0000) >> 16;
		int result = ARMRegisters._registers[rn] ^ imm;
		// Rd is written before the R15 check, so the register already holds the result when the
		// exception is thrown.
		ARMRegisters._registers[rd] = result;
		if(s==1) {
		     if(rd==15)
		         throw new Exception("Using R15 as destination - unpredictable result");
		     // V is left unchanged.
		     ARMRegisters._cpsr.setN(result < 0);
		     ARMRegisters._cpsr.setZ(result == 0);
		     ARMRegisters._cpsr.setC(ALU.C);
		}
		ARMRegisters.stepPC();
	}
	

}
