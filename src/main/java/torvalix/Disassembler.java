/*
 * Turns one 32-bit ARM instruction word into a mnemonic plus operand strings. disassemble pulls
 * out bit fields, then tries a fixed sequence of decode stages, each skipped once an earlier one
 * has set match. The chosen routine gets a shared LinkedList and the DisInstruction, puts the
 * mnemonic (with condition and suffixes) at the front and appends operands at the back. Shared
 * helpers format conditions, registers, shifter operands, addressing modes and register lists. The
 * list is then copied into dis.strs, and the two print helpers join such an array into "MNEMONIC
 * op, op" text.
 */
package torvalix;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds no state: every member is static, and each call builds its own list and result object.
 */
public class Disassembler{

    // ////////////////////////////
    //
    // Main Data Types
    //
    public static class DisInstruction{
	/**
	 * Raw instruction word, kept so each decode routine can re-read its own fields from it.
	 */
	int value;
	// disassembled parts. Note: [0] is the mnemonic
	public String[] strs;
	// is it a branch?
	public boolean isBranch;
	// addr_idxs specifies the strs indices that
	// contain addresses (for relocation).
	// It is only set for branches to an immediate address.
	int[] addr_idxs;
	/**
	 * Empty defaults; disassemble sets value first and strs last, while the routines set isBranch
	 * and addr_idxs.
	 */
	public DisInstruction(){
	    value = 0;
	    strs = null;
	    isBranch = false;
	    addr_idxs = null;
	}
    }

