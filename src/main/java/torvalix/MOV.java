/*
 * Executes MOV: the shifter operand from ALU.aluShift goes to rd. With S set, N, Z and C (taken
 * from ALU.C) are updated and r15 as destination throws; writing r15 without S takes the place of
 * stepping the PC.
 */
package torvalix;

public class MOV {
	
    public static void execute(int instruction) throws Exception {
        int s = (instruction & 0x00100000) >> 20;
        int rd = (instruction & 0x0000F000) >> 12;
        int imm = ALU.aluShift(instruction);
        if (s == 1) {
            if (rd == ARMRegisters.PC) {
				throw new Exception("Using R15 as destination - unpredictable result");
            }
            ARMRegisters._cpsr.setN(imm < 0);
            ARMRegisters._cpsr.setZ(imm == 0);
            ARMRegisters._cpsr.setC(ALU.C);
        }
        ARMRegisters._registers[rd] = imm;
        if (rd != ARMRegisters.PC) {
            ARMRegisters.stepPC();
        }
    }
}
