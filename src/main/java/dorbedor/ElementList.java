/*
 * Keeps scene items in insertion order in a Vector. get casts each stored element back to
 * SceneItem, and clear empties the list without replacing the Vector.
 */
package dorbedor;

import java.util.Vector;

/**
 a list for holding scene elements
 */
public class ElementList {

    Vector items = null;

    public ElementList() {
        this.items = new Vector();
    }

    public final void clear() {
        this.items.removeAllElements();
    }

    public final int size() {
        return this.items.size();
    }


    public void add(SceneItem item) {
        this.items.addElement(item);
    }
    public final SceneItem get(int index) {
        return (SceneItem) this.items.elementAt(index);
    }
}
