/*
 * Wraps one Tag in a final field so it can be passed as an event.
 */
package com.norvivo.appetizer.recipes;

import com.norvivo.appetizer.recipes.data.Tag;

public class TagMessageEvent {
    public final Tag message;

    public TagMessageEvent(Tag message) {
        this.message = message;
    }
}