    // ////////////////////////////
    //
    // Main user-callable routine
    //
    //
    // disassemble one 32-bit instruction word
    //
    public static DisInstruction disassemble(int instruction) throws Exception 
    {
	// Each field is masked first and shifted second; since no mask reaches bit 31, the arithmetic
	// shift never sign-extends. b20_27 and b21_27 share one mask, so b21_27 simply drops bit 20.
	int b20_27    = (instruction & 0xff00000) >> 20;
	int b21_27    = (instruction & 0xff00000) >> 21;
	int b4_7      = (instruction & 0xf0     ) >>  4;
	int b24_27    = (instruction & 0xf000000) >> 24;
	int b26_27    = (instruction & 0xc000000) >> 26;
	int b25_27    = (instruction & 0xe000000) >> 25;
	int b21_24    = (instruction & 0x1e00000) >> 21;
	int b20       = (instruction & 0x100000)  >> 20;
	int b21       = (instruction & 0x200000)  >> 21;
	int b22       = (instruction & 0x400000)  >> 22;
	//
	boolean match = false;

	// Shared by every routine: index 0 is the mnemonic and later entries are operands in print
	// order.
	LinkedList strs = new LinkedList();

	DisInstruction dis = new DisInstruction();
	dis.value = instruction;



	// misc & some other thing I found
	switch (b20_27)
	    {
	    case 0x10:
		switch (b4_7)
		    {
		    case(0x9):	swp  (strs, dis); break;
		    default:                                break;
		    }
		break;
	    case 0x16:
		switch (b4_7)
		    {
		    case 0x1:	clz(strs, dis);   match = true; break;
		    default:                      break;
		    }
		break;
	    case 0x14:
		switch (b4_7)
		    {
		    case(0x9):	swpb (strs, dis);  break;
		    default:
			break;
		    }
		break;
	    case 0x12:
		switch (b4_7)
		    {
		    case (0x1):	bx   (strs, dis);	match = true; break;
		    case (0x3):	blx  (strs, dis);	match = true; break;
		    default:                                      break;
		    }
		break;
	    default:
		break;
	    }
	//
	if (!match) // no need to continue if matched already
	    {
		// Multiplies are tried before the data-processing stage because their words also have bits
		// 26-27 zero; e.g. 0xE0010091 gives b21_27 = 0 and b4_7 = 9, so mul emits MUL, R1, R1, R0,
		// whereas the later stage would have read it as AND.
		switch (b21_27)
		    {
		    case(0x0):
			switch (b4_7)
			    {
			    case(0x9):	mul  (strs, dis);	match = true; break;
			    default:                                      break;
			    }
			break;
		    case(0x1):
			switch (b4_7)
			    {
			    case (0x9):	mla (strs, dis);	match = true; break;
			    default:                        break;
			    }
			break;
		    default:
			break;
		    } // switch (b21_27)
	    } // if (!match)
	//
	if (!match)    // no need to continue if matched already
	    {
		// Bits 24-27 all set select a software interrupt regardless of any other field.
		switch (b24_27)
		    {
		    case (0xf):	
			swi (strs, dis);
			match = true;
			break;
		    default:
			break;
		    }
	    }
	//
	if (!match)
	    {
		// Bits 25-27 separate halfword and signed transfers (0), block transfers (4) and branches
		// (5); the halfword forms also have bits 26-27 zero, so they must be checked before the
		// data-processing stage for the same reason as the multiplies.
		switch (b25_27)
		    {
		    case 0x0:
			switch (b4_7)
			    {
			    case(0xb):
				switch (b20)
				    {
				    case(0x0):	// BIT 22 doesn't matter
					ldrstrh(strs, dis);
					match = true;
					break;
				    case(0x1):
					switch (b22)
					    {
					    case(0x0):
					    case(0x1):
						ldrstrh(strs, dis);
						match = true;
						break;
					    default:
						break;
					    }
					break;
				    default:
					break;
				    }
				break;
			    case(0xd):
				switch (b20)
				    {
				    case(0x1):	// BIT 22 doesn't matter
					ldrsb(strs, dis);
					break;
				    default:
					break;
				    }
				break;
			    case(0xf):
				switch (b20)
				    {
				    case(0x1):	// BIT 22 doesn't matter
					ldrsh(strs, dis);
					break;
				    default:
					break;
				    }
				break;
			    default:
				break;
			    }//switch (b4_7)
			break;//case 0x0
		    case 0x4:
			// Bit 22 is the S bit of LDM/STM; with it set, only a store with bit 21 clear reaches
			// stm, which then marks the list with ^.
			switch (b22)
			    {
			    case(0):
				switch (b20)
				    {
				    case(0):	// store
					stm (strs, dis);
					match = true;
					break;
				    case(1):	// load
					ldm (strs, dis);
					match = true;
					break;
				    default:
					break;
				    }
				break;
			    case(1):
				switch (b20)
				    {
				    case(0):	// store
					switch (b21)
					    {
					    case(0): stm (strs, dis);
					    default:
						break;
					    }
					break;
				    default:
					break;
				    } // switch b20
				break;
			    default:
				break;
			    }
			break;
		    // Bit 24 (link) is decoded inside b, so B and BL share this case.
		    case 0x5:	b (strs, dis);	match = true; break;
		    default: break;
		    }
	    } // if (!match)
	//
	//
	if (!match)    // no need to continue if matched already
	    {
		// Bits 26-27 equal to 0 mean data processing, with the opcode in bits 21-24; equal to 1
		// they mean a single word or byte transfer.
		switch (b26_27)
		    {
		    case 0x0:	
			switch (b21_24)
			    {
			    // The bare mnemonic is pushed first; alu_op, cmp and mov pop it and push it back
			    // with the condition and S suffix, so it stays at index 0 only if nothing was
			    // added to strs before this point.
			    case 0x0:	strs.addFirst("AND");	alu_op(strs, dis);	match = true; break;
			    case 0x1:	strs.addFirst("EOR");	alu_op(strs, dis);	match = true; break;
			    case 0x2:	strs.addFirst("SUB");	alu_op(strs, dis);	match = true; break;
			    case 0x3:	strs.addFirst("RSB");	alu_op(strs, dis);	match = true; break;
			    case 0x4:	strs.addFirst("ADD");	alu_op(strs, dis);	match = true; break;
			    case 0x5:	strs.addFirst("ADC");	alu_op(strs, dis);	match = true; break;
			    case 0x6:	strs.addFirst("SBC");	alu_op(strs, dis);	match = true; break;
			    case 0x7:	strs.addFirst("RSC");	alu_op(strs, dis);	match = true; break;
			    case 0x8:	// compare
				// Compare opcodes only count with bit 20 (S) set; with it clear these opcodes are
				// left unmatched here.
				switch (b20)
				    {
				    case(1):	strs.addFirst("TST");	cmp(strs, dis);	match = true; break;
				    default:                                        break;
				    }
				break;
			    case 0x9:	// compare
				switch (b20)
				    {
				    case(1):	strs.addFirst("TEQ");	cmp(strs, dis);	match = true; break;
				    default:                                        break;
				    }
				break;
			    case 0xa:	// compare
				switch (b20)
				    {
				    case(1):	strs.addFirst("CMP");	cmp(strs, dis);	match = true; break;
				    default:                                        break;
				    }
				break;
			    case 0xb:	// compare
				switch (b20)
				    {
				    case(1):	strs.addFirst("CMN");	cmp(strs, dis);	match = true; break;
				    default:                                        break;
				    }
				break;
			    case 0xc:	strs.addFirst("ORR");	alu_op(strs, dis);	match = true; break;
			    // MOV and MVN have no first source register, so mov prints only Rd and the shifter
			    // operand.
			    case 0xd:	strs.addFirst("MOV");	mov(strs, dis);		match = true; break;
			    case 0xe:	strs.addFirst("BIC");	alu_op(strs, dis);	match = true; break;
			    case 0xf:	strs.addFirst("MVN");	mov(strs, dis);		match = true; break;
			    default:                                                	      break;
			    }
			break;
		    case 0x1:
			// Bit 20 is load/store and bit 22 is byte/word; ldrstr reads both bits again itself to
			// pick LDR or STR and the B suffix.
			switch (b20)
			    {
			    case (0x0):
				switch (b22)
				    {
				    case (0x0):
					ldrstr (strs, dis); match = true; break;// (STR)
				    case (0x1):
					ldrstr (strs, dis); match = true; break;// (STRB)
				    default:
					break;
				    }
				break;
			    case (0x1):
				switch (b21)
				    {
				    // LDRT has P = 0; a pre-indexed load with writeback goes on to LDR
				    case 0x1: if ((instruction & 0x1000000) == 0) { strs.addLast("LDRT"); match = true; break; }
				    default:
					switch (b22)
					    {
					    case 0x0: ldrstr (strs, dis); match = true; break;	//(LDR)
					    case 0x1: ldrstr (strs, dis); match = true; break;	//(LDRB)
					    default:
						break;
					    }
					break;
				    }
				break;
			    default:
				break;
			    } // switch (b20)
			break;
		    default:
			break;
		    } // switch (b26_27)
	    }

	// Any word that no stage claimed ends here as a checked Exception carrying its hex value.
	if (! match) throw new Exception ("Error: unsupported instruction 0x" + Integer.toHexString(instruction));

	// Copies the list in order into a plain array, so strs[0] stays the mnemonic.
	Iterator iter = strs.iterator();
	String[] tuple = new String [strs.size()];
	int idx = 0;
	while (iter.hasNext()) {
	    tuple[idx++] = (String) iter.next();
	}

	dis.strs = tuple;

	return dis;
    }



