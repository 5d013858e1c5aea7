/*
 * Splits a string at each occurrence of a literal delimiter, gathering the pieces in a Vector
 * before copying them into an array.
 */
package dorbedor;

import java.util.Vector;

public final class StringSplitter {
    public static String[] split(String str, String delim) {
        Vector v = new Vector();
        int beginIndex = 0;
        int index;
        while ((index = str.indexOf(delim, beginIndex)) > -1) {
            String s = str.substring(beginIndex, index);
            beginIndex = index + delim.length();
            v.addElement(s);
        }
        // The text after the last delimiter is always added, so "a." gives {"a", ""}.
        v.addElement(str.substring(beginIndex));
        String[] retval = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            retval[i] = v.elementAt(i).toString();
        }
        return retval;
    }
}
