package torvalix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Instruction words from GNU as, sent through ARMRegisters.decode and Disassembler.disassemble. */
public class DecodeTest {

    /**
     * This is the simulator's own array, so writing to it sets the registers decode reads.
     */
    private static int[] r = ARMRegisters._registers;

    private static void execute(int instruction) throws Exception {
        // A fixed R15, with _oldR15 to match, makes link values and PC results exact; blx leaves
        // R15 + 4 = 0x800c in r14.
        r[15] = 0x8008;
        ARMRegisters._oldR15 = r[15];
        ARMRegisters.decode(instruction);
    }

    private static String text(int instruction) throws Exception {
        return Disassembler.printStringArrayToString(Disassembler.disassemble(instruction).strs);
    }

    @Test
    public void branchExchangeAndCountLeadingZerosGoToTheirClasses() throws Exception {
        r[14] = 0x8100;
        execute(0xe12fff1e);                    // bx lr
        assertEquals(0x8100, r[15]);
        r[3] = 0x9000;
        execute(0xe12fff33);                    // blx r3
        assertEquals(0x9000, r[15]);
        assertEquals(0x800c, r[14]);
        // Bit 16 is the highest bit set, so there are 31 - 16 = 15 leading zeros.
        r[1] = 0x00010000;
        execute(0xe16f0f11);                    // clz r0, r1
        assertEquals(15, r[0]);

        assertEquals("BX R14", text(0xe12fff1e));
        assertEquals("BLX R3", text(0xe12fff33));
        assertEquals("CLZ R0, R1", text(0xe16f0f11));
    }

    @Test
    public void halfwordLoadWithRegisterOffset() throws Exception {
        ARMRegisters._memory.mmap(0x9000, 1);
        // r1 + r2 = 0x9000 + 6 is the halfword read.
        ARMRegisters._memory.writeHalf(0x9006, (short) 0xbeef);
        r[1] = 0x9000;
        r[2] = 6;
        execute(0xe19100b2);                    // ldrh r0, [r1, r2]
        assertEquals(0xbeef, r[0]);
        assertEquals("LDRH R0, [R1, R2]", text(0xe19100b2));
    }

    @Test
    public void multiplyAccumulateAndLongMultiplies() throws Exception {
        r[1] = 6; r[2] = 7; r[3] = 100;
        // 6 * 7 + 100 = 142.
        execute(0xe0203291);                    // mla r0, r1, r2, r3
        assertEquals(142, r[0]);
        assertEquals("MLA R0, R1, R2, R3", text(0xe0203291));

        r[2] = 0xffffffff; r[3] = 0x10;
        // 0xffffffff * 0x10 = 0xf_fffffff0, split into r1:r0.
        execute(0xe0810392);                    // umull r0, r1, r2, r3
        assertEquals(0xfffffff0, r[0]);
        assertEquals(0xf, r[1]);
        // The same product is added to r1:r0: 0xf_fffffff0 * 2 = 0x1f_ffffffe0.
        execute(0xe0a10392);                    // umlal r0, r1, r2, r3
        assertEquals(0xffffffe0, r[0]);
        assertEquals(0x1f, r[1]);
        // -1 * 16 = -16, sign-extended into r1 as 0xffffffff.
        execute(0xe0c10392);                    // smull r0, r1, r2, r3: -1 * 16
        assertEquals(0xfffffff0, r[0]);
        assertEquals(0xffffffff, r[1]);
        r[0] = 0x20; r[1] = 0;
        execute(0xe0e10392);                    // smlal r0, r1, r2, r3: 0x20 - 16
        assertEquals(0x10, r[0]);
        assertEquals(0, r[1]);
    }

    @Test
    public void loadIntoThePcIsNotSteppedPast() throws Exception {
        ARMRegisters._memory.mmap(0x9000, 1);
        ARMRegisters._memory.writeWord(0x9000, 0x8008);  // the load's own address, as R15 holds it
        r[1] = 0x9000;
        execute(0xe591f000);                    // ldr pc, [r1]
        // R15 must hold exactly the loaded word, with no step past it afterwards.
        assertEquals(0x8008, r[15]);
    }

    @Test
    public void preIndexedLoadWithWritebackIsNotLdrt() throws Exception {
        // With pre-indexing, the writeback bit means "!"; it marks LDRT only with post-indexing.
        assertEquals("LDR R0, [R1, #h4]!", text(0xe5b10004));
    }
}