    // ////////////////////////////
    //
    // Disassembling Routines
    //

    public static String getCond(int inst){
	String cnd_str = "";
	// Bits 28-31 select the suffix; e.g. 0x1AFFFFFE has cond 1 and gives NE, while 0xE (always)
	// yields an empty string so unconditional instructions print a bare mnemonic.
	int cond = ((inst) >> 28) & 0xf;

	switch(cond){
	case 0x0: cnd_str = "EQ"; break;
	case 0x1: cnd_str = "NE"; break;
	case 0x2: cnd_str = "CS/HS"; break;
	case 0x3: cnd_str = "CC/LO"; break;
	case 0x4: cnd_str = "MI"; break;
	case 0x5: cnd_str = "PL"; break;
	case 0x6: cnd_str = "VS"; break;
	case 0x7: cnd_str = "VC"; break;
	case 0x8: cnd_str = "HI"; break;
	case 0x9: cnd_str = "LS"; break;
	case 0xa: cnd_str = "GE"; break;
	case 0xb: cnd_str = "LT"; break;
	case 0xc: cnd_str = "GT"; break;
	case 0xd: cnd_str = "LE"; break;
	case 0xe: cnd_str = ""; break; // AL
	case 0xf: cnd_str = "NV"; break;
	}
	
	return cnd_str;
    }

    public static String getReg(int rval){
	// Only 15 gets a special name; 13 and 14 print as R13 and R14.
	if(rval == 15) return "PC";
	else return "R" + rval;
    }


    /**
     * Operands come out as Rd, Rm, Rn, with Rn as a bare register rather than a bracketed address.
     */
    public static void swp(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	strs.addFirst("SWP" + getCond(inst));

	int rn = ((inst) >> 16) & 0xf; 
	int rd = ((inst) >> 12) & 0xf;
	int rm = ((inst)) & 0xf;

	strs.addLast( getReg(rd));
	strs.addLast( getReg(rm));
	strs.addLast( getReg(rn));

    }

    public static void swpb(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	// B goes after the condition, e.g. SWPNEB.
	strs.addFirst("SWP" + getCond(inst) + "B");

	int rn = ((inst) >> 16) & 0xf; 
	int rd = ((inst) >> 12) & 0xf;
	int rm = ((inst)) & 0xf;

	strs.addLast( getReg(rd));
	strs.addLast( getReg(rm));
	strs.addLast( getReg(rn));	
    }



