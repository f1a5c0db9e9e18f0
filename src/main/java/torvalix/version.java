/*
 * Holds fixed strings identifying this build of the simulator.
 */
package torvalix;

public class version
{
	public static final String version = "1.1.0042";
	public static final String compileDate = "14/10/2007";
	public static final String authors = "Alex Doe, Sam Roe and Kim Poe";
}
