/*
 * Builds 32-bit ARM instruction words by OR-ing bit fields into an int. Each nested subclass
 * handles one field group or one instruction class. Its encode takes the partly built word and a
 * shared operand list, removes the operands it needs from the front, and returns the word with its
 * bits added. Because the list is shared and consumed front to back, the formats applied to one
 * instruction must run in the order their operands appear, so an encoder such as LDR comes before
 * the addressing mode that reads what it leaves. The branch and label encoders read the
 * instruction's address from Format.currentFormat, and several synthetic encoders build nested
 * Format chains.
 */
package torvalix.swatch.formats;

import java.util.Iterator;
import java.util.LinkedList;

import torvalix.swatch.matcher.Label;

/**
 * <p>
 * This class represents the different instruction formats supported by the ARM
 * instruction set. Each instance of this class knows how to encode a certain
 * instruction group or instruction field. Formats are chained together in a
 * Format, so that a field encoding can be reused between several types of
 * instructions.
 * </p>
 */
public abstract class InstructionFormat {
	  public static final int OPCODE = 21;
	  public static final int BOPCODE = 25;
	  public static final int COND = 28;
	  public static final int SBIT = 20;
	  public static final int LBIT = 24;

	  public static final int RN = 16;	  
	  public static final int RD = 12;
	  /**
	   * Multiply puts its destination at bit 16, where the other classes keep Rn.
	   */
	  public static final int MULRD = 16;
	  public static final int RS = 8;
	  public static final int I = 25;
	  public static final int PBIT = 24;
	  
	  public static final int UBIT= 23;
	  public static final int BBIT= 22;
	  public static final int WBIT= 21;
	  public static final int LSBIT= 20;
	  
	  public static final int RM = 0;
	  /**
	   * Low bit of the 5-bit shift amount field, which spans bits 7 to 11.
	   */
	  public static final int SHIFTIMM = 7;
	  
	  /**
	   * One shared instance per format. None of these classes keeps per-call fields, so the same
	   * object serves every instruction that uses it.
	   */
	  public static final ShifterOperandImm SHIFTEROPERANDIMM=new ShifterOperandImm();
	  public static final ShifterOperandReg SHIFTEROPERANDREG=new ShifterOperandReg();
	  
	  public static final ShifterOperandLSLImm SHIFTEROPERANDLSLIMM=new ShifterOperandLSLImm();
	  public static final ShifterOperandLSLReg SHIFTEROPERANDLSLREG=new ShifterOperandLSLReg();
	  
	  public static final ShifterOperandLSRImm SHIFTEROPERANDLSRIMM=new ShifterOperandLSRImm();
	  public static final ShifterOperandLSRReg SHIFTEROPERANDLSRREG=new ShifterOperandLSRReg();
	  
	  public static final ShifterOperandASRImm SHIFTEROPERANDASRIMM=new ShifterOperandASRImm();
	  public static final ShifterOperandASRReg SHIFTEROPERANDASRREG=new ShifterOperandASRReg();
	  
	  public static final ShifterOperandRORImm SHIFTEROPERANDRORIMM=new ShifterOperandRORImm();
	  public static final ShifterOperandRORReg SHIFTEROPERANDRORREG=new ShifterOperandRORReg();
	  
	  public static final ShifterOperandRRX SHIFTEROPERANDRRX=new ShifterOperandRRX();

	  public static final ADCEncoder ADC=new ADCEncoder();
	  public static final ADDEncoder ADD=new ADDEncoder();
	  public static final ANDEncoder AND=new ANDEncoder();
	  public static final BEncoder B=new BEncoder();
	  public static final BLEncoder BL=new BLEncoder();
	  public static final BICEncoder BIC=new BICEncoder();
	  public static final CMNEncoder CMN=new CMNEncoder();
	  public static final CMPEncoder CMP=new CMPEncoder();
	  public static final EOREncoder EOR=new EOREncoder();
	  public static final MOVEncoder MOV=new MOVEncoder();
	  public static final MVNEncoder MVN=new MVNEncoder();
	  public static final ORREncoder ORR=new ORREncoder();
	  public static final RSBEncoder RSB=new RSBEncoder();
	  public static final RSCEncoder RSC=new RSCEncoder();
	  public static final SBCEncoder SBC=new SBCEncoder();
	  public static final SUBEncoder SUB=new SUBEncoder();
	  public static final TEQEncoder TEQ=new TEQEncoder();
	  public static final TSTEncoder TST=new TSTEncoder();
	  
	  public static final SWIEncoder SWI=new SWIEncoder();
	  public static final MULEncoder MUL=new MULEncoder();
	  
	  public static final LDREncoder LDR=new LDREncoder();
	  public static final STREncoder STR=new STREncoder();
	  
	  public static final AddressingModeImm AMIMM=new AddressingModeImm();
	  public static final AddressingModeReg AMREG=new AddressingModeReg();
	  public static final AddressingModeScaledReg AMSCALEDREG=new AddressingModeScaledReg();
	  
	  public static final AddressingModeIndexedImm AMINDEXEDIMM=new AddressingModeIndexedImm();
	  public static final AddressingModeIndexedReg AMINDEXEDREG=new AddressingModeIndexedReg();
	  public static final AddressingModeScaledIndexedReg AMSCALEDINDEXEDREG=new AddressingModeScaledIndexedReg();
	  
	  /**
	   * These add only the shift-type bits 5-6 and consume no operands. They pair with a scaled
	   * register mode, which supplies the amount but no type.
	   */
	  public static final LSLImm LSL_I=new LSLImm();
	  public static final LSRImm LSR_I=new LSRImm();
	  public static final ASRImm ASR_I=new ASRImm();
	  public static final RORImm ROR_I=new RORImm();
	  public static final RRX RRX_I=new RRX();
	  
	  /**
	   * Each of these paired formats either sets a single control bit or returns the word
	   * unchanged.
	   */
	  public static final NormalMemoryAccess WBITON=new NormalMemoryAccess();
	  public static final CalculatedMemoryAccess WBITOFF=new CalculatedMemoryAccess();
	  
	  public static final PreIndexed PREIndexed=new PreIndexed();
	  public static final PostIndexed POSTIndexed=new PostIndexed();	  

	  public static final ByteAccess BYTEAccess=new ByteAccess();
	  public static final WordAccess WORDAccess=new WordAccess();
	  