    public static void blx(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = true;

	// A field of 5 in bits 25-27 selects the immediate form, which has no condition suffix and a
	// 24-bit target recorded in addr_idxs; otherwise the target is register Rm.
	int b25_27 = ((inst) >> 25) & 0x7;

	if(b25_27 == 0x5){
	    // BLX(1)
	    strs.addFirst("BLX");
	    // The 24-bit field is printed as-is, without sign extension.
	    strs.addLast( "0x" + Integer.toHexString(((inst) & 0xffffff)));

	    dis.addr_idxs = new int[1];
	    // Index 1 is the position of the address string within strs, the mnemonic being at 0.
	    dis.addr_idxs[0] = 1;
	}
	else{
	    // BLX(2)
	    strs.addFirst("BLX" + getCond(inst));
	    int rm = ((inst)) & 0xf;
	    strs.addLast( getReg(rm));
	}
    }

    /**
     * isBranch is set, but addr_idxs stays null because the target is in a register.
     */
    public static void bx (LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = true;

	strs.addFirst("BX" + getCond(inst));
	int rm = ((inst)) & 0xf;
	strs.addLast( getReg(rm));
    }

    /**
     * Emits Rd (bits 12-15) then Rm (bits 0-3).
     */
    public static void clz (LinkedList strs, DisInstruction dis)
    {

	int inst = dis.value;
	dis.isBranch = false;


	strs.addFirst("CLZ" + getCond(inst));
	int rd = ((inst) >> 12) & 0xf;
	int rm = ((inst)) & 0xf;

	strs.addLast( getReg(rd));
	strs.addLast( getReg(rm));
    }
    
    /**
     * Bit 20 adds the S suffix. Here Rd is bits 16-19 and the accumulate register Rn is bits
     * 12-15, printed last: Rd, Rm, Rs, Rn.
     */
    public static void mla(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	int s = (inst) & 0x100000;
	if(s != 0x0) strs.addFirst("MLA" + getCond(inst) + "S");
	else strs.addFirst("MLA" + getCond(inst));

	int rd = ((inst) >> 16) & 0xf;
	int rm = ((inst)) & 0xf;
	int rs = ((inst) >> 8) & 0xf;
	int rn = ((inst) >> 12) & 0xf;

	strs.addLast( getReg(rd));
	strs.addLast( getReg(rm));
	strs.addLast( getReg(rs));
	strs.addLast( getReg(rn));
    }

    /**
     * Same field layout as mla, without the accumulate register.
     */
    public static void mul (LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	int s = (inst) & 0x100000;
	if(s != 0x0) strs.addFirst("MUL" + getCond(inst) + "S");
	else  strs.addFirst("MUL" + getCond(inst));

	int rd = ((inst) >> 16) & 0xf;
	int rm = ((inst)) & 0xf;
	int rs = ((inst) >> 8) & 0xf;

	strs.addLast( getReg(rd));
	strs.addLast( getReg(rm));
	strs.addLast( getReg(rs));
    }

    public static void swi(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	strs.addFirst("SWI" + getCond(inst));

	// The 24-bit comment field is shown in hex with a #h prefix.
	int immed24 = (inst) & 0xffffff;

	strs.addLast( "#h" + Integer.toHexString(immed24));
    }


	
    public static void b(LinkedList strs, DisInstruction dis)
    {

	int inst = dis.value;
	dis.isBranch = true;
	
	int l = (inst) & 0x1000000;
	if(l != 0x0) strs.addFirst("BL" + getCond(inst));
	else strs.addFirst("B" + getCond(inst));

       	int immed24a = (inst) & 0xffffff;
	// Shifting left 8 and then arithmetically right 8 sign-extends the 24-bit field: 0xFFFFFE
	// becomes -2, printed as 0xfffffffe. The value stays a word offset, not scaled or added to any
	// address.
	int immed24 = (immed24a << 8) >> 8;

	strs.addLast( "0x" + Integer.toHexString(immed24));

	// Index 1 marks the target operand for relocation.
	dis.addr_idxs = new int[1];
	dis.addr_idxs[0] = 1;
    }


    /**
     * Bit 20 picks LDR..SB or STR..B; the address operands come from getMiscAddrMode.
     */
    public static void ldrsb(LinkedList strs, DisInstruction dis)
    {
	// TODO: repalce hardcoded bit-shifts
	int inst = dis.value;
	dis.isBranch = false;

	int bit20 = (inst >> 20) & 0x1;
	if(bit20 == 0x1) strs.addFirst("LDR" + getCond(inst) + "SB");
	else strs.addFirst("STR" + getCond(inst) + "B");

	int rd = ((inst) >> 12) & 0xf;
	strs.addLast( getReg(rd));

	getMiscAddrMode(strs,inst);
    }

