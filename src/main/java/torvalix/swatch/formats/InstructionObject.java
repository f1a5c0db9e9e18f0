package torvalix.swatch.formats;

import java.util.HashMap;

public abstract class InstructionObject
{
    protected int code;
    
    InstructionObject(int code)
    {
        this.code = code;
    }
    
    /**
     * The lookup is case sensitive, unlike condition codes, so "r0" returns null.
     */
    public static Register lookupRegister(String r)
    {
        return Register.lookup(r);
    }
    
    public static ConditionCode lookupConditionCode(String cc)
    {
        // Names are upper-cased first, so "ne" and "NE" both find NE.
        return ConditionCode.lookup(cc.toUpperCase());
    }
    
    /**
     * The field is ORed in without clearing those bits first, so they must still be zero in inst.
     * For example, NE (1) at location 28 gives 0x10000000.
     */
    public int encode(int inst, int location)
    {
        return inst | (code<<location);
    }
    
    public void setCode(int c)
    {
        code = c;
    }
    
    public static class SBit extends InstructionObject
    {	
        public SBit(int c)
        {  
            super(c);
        }
    }
    
    public static class Register extends InstructionObject
    {	
        private static HashMap _table = new HashMap();
        
        /**
         * Each register registers itself under its name when created. A second register with the
         * same name replaces the first in the table.
         */
        public Register(int c, String name)
        {
            super(c); 
            _table.put(name, this);
        }
        
        /**
         * Returns null for any name that was never registered.
         */
        public static Register lookup(String regName)
        {
            return (Register)_table.get(regName);
        }
    }
    
    public static class ConditionCode extends InstructionObject
    {
        private static HashMap _table = new HashMap();
        
        /**
         * Registers itself just as Register does. An unknown name looks up to null.
         */
        public ConditionCode(int c, String name)
        {
            super(c); 
            _table.put(name, this);
        }	
        
        public static ConditionCode lookup(String ccName)
        {
            return (ConditionCode)_table.get(ccName);
        }
    }
    
    public static abstract class Shift extends InstructionObject
    {
        public Shift(int c) { super(c); }
    }
    
    public static class RegisterShift extends Shift
    {
        public RegisterShift(int c) { super(c); }
    }
    
    public static class ImmediateShift extends Shift
    {
        public ImmediateShift(int c) { super(c); }
    }
    
    public static class Immediate extends InstructionObject
    {
        public Immediate(int c) { super(c); }
    }
    
    public static class LBit extends InstructionObject
    {
        public LBit(int c) { super(c); }
    }
    
    public static class Sign extends InstructionObject
    { 
        public Sign(int sign) {  super(sign); }
    }
    
    public static class Indexing extends InstructionObject
    {
        public Indexing(int c) { super(c); }
    }
    
    /**
     * The set or clear value of the S bit.
     */
    public static SBit SBITON = new SBit(0x1);
    public static SBit SBITOFF = new SBit(0x0);
    
    // The L bit of a load/store instruction,
    // e.g. it determines whether LDR or STR is used.
    public static LBit LBITON = new LBit(0x1);
    public static LBit LBITOFF = new LBit(0x0);
    
    /**
     * PLUS is 1 and MINUS is 0 when encoded.
     */
    public static Sign PLUS = new Sign(1);
    public static Sign MINUS = new Sign(0);
    
    public static Register R0 = new Register(0, "R0");
    public static Register R1 = new Register(1, "R1");
    public static Register R2 = new Register(2, "R2");
    public static Register R3 = new Register(3, "R3");
    public static Register R4 = new Register(4, "R4");
    public static Register R5 = new Register(5, "R5");
    public static Register R6 = new Register(6, "R6");
    public static Register R7 = new Register(7, "R7");
    public static Register R8 = new Register(8, "R8");
    public static Register R9 = new Register(9, "R9");
    public static Register R10 = new Register(10, "R10");
    public static Register R11 = new Register(11, "R11");
    public static Register R12 = new Register(12, "R12");
    public static Register R13 = new Register(13, "R13");
    public static Register R14 = new Register(14, "R14");
    public static Register R15 = new Register(15, "R15");
    
    // the same registers under their conventional names
    public static Register PC = new Register(15, "PC"); 
    public static Register SP = new Register(13, "SP");
    public static Register LR = new Register(14, "LR");
    
    public static ConditionCode EQ = new ConditionCode(0, "EQ"); // eq    equal                                                      z set
    public static ConditionCode NE = new ConditionCode(1, "NE"); // ne    not equal                                                  z clear
    public static ConditionCode CS = new ConditionCode(2, "CS"); // cs     unsigned higher or same (or hs)    c set
    /**
     * HS shares code 2 with CS, and LO shares code 3 with CC, so either name gives the same
     * encoding.
     */
    public static ConditionCode HS = new ConditionCode(2, "HS"); // cs     unsigned higher or same (or hs)    c set
    public static ConditionCode CC = new ConditionCode(3, "CC"); // cc    unsigned lower (or lo)                                     c clear
    public static ConditionCode LO = new ConditionCode(3, "LO"); // cc    unsigned lower (or lo)                                     c clear
    public static ConditionCode MI = new ConditionCode(4, "MI"); // mi    minus or negative                                          n set
    public static ConditionCode PL = new ConditionCode(5, "PL"); // pl      plus or positive or zero                            n clear
    public static ConditionCode VS = new ConditionCode(6, "VS"); // vs     overflow                                                      v set
    public static ConditionCode VC = new ConditionCode(7, "VC"); // vc    no overflow                                                v clear
    public static ConditionCode HI = new ConditionCode(8, "HI"); // hi      unsigned higher                                       c set and z clear
    public static ConditionCode LS = new ConditionCode(9, "LS"); // ls     unsigned lower or same                                c clear or z set
    public static ConditionCode GE = new ConditionCode(10, "GE"); // ge    signed greater or equal                                  n set and v set, or   n clear and v clear
    public static ConditionCode LT = new ConditionCode(11, "LT"); // lt    signed less than                                             n set and v clear, or   n clear and v set
    public static ConditionCode GT = new ConditionCode(12, "GT"); // gt    signed greater than                                       z clear, and either n set and v set, or   n clear and v clear
    public static ConditionCode LE = new ConditionCode(13, "LE"); // le     signed less or equal                                   z set, or n set and v clear, or n clear and v set
    public static ConditionCode AL = new ConditionCode(14, "AL"); // al    always                                                           ignored
    public static ConditionCode NV = new ConditionCode(15, "NV"); // nv    never
}
