/*
 * Declares one operation, load, returning an int result.
 */
package torvalix;

public interface Loader {
    public int load();
}