    /**
     * Bit 22 chooses an 8-bit immediate split across bits 8-11 and 0-3, or a register Rm; bit 24
     * (P) chooses the bracketed offset/pre-indexed form or the post-indexed form, which adds two
     * entries, [Rn] and then the offset. Bit 23 (U) clear adds a minus sign.
     */
    public static void getMiscAddrMode(LinkedList strs, int inst)
    {
	// TODO: repalce hardcoded bit-shifts, ex. check bit directly
	int bit22 = (inst) & 0x400000;

	if(bit22 != 0x0){
	    // immediate offset
	    int p = (inst) & 0x1000000;
	    int w = (inst) & 0x200000;

	    if(p != 0x0){
		// offset or pre-indexed

		int rn = ((inst) >> 16) & 0xf;
		int immedH = ((inst) >> 8) & 0xf;
		int immedL = ((inst)) & 0xf;
		// e.g. immedH = 1 and immedL = 4 give 0x14, printed in decimal as #20, unlike the hex #h
		// form of ldrstrAddrMode.
		int offset8 = immedH << 4 | immedL;
		int u = (inst) & 0x800000;

		String str;

		if(u != 0x0){
		    str = "[" + getReg(rn) + ", #" + offset8 + "]";
		}
		else {
		    str = "[" + getReg(rn) + ", #-" + offset8 + "]";
		}

		// Bit 21 (W) marks writeback with a trailing !.
		if(w != 0x0) str = str + "!";

		strs.addLast( str );
	    }
	    else{
		// post-indexed

		int rn = ((inst) >> 16) & 0xf;
		int immedH = ((inst) >> 8) & 0xf;
		int immedL = ((inst)) & 0xf;
		int offset8 = immedH << 4 | immedL;
		int u = (inst) & 0x800000;

		strs.addLast( "[" + getReg(rn) + "]" );

		String str = "#";
		if(u != 0x0){
		    str = str + offset8;
		}
		else {
		    str = str + "-" + offset8;
		}
		strs.addLast( str );
	    }
	}
	else{
	    // register offset
	    int p = (inst) & 0x1000000;
	    int w = (inst) & 0x200000;

	    if(p != 0x0){
		// offset or pre-indexed
		int rn = ((inst) >> 16) & 0xf;
		int rm = ((inst)) & 0xf;
		int u = (inst) & 0x800000;

		String str = "[" + getReg(rn) + ", ";

		if(u != 0x0){
		    str = str + getReg(rm) + "]" ;
		}
		else {
		    str = str + "-" + getReg(rm) + "]";
		}

		if(w != 0x0) str = str + "!";

		strs.addLast( str );
	    }
	    else{
		// post-indexed
		int rn = ((inst) >> 16) & 0xf;
		int rm = ((inst)) & 0xf;
		int u = (inst) & 0x800000;

		strs.addLast( "[" + getReg(rn) + "]" );

		if(u != 0x0){
		    strs.addLast( getReg(rm) );
		}
		else {
		    strs.addLast( "-" + getReg(rm) );
		}
	    }
	}

    }



    /**
     * Same shape as ldrsb, with SH and H suffixes.
     */
    public static void ldrsh(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	int bit20 = (inst >> 20) & 0x1;
	if(bit20 == 0x1) strs.addFirst("LDR" + getCond(inst) + "SH");
	else strs.addFirst("STR" + getCond(inst) + "H");

	int rd = ((inst) >> 12) & 0xf;
	strs.addLast( getReg(rd));

	getMiscAddrMode(strs,inst);
    }

    /**
     * Only bit 20 changes the mnemonic; bit 22 is left for getMiscAddrMode, which reads it as
     * immediate or register offset.
     */
    public static void ldrstrh(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	int l = ((inst) >> 20) & 0x1;
	if(l == 0x1) strs.addFirst("LDR" + getCond(inst) + "H");
	else strs.addFirst("STR" + getCond(inst) + "H");

	int rd = ((inst) >> 12) & 0xf;
	strs.addLast( getReg(rd));

	getMiscAddrMode(strs,inst);
    }

    public static void getMRegs(LinkedList strs, int inst){

	// Bit i of the low 16 bits names register i; scanning from bit 0 lists registers in ascending
	// order, e.g. 0x8003 gives {R0, R1, PC}.
	int rlist = ((inst) & 0xffff);
	String list_str="{";

	for(int i=0; i<16; i++){
	    if((rlist&0x1)!=0){
		list_str = list_str + getReg(i);
		list_str = list_str + ", ";
	    }
	    rlist = rlist >> 1;
	}
	// Drops the trailing ", " left by the last register.
	list_str = list_str.substring(0,list_str.length()-2);
	list_str = list_str + "}";

	strs.addLast(list_str);
    }
    public static String getAddrModeMultiple(int inst){
	// P (bit 24) and U (bit 23) map to IA, IB, DA or DB; P=1 with U=0 is the final else.
	int p = ((inst) >> 24) &0x1;
	int u = ((inst) >> 23) &0x1;

	if(p == 0x0 && u == 0x1) return "IA";
	else if(p == 0x1 && u == 0x1) return "IB";
	else if(p == 0x0 && u == 0x0) return "DA";
	else return "DB";	
    }


