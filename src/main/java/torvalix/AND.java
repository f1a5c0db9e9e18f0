/*
 * Emulates ARM AND: Rn ANDed with the shifter operand goes into Rd, and when S is set N, Z and C
 * are updated with V left alone, then the PC steps.
 */
package torvalix;

//Bitwise and

public class AND
{
	public static void execute(int instruction) throws Exception
	{
		int imm = ALU.aluShift(instruction);
		int s = (instruction & 0x100000) >> 20;
		int rd = (instruction & 0xf000) >> 12;
		int rn = (instruction & 0xf0000) >> 16;
		int result = ARMRegisters._registers[rn] & imm;
		ARMRegisters._registers[rd] = result;

		if(s == 1)
		{
			if(rd == ARMRegisters.PC)
			{
				throw new Exception("Using R15 as destination - unpredictable result");
			}

			ARMRegisters._cpsr.setN(result < 0);
			ARMRegisters._cpsr.setZ(result == 0);
			// Carry is the shifter carry-out that aluShift left in ALU.C, so aluShift must run
			// before this.
			ARMRegisters._cpsr.setC(ALU.C);
		}
		ARMRegisters.stepPC();
	}
}
