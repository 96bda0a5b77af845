/*
 * Filter chain for type 1, holding a single SyleTiaValidator and its own log tag.
 */
package app.filter;

import app.vcore.check.SyleTiaValidator;

public class SyleTiaFilterChain extends FilterChain {

    public SyleTiaFilterChain() {
        addFilter(new SyleTiaValidator());
    }

    @Override
    public String getLogTag() {
        return "NorlaTia_SyleTiaFilterChain";
    }
}