	  /**
	   * These encoders rewrite their operands and pass them on to other formats, either through
	   * super or through a new Format chain.
	   */
	  public static final LDRLabelSyntheticEncoder LDRLABELSYNTHETIC=new LDRLabelSyntheticEncoder();
	  public static final ADRLabelSyntheticEncoder ADRLABELSYNTHETIC=new ADRLabelSyntheticEncoder();
	  public static final LDRR0AndImmediateOffset LDRR0ANDIMMEDIATEOFFSET=new LDRR0AndImmediateOffset();
	  public static final STRR0AndImmediateOffset STRR0ANDIMMEDIATEOFFSET=new STRR0AndImmediateOffset();
	  public static final LDRBR0AndImmediateOffset LDRBR0ANDIMMEDIATEOFFSET=new LDRBR0AndImmediateOffset();
	  public static final STRBR0AndImmediateOffset STRBR0ANDIMMEDIATEOFFSET=new STRBR0AndImmediateOffset(); 
	  

	  /**
	   * Block-transfer pieces: the condition and L bit, then Rn with the register list, then
	   * write-back and one of the four address-order formats.
	   */
	  public static final STRMEncoder STRM=new STRMEncoder();  
	  public static final LDRMEncoder LDRM=new LDRMEncoder();  
	  public static final LoadStoreMultiple LSMUL=new LoadStoreMultiple();
		public static final LoadStoreMultipleWBit LSMULW=new LoadStoreMultipleWBit();
		public static final LoadStoreMultipleIA IA=new LoadStoreMultipleIA();
		public static final LoadStoreMultipleIB IB=new LoadStoreMultipleIB();
		public static final LoadStoreMultipleDA DA=new LoadStoreMultipleDA();
		public static final LoadStoreMultipleDB DB=new LoadStoreMultipleDB();

	/**
	 * Subclasses must implement this method to fill their bit fields into the
	 * code. The values for the fields are taken from the operands list in
	 * order and removed from it.
	 * 
	 * @param code
	 *            integer that represents the state of the code being translated
	 *            to integer representation
	 * @param operands
	 *            list of operands that carry the bit fields necessary to
	 *            convert code to integer.
	 * @return code
	 */
	public abstract int encode(int code, LinkedList operands) throws Exception;

	/**
	 * Rotates a 32-bit int left by n bits, one bit at a time, carrying bit 31 into bit 0. For
	 * example, 0x80000001 rotated by 1 gives 0x00000003. An n of 32 gives back the input, and n of
	 * 0 or below returns it unchanged.
	 */
	private static int rotate_left(int value, int n) {
		int tmp = value;
		for (int i = 0; i < n; i++) {
			// The arithmetic shift copies the sign bit, so the mask with 1 is needed to isolate
			// bit 31 before it moves to bit 0.
			int msb = (tmp >> 31) & 1;
			tmp = tmp << 1;
			tmp |= msb;
		}
		return tmp;
	}

