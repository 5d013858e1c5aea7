/*
 * Data holder for one key event. The soft-key checks compare its code with the first or second
 * entry of softKeys, so the third entry is never tested here.
 */
package dorbedor;

/**
 key press/release container
 */
public final class KeyEvent {
    public int code;
    /** current state: 1 pressed, 2 released, 3 held */
    public int state = -1;
    /** softkey codes */
    public final static int softKeys[] = {-6, -7, -8};

    /** frame-ticks held */
    public int ticks;
    public boolean consumed = false;

    public final String toString() {
        return "key-event code="+code+" state="+state;
    }
    public final boolean isLeftSoftKey() {
        if (KeyEvent.softKeys[0] == this.code) {
            return true;
        }
        return false;
    }
    public final boolean isRightSoftKey() {
        if (KeyEvent.softKeys[1] == this.code) {
            return true;
        }
        return false;
    }
}
