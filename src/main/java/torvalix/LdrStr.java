package torvalix;

/**
 * Load register and store register instructions
 *
 */

public class LdrStr {

	/**
	 * Single register transfer. Bit 25 selects a shifted register offset over the 12-bit
	 * immediate, e.g. 0x004 as an immediate gives an offset of 4.
	 */
	public static void execute(int instruction) throws Exception {
		int rn = (instruction & 0x000F0000) >> 16;
		int rd = (instruction & 0x0000F000) >> 12;
		
		int imm; 
		int address = ARMRegisters._registers[rn];
		
		// get either immed value or as a shifted register value
		if ((instruction & 0x02000000) == 0x02000000) {
			int rm = (instruction & 0x0000000F);
			int shift_amt = (instruction & 0x00000F80) >> 7;
			shift_amt = shift_amt & 0x1F;
			imm = ARMRegisters._registers[rm];
			int shift = (instruction & 0x60) >> 5;
			// Clears the top shift_amt bits after an unsigned shift, e.g. an amount of 4 gives
			// 0x0FFFFFFF. An amount of 0 keeps all bits.
			int sign_mask = shift_amt != 0 ? (0x7FFFFFFF >> (shift_amt - 1)) : 0xFFFFFFFF;
			switch (shift) {
				case 0 : imm = imm << shift_amt;
				break;
				// An LSR amount of 0 encodes a shift by 32, so the offset is 0.
				case 1 : if (shift_amt != 0) {
					imm = imm >>> shift_amt;
					imm = imm & sign_mask;
				} else imm = 0;
				break;
				// An ASR amount of 0 encodes a shift by 32, so every bit becomes the sign bit.
				case 2 : // ASR
				    if (shift_amt != 0) imm = imm >> shift_amt;
				    else {
				    	if ((imm & 0x80000000) != 0) imm = 0xFFFFFFFF;
				    	else imm = 0;
				    }
				    break;
				case 3 : // ROR (0 = RRX)
					if (shift_amt != 0) {
						// arm book describes this as though the rotations wrap-around
						// however - this needs the carry flag to be in bit 32. so how does
						// this work?
						int mask = 0x7FFFFFFF >> ((31 - shift_amt));
						// The low shift_amt bits move to the top, e.g. ROR 8 of 0x12345678 gives
						// 0x78123456.
						int rot = (imm & mask) << (32-shift_amt);
						int unsigned = imm >>> shift_amt;
						imm = unsigned & sign_mask;
						imm |= rot;
					} else { // RRX for now
						// drink extra beer - there is a carry out??? FIXME
						if (ARMRegisters._cpsr.getC()) {
							imm = (imm >> 1) & 0x7FFFFFFF;
							imm |= 0x80000000;
						} else {
							imm = (imm >> 1) & 0x7FFFFFFF;
						}
					}
					break;
			}
		} else {
			imm = (instruction & 0xFFF);
		}
		// imm is here either a bit mask or immed value - see I5.2
		if ((instruction & 0x00800000) == 0x00800000) {
			address = address + imm;
		} else {
			address = address - imm;
		}
		// now the address to use is base+index if pre-indexed
		// else it is just  base

		int tmp_addr;
		// for POST-INDEXING  -- FIXME 
		if ((instruction & 0x01000000) != 0x01000000) {
			tmp_addr = address; // holds basic + encoded offset
			address = ARMRegisters._registers[rn];
			ARMRegisters._registers[rn] = tmp_addr;
		} else { // PRE-INDEXING
			// Pre-indexing writes the base back only when bit 21 is set.
			if ((instruction & 0x00200000) == 0x00200000) {
				ARMRegisters._registers[rn] = address;
			}
		}
		// Writeback is already done here, so a load with Rd equal to Rn leaves the loaded value in
		// the register. Byte loads are zero-extended.
		if ((instruction & 0x00100000) == 0x00100000) {
			if ((instruction & 0x00400000) == 0x00400000) {
				ARMRegisters._registers[rd] = ARMRegisters._memory.readByte(address) & 0xFF;
			} else {
			    ARMRegisters._registers[rd] = ARMRegisters._memory.readWord(address);
			}
		} else {
			if ((instruction & 0x00400000) == 0x00400000) {
				// Only the low 8 bits of Rd are stored.
				ARMRegisters._memory.writeByte(address, (byte)ARMRegisters._registers[rd]);
			} else {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[rd]);
			}
		}
		// a load into the PC has already set the next instruction
		if (rd != ARMRegisters.PC || (instruction & 0x00100000) != 0x00100000)
			ARMRegisters.stepPC();
	}
}
