/*
 * Its constructor turns off debug, trace, watch and verbose switches held as static fields on
 * other classes; the two static methods toggle only the Watcher and ELFLoader verbose switches.
 */
package torvalix;

public class DebugInitializer {
	
	public DebugInitializer() {
        ARMRegisters.debug = false;
        ARMRegisters.executionTrace = false;
        ARMRegisters.watch = false;
        ELFLoader.debug = false;
        OSProc.debug = false;
        Watcher.verbose = false;
        ELFLoader.verbose = false;
        B.debug = false;
        LDM.debug = false;
        SWI.debug = false;
	}
	
	public static void VerboseOn () {
		Watcher.verbose = true;
		ELFLoader.verbose = true;
	}
	
	public static void VerboseOff () {
		Watcher.verbose = false;
		ELFLoader.verbose = false;
	}
}
