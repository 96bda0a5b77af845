/*
 * Stand-in for com.vivo.aisdk.a.b, the AI SDK's online engine interface, which ships only in the
 * SDK's obfuscated build (served by no registry). One method per online resource type.
 */
package com.vivo.aisdk.a;

import com.vivo.aisdk.base.request.Request;
import com.vivo.aisdk.exception.PendingException;

/**
 * The online calls of OnlineCommonRequest; each answers through the request's callback.
 */
public interface b {

    /** Medicine information for a resource id. */
    void a(Request request) throws PendingException;

    /** The medicine banner, which needs no resource id. */
    void b(Request request) throws PendingException;

    /** The shopping link of a resource id. */
    void c(Request request) throws PendingException;

    /** An advertisement for a resource id. */
    void d(Request request) throws PendingException;

    /** Any other resource type. */
    void e(Request request) throws PendingException;
}