	/**
	 * LSL is shift type 00 in bits 5-6, so OR-ing zero returns the word unchanged.
	 */
	public static class LSLImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			code |= 0 << 4;
			return code;
		}
	}

	public static class LSRImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			// 0x2 << 4 sets bit 5, which gives type 01 in bits 6-5.
			code |= 0x2 << 4;
			return code;
		}
	}

	public static class ASRImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			// 0x4 << 4 sets bit 6, which gives type 10.
			code |= 0x4 << 4;
			return code;
		}
	}

	public static class RORImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			// 0x6 << 4 sets bits 5 and 6, which gives type 11.
			code |= 0x6 << 4;
			return code;
		}
	}

	/**
	 * Sets the same bits as RORImm. ARM reads ROR with a zero amount as RRX, so the amount bits
	 * 7-11 must stay zero for this form.
	 */
	public static class RRX extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			code |= 0x6 << 4;
			return code;
		}
	}

	/**
	 * Encodes an immediate operand as an 8-bit value rotated right by an even amount, the only
	 * immediate form ARM data processing allows. It consumes one Integer and throws when no even
	 * rotation brings the value into 8 bits. Bit 25 is set before the check, but on failure the
	 * word is discarded with the exception.
	 */
	public static class ShifterOperandImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) throws Exception {
			assert operands != null && operands.size() >= 1
					&& operands.get(0) instanceof Integer;

			// first operand is a value
			Integer imm = (Integer) operands.removeFirst();

			// set 25th bit of the code to 1
			code |= (1 << InstructionFormat.I);

			// rotate_imm and immed_8 become the two parts of the 12-bit operand field. ok records
			// whether a fitting form was found.
			int value = imm.intValue();
			int rotate_imm = 0;
			int immed_8 = 0;

			boolean ok = false;

			// Negative values also fail this test because their high bits are set, so they go
			// through the search.
			if ((value & 0xff) != value) {
				// try to rotate value until it fits
				for (int i = 0; i <= 32; i += 2) {
					// rotate left 'value' by 'i'
					int new_value = rotate_left(value, i);
					// does new_value fit in the lower 8-bits? if so, then
					// - we set the immed_8 to new_value
					// - we set the rotate_imm to the current # of rotations
					// - break from this for loop
					if ((new_value & 0xff) == new_value) {
						// Rotating left by i undoes a right rotation by i, so immed_8 rotated
						// right by 2 * rotate_imm gives back the value. For 0x3FC00 (0xFF << 10),
						// i = 22 wraps the ones into bits 0-7, giving immed_8 = 0xFF and
						// rotate_imm = 11.
						immed_8 = new_value;
						// The loop also tries i = 32, which gives the unrotated value already
						// rejected above. So a match never occurs there, and rotate_imm never
						// exceeds 15 and fits in 4 bits.
						rotate_imm = i / 2;
						ok = true;
						break;
					}
				}
			} else {
				// Values from 0 to 255 fit as they are, with no rotation.
				immed_8 = value;
				rotate_imm = 0;
				ok = true;
			}

			// Values such as 0x101, whose ones lie nine bits apart, or -1 have no even rotation
			// that fits, and they end here.
			if (!ok) {
				throw new Exception("Immediate value " + value
						+ " cannot fit in an 8-bit field.");
			}

			// rotate_imm goes into bits 8-11 and immed_8 into bits 0-7.
			code |= (rotate_imm << 8);
			code |= immed_8;

			return code;
		}
	}

	/**
	 * A plain register operand: Rm goes in bits 0-3 and the shift bits stay zero, which ARM reads
	 * as LSL #0.
	 */
	public static class ShifterOperandReg extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 1
					&& operands.get(0) instanceof InstructionObject.Register;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();

			code |= rm.encode(code, 0); // Rm always at shift 0.

			return code;
		}
	}

	/**
	 * A register shifted left by a constant: consumes Rm, then an Integer amount. The amount is
	 * not masked, so it must be 0-31 to stay in bits 7-11; 32 would set bit 12, inside the Rd
	 * field.
	 */
	public static class ShifterOperandLSLImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof Integer;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			Integer imm = (Integer) operands.removeFirst();

			code |= rm.encode(code, 0);
			code |= imm.intValue() << InstructionFormat.SHIFTIMM;

			return code;
		}
	}

	/**
	 * A register shifted by a register: consumes Rm, then Rs. Rs goes in bits 8-11 and bit 4 is
	 * set to select a register amount. LSL is type 00, so no other bits are added.
	 */
	public static class ShifterOperandLSLReg extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Register;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			InstructionObject.Register rs = (InstructionObject.Register) operands
					.removeFirst();

			code |= rm.encode(code, 0);
			code |= rs.encode(code, 8);
			code |= (1 << 4);

			return code;
		}
	}

	public static class ShifterOperandLSRImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof Integer;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			Integer imm = (Integer) operands.removeFirst();
			code |= rm.encode(code, 0);
			code |= imm.intValue() << InstructionFormat.SHIFTIMM;
			// Bit 5 gives shift type 01; bit 4 stays clear for an immediate amount. The amount has
			// the same 0-31 limit as the LSL form.
			code |= (1 << 5);

			return code;
		}
	}

	public static class ShifterOperandLSRReg extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Register;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			InstructionObject.Register rs = (InstructionObject.Register) operands
					.removeFirst();
			code |= rm.encode(code, 0);
			code |= rs.encode(code, 8);
			// 3 << 4 sets bits 4 and 5: a register amount with type 01.
			code |= (3 << 4);

			return code;
		}
	}

	public static class ShifterOperandASRImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof Integer;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			Integer imm = (Integer) operands.removeFirst();
			code |= rm.encode(code, 0);
			code |= imm.intValue() << InstructionFormat.SHIFTIMM;
			// Bit 6 gives type 10.
			code |= (1 << 6);

			return code;
		}
	}

	public static class ShifterOperandASRReg extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Register;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			InstructionObject.Register rs = (InstructionObject.Register) operands
					.removeFirst();
			code |= rm.encode(code, 0);
			code |= rs.encode(code, 8);
			// 5 << 4 sets bits 4 and 6: a register amount with type 10.
			code |= (5 << 4);

			return code;
		}
	}

	public static class ShifterOperandRORImm extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof Integer;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			Integer imm = (Integer) operands.removeFirst();
			code |= rm.encode(code, 0);
			code |= imm.intValue() << InstructionFormat.SHIFTIMM;
			// 3 << 5 sets bits 5 and 6, which gives type 11.
			code |= (3 << 5);

			return code;
		}
	}

	public static class ShifterOperandRORReg extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Register;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			InstructionObject.Register rs = (InstructionObject.Register) operands
					.removeFirst();
			code |= rm.encode(code, 0);
			code |= rs.encode(code, 8);
			// 7 << 4 sets bits 4, 5 and 6: a register amount with type 11.
			code |= (7 << 4);

			return code;
		}
	}

	/**
	 * Consumes only Rm. Type 11 with a zero amount field encodes RRX, so nothing may set bits 7-11
	 * for this operand.
	 */
	public static class ShifterOperandRRX extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert operands != null && operands.size() >= 1
					&& operands.get(0) instanceof InstructionObject.Register;

			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();

			code |= rm.encode(code, 0);
			code |= (3 << 5);

			return code;
		}
	}

	
	
	//Load or Store
	
	public static class NormalMemoryAccess extends InstructionFormat {
		/**
		 * Sets W (bit 21). The assignment to code has no effect beyond the returned value.
		 */
		public int encode(int code, LinkedList operands) {
			return code = code | (1 << InstructionFormat.WBIT);
		}
	}
	
	/**
	 * Leaves W clear and consumes nothing.
	 */
	public static class CalculatedMemoryAccess extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			return code;
		}
	}
	
	public static class PreIndexed extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			// Sets P (bit 24) for a pre-indexed transfer; PostIndexed leaves P clear.
			return code=code|(1<<InstructionFormat.PBIT);
		}
	}

	public static class PostIndexed extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			return code;
		}
	}	

	public static class ByteAccess extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			// Sets B (bit 22) for a byte transfer; WordAccess leaves B clear for a word.
			return code|(1<<InstructionFormat.BBIT);
		}
	}
	
	public static class WordAccess extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			return code;
		}
	}	

	
	/**
	 * Immediate-offset addressing: consumes exactly Rn, a Sign and an Integer, so any earlier
	 * format in the chain must already have removed its operands. It also sets P, which makes the
	 * mode pre-indexed whatever else the chain adds, and sets bit 26 for the single load/store
	 * class.
	 */
	public static class AddressingModeImm extends InstructionFormat {
		// operands: Rn, sign, 12-bit immediate offset
		public int encode(int code, LinkedList operands) {
			assert operands != null
					&& operands.size() == 3
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Sign
					&& operands.get(2) instanceof Integer;

			InstructionObject.Register rn = (InstructionObject.Register) operands
					.removeFirst();
			InstructionObject.Sign s = (InstructionObject.Sign) operands
					.removeFirst();
			Integer imm=(Integer)operands.removeFirst();
			
			// The Sign chooses the U bit (23), so the Integer is a magnitude, not a signed offset.
			code |= s.encode(code, InstructionFormat.UBIT);
			code|=(rn.encode(code, InstructionFormat.RN));
			// Only the low 12 bits are kept, with no range check: 4100 (0x1004) would become 4.
			// Callers must therefore pass values from 0 to 4095.
			code|=imm.intValue()&0x00000fff;
			code|=(1<<InstructionFormat.PBIT);
			code|=(1<<26);
			
			return code;
		}
	}
	
	/**
	 * Register-offset addressing: consumes Rn, a Sign and Rm. For loads and stores, setting bit 25
	 * selects a register offset, the reverse of its data-processing meaning.
	 */
	public static class AddressingModeReg extends InstructionFormat {
		// operands: Rn, sign, Rm
		public int encode(int code, LinkedList operands) {
			assert operands != null
					&& operands.size() == 3
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Sign
					&& operands.get(2) instanceof InstructionObject.Register;

			InstructionObject.Register rn = (InstructionObject.Register) operands.removeFirst();
			InstructionObject.Sign s = (InstructionObject.Sign) operands.removeFirst();
			InstructionObject.Register rm = (InstructionObject.Register) operands.removeFirst();
			
			code |= s.encode(code, InstructionFormat.UBIT);
			code|=(rn.encode(code, InstructionFormat.RN));
			code|=(rm.encode(code, InstructionFormat.RM));
			code|=(1<<InstructionFormat.PBIT);
			code|=(1<<26)|(1<<InstructionFormat.I);
			
			return code;
		}
	}	
	
	/**
	 * Scaled register offset: the same as AddressingModeReg plus an Integer shift amount in bits
	 * 7-11. No shift-type bits are set here; left at zero they mean LSL, and LSR_I, ASR_I, ROR_I
	 * or RRX_I can add the others.
	 */
	public static class AddressingModeScaledReg extends InstructionFormat {
		// operands: Rn, sign, Rm, shift amount
		public int encode(int code, LinkedList operands) {
			assert operands != null
					&& operands.size() == 4
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Sign
					&& operands.get(2) instanceof InstructionObject.Register
					&& operands.get(3) instanceof Integer;

			InstructionObject.Register rn = (InstructionObject.Register) operands.removeFirst();
			InstructionObject.Sign s = (InstructionObject.Sign) operands.removeFirst();
			InstructionObject.Register rm = (InstructionObject.Register) operands.removeFirst();
			Integer shift=(Integer)operands.removeFirst();

			code |= s.encode(code, InstructionFormat.UBIT);
			code|=(rn.encode(code, InstructionFormat.RN));
			code|=(rm.encode(code, InstructionFormat.RM));
			// The amount is unmasked, so it must be 0-31 to stay out of bit 12, the low bit of Rd.
			code|=(shift.intValue()<<InstructionFormat.SHIFTIMM);
			code|=(1<<InstructionFormat.PBIT);
			code|=(1<<26)|(1<<InstructionFormat.I);
			return code;
		}
	}

	/**
	 * Like AddressingModeImm but without setting P, so the transfer is post-indexed unless
	 * PREIndexed also runs. The same 12-bit mask and magnitude rule apply to the Integer.
	 */
	public static class AddressingModeIndexedImm extends InstructionFormat {
		// operands: Rn, sign, immediate
		public int encode(int code, LinkedList operands) {
			assert operands != null
					&& operands.size() == 3
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Sign
					&& operands.get(2) instanceof Integer;

			InstructionObject.Register rn = (InstructionObject.Register) operands.removeFirst();			
			InstructionObject.Sign s = (InstructionObject.Sign) operands.removeFirst();
			Integer imm=(Integer)operands.removeFirst();
			
			code |= rn.encode(code, InstructionFormat.RN);
			code |= imm.intValue() & 0x00000fff;
			code |= s.encode(code, InstructionFormat.UBIT);
			code |=(1<<26);
			
			return code;
		}
	}

	
	/**
	 * Post-indexed register offset: consumes Rn, Sign and Rm, sets bit 25 for a register offset,
	 * and leaves P clear.
	 */
	public static class AddressingModeIndexedReg extends InstructionFormat {
		// operands: Rn, sign, Rm
		public int encode(int code, LinkedList operands) {
			assert operands != null
					&& operands.size() == 3
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Sign
					&& operands.get(2) instanceof InstructionObject.Register;

			InstructionObject.Register rn = (InstructionObject.Register) operands.removeFirst();
			InstructionObject.Sign s = (InstructionObject.Sign) operands.removeFirst();
			InstructionObject.Register rm = (InstructionObject.Register) operands.removeFirst();
				
			code |= rn.encode(code, InstructionFormat.RN);
			code |= rm.encode(code, InstructionFormat.RM);
			code |= s.encode(code, InstructionFormat.UBIT);
			code |=(1<<26)|(1<<InstructionFormat.I);
			
			return code;
		}
	}
	
	/**
	 * Post-indexed scaled register offset. As in AddressingModeScaledReg, the shift amount is
	 * unmasked and the shift type must come from another format.
	 */
	public static class AddressingModeScaledIndexedReg extends InstructionFormat {
		// operands: Rn, sign, Rm, shift amount
		public int encode(int code, LinkedList operands) {
			assert operands != null
					&& operands.size() == 4
					&& operands.get(0) instanceof InstructionObject.Register
					&& operands.get(1) instanceof InstructionObject.Sign
					&& operands.get(2) instanceof InstructionObject.Register
					&& operands.get(3) instanceof Integer;

			InstructionObject.Register rn = (InstructionObject.Register) operands.removeFirst();
			InstructionObject.Sign s = (InstructionObject.Sign) operands.removeFirst();
			InstructionObject.Register rm = (InstructionObject.Register) operands.removeFirst();
			Integer shift=(Integer)operands.removeFirst();
				
			code |= rn.encode(code, InstructionFormat.RN);
			code |= rm.encode(code, InstructionFormat.RM);
			code |= s.encode(code, InstructionFormat.UBIT);
			code |= shift.intValue() << InstructionFormat.SHIFTIMM;			
			code |= (1<<26)|(1<<InstructionFormat.I);
			
			return code;
		}
	}	
	
	
	
	/**
	 * Shared first half of the data-processing encoders. It takes ConditionCode, SBit, Rd and Rn,
	 * in that list order, and leaves the shifter operand at the head of the list for the next
	 * format. Subclasses call it first and then OR their 4-bit opcode into bits 21-24.
	 */
	public static class CommonShifterEncoder1 extends InstructionFormat {
		// This format is used for ADC,ADD,AND,BIC,EOR,ORR,RSB,RSC,SBC,SUB
		public int encode(int code, LinkedList operands) {
			// operands: ConditionCode, SBit, 2 Registers: Rd and Rn, and a
			// shifter operand
			assert operands != null
					&& operands.size() >= 4
					&& operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof InstructionObject.SBit
					&& operands.get(2) instanceof InstructionObject.Register
					&& operands.get(3) instanceof InstructionObject.Register;

			InstructionObject.ConditionCode cc = (InstructionObject.ConditionCode) operands
					.removeFirst();
			InstructionObject.SBit s = (InstructionObject.SBit) operands
					.removeFirst();
			InstructionObject.Register rd = (InstructionObject.Register) operands
					.removeFirst();
			InstructionObject.Register rn = (InstructionObject.Register) operands
					.removeFirst();
			// Shifter operand stays in the operands and is encoded by its own
			// format

			// Clear bits 26-27
			code &= 0xf3ffffff;

			// Clearing bits 26-27 just above puts the word in data-processing class 00. The clear
			// affects only the incoming word, before any field is added.
			code |= cc.encode(code, InstructionFormat.COND);
			code |= s.encode(code, InstructionFormat.SBIT);
			code |= rn.encode(code, InstructionFormat.RN);
			code |= rd.encode(code, InstructionFormat.RD);

			return code;
		}
	}
	
	/**
	 * Same as CommonShifterEncoder1 without Rn, for the move forms, whose Rn field stays zero.
	 */
	public static class CommonShifterEncoder2 extends InstructionFormat {
		// This format is used for MOV, MVN
		public int encode(int code, LinkedList operands) {
			// operands: ConditionCode, SBit, Register: Rd and shifter operand
			assert operands != null
					&& operands.size() >= 3
					&& operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof InstructionObject.SBit
					&& operands.get(2) instanceof InstructionObject.Register;

			InstructionObject.ConditionCode cc = (InstructionObject.ConditionCode) operands
					.removeFirst();
			InstructionObject.SBit s = (InstructionObject.SBit) operands
					.removeFirst();
			InstructionObject.Register rd = (InstructionObject.Register) operands
					.removeFirst();
			// Shifter operand stays in the operands and is encoded by its own
			// format

			// Clear bits 26-27
			code &= 0xf3ffffff;

			code |= cc.encode(code, InstructionFormat.COND);
			code |= s.encode(code, InstructionFormat.SBIT);
			code |= rd.encode(code, InstructionFormat.RD);

			return code;
		}
	}	

	/**
	 * Compare and test first half: takes only ConditionCode and Rn, forces S on through SBITON,
	 * and leaves the Rd bits 12-15 zero.
	 */
	public static class CommonShifterEncoder3 extends InstructionFormat {
		// This format is used for CMN, CMP, TEQ and TST, which always have the
		// S bit set and have no Rd.
		public int encode(int code, LinkedList operands) {
			// operands: ConditionCode, Register, and a shifter operand
			assert operands != null
					&& operands.size() >= 2
					&& operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof InstructionObject.Register;

			InstructionObject.ConditionCode cc = (InstructionObject.ConditionCode) operands
					.removeFirst();
			InstructionObject.Register rn = (InstructionObject.Register) operands
					.removeFirst();
			// Shifter operand stays in the operands and is encoded by its own
			// format

			// Clear bits 26-27
			code &= 0xf3ffffff;

			// set sbit TRUE for these instructions
			InstructionObject.SBit s = InstructionObject.SBITON;

			code |= cc.encode(code, InstructionFormat.COND);
			code |= s.encode(code, InstructionFormat.SBIT);
			code |= rn.encode(code, InstructionFormat.RN);

			return code;
		}
	}	
	
	//-------------------------------------------------------------------
	//Classes that encode simple shifter instructions.

	public static class ADCEncoder extends CommonShifterEncoder1 {
		/**
		 * Opcode 0101: 0x05 << 21 = 0x00A00000.
		 */
		private final int OP = 0x05;

		public int encode(int code, LinkedList operands) {

			// The superclass must run first. It removes the four leading operands and clears bits
			// 26-27, leaving the shifter operand at the head of the list.
			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}

	public static class ADDEncoder extends CommonShifterEncoder1 {
		private final int OP = 0x04;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}
	
	public static class ANDEncoder extends CommonShifterEncoder1 {
		private final int OP = 0x0;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}
	
	/**
	 * Encodes a branch to a Label: consumes a ConditionCode and a Label, and throws if the target
	 * is misaligned or out of reach.
	 */
	public static class BEncoder extends InstructionFormat {
		// cond 101L, with L=0
		public int encode(int code, LinkedList operands) throws Exception {
			assert operands != null
					&& operands.size() == 2
					&& operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof Label;

			InstructionObject.ConditionCode cc = (InstructionObject.ConditionCode) operands
					.removeFirst();
			Label l = (Label) operands.removeFirst();

			// pc reads as the current address plus 8
			int base = Format.currentFormat.getAddress() + 8;
			// Offsets count from the pc value, which is the instruction address plus 8, read from
			// Format.currentFormat. That field must hold this instruction's address when encode
			// runs. For example, at 0x1000 with the label at 0x0FF8, the base is 0x1008 and the
			// offset is -16.
			int byteoffset = l.getAddress() - base;

			// Java's % keeps the sign of the dividend, so -6 % 4 is -2 and misaligned backward
			// targets are caught as well.
			if (byteoffset % 4 != 0) {
				throw new Exception("Target address for label "+l.lineString()+" is not word aligned!");
			}

			// The bounds are -2^25 and 2^25 - 4, the reach of a signed 24-bit word offset shifted
			// left by 2.
			if (byteoffset < -33554432 || byteoffset > 33554428) {
				throw new Exception("Target address for label "+l.lineString()+" is to far from branching location");
			}

			// b, 101'0' cond
			code |= cc.encode(code, COND);
			// The arithmetic shift keeps the sign, and masking to 24 bits stores it as two's
			// complement: -16 becomes -4, then 0xFFFFFC.
			code |= (byteoffset >> 2) & 0x00ffffff;
			// 5 << 25 writes 101 into bits 25-27. L (bit 24) stays clear for a plain branch.
			code |= (5 << BOPCODE);
			return code;
		}
	}
	
	/**
	 * Same checks and fields as BEncoder, and it also sets L (bit 24) for branch with link.
	 */
	public static class BLEncoder extends InstructionFormat {
		// cond 101L, with L=1
		public int encode(int code, LinkedList operands) throws Exception {
			assert operands != null
					&& operands.size() == 2
					&& operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof Label;

			InstructionObject.ConditionCode cc = (InstructionObject.ConditionCode) operands
					.removeFirst();
			Label l = (Label) operands.removeFirst();

			// pc reads as the current address plus 8
			int base = Format.currentFormat.getAddress() + 8;
			int byteoffset = l.getAddress() - base;

			if (byteoffset % 4 != 0) {
				throw new Exception("Target address for label "+l.lineString()+" is not word aligned!");
			}

			if (byteoffset < -33554432 || byteoffset > 33554428) {
				throw new Exception("Target address for label "+l.lineString()+" is to far from branching location");
			}

			// bl, 101'1' cond
			code |= cc.encode(code, COND);
			code |= (byteoffset >> 2) & 0x00ffffff;
			code |= (1 << LBIT);
			code |= (5 << BOPCODE);
			return code;
		}
	}
	
	public static class BICEncoder extends CommonShifterEncoder1 {
		private final int OP = 0x0e;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}	

	public static class CMNEncoder extends CommonShifterEncoder3 {
		private final int OP = 0x0b;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}	
	
	public static class CMPEncoder extends CommonShifterEncoder3 {
		private final int OP = 0x0a;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}		
	
	public static class EOREncoder extends CommonShifterEncoder1 {
		private final int OP = 0x01;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}	
	
	public static class MOVEncoder extends CommonShifterEncoder2 {
		private final int OP = 0x0d;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}	

	public static class MVNEncoder extends CommonShifterEncoder2 {
		private final int OP = 0x0f;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}	
	
	public static class ORREncoder extends CommonShifterEncoder1 {
		private final int OP = 0x0c;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}	

	public static class RSBEncoder extends CommonShifterEncoder1 {
		private final int OP = 0x03;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}

	public static class RSCEncoder extends CommonShifterEncoder1 {
		private final int OP = 0x07;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}	
	}
	
	public static class SBCEncoder extends CommonShifterEncoder1 {
		private final int OP = 0x06;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}	
	}
	
	public static class SUBEncoder extends CommonShifterEncoder1 {
		private final int OP = 0x2;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}
	
	public static class TEQEncoder extends CommonShifterEncoder3 {
		private final int OP = 0x09;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}	

	public static class TSTEncoder extends CommonShifterEncoder3 {
		private final int OP = 0x08;

		public int encode(int code, LinkedList operands) {

			code = super.encode(code, operands);
			code |= (OP << (InstructionFormat.OPCODE));
			return code;
		}
	}	
	
	//------------------------------------
		
	//Load or Store
	public static class Load extends InstructionFormat {
		/**
		 * Sets L (bit 20) for loads; Store adds nothing, so its transfers keep bit 20 clear.
		 */
		public int encode(int code, LinkedList operands) {
			return code = code | (1 << InstructionFormat.LSBIT);
		}
	}
	
	public static class Store extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			return code;
		}
	}		
	
	/**
	 * Consumes ConditionCode and Rd, then leaves the rest of the list for an addressing-mode
	 * format, which supplies Rn, the offset and bit 26.
	 */
	public static class LDREncoder extends Load {
	  	public int encode(int code, LinkedList operands){
			// Asserts run only with -ea. Without them, a wrong type shows up as a
			// ClassCastException at the cast, and an empty list as a NoSuchElementException from
			// removeFirst.
			assert (operands != null && operands.get(0) instanceof InstructionObject.ConditionCode &&	operands.get(1) instanceof InstructionObject.Register);
			InstructionObject.ConditionCode c=(InstructionObject.ConditionCode)operands.removeFirst();
			InstructionObject.Register rd=(InstructionObject.Register)operands.removeFirst();	
			
  			// Load.encode ignores the list and only sets bit 20.
  			code|=super.encode(code, operands);
	  		code|=c.encode(code, COND);
	  		code|=rd.encode(code, RD);
	  		return code;
	  	}	  	
	  }

	/**
	 * Mirrors LDREncoder, with bit 20 left clear.
	 */
	public static class STREncoder extends Store {
	  	public int encode(int code, LinkedList operands){
			assert (operands != null && operands.get(0) instanceof InstructionObject.ConditionCode &&	operands.get(1) instanceof InstructionObject.Register);
			InstructionObject.ConditionCode c=(InstructionObject.ConditionCode)operands.removeFirst();
			InstructionObject.Register rd=(InstructionObject.Register)operands.removeFirst();	
			
  			code|=super.encode(code, operands);
	  		code|=c.encode(code, COND);
	  		code|=rd.encode(code, RD);
	  		return code;
	  	}	  	

	}

	/**
	 * Block-transfer store: consumes only the ConditionCode. Rn and the register list are left for
	 * LoadStoreMultiple, and the P and U bits for IA, IB, DA or DB.
	 */
	public static class STRMEncoder extends Store {
		public int encode(int code, LinkedList operands){
		assert (operands != null && operands.get(0) instanceof InstructionObject.ConditionCode);
	  		
	  		InstructionObject.ConditionCode c=(InstructionObject.ConditionCode)operands.removeFirst();	  		
	  		
	  		code|=c.encode(code, COND);
	  		
	  		return super.encode(code, operands);
		}
	}
	
	/**
	 * Block-transfer load: the same as STRMEncoder plus bit 20.
	 */
	public static class LDRMEncoder extends Load {
    	public int encode(int code, LinkedList operands){
			assert (operands != null && operands.get(0) instanceof InstructionObject.ConditionCode);
    		
    		InstructionObject.ConditionCode c=(InstructionObject.ConditionCode)operands.removeFirst();	  			 
	  		code|=c.encode(code, COND);
    		
    		return super.encode(code, operands);
    	}  	  
      }
	  
	/**
	 * Consumes Rn, then builds the 16-bit register-list field from the registers still in the
	 * list. Registers are matched by identity against the InstructionObject constants. PC, SP and
	 * LR map to bits 15, 13 and 14, a repeated register sets its bit once, and an unmatched one
	 * adds nothing. For example, R0, R2, LR gives 0x4005.
	 */
	public static class LoadStoreMultiple extends InstructionFormat {
		// operands: Rn followed by the registers of the list
		public int encode(int code, LinkedList operands) {
			assert operands != null;
			InstructionObject.Register rn = (InstructionObject.Register) operands
					.removeFirst();
			code |= rn.encode(code, InstructionFormat.RN);
			// The iterator only reads, so the list registers stay in operands after this call.
			Iterator iterator = operands.iterator();
			int bitmap = 0x00000000;
			while (iterator.hasNext()) {
				// Any non-Register element throws ClassCastException here, since the assert above
				// checks only for null.
				InstructionObject.Register r = (InstructionObject.Register) iterator.next();
				if (r == InstructionObject.R0)
					bitmap |= (1 << 0);
				else if (r == InstructionObject.R1)
					bitmap |= (1 << 1);
				else if (r == InstructionObject.R2)
					bitmap |= (1 << 2);
				else if (r == InstructionObject.R3)
					bitmap |= (1 << 3);
				else if (r == InstructionObject.R4)
					bitmap |= (1 << 4);
				else if (r == InstructionObject.R5)
					bitmap |= (1 << 5);
				else if (r == InstructionObject.R6)
					bitmap |= (1 << 6);
				else if (r == InstructionObject.R7)
					bitmap |= (1 << 7);
				else if (r == InstructionObject.R8)
					bitmap |= (1 << 8);
				else if (r == InstructionObject.R9)
					bitmap |= (1 << 9);
				else if (r == InstructionObject.R10)
					bitmap |= (1 << 10);
				else if (r == InstructionObject.R11)
					bitmap |= (1 << 11);
				else if (r == InstructionObject.R12)
					bitmap |= (1 << 12);
				else if (r == InstructionObject.R13)
					bitmap |= (1 << 13);
				else if (r == InstructionObject.R14)
					bitmap |= (1 << 14);
				else if (r == InstructionObject.R15)
					bitmap |= (1 << 15);
				else if (r == InstructionObject.PC)
					bitmap |= (1 << 15);
				else if (r == InstructionObject.SP)
					bitmap |= (1 << 13);
				else if (r == InstructionObject.LR)
					bitmap |= (1 << 14);
			}

			code|=bitmap;
			
			return code;
		}
	}
	
	public static class LoadStoreMultipleWBit extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			// 0x200000 is bit 21, the W (write-back) bit.
			return code|=(0x200000);
		}
	}
	
	public static class LoadStoreMultipleIA extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			// Bit 27 puts the word in block-transfer class 100. 0x800000 is U (bit 23), giving
			// increment-after.
			code|=(0x8000000);
			code|=(0x800000);
			return code;
		}
	}

	public static class LoadStoreMultipleIB extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			code|=(0x8000000);
			// 0x1800000 sets P (bit 24) and U (bit 23), giving increment-before.
			code|=(0x1800000);
			return code;
		}
	}

	public static class LoadStoreMultipleDA extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			// With P and U both clear, the order is decrement-after.
			code|=(0x8000000);
			return code;
		}
	}

	public static class LoadStoreMultipleDB extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			code|=(0x8000000);
			// 0x1000000 is P (bit 24) with U clear, giving decrement-before.
			code|=(0x1000000);
			return code;
		}
	}

	/**
	 * Consumes a ConditionCode and an Integer. The Integer is masked to 24 bits, so higher bits
	 * are dropped: 0x1000005 becomes 5.
	 */
	public static class SWIEncoder extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert (operands != null && operands.size() == 2
					&& operands.get(0) instanceof InstructionObject.ConditionCode && operands
					.get(1) instanceof Integer);
			InstructionObject.ConditionCode cc = (InstructionObject.ConditionCode) operands
					.removeFirst();
			Integer function = (Integer) operands.removeFirst();

			code|=cc.encode(code, COND);
			code |= (function.intValue() & 0x00ffffff); // 24-bit comment field
			// 0xf << 24 sets bits 24-27, the software-interrupt class.
			code |= (0xf << 24); // bits 24-27

			return code;
		}
	}	
	
	/**
	 * Consumes ConditionCode, SBit, Rd, Rm and Rs, in that order. Rd goes at bit 16, Rm at bit 0
	 * and Rs at bit 8, and 0x9 << 4 writes 1001 into bits 4-7, the multiply pattern.
	 */
	public static class MULEncoder extends InstructionFormat {
		public int encode(int code, LinkedList operands) {
			assert (operands != null && operands.size() == 5
					&& operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof InstructionObject.SBit
					&& operands.get(2) instanceof InstructionObject.Register
					&& operands.get(2) instanceof InstructionObject.Register
					&& operands.get(2) instanceof InstructionObject.Register);

			InstructionObject.ConditionCode c = (InstructionObject.ConditionCode) operands
					.removeFirst();
			InstructionObject.SBit s = (InstructionObject.SBit) operands
					.removeFirst();
			InstructionObject.Register rd = (InstructionObject.Register) operands
					.removeFirst();
			InstructionObject.Register rm = (InstructionObject.Register) operands
					.removeFirst();
			InstructionObject.Register rs = (InstructionObject.Register) operands
					.removeFirst();

			code|=c.encode(code, InstructionFormat.COND);
			code|=s.encode(code, InstructionFormat.SBIT);
			code|=rd.encode(code, InstructionFormat.MULRD);
			code|=rm.encode(code, InstructionFormat.RM);
			code|=rs.encode(code, InstructionFormat.RS);
			code|=(0x9<<4);
			
			return code;
		}
	}
	
	  /**
	   * Encodes a load of the word at a label as a pc-relative LDR with an
	   * immediate offset.
	   */	  
	  public static class LDRLabelSyntheticEncoder extends LDREncoder{
		  /**
		   * Replaces the label with a pc-relative offset. The three removals empty the list, which
		   * is then refilled as ConditionCode, Rd, PC, Sign, offset. LDREncoder takes the first
		   * two and leaves PC, Sign and offset, the layout AddressingModeImm expects.
		   */
		  public int encode(int code, LinkedList operands) {
				assert (operands != null && operands.size() == 3 && operands.get(0) instanceof InstructionObject.ConditionCode &&
						operands.get(1) instanceof InstructionObject.Register&&
						operands.get(2) instanceof Label);

				InstructionObject.ConditionCode c=(InstructionObject.ConditionCode)operands.removeFirst();
				InstructionObject.Register r=(InstructionObject.Register)operands.removeFirst();
		  		Label l=(Label)operands.removeFirst();
				
		  		InstructionObject.Sign s;
		  		// The sign follows which side of pc (the address plus 8) the label lies on. At
		  		// 0x100, a label at 0x200 gives PLUS 248 and one at 0x80 gives MINUS 136; a label
		  		// exactly at pc gives PLUS 0.
		  		int currentAddress=Format.currentFormat.getAddress();
		  		int offset;
		  		
		  		// pc reads as the current address plus 8
		  		if(currentAddress+8<=l.getAddress()){
		  			s=InstructionObject.PLUS;
		  			offset=l.getAddress()-currentAddress-8;
		  		}else{
		  			s=InstructionObject.MINUS;
		  			offset=currentAddress-l.getAddress()+8;
		  		}
		  		
		  		operands.add(c);
	  			operands.add(r);
				operands.add(InstructionObject.PC);
		  		operands.add(s);
		  		// The offset is not range-checked here, so it must fit the 12-bit field of
		  		// whichever mode encodes it.
		  		operands.add(new Integer(offset));
	  			
	  			return super.encode(code, operands);
		  	}	  	
	  }
	  
	  /**
	   * Encodes the address of a label as a pc-relative ADD or SUB.
	   */
	  public static class ADRLabelSyntheticEncoder extends InstructionFormat {
		  /**
		   * Builds the label's address as ADD or SUB Rd, PC, #offset through a nested Format. The
		   * incoming code is not used; the result comes from that Format alone.
		   */
		  public int encode(int code, LinkedList operands) throws Exception {
				assert (operands != null && operands.size() == 3 && operands.get(0) instanceof InstructionObject.ConditionCode &&
						operands.get(1) instanceof InstructionObject.Register&&
						operands.get(2) instanceof Label);

				InstructionObject.ConditionCode c=(InstructionObject.ConditionCode)operands.removeFirst();
				InstructionObject.Register r=(InstructionObject.Register)operands.removeFirst();
		  		Label l=(Label)operands.removeFirst();
				
		  		InstructionFormat op;
		  		// Uses the same pc rule as the LDR form. At 0x1000, a label at 0x1010 gives ADD
		  		// #8, and one at 0x0F00 gives SUB #0x108, which the immediate search encodes as
		  		// 0x42 rotated right by 30.
		  		int currentAddress=Format.currentFormat.getAddress();
		  		int labeloffset;
		  		
		  		// pc reads as the current address plus 8
		  		if(l.getAddress()>=currentAddress+8){
		  			labeloffset=l.getAddress()-currentAddress-8;
		  			op=ADD;
		  		}else{
		  			labeloffset=currentAddress-l.getAddress()+8;
		  			op=SUB;
		  		}
		  		
		  		// The ADD or SUB encoder takes ConditionCode, SBITOFF, Rd and PC as Rn, and
		  		// SHIFTEROPERANDIMM takes the offset, so the appended order must match. An offset
		  		// with no rotated 8-bit form throws from there.
		  		Format f=new Format();
		  		f.add(op).add(SHIFTEROPERANDIMM);
		  		operands.add(c);
		  		operands.add(InstructionObject.SBITOFF);
		  		operands.add(r);
		  		operands.add(InstructionObject.PC);
		  		operands.add(new Integer(labeloffset));
		  		
		  		// The same list object, now refilled, is handed to the nested Format.
		  		f.setOperands(operands);
		  		
		  		return f.encode();
		  	}	  	
	  }
	  
	/**
	 * Builds LDR r1, [r2, #0] as a pre-indexed word transfer with W clear, through a nested
	 * Format. The incoming code is not used.
	 */
	public static class LDRR0AndImmediateOffset extends InstructionFormat {
		public int encode(int code, LinkedList operands) throws Exception {
			assert (operands != null && operands.size() == 3 && operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof InstructionObject.Register && operands.get(2) instanceof InstructionObject.Register);

			InstructionObject.ConditionCode c = (InstructionObject.ConditionCode) operands.removeFirst();
			InstructionObject.Register r1 = (InstructionObject.Register) operands.removeFirst();
			InstructionObject.Register r2 = (InstructionObject.Register) operands.removeFirst();

			Format f = new Format();

			// LDR takes the ConditionCode and r1 as Rd. AMIMM then finds exactly r2, PLUS and 0,
			// which matches its size check. The last three formats consume nothing, and P is also
			// set by AMIMM.
			f.add(LDR).add(AMIMM).add(WORDAccess).add(PREIndexed).add(WBITOFF);

			operands.add(c);
			operands.add(r1);
			operands.add(r2);
			operands.add(InstructionObject.PLUS);
			operands.add(new Integer(0));

			f.setOperands(operands);

			return f.encode();
		}
	}	

	/**
	 * Same as LDRR0AndImmediateOffset but a store, so bit 20 stays clear.
	 */
	public static class STRR0AndImmediateOffset extends InstructionFormat {
		public int encode(int code, LinkedList operands) throws Exception {
			assert (operands != null && operands.size() == 3 && operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof InstructionObject.Register && operands.get(2) instanceof InstructionObject.Register);

			InstructionObject.ConditionCode c = (InstructionObject.ConditionCode) operands.removeFirst();
			InstructionObject.Register r1 = (InstructionObject.Register) operands.removeFirst();
			InstructionObject.Register r2 = (InstructionObject.Register) operands.removeFirst();

			Format f = new Format();

			f.add(STR).add(AMIMM).add(WORDAccess).add(PREIndexed).add(WBITOFF);

			operands.add(c);
			operands.add(r1);
			operands.add(r2);
			operands.add(InstructionObject.PLUS);
			operands.add(new Integer(0));

			f.setOperands(operands);

			return f.encode();
		}
	}		

	/**
	 * Byte load: BYTEAccess sets bit 22; everything else matches the word load.
	 */
	public static class LDRBR0AndImmediateOffset extends InstructionFormat {
		public int encode(int code, LinkedList operands) throws Exception {
			assert (operands != null && operands.size() == 3 && operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof InstructionObject.Register && operands.get(2) instanceof InstructionObject.Register);

			InstructionObject.ConditionCode c = (InstructionObject.ConditionCode) operands.removeFirst();
			InstructionObject.Register r1 = (InstructionObject.Register) operands.removeFirst();
			InstructionObject.Register r2 = (InstructionObject.Register) operands.removeFirst();

			Format f = new Format();

			f.add(LDR).add(AMIMM).add(BYTEAccess).add(PREIndexed).add(WBITOFF);

			operands.add(c);
			operands.add(r1);
			operands.add(r2);
			operands.add(InstructionObject.PLUS);
			operands.add(new Integer(0));

			f.setOperands(operands);

			return f.encode();
		}
	}

	/**
	 * Byte store: bit 22 set, bit 20 clear, with the same operand layout as the other three.
	 */
	public static class STRBR0AndImmediateOffset extends InstructionFormat {
		public int encode(int code, LinkedList operands) throws Exception {
			assert (operands != null && operands.size() == 3 && operands.get(0) instanceof InstructionObject.ConditionCode
					&& operands.get(1) instanceof InstructionObject.Register && operands.get(2) instanceof InstructionObject.Register);

			InstructionObject.ConditionCode c = (InstructionObject.ConditionCode) operands.removeFirst();
			InstructionObject.Register r1 = (InstructionObject.Register) operands.removeFirst();
			InstructionObject.Register r2 = (InstructionObject.Register) operands.removeFirst();

			Format f = new Format();

			f.add(STR).add(AMIMM).add(BYTEAccess).add(PREIndexed).add(WBITOFF);

			operands.add(c);
			operands.add(r1);
			operands.add(r2);
			operands.add(InstructionObject.PLUS);
			operands.add(new Integer(0));

			f.setOperands(operands);

			return f.encode();
		}
	}		

}
