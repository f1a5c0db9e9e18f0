package torvalix;

// ORR - bitwise Or
// ORR{cond}{S} Rd, Rn, Op2
// cond is a condition
// S determines whether the cpsr flags are updated
// Rd is destination
// Rn is first operand reg
// Op2 is second operand reg
public class ORR
{
	public static void execute(int instruction) throws Exception
	{
		// The shifter operand is computed first; the carry written below is read from ALU.C after
		// this call.
		int imm = ALU.aluShift(instruction);
		int s 	= (instruction & 0x00100000) >> 20;
		int rd 	= (instruction & 0x0000F000) >> 12;
		int rn 	= (instruction & 0x000F0000) >> 16;
		int result = ARMRegisters._registers[rn] | imm;
		// Rd is written before the R15 check, so it is already changed when that exception is
		// thrown.
		ARMRegisters._registers[rd] = result;

		if ( s == 1 )
		{
			if ( rd == ARMRegisters.PC )
				throw new Exception("Using R15 as destination - unpredictable result");

			ARMRegisters._cpsr.setN(result < 0  );
			ARMRegisters._cpsr.setZ(result == 0 );
			ARMRegisters._cpsr.setC( ALU.C      );
		}

		// A write to the PC acts as the jump, so the PC is not stepped.
		if ( rd != ARMRegisters.PC )
			ARMRegisters.stepPC();
	}
}
