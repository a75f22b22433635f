/*
 * Declares a single no-argument boolean test, check, for implementers to answer.
 */
package unnamed;

public interface Checkable
{
    boolean check();
}
