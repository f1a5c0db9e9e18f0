/*
 * Holds the four condition flags of an ARM-style status word in one int: N in bit 31, Z in bit 30,
 * C in bit 29 and V in bit 28. It evaluates 4-bit condition codes against those flags. Each setter
 * sets or clears a single bit. conditionPassed reads the flags only through the getters, so it
 * sees whatever the setters last wrote.
 */
package torvalix;

/**
 * Current processor status register.
 */
public class CPSR {

    /**
     * Starts at zero, so all four flags read false until set; the methods here change only bits 28
     * to 31.
     */
    private int _cpsr = 0;

    public void setN(boolean n) {
        if (n) {
            // 1 << 31 is the sign bit, 0x80000000.
            _cpsr |= 1 << 31;
        } else {
            // Integer.MAX_VALUE is 0x7FFFFFFF, which has every bit set except bit 31, so this
            // clears only N. The other setters build the same kind of mask with ~(1 << k).
            _cpsr &= Integer.MAX_VALUE;
        }
    }

    public void setZ(boolean z) {
        if (z) {
            _cpsr |= 1 << 30;
        } else {
            _cpsr &= ~(1 << 30);
        }
    }


    public void setC(boolean c) {
        if (c) {
            _cpsr |= 1 << 29;
        } else {
            _cpsr &= ~(1 << 29);
        }
    }

    public void setV(boolean v) {
        if (v) {
            _cpsr |= 1 << 28;
        } else {
            _cpsr &= ~(1 << 28);
        }
    }

    public boolean getN() {
        // Comparing the masked value with the mask, not with zero, also works for bit 31, where
        // the masked value is negative.
        if ((_cpsr & (1 << 31)) == (1 << 31))
            return true;
        return false;
    }

    public boolean getZ() {
        if ((_cpsr & (1 << 30)) == (1 << 30))
            return true;
        return false;
    }

    public boolean getC() {
        if ((_cpsr & (1 << 29)) == (1 << 29))
            return true;
        return false;
    }

    public boolean getV() {
        if ((_cpsr & (1 << 28)) == (1 << 28))
            return true;
        return false;
    }

    /**
     * Maps each condition code from 0x0 to 0xF to its flag test; any other value matches no case
     * and returns false. For example, with N set and V set, GE (0xa) passes and LT (0xb) fails,
     * and GT (0xc) additionally needs Z clear.
     */
    public boolean conditionPassed(int cond) {

        boolean pass = false;

        switch (cond) {

            // EQ == 0x0 z==1
            case 0x0:
                if (getZ()) {
                    pass = true;
                }
                break;

            // NE == 0x1 z==0
            case 0x1:
                if (!getZ()) {
                    pass = true;
                }
                break;

            // CS == 0x2 AKA HS c==1
            case 0x2:
                if (getC()) {
                    pass = true;
                }
                break;

            // CC == 0x3 AKA LO c==0
            case 0x3:
                if (!getC()) {
                    pass = true;
                }
                break;

            // MI == 0x4 n==1
            case 0x4:
                if (getN()) {
                    pass = true;
                }
                break;

            // PL == 0x5 n==0
            case 0x5:
                if (!getN()) {
                    pass = true;
                }
                break;

            // VS == 0x6 v==1
            case 0x6:
                if (getV()) {
                    pass = true;
                }
                break;

            // VC == 0x7 v==0
            case 0x7:
                if (!getV()) {
                    pass = true;
                }
                break;

            // HI == 0x8 c==1 and z==0
            case 0x8:
                if (getC() && !getZ()) {
                    pass = true;
                }
                break;

            // LS == 0x9 c==0 or z==1
            case 0x9:
                if (!getC() || getZ()) {
                    pass = true;
                }
                break;

            // GE == 0xa n==v
            case 0xa:
                if (getN() == getV()) {
                    pass = true;
                }
                break;

            // LT == 0xb n!=v
            case 0xb:
                if (getN() != getV()) {
                    pass = true;
                }
                break;

            // GT == 0xc z==0 and n==v
            case 0xc:
                // This branch alone prints the three flags it tests to standard output each time
                // it is evaluated.
                System.out.println("z = " + getZ());
                System.out.println("n = " + getN());
                System.out.println("v = " + getV());
                if (!getZ() && (getN() == getV())) {
                    pass = true;
                }
                break;

            // LE == 0xD z==1 or n!=v
            case 0xd:
                if (getZ() || (getN() != getV())) {
                    pass = true;
                }
                break;

            // AL == 0xE any
            case 0xe:
                // Passes whatever the flags hold.
                pass = true;
                break;

            // NV == 0xF never
            case 0xf:
                pass = false;
                break;
        }

        return pass;
    }
}
