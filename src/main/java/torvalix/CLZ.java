package torvalix;

//---------------------------------------------------------------------------
//
//                                 ARM Simulator
//
//  Filename    : CLZ.java
//  Description : class that executes the CLZ instruction
//
//  CLZ counts leading zeroes.
//
///---------------------------------------------------------------------------

public class CLZ {

	/**
	 * Writes to Rd the number of leading zero bits in Rm: 32 for 0, 0 for any negative value, and
	 * 15 for 0x00010000.
	 */
	public static void execute(int instruction) throws Exception
	{
		int imm             = ALU.aluShift(instruction);
		int  s              = (instruction & 0X100000)>> 20;
		int rd              = (instruction & 0XF000) >> 12; 
		int rm              = (instruction & 0XF);    
     
         // When bit 20 is set, N and Z come from the shifter operand, and an Rd of PC throws
         // before any register changes.
         if(s == 1){
		if(rd == ARMRegisters.PC)
		throw new Exception("Gah, unpredictable results!");
		ARMRegisters._cpsr.setN(imm<0);
		ARMRegisters._cpsr.setZ(imm==0);
		}
         int zeros=32;
        if( ARMRegisters._registers[rm]==0)
                zeros=32;
        else{
            int num = ARMRegisters._registers[rm];
            // each significant bit reduces the count of leading zeroes
            while(num!=0){
                num >>>= 1;
                zeros--;
            }
        }
        ARMRegisters._registers[rd]=zeros;
	
        ARMRegisters.stepPC();
        
    }
}
