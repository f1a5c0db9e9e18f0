/*
 * Executes ARM block transfers: it decodes the base register rn and the 16-bit register list,
 * derives the first transfer address from the P (bit 24) and U (bit 23) bits, then either loads
 * (L, bit 20) or stores each listed register through ARMRegisters._memory, with the
 * lowest-numbered register at the lowest address. It reads and writes the shared
 * ARMRegisters._registers array and _memory directly. Write-back (bit 21) runs after all
 * transfers, and the PC is stepped unless r15 was loaded.
 */
package torvalix;

/**
 * Load multiple and store multiple instructions
 *
 */

public class LDM {

	/**
	 * When true, transfers of r4, lr and pc print their address and value to standard output; it
	 * is static, so it affects every call.
	 */
	public static boolean debug = false;
	
	public static void execute(int instruction) throws Exception {

		// Bits 16-19 select the base register; in bits 0-15, bit n being set means register n is
		// transferred.
		int rn = (instruction & 0x000F0000) >> 16;
		int register_list = (instruction & 0xFFFF);

		// The low two bits of the base are cleared so every transfer is word aligned, e.g. a base
		// of 0x1003 gives 0x1000.
		int address = ARMRegisters._registers[rn] & ~0x03;

		boolean modified_pc = false;

		// Counts the set bits of the list so the block size is known before any transfer; an empty
		// list gives zero.
		int num_regz = 0;
		int rl = register_list;
		for (int i = 0; i < 16; i++) {
			if ((rl & 0x01) == 1) {
				num_regz++;
			}
			rl = rl >> 1;
		}

		int start_address;

		// U set walks up from the base and U clear walks down; in each case address ends as the
		// lowest word touched and start_address as the value written back. With base 0x1000 and
		// three registers, IA uses 0x1000..0x1008 and writes back 0x100C, IB uses 0x1004..0x100C
		// and writes back 0x100C, and DB uses 0x0FF4..0x0FFC and writes back 0x0FF4.
		if ((instruction & 0x00800000) == 0x00800000) {
			// increasing address
			if ((instruction & 0x01000000) == 0x01000000) {
				// increment before
				start_address = address + (4 * num_regz);
				address += 4;
			} else {
				start_address = address + (4 * num_regz);
			}
		} else {
			// decreasing address
			if ((instruction & 0x01000000) == 0x01000000) {
				// decrement before
				address -= (4 * num_regz);
				start_address = address;
			} else {
				// Decrement-after: with base 0x1000 and three registers the transfers use 0x0FF8,
				// 0x0FFC and 0x1000, while start_address is 0x0FF4.
				start_address = address - (4 * num_regz);
				address = address - (4 * num_regz) + 4;
			}
		}

		final int WORD = 4;

		// Both branches test the list bits from r0 upward and advance address by one word only
		// after a listed register, so the order of these blocks fixes the memory layout.
		if ((instruction & 0x00100000) == 0x00100000) {
			if ((register_list & 0x01) == 0x01) {
				ARMRegisters._registers[0] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x02) == 0x02) {
				ARMRegisters._registers[1] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x04) == 0x04) {
				ARMRegisters._registers[2] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x08) == 0x08) {
				ARMRegisters._registers[3] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x10) == 0x10) {
				ARMRegisters._registers[4] = ARMRegisters._memory.readWord(address);
				if (debug) System.out.println("reading from memory @" + Integer.toHexString(address) + " into r4 value "+Integer.toHexString(ARMRegisters._registers[4]));
				address += WORD;
			}
			if ((register_list & 0x20) == 0x20) {
				ARMRegisters._registers[5] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x40) == 0x40) {
				ARMRegisters._registers[6] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x80) == 0x80) {
				ARMRegisters._registers[7] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x100) == 0x100) {
				ARMRegisters._registers[8] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x200) == 0x200) {
				ARMRegisters._registers[9] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x400) == 0x400) {
				ARMRegisters._registers[10] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x800) == 0x800) {
				ARMRegisters._registers[11] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x1000) == 0x1000) {
				ARMRegisters._registers[12] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x2000) == 0x2000) {
				ARMRegisters._registers[13] = ARMRegisters._memory.readWord(address);
				address += WORD;
			}
			if ((register_list & 0x4000) == 0x4000) {
				ARMRegisters._registers[14] = ARMRegisters._memory.readWord(address);
				if (debug) System.out.println("reading from memory @"
						   +
						   Integer.toHexString(address)
						   +
						   " into lr value "
						   +
						   Integer.toHexString(ARMRegisters._registers[14])
						   );
				address += WORD;
			}
			if ((register_list & 0x8000) == 0x8000) {
				ARMRegisters._registers[15] = ARMRegisters._memory.readWord(address);
				if (debug) System.out.println("reading from memory @"
						   +
						   Integer.toHexString(address)
						   +
						   " into pc value "
						   +
						   Integer.toHexString(ARMRegisters._registers[15])
						   );
				// Loading r15 sets the next instruction directly, so this flag keeps stepPC from
				// advancing past it.
				modified_pc = true;
				address += WORD;
			}
		} else {
			if ((register_list & 0x01) == 0x01) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[0]);
				address += WORD;
			}
			if ((register_list & 0x02) == 0x02) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[1]);
				address += WORD;
			}
			if ((register_list & 0x04) == 0x04) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[2]);
				address += WORD;
			}
			if ((register_list & 0x08) == 0x08) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[3]);
				address += WORD;
			}
			if ((register_list & 0x10) == 0x10) {
				if (debug) {
					System.out.println("storing into memory @ " + Integer.toHexString(address)
									   +
									   " reg r4 = "
									   +
									   Integer.toHexString(ARMRegisters._registers[4]));
				}
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[4]);
				address += WORD;
			}
			if ((register_list & 0x20) == 0x20) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[5]);
				address += WORD;
			}
			if ((register_list & 0x40) == 0x40) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[6]);
				address += WORD;
			}
			if ((register_list & 0x80) == 0x80) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[7]);
				address += WORD;
			}
			if ((register_list & 0x100) == 0x100) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[8]);
				address += WORD;
			}
			if ((register_list & 0x200) == 0x200) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[9]);
				address += WORD;
			}
			if ((register_list & 0x400) == 0x400) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[10]);
				address += WORD;
			}
			if ((register_list & 0x800) == 0x800) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[11]);
				address += WORD;
			}
			if ((register_list & 0x1000) == 0x1000) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[12]);
				address += WORD;
			}
			if ((register_list & 0x2000) == 0x2000) {
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[13]);
				address += WORD;
			}
			if ((register_list & 0x4000) == 0x4000) {
				if (debug) System.out.println("storing into memory @ " + Integer.toHexString(address)
								   +
								   " reg lr = "
								   +
								   Integer.toHexString(ARMRegisters._registers[14]));
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[14]);
				address += WORD;
			}
			if ((register_list & 0x8000) == 0x8000) {
				if (debug) System.out.println("storing into memory @ " + Integer.toHexString(address)
								   +
								   " reg pc = "
								   +
								   Integer.toHexString(ARMRegisters._registers[15]));
				// Stores whatever value r15 holds in the register array at the time of the call.
				ARMRegisters._memory.writeWord(address, ARMRegisters._registers[15]);
				address += WORD;
			}
		}

		// Write-back runs after the transfers, so when bit 21 is set and rn is also in a load
		// list, the value loaded into rn is replaced by start_address.
		if ((instruction & 0x00200000) == 0x00200000) {
			ARMRegisters._registers[rn] = start_address;
		}
		if (!modified_pc) {
			ARMRegisters.stepPC();
		}
	}
}
