/*
 * Branch with link to a register: LR gets R15 plus 4, and R15 gets Rm with bit 0 cleared.
 */
package torvalix;

public class BLX
{
	
	public static void execute(int instruction)
	{
		int rm = instruction & 0x0f;

		ARMRegisters._registers[ARMRegisters.LR] = ARMRegisters._registers[ARMRegisters.PC] + 4;
		ARMRegisters._registers[ARMRegisters.PC] = ARMRegisters._registers[rm] & (~1);
	}
}
