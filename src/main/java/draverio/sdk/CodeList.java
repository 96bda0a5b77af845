/*
 * ArrayList pre-filled with the Integer codes 100 through 107 at indices 0 through 7.
 */
package draverio.sdk;

import java.util.ArrayList;

public final class CodeList extends ArrayList {
    public CodeList() {
        this.add(0, 100);
        this.add(1, 101);
        this.add(2, 102);
        this.add(3, 103);
        this.add(4, 104);
        this.add(5, 105);
        this.add(6, 106);
        this.add(7, 107);
    }
}
