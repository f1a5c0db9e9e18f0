package torvalix;

// SMLAL, signed multiply accumulate long.
// S bit, set condition flags

// This instruction multiplies Rs by Rm, and adds RdHi and RdLo to the result so that
// RdLo contains the least significant 32 bits of the accumulation, and RdHi contains
// the most significant 32 bits

public class SMLAL
{
	public static void execute(int instruction) throws Exception
	{
		int imm = ALU.aluShift(instruction);
		int s 	= (instruction & 0x00100000) >> 20; // S determines whether the cpsr flags are updated
		int rdlo= (instruction & 0x0000F000) >> 12; // Rdlo to be added to lower result
		int rdhi= (instruction & 0x000F0000) >> 16; // Rdhi to be added to upper result
		int rs  = (instruction & 0x00000F00) >> 8 ; // Rs first multiplication operand
		int rm  = (instruction & 0x0000000F) >> 0 ; // Rm second multiplication operand

		if (s == 1)
		{
			ARMRegisters._cpsr.setN(imm < 0  );
			ARMRegisters._cpsr.setZ(imm == 0);
		}

		int sumHI = 0;

		for (int i = 0; i < 4; i++)
			sumHI = (int)(sumHI + Math.pow(16,4+i) * (ARMRegisters._registers[rdhi] & (0xF << i)));

		long sol = ((long)ARMRegisters._registers[rs]) *
		           ARMRegisters._registers[rm] +
		           ARMRegisters._registers[rdlo] +
		           sumHI;
		ARMRegisters._registers[rdhi] = (int)(sol & ~0xFFFFL) % 65535;
		ARMRegisters._registers[rdlo] = (int)sol & 0x0000FFFF;

		ARMRegisters.stepPC();
	}
}
