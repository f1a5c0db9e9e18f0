package torvalix;

//***********************************************************************
//UMLAL(unsigned) 64 bit multiply
//UMLAL<cond><S> RdLo,RdHi,Rm,RS
//RdHi,RdLo:=RdHi,RdLo+Rm*RS 
//***********************************************************************
public class UMLAL{
	
	/**
	 * Execute the instruction
	 * 
	 * @param instruction The 32bit binary encoded instruction
	 * @throws Exception A register was not initialized during state setup
	 */
	public static void execute(int instruction) throws Exception{
		int imm = ALU.aluShift(instruction);
		int s = (instruction & 0x00100000)>>20;
		int rdlo = (instruction & 0x0000F000)>>12;
		int rdhi = (instruction & 0x000F0000)>>16;
		int rs = (instruction & 0x00000F00)>>8;
		int rm = (instruction & 0x0000000F)>>0;
		
		if( s == 1 ){
			ARMRegisters._cpsr.setN( imm < 0);
			ARMRegisters._cpsr.setZ( imm == 0 );
		}
		int sumHI = 0;
		for( int i=0 ; i<4 ; i++ ){
			sumHI+= Math.pow(16, (4+i) )*( ( ARMRegisters._registers[rdhi]) & (0xf <<i)) ;
		}
		long sol= (long)ARMRegisters._registers[rs]* ARMRegisters._registers[rm] +
		ARMRegisters._registers[rdlo] +
		sumHI;
		long keephigh=0xFFFF_FFFF_FFFF_0000L;
		ARMRegisters._registers[rdhi] = (int)(keephigh & sol)%65535;
		ARMRegisters._registers[rdlo] = ((int)sol) & 0xFFFF;
		ARMRegisters.stepPC();
	}
}
