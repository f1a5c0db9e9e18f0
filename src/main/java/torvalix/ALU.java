package torvalix;

public class ALU
{
	/**
	 * Shifter carry-out, a static shared between calls; AND reads it after calling aluShift.
	 */
	public static boolean C = false;

	public static int aluShift(int instruction) throws Exception
	{
		//Shifter carry out, starts as the current carry flag
		C = ARMRegisters._cpsr.getC();
		int imm;
		//If bit 25 is 0, operand 2 is a register
		if((instruction & 0x2000000) == 0)
		{
			int rm = instruction & 0xf;

			boolean isReg = false;
	
			//Shift length from bit 4
			int shift_amt;
			if((instruction & 0x10) != 0x10)
			{
				shift_amt = (instruction & 0xf80) >> 7;
				shift_amt = shift_amt & 0x1f;
			}
			else
			{
				isReg = true;
				int rs = (instruction & 0xf00) >> 8;
				//Only the bottom byte of Rs is the shift length
				shift_amt = ARMRegisters._registers[rs] & 0xff;
			}

			//The immediate value until now
			imm = ARMRegisters._registers[rm];
			//Shift type from bits 5-6
			int shift = (instruction & 0x60) >> 5;

			long immLong;

			switch(shift)
			{
				//Lsl
				case 0:	if(shift_amt == 0)
					{
						break;
					}
					// Exactly 32 still takes the long path, so C becomes bit 0 of Rm and the
					// result is 0.
					if(shift_amt > 32)
					{
						imm = 0;
						C = false;
						break;
					}
					// Zero-extended into a long so shifted-out bits land in bit 32, e.g.
					// 0x80000000 << 1 gives C true, imm 0.
					immLong = intToLongLSB(imm);
					immLong = immLong << shift_amt;
					//Bit 33 will be the carry of the shift
					C = checkLongBit(immLong, 32);
					imm = intFromLongLSB(immLong);
					System.out.println("imm = 0x" + Integer.toHexString(imm));
					break;
				//Lsr
				case 1:	//check if 0: an immediate 0 encodes a shift by 32
					if(shift_amt == 0 && isReg == false)
					{
						shift_amt = 32;
					}
					if(shift_amt == 0)
					{
						break;
					}
					if(shift_amt > 32)
					{
						imm = 0;
						C = false;
						break;
					}
					// Rm sits in the upper half so the last bit shifted out lands in bit 31, e.g.
					// 1 >>> 1 gives C true, result 0.
					immLong = intToLongMSB(imm);
					immLong = immLong >>> shift_amt;
					C = checkLongBit(immLong, 31);
					imm = intFromLongMSB(immLong);
					break;
				//Asr
				case 2: //check if 0: an immediate 0 encodes a shift by 32
					if(shift_amt == 0 && isReg == false)
					{
						shift_amt = 32;
					}
					if(shift_amt == 0)
					{
						break;
					}
					if(shift_amt > 32)
					{
						shift_amt = 32;
					}
					immLong = intToLongMSB(imm);
					// A signed shift copies bit 63, which is Rm's sign; clamping at 32 fills every
					// bit with the sign, and C equals it.
					immLong = immLong >> shift_amt;
					C = checkLongBit(immLong, 31);
					imm = intFromLongMSB(immLong);
					break;
				//Ror
				case 3: if(isReg == false && shift_amt == 0)
					{
						// rrx C, imm

						int lsb = imm & 1;
						imm = imm >>> 1;
						if(C == true)
						{
							//bit 31 = 1
							imm = imm | 0x80000000;
						}
						if(lsb == 1)
						{
							C = true;
						}
						else
						{
							C = false;
						}
					}
					else
					{
						// A register amount 0 leaves both value and C unchanged; C ends as the
						// last bit rotated into bit 31.
						for(int rot=0; rot<shift_amt; rot++)
						{
							//Rotate right
							//Put LSB in carry, shift right 1, put LSB at MSB
							int lsb = imm & 1;
							imm = imm >>> 1;
							if(lsb == 1)
							{
								//bit 31 = 1
								imm = imm | 0x80000000;
								C = true;
							}
							else
							{
								C = false;
							}
						}
					}
					break;
			}
		}
		//Otherwise, it is an immediate value
		else
		{
			imm = instruction & 0xff;
			int rot_imm = (instruction & 0xf00) >> 8;
			//Multiply by two, then perform a rotate right
			rot_imm = rot_imm * 2;
			if(rot_imm != 0)
			{
				for(int rot=0; rot < rot_imm; rot++)
				{
					//Rotate right
					//Put LSB in carry, shift right 1, put LSB at MSB
					int lsb = imm & 1;
					imm = imm >>> 1;
					if(lsb == 1)
					{
						//bit 31 = 1
						imm = imm | 0x80000000;
						C = true;
					}
					else
					{
						C = false;
					}
				}
			}
		}
		return imm;
	}

