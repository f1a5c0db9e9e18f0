package torvalix.swatch.formats;

import java.util.LinkedList;

/**
* An instance of an instruction that shares its encoder list, by reference,
* with the Format it was created from.
*/

public class InstructionInstance extends Format
{
    /**
     * Operands are not copied. The instance starts with an empty line until setLine and
     * setOperands are called.
     */
    public InstructionInstance(LinkedList encoderList)
    {
        this._encoderList = encoderList;
    }
    
}