    public static void stm(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	int rn = ((inst) >> 16) & 0xf;
	int bit22 = ((inst) >> 22) & 0x1;
	int w = ((inst) >> 21) & 0x1;

	// With bit 22 clear, W (bit 21) adds ! to the base register.
	if( bit22 == 0x0){
	    strs.addFirst("STM" + getCond(inst) + getAddrModeMultiple(inst));
	    if(w == 0x1) strs.addLast( getReg(rn) + "!");
	    else strs.addLast( getReg(rn));
	    
	    getMRegs(strs,inst);
	}
	else{
	    // With bit 22 set, the register list gets a ^ suffix and writeback is not shown.
	    strs.addFirst("STM" + getCond(inst) + getAddrModeMultiple(inst));
	    strs.addLast( getReg(rn));
	    getMRegs(strs,inst);
	    
	    // The list string is the last element, so it is replaced in place at size-1.
	    String list_str =(String) strs.getLast();
	    list_str = list_str + "^";
	    strs.set(strs.size() - 1, list_str);
	}
    }

    public static void ldm(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	int rn = ((inst) >> 16) & 0xf;
	int bit22 = ((inst) >> 22) & 0x1;

	strs.addFirst("LDM" + getCond(inst) + getAddrModeMultiple(inst));


	if( bit22 == 0x0){

	    int w = ((inst) >> 21) & 0x1;
	    if(w == 0x1) strs.addLast( getReg(rn) + "!");
	    else strs.addLast( getReg(rn));

	    getMRegs(strs,inst);
	}
	else{

	    // With bit 22 set, bit 15 (PC in the list) decides whether writeback can be shown; both
	    // cases add ^.
	    int bit15 = ((inst) >> 15) & 0x1;
	    if( bit15 == 0x0){

		strs.addLast( getReg(rn) );
		getMRegs(strs,inst);

		String list_str =(String) strs.getLast();
		list_str = list_str + "^";
		strs.set(strs.size() - 1, list_str);
	    }
	    else{

		int w = ((inst) >> 21) & 0x1;
		if(w == 0x1) strs.addLast( getReg(rn) + "!");
		else strs.addLast( getReg(rn) );

		getMRegs(strs,inst);
		
		String list_str =(String) strs.getLast();
		list_str = list_str + "^";
		strs.set(strs.size() - 1, list_str);
	    }
	}
	
    }

    /**
     * Bit 25 selects a rotated 8-bit immediate; otherwise Rm is printed, followed by a shift by an
     * immediate (bit 4 clear) or by register Rs (bit 4 set), with the shift type taken from bits
     * 5-6.
     */
    public static void shifter_op(LinkedList strs, int inst){

	int bit25 = ((inst) >> 25) & 0x1;

	if( bit25 == 0x1){
	    int rotate_imm = ((inst) >> 8 ) & 0xf;
	    int immed_8 = ((inst)) & 0xff;

	    // TODO: print the unrotated immed_8 if readable
	    int immed = immed_8 >> (rotate_imm * 2);
	    // Rotates right by twice rotate_imm: rotate_imm = 4 and immed_8 = 0xff give 0 |
	    // 0xff000000, printed #hff000000; with rotate_imm = 0, Java takes the shift by 32 mod 32,
	    // so upper equals immed_8 and the OR leaves it unchanged.
	    int upper = immed_8 << (32-(rotate_imm*2));
	    immed = immed | upper;

	    strs.addLast("#h" + Integer.toHexString(immed));
	}
	else{	    
	    int bit4 = ((inst) >> 4) & 0x1;
	    int shift = ((inst) >> 5) & 0x3;

	    if (bit4 == 0x0){

		if(shift == 0x0){
		    int rm = ((inst)) & 0xf;
		    int shift_imm = ((inst) >> 7) & 0x1f;
		    // LSL by 0 is a plain register, so no shift entry is added.
		    if( shift_imm == 0x0 ){
			
			strs.addLast( getReg(rm));
		    }
		    else{

			strs.addLast( getReg(rm));
			strs.addLast( "LSL #" + shift_imm);
		    }
		}
		else if(shift == 0x1){
		    int rm = ((inst)) & 0xf;
		    int shift_imm = ((inst) >> 7) & 0x1f;
		    
		    strs.addLast( getReg(rm));
		    strs.addLast( "LSR #" + shift_imm);
		}
		else if(shift == 0x2){
		    int rm = ((inst)) & 0xf;
		    int shift_imm = ((inst) >> 7) & 0x1f;
		    
		    strs.addLast( getReg(rm));
		    strs.addLast( "ASR #" + shift_imm);

		}
		else if(shift == 0x3){
		    int rm = ((inst)) & 0xf;
		    int shift_imm = ((inst) >> 7) & 0x1f;

		    strs.addLast( getReg(rm));
		    // ROR with an amount of 0 encodes RRX.
		    if(shift_imm != 0) strs.addLast( "ROR #" + shift_imm);
		    else strs.addLast("RRX");
		}
	    }
	    else{

		if(shift == 0x0){
		    int rm = ((inst)) & 0xf;
		    int rs = ((inst) >>8) & 0xf;

		    strs.addLast( getReg(rm));
		    strs.addLast( "LSL " + getReg(rs));
		}
		else if(shift == 0x1){
		    int rm = ((inst)) & 0xf;
		    int rs = ((inst) >>8) & 0xf;

		    strs.addLast( getReg(rm));
		    strs.addLast("LSR " + getReg(rs));
		}
		else if(shift == 0x2){
		    int rm = ((inst)) & 0xf;
		    int rs = ((inst) >>8) & 0xf;

		    strs.addLast( getReg(rm));
		    strs.addLast("ASR " + getReg(rs));
		}
		else if(shift == 0x3){
		    int rm = ((inst)) & 0xf;
		    int rs = ((inst) >>8) & 0xf;

		    strs.addLast( getReg(rm));
		    strs.addLast("ROR " + getReg(rs));
		}
	    }
	}
    }

