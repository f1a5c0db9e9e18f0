package torvalix;

//SBC - subtract with carry
//SBC{cond}{S} Rd,Rn, Op2
//Op1 - Op2 - !C
//cond is a condition
//S determines whether the cpsr flags are updated
//Rd is destination
//Rn is first operand reg
//Op2 is second operand reg
//C is Carry
//AND, EOR, TST, TEQ, ORR, BIC, MOV, MVN | ADC, SBC, RSC, CMP, CMN

public class SBC 
{
	public static void execute(int instruction) throws Exception
	{
		int imm = ALU.aluShift(instruction);
		int s 	= (instruction & 0x00100000) >> 20;
		int rd 	= (instruction & 0x0000F000) >> 12;
		int rn 	= (instruction & 0x000F0000) >> 16;
		boolean C = ARMRegisters._cpsr.getC();
		int carry;
		
		// The borrow is the inverse of C, so the result is Rn - Op2 - NOT C.
		if(C == true)
			carry = 0;
		else
			carry = 1;
		
		// Saved before the write because Rd may alias Rn.
		int valRn = ARMRegisters._registers[rn];
		ARMRegisters._registers[rd] = ARMRegisters._registers[rn] -imm -carry;

		if (s == 1)
		{
			if (rd == ARMRegisters.PC)
				throw new Exception("Using R15 as destination - unpredictable result");
			
			ARMRegisters._cpsr.setN(ARMRegisters._registers[rd]  < 0  );
			ARMRegisters._cpsr.setZ( ARMRegisters._registers[rd] == 0);
			
			// C is set only if neither subtraction step borrows.
			if(ALU.positiveFromSub(valRn,imm)==true)
				ARMRegisters._cpsr.setC( ALU.positiveFromSub(valRn-imm, carry));
			else
				ARMRegisters._cpsr.setC(false);
			
			// The two steps' overflows are combined as an exclusive-or: V is set when exactly one
			// step overflows.
			if(ALU.overflowFromSub(valRn,imm)==false)
				ARMRegisters._cpsr.setV( ALU.overflowFromSub(valRn-imm, carry));
			else
				ARMRegisters._cpsr.setV(!ALU.overflowFromSub(valRn-imm, carry));
		}
		ARMRegisters.stepPC();
	}
}