	//Test overflow from add
	public static boolean overflowFromAdd(int arg1, int arg2)
	{
		//If arg1, arg2 both > 0
		//if res < 0, set V
		//else if both < 0
		//if res >= 0, set V
		//else clear V
		if(arg1 >= 0 && arg2 >= 0)
		{
			int res = arg1 + arg2;
			if(res < 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if(arg1 < 0 && arg2 < 0)
		{
			int res = arg1 + arg2;
			if(res >= 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	//Test carry from add
	public static boolean carryFromAdd(int arg1, int arg2)
	{
		// 0xFFFFFFFF + 1 gives 0x1_00000000, so bit 32 is set and the result is true.
		long long1 = 0;
		long long2 = 0;
		//Convert arg1 and arg2 to unsigned values in a long
		//Use a long accumulator so the carry lands in bit 32
		for(int count = 31; count >= 0; count--)
		{
			long1 = long1 << 1;
			long2 = long2 << 1;

			long1 += (arg1 >> count) & 1;
			long2 += (arg2 >> count) & 1;
		}
		long res = long1 + long2;
		res = res >> 32;
		//If res > 0 - we had carry, set it
		if(res > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	//Test borrow
	public static boolean borrowFrom(int arg1, int arg2)
	{
		//If arg2 is -ve
		//Test if result is negative
		if(arg1 >= 0 && arg2 < 0)
		{
			int res = arg1 - arg2;
			if(res < 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		//If arg2 is positive
		//Test if result is non-negative
		//Which indicates a borrow occurred
		else if(arg1 < 0 && arg2 >= 0)
		{
			int res = arg1 - arg2;
			if(res >= 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	//Test if result of sub is pos
	public static boolean positiveFromSub(int arg1, int arg2)
	{
		//No borrow when arg1 >= arg2 as unsigned values
		return intToLongLSB(arg1) >= intToLongLSB(arg2);
	}

	//Test overflow from sub
	public static boolean overflowFromSub(int arg1, int arg2)
	{
		//If args have different signs and the result has a different sign than the first arg, set it overflow
		int result = arg1 - arg2;
		boolean negative1 = false;
		boolean negative2 = false;
		boolean negativeR = false;

		//Test MSB bit on arg1 and arg2
		int temp = arg1 & 0x80000000;
		if(temp == 0x80000000)
		{
			negative1 = true;
		}
		temp = arg2 & 0x80000000;
		if(temp == 0x80000000)
		{
			negative2 = true;
		}
		//If args have the same sign, no possibility of overflow, just return
		if(negative1 == negative2)
		{
			return false;
		}

		//Otherwise the args have different sign, test result sign
		//If it is different than arg1, we have overflow
		temp = result & 0x80000000;
		if(temp == 0x80000000)
		{
			negativeR = true;
		}
		if(negative1 != negativeR)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * -1 - val equals ~val, so the result is -val; 0x80000000 maps to itself.
	 */
	public static int twosComp(int val)
	{
		//Flip all bits and add 1
		int result = -1 - val;
		result = result + 1;
		return result;
	}

	/**
	 * -1 gives 0xFFFFFFFFL, not -1L.
	 */
	public static long intToLongLSB(int i)
	{
		long l = 0;
		for(int count = 31; count >= 0; count--)
		{
			l = l << 1;

			l += (i >> count)&1;
		}
		return l;
	}

	/**
	 * Bit 63 holds the int's sign bit.
	 */
	public static long intToLongMSB(int i)
	{
		long l = intToLongLSB(i);
		l = l << 32;
		return l;
	}

	/**
	 * Only bits 0-31 are kept.
	 */
	public static int intFromLongLSB(long l)
	{
		int i = 0;
		for(int count = 31; count >= 0; count--)
		{
			i = i << 1;
			i += (l >> count)&1;
		}
		return i;
	}

	public static int intFromLongMSB(long l)
	{
		l = l >>> 32;
		return intFromLongLSB(l);
	}

	public static boolean checkLongBit(long l, int bit)
	{
		if(((l >> bit)&1) == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
