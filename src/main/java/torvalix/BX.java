/*
 * Branches to the register named by the low four bits, with bit 0 cleared.
 */
package torvalix;

public class BX
{
	public static void execute(int instruction)
	{
		int rm = instruction & 0x0f;

		ARMRegisters._registers[ARMRegisters.PC] = ARMRegisters._registers[rm] & (~1);
	}
}
