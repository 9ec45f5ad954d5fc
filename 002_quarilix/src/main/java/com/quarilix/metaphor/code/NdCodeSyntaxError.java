/*
 * Records a syntax error message over a range of text offsets, with an optional exception, and
 * converts it to and from a message|start|end string.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.util.Arrays;
import java.util.Iterator;

public class NdCodeSyntaxError implements NdCodeElement, NdHmiSerializableType {

    private int startOffset;
    private int endOffset;
    private String message;

    /**
     * Not part of the serialized form, so an error rebuilt from a string returns null here.
     */
    private Exception exception;

    public NdCodeSyntaxError(int startOffset, int endOffset, String message) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.message = message;
    }

    public NdCodeSyntaxError(int startOffset, int endOffset, String message, Exception exception) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.message = message;
        this.exception = exception;
    }

    public NdCodeSyntaxError(String serialized) {
        // The message comes first, so it must not contain "|": with message "a|b", parseInt would
        // read "b" as the start offset and throw NumberFormatException.
        Iterator<String> tokenizer = Arrays.asList(serialized.split("\\|", -1)).iterator();
        message = tokenizer.next();
        startOffset = Integer.parseInt(tokenizer.next());
        endOffset = Integer.parseInt(tokenizer.next());
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * Adds each argument as a delta to the matching offset.
     */
    public void offsetIndexes(int offset, int endOffset) {
        startOffset += offset;
        this.endOffset += endOffset;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() { return exception;}

    public String serializeValue() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(message).append('|').append(startOffset)
                .append('|').append(endOffset);
        return buffer.toString();
    }
}
