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
		ALU.aluShift(instruction);
		int s 	= (instruction & 0x00100000) >> 20; // S determines whether the cpsr flags are updated
		int rdlo= (instruction & 0x0000F000) >> 12; // Rdlo to be added to lower result
		int rdhi= (instruction & 0x000F0000) >> 16; // Rdhi to be added to upper result
		int rs  = (instruction & 0x00000F00) >> 8 ; // Rs first multiplication operand
		int rm  = (instruction & 0x0000000F) >> 0 ; // Rm second multiplication operand

		// RdHi:RdLo form the 64-bit accumulator, with RdHi shifted into the upper half.
		long sumHI = ((long)ARMRegisters._registers[rdhi]) << 32;

		// The cast to long makes the signed 32x32 product keep all 64 bits. Example: Rs = -2, Rm =
		// 3 and a zero accumulator give -6.
		long sol = ((long)ARMRegisters._registers[rs]) *
		           ARMRegisters._registers[rm] +
		           ALU.intToLongLSB(ARMRegisters._registers[rdlo]) +
		           sumHI;
		// The unsigned shift takes the top 32 bits; the cast below keeps the low 32. For -6 that
		// gives RdHi 0xFFFFFFFF and RdLo 0xFFFFFFFA.
		ARMRegisters._registers[rdhi] = (int)(sol >>> 32);
		ARMRegisters._registers[rdlo] = (int)sol;

		if (s == 1)
		{
			// N and Z are taken from the full 64-bit result, not from either half.
			ARMRegisters._cpsr.setN(sol < 0  );
			ARMRegisters._cpsr.setZ(sol == 0);
		}

		ARMRegisters.stepPC();
	}
}
