/*
 * Emulates ARM add-with-carry: Rn, the shifter operand from ALU.aluShift and the current CPSR
 * carry are summed into Rd, N, Z, C and V are updated when S is set, then the PC advances.
 */
package torvalix;

//Add with carry

public class ADC
{
	public static void execute(int instruction) throws Exception
	{
		int imm = ALU.aluShift(instruction);
		int s = (instruction & 0x100000) >> 20;
		int rd = (instruction & 0xf000) >> 12;
		int rn = (instruction & 0xf0000) >> 16;

		boolean C = ARMRegisters._cpsr.getC();
		int carry = 0;
		if(C == true)
		{
			carry = 1;
		}
		// Rn is saved before Rd is written, since Rd may be the same register.
		int valRn = ARMRegisters._registers[rn];
		ARMRegisters._registers[rd] = ARMRegisters._registers[rn] + imm + carry;

		if(s == 1)
		{
			if(rd == ARMRegisters.PC)
			{
				throw new Exception("Gah, unpredictable results!");
			}

			ARMRegisters._cpsr.setN(ARMRegisters._registers[rd] < 0);
			ARMRegisters._cpsr.setZ(ARMRegisters._registers[rd] == 0);

			// C is set if either step wraps past 32 bits, e.g. 0xFFFFFFFF + 0 + 1: the first add
			// gives no carry, the second does.
			if(ALU.carryFromAdd(valRn, imm) == false)
			{
				ARMRegisters._cpsr.setC(ALU.carryFromAdd((valRn+imm), carry));
			}
			else
			{
				ARMRegisters._cpsr.setC(true);
			}

			if(ALU.overflowFromAdd(valRn, imm) == false)
			{
				ARMRegisters._cpsr.setV(ALU.overflowFromAdd((valRn+imm), carry));
			}
			else
			{
				ARMRegisters._cpsr.setV(!ALU.overflowFromAdd((valRn+imm), carry));
			}
		}
		ARMRegisters.stepPC();
	}
}
