/*
 * Executes halfword and signed-byte loads and stores: it adds or subtracts an 8-bit split
 * immediate or register rm to base rn, handles pre- and post-indexing, then moves data between
 * ARMRegisters._registers and _memory. Encodings that are neither such a load nor an unsigned
 * halfword store throw an Exception, leaving the PC unstepped.
 */
package torvalix;

public class LdrStrH {
	
    public static void execute(int instruction) throws Exception {
        int rn = (instruction & 0x000F0000) >> 16;
        int rd = (instruction & 0x0000F000) >> 12;
        
        int addr = ARMRegisters._registers[rn];
        if ((instruction & 0x00400000) == 0x00400000) {            	
            // IMMEDIATE OFFSET
            int immedH = (instruction & 0xF00) >> 4;
            // The immediate is split across bits 8-11 and 0-3; shifting the high nibble down by
            // four rejoins them, e.g. nibbles 0xA and 0x5 give 0xA5.
            int immed = (immedH | (instruction & 0xF)) & 0xFF;
            if ((instruction & 0x00800000) == 0x00800000) addr += immed;
            else addr -= immed;
        } else { // REGISTER OFFSET
            int rm = instruction & 0xF;
            if ((instruction & 0x00800000) == 0x00800000) addr += ARMRegisters._registers[rm];
            else addr -= ARMRegisters._registers[rm];
        }
        // Post-indexing writes the updated base before the transfer, which then uses the original
        // base; pre-indexing with W (bit 21) writes it back only after the transfer.
        int write_back = addr;
        // preIndex with W bit = pre-index + write back
        if ((instruction & 0x01000000) != 0x01000000) {
            // post-index - not covered by W bit
            addr = ARMRegisters._registers[rn];
            ARMRegisters._registers[rn] = write_back;
        }
        if ((instruction & 0x00100000) == 0x00100000) {
            if ((instruction & 0x00000020) == 0x00000020) {
                short half;
                half = ARMRegisters._memory.readHalf(addr);
                if ((instruction & 0x00000040) == 0x00000040) {
                    // Assigning the short sign-extends it, so 0x8000 becomes -32768; the else
                    // branch masks to zero-extend instead.
                    ARMRegisters._registers[rd] = half;
                } 
                else ARMRegisters._registers[rd] = half & 0xFFFF;
            } else {
                byte b;
                b = ARMRegisters._memory.readByte(addr);
                if ((instruction & 0x00000040) == 0x00000040) ARMRegisters._registers[rd] = b;
                else throw(new Exception("This should be a multiply or something"));
            }
        } else {
            if ((instruction & 0x00000020) == 0x00000020) {
                short half = (short)ARMRegisters._registers[rd];
                if ((instruction & 0x00000040) == 0x00000040) throw(new Exception("unallocated load/store instruction"));
                ARMRegisters._memory.writeHalf(addr, half);
            } else throw(new Exception("No signed byte store instruction, doofus"));
        }
        if (((instruction & 0x01000000) == 0x01000000) && ((instruction & 0x00200000) == 0x00200000)) {
            ARMRegisters._registers[rn] = write_back;
        }
        ARMRegisters.stepPC();
    }
        
}
