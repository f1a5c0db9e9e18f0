/*
 * Emulates ARM ADD: Rn plus the shifter operand goes into Rd, N, Z, C and V come from that sum
 * when S is set, then the PC steps.
 */
package torvalix;

//ARM VM Add instruction

public class ADD
{
	public static void execute(int instruction) throws Exception
	{
		//Perform the add

		int imm = ALU.aluShift(instruction);
		int s = (instruction & 0x100000) >> 20;
		int rd = (instruction & 0xf000) >> 12;
		int rn = (instruction & 0xf0000) >> 16;

		// Kept before the write so the flags use the old Rn even when Rd equals Rn.
		int valRn = ARMRegisters._registers[rn];
		ARMRegisters._registers[rd] = ARMRegisters._registers[rn] + imm;

		if(s == 1)
		{
			if(rd == ARMRegisters.PC)
			{
				// Rd has already been written when this is thrown, and the PC is not stepped.
				throw new Exception("Using R15 as destination - unpredictable result");
			}

			ARMRegisters._cpsr.setN(ARMRegisters._registers[rd] < 0);
			ARMRegisters._cpsr.setZ(ARMRegisters._registers[rd] == 0);
			ARMRegisters._cpsr.setC(ALU.carryFromAdd(valRn, imm));
			ARMRegisters._cpsr.setV(ALU.overflowFromAdd(valRn, imm));
		}
		ARMRegisters.stepPC();
	}
}
