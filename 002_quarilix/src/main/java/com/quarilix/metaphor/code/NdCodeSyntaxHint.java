/*
 * Carries hint text for a range of offsets, keeping the range in an inner Span, and converts it to
 * and from a start|end|text string that the string constructor reads back in the same order.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.util.Arrays;
import java.util.Iterator;

public class NdCodeSyntaxHint implements NdHmiSerializableType {
    /**
     * A non-static inner class, so each Span holds a reference to its enclosing hint; it writes
     * only the start|end part of the serialized form.
     */
    class Span {
        private int start;

        private int end;

        Span(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public String serializeValue2() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("" + start).append("|");
            buffer.append("" + end);
            return buffer.toString();
        }
    }

    private Span position;
    private String text;

    public NdCodeSyntaxHint(int start, int end, String text) {
        position = new Span(start, end);
        this.text = text;
    }

    public NdCodeSyntaxHint(String serialized) {
        Iterator<String> tokenizer = Arrays.asList(serialized.split("\\|", -1)).iterator();
        int start = Integer.parseInt(tokenizer.next());
        int end = Integer.parseInt(tokenizer.next());
        position = new Span(start,end);
        // Tokens after the third are ignored, so text "a|b" is read back as "a".
        text = tokenizer.next();
    }

    public int getStartOffset() { return position.getStart(); }

    public int getEndOffset() { return position.getEnd(); }

    public String getText() {
        return text;
    }

    public String serializeValue() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(position.serializeValue2()).append('|').append(text);
        return buffer.toString();
    }
}
