/*
 * Executes MUL: rd (bits 16-19) gets the low 32 bits of rs times rm. With S set only N and Z
 * change; e.g. 0x10000 squared gives 0 and sets Z.
 */
package torvalix;

public class MUL {
	
    public static void execute(int instruction) throws Exception {
        ALU.aluShift(instruction);
        int s = (instruction & 0x00100000) >> 20;
        int rd = (instruction & 0x000F0000) >> 16;
        int rs = (instruction & 0x00000F00) >> 8;
        int rm = (instruction & 0x0000000F);
        int result = (ARMRegisters._registers[rs] * ARMRegisters._registers[rm]);
        ARMRegisters._registers[rd] = result;
        if (s == 1) {
            ARMRegisters._cpsr.setN(result < 0);
            ARMRegisters._cpsr.setZ(result == 0);
        }
        ARMRegisters.stepPC();
    }
        
}
