package com.vivo.aisdk.model;

/** A result that an AI api returns to its callback as a parsed bean; it can be written back as JSON. */
public interface IBeanResult {
    /** The result as JSON text, null when it holds nothing. */
    String toJsonString();
}
