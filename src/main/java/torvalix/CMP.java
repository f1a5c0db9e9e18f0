/*
 * Executes a compare: subtracts the shifted operand from Rn only to set N, Z, C and V, leaving all
 * registers unchanged before the PC advances.
 */
package torvalix;

//---------------------------------------------------------------------------
//                                 ARM Simulator
//
//  Filename    : CMP.java
//  Description : Class that executes the CMP instruction
//
//---------------------------------------------------------------------------

public class CMP {

    public static void execute(int instruction) throws Exception
    {
        int shifter_operand = ALU.aluShift(instruction);
        
        int rn = (instruction & 0XF0000) >> 16;
        
        int alu_out = ARMRegisters._registers[rn] - shifter_operand;
        
        // A negative int is exactly one with bit 31 set, so this matches the sign test in CMN; 0
        // minus 1 gives -1 and sets N.
        if(alu_out<0)
            ARMRegisters._cpsr.setN(true);
        else
            ARMRegisters._cpsr.setN(false);
    
        if(alu_out == 0)
            ARMRegisters._cpsr.setZ(true);
        else
            ARMRegisters._cpsr.setZ(false);
        
        // C comes from ALU.positiveFromSub on the original operands, not from the wrapped alu_out.
        if(ALU.positiveFromSub(ARMRegisters._registers[rn], shifter_operand))
            ARMRegisters._cpsr.setC(true);
        else 
            ARMRegisters._cpsr.setC(false);
        
        ARMRegisters._cpsr.setV(ALU.overflowFromSub(ARMRegisters._registers[rn] , shifter_operand));
        
        ARMRegisters.stepPC();
    }

}
