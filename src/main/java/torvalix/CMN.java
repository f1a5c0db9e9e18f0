/*
 * Executes a compare-negative: adds Rn and the shifted operand only to set N, Z, C and V, writes
 * no register, then advances the PC.
 */
package torvalix;

//---------------------------------------------------------------------------
//                                 ARM Simulator
//
//  Filename    : CMN.java
//  Description : Class that executes the CMN instruction
//
//---------------------------------------------------------------------------

public class CMN {

	public static void execute(int instruction) throws Exception
	{
		int shifter_operand = ALU.aluShift(instruction);

		int rn = (instruction & 0XF0000) >> 16;
		
		int alu_out = ARMRegisters._registers[rn] + shifter_operand;

		// N copies bit 31 of the wrapped sum: 0x7FFFFFFF plus 1 gives 0x80000000, setting N.
		if( (alu_out & 0x80000000) ==0x80000000)
		ARMRegisters._cpsr.setN(true);
		else
		ARMRegisters._cpsr.setN(false);

		if(alu_out == 0)
		ARMRegisters._cpsr.setZ(true);
		else
		ARMRegisters._cpsr.setZ(false);
		ARMRegisters._cpsr.setC(ALU.carryFromAdd(ARMRegisters._registers[rn] , shifter_operand));
		ARMRegisters._cpsr.setV(ALU.overflowFromAdd(ARMRegisters._registers[rn] , shifter_operand));

		ARMRegisters.stepPC();
	}

}
