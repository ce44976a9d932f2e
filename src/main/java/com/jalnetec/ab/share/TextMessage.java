/*
 * Carries a plain text message with no place or extra data.
 */
package com.jalnetec.ab.share;

public class TextMessage extends ShareMessage{

    public TextMessage(String message) {
        super(message);
    }

}
