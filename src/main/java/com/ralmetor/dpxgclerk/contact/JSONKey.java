/*
 * Names the keys read from JSON responses; the access token is read under the key "value".
 */
package com.ralmetor.dpxgclerk.contact;

public interface JSONKey {
    /**
     * The constant name and its key differ, so search for the constant rather than the literal
     * when tracing token parsing.
     */
    String ACCESS_TOKEN = "value";
    String RESULT = "result";
    String MSG = "msg";
}
