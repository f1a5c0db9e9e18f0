/*
 * Runs the simulator's fetch-decode loop on its own thread, starting at the address given to the
 * constructor and working on the shared static state in ARMRegisters. It marks the run status as
 * running and loops until ARMRegisters.stop is set, an exception escapes or the instruction limit
 * is passed. It then refreshes the GUI, records the instruction count, prints timing figures,
 * reports any breakpoint to the GUI and marks the status stopped.
 */
package torvalix;

/**
 * this is a Thread object for the simulator to run in, so that the GUI can be
 * made to work properly.
 */
public class runThread extends Thread
{
    private int pc;
    private boolean breakpoint=false;

    public runThread( int counter )
    {
        this.pc = counter;
    }

    public void run()
    {
        // we're running!
        ARMRegisters.runStatus=ARMRegisters.RUNNING;
        
        long instruction_count = 0;
        long start = 0, end = 0;
        int fetch;
        float ns, ms, s;

        // make sure R15 is set correctly
        ARMRegisters._registers[ARMRegisters.PC] = pc+8;
        fetch=0;

        start = System.currentTimeMillis();

        if(ARMRegisters.debug)
            ARMRegisters.registerDump();

        while(!ARMRegisters.stop)
        {
            try {
                // R15 is kept 8 bytes ahead of the instruction being run, so the fetch reads PC-8;
                // starting from 0x8000, R15 holds 0x8008 and the first fetch reads 0x8000.
                ARMRegisters._oldR15 = ARMRegisters._registers[ARMRegisters.PC];
                // fetch next instruction
                fetch = ARMRegisters._memory.readWord( ARMRegisters._registers[ARMRegisters.PC] - 8 );
                System.out.println("PC = 0x"+Integer.toHexString(ARMRegisters._registers[ARMRegisters.PC]));
                
                if( ARMRegisters.executionTrace ){
                    String addr=Integer.toHexString(ARMRegisters.getPC()-8);
                    System.out.print("0x");
                    // Pads to eight hex digits: address 0x8000 gives "8000", so four zeros are
                    // printed first and the line shows 0x00008000.
                    for(int i=0;i<8-addr.length();i++){System.out.print("0");}
                    System.out.print(Integer.toHexString(ARMRegisters.getPC()-8));
                    System.out.print(" : ");
                    String inst=Integer.toHexString(fetch);
                    System.out.print("0x");
                    for(int i=0;i<8-inst.length();i++){System.out.print("0");}
                    System.out.println(inst);
                }
                
                // At a breakpoint the instruction is neither decoded nor counted, and the flag is
                // only acted on after the loop exits.
                if (ARMRegisters.checkBreakPoint()){
                    breakpoint = true;
                }else{
                    // decode instruction
                    ARMRegisters.decode( fetch );
                    ARMRegisters.prevBreakPC=-1;
                    if( ARMRegisters.watch )
                        ARMRegisters.watchCheck();
                                                                                    
                    // just keep going around until registers get dumped;
                    instruction_count++;
                    
                    if( ARMRegisters._maxInstCheck ){
                        // The check is strict, so with a limit of 100 the stop flag is set after
                        // the 101st decoded instruction.
                        if( instruction_count > ARMRegisters._maxInsts ){
                            ARMRegisters.stop = true;
                            // we need to update instr_count to the correct value
                            ARMRegisters.instr_count = (int)instruction_count;
                        }
                    }
                }
                
            }catch (Exception e){
                System.out.println("startUp exception: "+e.getMessage());
                System.out.println("at instruction address = 0x"+Integer.toHexString(ARMRegisters._registers[ARMRegisters.PC]-8));
                System.out.println("instruction count = "+instruction_count);
                e.printStackTrace();
                // An exception ends the run, but the statistics and status update below still
                // happen.
                break;
            }
        } // while not stopped
        
        if( ARMRegisters._gui != null )
            ARMRegisters._gui.UpdateRegisters();
        
        ARMRegisters.instr_count = (int)instruction_count;
        end = System.currentTimeMillis();
        // Timing has millisecond resolution, so the nanosecond figure is milliseconds times one
        // million; 2500 ms gives s = 2.5 and, for 5,000,000 instructions, 2,000,000 per second.
        ns = ((end - start)) * 1000000;
        s = ((end - start))/1000f;
        ms = (( end - start ));
        
        if(ARMRegisters.debug) ARMRegisters.registerDump();
        
        System.out.println("executed "+instruction_count+" instructions");
        System.out.println("total execution time (ns) = "+ns);
        System.out.println("total execution time (ms) = "+ms);
        System.out.println("total execution time (s)  = "+s);
        // Under one millisecond s is 0, and the float division prints Infinity, or NaN when no
        // instructions ran.
        System.out.println("instructions per second "+(instruction_count/s));
        
        // if we reached a breakpoint, tell the GUI
        if(breakpoint){
            breakpoint=false;
            ARMSimulatorGUI.reachedBreakPoint();
        }
        
        // we're idle
        ARMRegisters.runStatus=ARMRegisters.STOPPED;
    }
}
