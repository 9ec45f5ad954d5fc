/*
 * A categorized span of text offsets, such as a highlighted token, that can be shifted and
 * round-tripped through a start|end|category string.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.util.Arrays;
import java.util.Iterator;

public class NdCodeSyntaxElement implements NdCodeElement, NdHmiSerializableType {

    private int startOffset;
    private int endOffset;
    private String category;

    public NdCodeSyntaxElement(int start, int end, String category) {
        startOffset = start;
        endOffset = end;
        this.category = category;
    }

    public NdCodeSyntaxElement(String serializedValue) {
        // Start and end must be integer tokens, else Integer.parseInt throws
        // NumberFormatException; only three tokens are read, so a category containing "|" is cut
        // off at it.
        Iterator<String> tokenizer = Arrays.asList(serializedValue.split("\\|", -1)).iterator();
        startOffset = Integer.parseInt(tokenizer.next());
        endOffset = Integer.parseInt(tokenizer.next());
        category = tokenizer.next();
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * Both arguments are deltas added to the current offsets: (10, 15) shifted by (5, 5) becomes
     * (15, 20).
     */
    public void offsetIndexes(int offset, int endOffset) {
        startOffset += offset;
        this.endOffset += endOffset;
    }

    public String getCategory() {
        return category;
    }

    public String serializeValue() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("" + startOffset).append("|");
        buffer.append("" + endOffset).append("|");
        buffer.append("" + category);

        return buffer.toString();
    }

}
