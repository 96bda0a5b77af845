package com.evmerel.launcher2.sdk.easytransfer.bean;

/**
 * A command the transfer app sends to the component-APK backup as JSON (Gson): 1 asks for the
 * data sizes, 2 for the backup of the packages themselves.
 */
public class TranslateCommand {

    /**
     * Set by Gson from the received JSON; there is no setter, so the value is only ever the parsed
     * one.
     */
    private int command;

    public int getCommand() {
        return command;
    }
}
