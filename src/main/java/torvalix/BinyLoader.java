package torvalix;

public class BinyLoader implements Loader {
  private BinyFile _file;
  private ARMMemory _mem;
  private String[] _args;

  public BinyLoader(ARMMemory mem, BinyFile file, String[] args) {
    _file = file;
    _mem = mem;
    _args = args;
  }

  /**
   * Maps and copies text, then data right after it, starting at the text address. Returns that
   * address as the starting PC, or -1 if any mapping or copy throws.
   */
  public int load()
  {
    BinyFile.TextSection ts = _file.getTextSection();
    int startPC = ts._startAddr;
    byte[] textDat = ts._data;
    byte[] dataDat = _file.getDataSection()._data;
    int totalSize = textDat.length + dataDat.length;
    // Rounds the combined size up to whole 1024-byte units: 2500 bytes gives 3.
    int numPages = (totalSize/1024);
    if ((totalSize%1024)>0) numPages++;
    try {
      _mem.mmap(startPC, numPages);
      _mem.memcpy(startPC, textDat, true, true, true);
      _mem.memcpy(startPC+textDat.length, dataDat, true, true, true);
      // now map a 16 page stack region
      _mem.mmap(MemoryMap.stackLow, 16);
      // and initialize the stack pointer in register 13 to the top of that region...
      ARMRegisters._registers[ARMRegisters.SP] = MemoryMap.stackHigh;
      // and return the starting PC (text section starting address)
      return startPC;
    }
    catch (Exception e)
    {
    }
    return -1;
  }
}
