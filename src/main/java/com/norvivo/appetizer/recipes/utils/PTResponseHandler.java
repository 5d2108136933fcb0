package com.norvivo.appetizer.recipes.utils;

/**
 * handle gets the response body, or the error message, which may be null.
 */
public abstract class PTResponseHandler {
    public PTResponseHandler() {}
    abstract public void handle(String content);
}
