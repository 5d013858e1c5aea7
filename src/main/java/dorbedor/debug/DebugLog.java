/*
 * Writes tab-prefixed info and error lines to standard output, flushing after each so they appear
 * at once.
 */
package dorbedor.debug;

public final class DebugLog {
    public static void info(String aMsg) {
        System.out.println("info\t" + aMsg);
        System.out.flush();
    }

    public static void error(String aMsg) {
        System.out.println("error\t" + aMsg);
        System.out.flush();
    }
}