    /**
     * Operands are Rd, Rn and the shifter operand; the caller must already have put the bare
     * mnemonic at index 0.
     */
    public static void alu_op(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	// Taking the mnemonic off and putting it back keeps it at index 0 while adding the condition
	// and S, e.g. ADD with cond 0 and S set becomes ADDEQS.
	String mnemonic = (String) strs.removeFirst();
	mnemonic = mnemonic + getCond(inst);

	int s = (inst >> 20) & 0x1;
	if(s == 0x1) mnemonic = mnemonic + "S";
	
	strs.addFirst(mnemonic);

	int rd = ((inst) >> 12) & 0xf;
	int rn = ((inst) >> 16) & 0xf;
	strs.addLast( getReg(rd));
	strs.addLast( getReg(rn));

	shifter_op(strs,inst);
    }

    /**
     * The dispatcher only calls this with bit 20 set, so no S suffix and no Rd are added; only Rn
     * and the shifter operand follow.
     */
    public static void cmp(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	String mnemonic = (String) strs.removeFirst();
	mnemonic = mnemonic + getCond(inst);

	strs.addFirst(mnemonic);

	int rn = ((inst) >> 16) & 0xf;
	strs.addLast( getReg(rn));

	shifter_op(strs,inst);
    }

    public static void mov(LinkedList strs, DisInstruction dis)
    {
	int inst = dis.value;
	dis.isBranch = false;

	String mnemonic = (String) strs.removeFirst();
	mnemonic = mnemonic + getCond(inst);

	int s = (inst >> 20) & 0x1;
	if(s == 0x1) mnemonic = mnemonic + "S";
	
	strs.addFirst(mnemonic);

	int rd = ((inst) >> 12) & 0xf;
	strs.addLast( getReg(rd));

	shifter_op(strs,inst);
    }


