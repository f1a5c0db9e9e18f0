package torvalix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The N/Z/C/V rules of the arithmetic instructions, run through ARMRegisters.decode. */
public class ALUTest {

    /** Runs one instruction with r1, r2 and the carry given; returns "NZCV" as 0s and 1s. */
    private String flags(int instruction, int r1, int r2, boolean carry) throws Exception {
        // The registers and CPSR are static, so every case starts by overwriting what it reads: N,
        // Z and V are cleared and C is set as given, so a flag the instruction leaves alone shows
        // that starting value.
        ARMRegisters._registers[1] = r1;
        ARMRegisters._registers[2] = r2;
        ARMRegisters._cpsr.setN(false);
        ARMRegisters._cpsr.setZ(false);
        ARMRegisters._cpsr.setC(carry);
        ARMRegisters._cpsr.setV(false);
        ARMRegisters.decode(instruction);
        CPSR f = ARMRegisters._cpsr;
        return (f.getN() ? "1" : "0") + (f.getZ() ? "1" : "0") + (f.getC() ? "1" : "0") + (f.getV() ? "1" : "0");
    }

    @Test
    public void subtractionCarryIsTheUnsignedComparison() throws Exception {
        // 0x80000000 - 0 = 0x80000000: bit 31 gives N, no borrow gives C, so "1010".
        assertEquals("1010", flags(0xe3510000, 0x80000000, 0, false));  // cmp r1, #0
        assertEquals("1010", flags(0xe1510002, 0xffffffff, 1, false));  // cmp r1, r2
        // 1 - 0xffffffff borrows, so C is cleared although it went in set; the result is 2, so N
        // and Z stay 0.
        assertEquals("0000", flags(0xe1510002, 1, 0xffffffff, true));   // cmp r1, r2: 1 < 0xffffffff
        // 7 - 7 = 0 sets Z, and no borrow sets C.
        assertEquals("0110", flags(0xe0510002, 7, 7, false));           // subs r0, r1, r2
        // The operands are swapped: r1 - r2 = 0xffffffff - 1 = 0xfffffffe, so N and C.
        assertEquals("1010", flags(0xe0720001, 0xffffffff, 1, false));  // rsbs r0, r2, r1
    }

    @Test
    public void carryInstructionsCombineBothSteps() throws Exception {
        // With C clear, one more is subtracted: 5 - 5 - 1 = 0xffffffff, negative and with a
        // borrow, so C is 0.
        assertEquals("1000", flags(0xe0d10002, 5, 5, false));           // sbcs: 5 - 5 - 1
        assertEquals("0110", flags(0xe0d10002, 5, 5, true));            // sbcs: 5 - 5 - 0
        // 0 - 0x80000000 - 1 = 0x7fffffff fits as a signed result, so V stays 0. Taking the two
        // subtractions one at a time would see an overflow at 0 - 0x80000000.
        assertEquals("0000", flags(0xe0d10002, 0, 0x80000000, false));  // sbcs: 0 - 0x80000000 - 1
        assertEquals("1000", flags(0xe0f20001, 5, 5, false));           // rscs: 5 - 5 - 1
        // 0x80000000 + 0xffffffff + 1 = 0x1_80000000: a carry out, N from 0x80000000, and no
        // signed overflow, since -2^31 - 1 + 1 = -2^31.
        assertEquals("1010", flags(0xe0b10002, 0x80000000, 0xffffffff, true)); // adcs
        assertEquals(0x80000000, ARMRegisters._registers[0]);
    }

    @Test
    public void unshiftedRegisterOperandKeepsTheCarry() throws Exception {
        // Moving a register with no shift leaves C as it was; the result 5 sets neither N nor Z.
        assertEquals("0010", flags(0xe1b00001, 5, 0, true));            // movs r0, r1
        // 1 & 2 = 0 sets Z while C keeps its 1.
        assertEquals("0110", flags(0xe0110002, 1, 2, true));            // ands r0, r1, r2
        assertEquals("0000", flags(0xe1910002, 1, 2, false));           // orrs r0, r1, r2
    }

    @Test
    public void testsTakeTheShifterCarry() throws Exception {
        // This immediate is rotated, so the shifter carry is bit 31 of 0x80000000, and C becomes
        // 1.
        assertEquals("1010", flags(0xe3110102, 0x80000000, 0, false));  // tst r1, #0x80000000
        // 0x80000001 << 1 shifts bit 31 out into C; 0 ^ 2 = 2 clears N and Z.
        assertEquals("0010", flags(0xe1310082, 0, 0x80000001, false));  // teq r1, r2, lsl #1
    }

    @Test
    public void longMultipliesSetNAndZFromTheSixtyFourBitResult() throws Exception {
        // 0x80000000 * 2 = 0x1_00000000: the low word is 0, but Z must come from all 64 bits, so Z
        // stays 0.
        assertEquals("0000", flags(0xe0943291, 0x80000000, 2, false));  // umulls r3, r4, r1, r2
        // 1 * -1 = -1 over 64 bits; N is bit 63.
        assertEquals("1000", flags(0xe0d43291, 1, 0xffffffff, false));  // smulls r3, r4, r1, r2: -1
        // The accumulator r4:r3 starts as 0x80000000_00000000, so after adding 0 * 5 N comes from
        // the high word.
        ARMRegisters._registers[3] = 0;
        ARMRegisters._registers[4] = 0x80000000;
        assertEquals("1000", flags(0xe0b43291, 0, 5, false));           // umlals r3, r4, r1, r2
        // 5 + 2 * -1 = 3, with r4 staying 0, so no flag is set.
        ARMRegisters._registers[3] = 5;
        ARMRegisters._registers[4] = 0;
        assertEquals("0000", flags(0xe0f43291, 2, 0xffffffff, false));  // smlals r3, r4, r1, r2: 5 - 2
        assertEquals(3, ARMRegisters._registers[3]);
    }
}
