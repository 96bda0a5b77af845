/*
 * Holds a list of string arguments as a queue, handing them out front to back and lowercasing each
 * one it consumes.
 */
package com.android.quickstep;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

class ArgList extends LinkedList<String> {
    public ArgList(List<String> arguments) {
        super(arguments);
    }

    public String nextArg() {
        return pollFirst().toLowerCase(Locale.getDefault());
    }

    /**
     * Returns the head without removing it and without lowercasing.
     */
    public String peekArg() {
        return peekFirst();
    }
}
