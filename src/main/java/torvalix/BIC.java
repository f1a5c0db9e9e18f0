package torvalix;

/* BIC  (Bit Clear) */
public class BIC
{
	public static void execute(int instruction) throws Exception
	{
		/* Various fields of the BIC instruction */
		int imm;
		int s;
		int rd;
		int rn;

		/* Indermediate result holder. */
		int result;

		// ALU.C, used below for the carry flag, is read after this call.
		imm = ALU.aluShift(instruction);
		s = (instruction & 0x00100000) >> 20;
		rd = (instruction & 0x0000f000) >> 12;
		rn = (instruction & 0x000f0000) >> 16;

		/* The actual operation. */
		result = ARMRegisters._registers[rn] & ~imm;

		/* Set this value to rd */
		ARMRegisters._registers[rd] = result;

		/* if rd is the PC, and s == 1, we've got a problem. */
		if(s == 0x01)
		{
			// rd has already been written before this check throws.
			if(rd == ARMRegisters.PC)
			{
				throw new Exception("Using R15 as destination - unpredictable result");
			}

			/* Set the various flags. */
			ARMRegisters._cpsr.setN(result < 0);
			ARMRegisters._cpsr.setZ(result == 0);
			ARMRegisters._cpsr.setC(ALU.C);
			// V is left unchanged
		}
		// Writing PC acts as a branch, so the normal step is skipped.
		if(rd != ARMRegisters.PC)
			ARMRegisters.stepPC();
	}
}
