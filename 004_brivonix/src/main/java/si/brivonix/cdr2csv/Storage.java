/*
 * Keeps the last exported id in one static field, starting at -1.
 */
package si.brivonix.cdr2csv;

public class Storage {
    public static Long LAST_PKEY = -1L;
}