    /**
     * Bit 25 clear gives a 12-bit immediate offset in hex with #h; set gives register Rm with an
     * optional shift. P chooses the bracketed pre-indexed form, where bit 21 adds !, or
     * post-indexed [Rn] followed by separate offset entries.
     */
    public static void ldrstrAddrMode(LinkedList strs, int inst){

	int bit25 = ((inst) >> 25) & 0x1;
	int p = ((inst) >> 24) & 0x1;

	if(bit25 == 0x0){

	    if(p == 0x1){

		int rn = ((inst) >> 16) & 0xf;
		int offset12 = ((inst) & 0xfff);
		int u = ((inst) >> 23) & 0x1;
		int bit21 = ((inst) >> 21) & 0x1;
		String bang = "";

		if(bit21==0x1) bang = "!";

		// e.g. offset12 = 0x10 with U clear prints [Rn, #h-10].
		String offset = Integer.toHexString(offset12);

		if(u==0x1)	strs.addLast( "[" + getReg(rn) + ", #h" + offset + "]" + bang);
		else		strs.addLast( "[" + getReg(rn) + ", #h-" + offset + "]" + bang);
	    }
	    else{

		int rn = ((inst) >> 16) & 0xf;
		int offset12 = ((inst) & 0xfff);
		int u = ((inst) >> 23) & 0x1;

		strs.addLast( "[" + getReg(rn) + "]" );

		if(u==0x1)	strs.addLast("#h" + Integer.toHexString(offset12));
		else		strs.addLast("#h-" + Integer.toHexString(offset12));
	    }
	}
	else {

	    if(p == 0x1){

		int rn    = ((inst) >> 16) & 0xf;
		int rm    = ((inst)) & 0xf;
		int u     = ((inst) >> 23) & 0x1;
		int shift_bits = ((inst) >>  4) & 0xff;
		int bit21 = ((inst) >> 21) & 0x1;
		String bang = "";

		if(bit21 == 0x1) bang = "!";

		// All of bits 4-11 zero means LSL #0, printed as plain Rm.
		if( shift_bits == 0x0){

		    if(u == 0x1)	strs.addLast(  "[" + getReg(rn) + ", " + getReg(rm) + "]" + bang);
		    else		strs.addLast(  "[" + getReg(rn) + ", -" + getReg(rm) + "]" + bang);
		}
		else{

		    int shift = (inst >> 5) & 0x3;
		    int shift_imm = (inst >> 7) & 0x1f;
		    String sign = "";

		    if(u==0x0) sign = "-";

		    String str = "[" + getReg(rn) + ", " + sign + getReg(rm) + ", ";


		    switch(shift){

		    case 0: str = str + "LSL #" + shift_imm +"]"; break;
		    case 1: str = str + "LSR #" + shift_imm +"]"; break;
		    case 2: str = str + "ASR #" + shift_imm +"]"; break;
		    case 3:
			if( shift_imm != 0x0 ) str = str + "ROR #" + shift_imm +"]";
			else str = str + "RRX]";
			break;
		    default: break;
		    }

		    str = str + bang;

		    strs.addLast( str );
		}
	    }
	    else{

		int rn = ((inst) >> 16) & 0xf;
		int rm = ((inst)) & 0xf;
		int shift_bits = ((inst) >>  4) & 0xff;
		int u = ((inst) >> 23) & 0x1;

		strs.addLast( "[" + getReg(rn) + "]");

		if(u==0x1)	strs.addLast( getReg(rm) );
		else		strs.addLast(  "-" + getReg(rm) );

		// Shift entries follow the register only when bits 4-11 are non-zero.
		if( shift_bits != 0x0 ){
		    
		    int shift = (inst >> 5) & 0x3;
		    int shift_imm = (inst >> 7) & 0x1f;

		    switch(shift){
		    case 0:	strs.addLast( "LSL #" + shift_imm ); break;
		    case 1:	strs.addLast( "LSR #" + shift_imm ); break;
		    case 2:	strs.addLast( "ASR #" + shift_imm ); break;
		    case 3:	
			if( shift_imm != 0x0 ) strs.addLast( "ROR #" + shift_imm );
			else			strs.addLast( "RRX");
			break;
		    default: break;
		    }
		}
	    }
	}
    }

    /**
     * Bit 20 picks LDR or STR and bit 22 appends B after the condition, e.g. LDRNEB.
     */
    public static void ldrstr(LinkedList strs, DisInstruction dis){

	int inst = dis.value;
	dis.isBranch = false;

	int l = ((inst) >> 20) & 0x1;
	int b = ((inst) >> 22) & 0x1;
	String bite = "";

	if(b==1)	bite = "B";

	if(l == 0x1)	strs.addFirst("LDR" + getCond(inst) + bite );
	else		strs.addFirst("STR" + getCond(inst) + bite );

	int rd = ((inst) >> 12) & 0xf;
	strs.addLast( getReg(rd));

	ldrstrAddrMode( strs, inst );
    }

    public static void printStringArray(String[] instStr){

	// Joins the mnemonic and operands as "MNEM op1, op2" on standard output; the final substring
	// cuts the last ", ".
	String inst = instStr[0] + " ";

	for(int i=1; i<instStr.length; i++)
	    inst = inst + instStr[i] + ", ";

	inst = inst.substring(0,inst.length()-2);
	System.out.println("dissassemble = " + inst);
    }

    public static String printStringArrayToString(String[] instStr){

	// Same join as printStringArray but returns the text, e.g. {ADD, R0, R1, #h4} becomes ADD R0,
	// R1, #h4.
	String inst = instStr[0] + " ";

	for(int i=1; i<instStr.length; i++)
	    inst = inst + instStr[i] + ", ";

	inst = inst.substring(0,inst.length()-2);
	return inst;
    }
}
