/*
 * Holds a mutable level that starts at 1 and an enabled flag that starts off.
 */
package app.state;

public final class DisplayState {
    public int level = 1;
    public boolean enabled = false;
}
