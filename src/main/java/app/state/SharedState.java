/*
 * Holds one static counter shared across the program, starting at zero.
 */
package app.state;

public class SharedState {
    public static int count = 0;
}
