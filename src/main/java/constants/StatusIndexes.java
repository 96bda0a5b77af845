/*
 * Holds eight int constants copied from the shared CodeList by index 0 through 7 in the static
 * initializer, so their values are fixed once the class loads.
 */
package constants;

import draverio.sdk.CodeList;

/**
 * Reads the eight function codes of the DraveRio service (CodeList) once, when the class is
 * loaded.
 */
public class StatusIndexes {
    public static final CodeList table = new CodeList();

    public final static int value0;
    public final static int value1;
    public final static int value2;
    public final static int value3;
    public final static int value4;
    public final static int value5;
    public final static int value6;
    public final static int value7;

    static {
        // table is already built here because static initializers run in textual order. A null
        // entry fails when unboxed and a non-Integer entry fails the cast; either way class
        // initialization throws ExceptionInInitializerError.
        value0 = (Integer) table.get(0);
        value1 = (Integer) table.get(1);
        value2 = (Integer) table.get(2);
        value3 = (Integer) table.get(3);
        value4 = (Integer) table.get(4);
        value5 = (Integer) table.get(5);
        value6 = (Integer) table.get(6);
        value7 = (Integer) table.get(7);
    }

}
