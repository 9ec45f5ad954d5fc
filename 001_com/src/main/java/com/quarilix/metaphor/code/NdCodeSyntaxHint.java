/*
 * Holds a text hint tied to a span of code offsets, keeping the span in an inner Range2 and
 * writing it out as start|end|text. The String constructor reads that same pipe-separated form
 * back, so both sides must keep the same field order.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Hint associated with a code element.
 */
public class NdCodeSyntaxHint implements NdHmiSerializableType {
    private Range2 range;
    private String text;

    public NdCodeSyntaxHint(int startOffset, int endOffset, String text) {
        range = new Range2(startOffset, endOffset);
        this.text = text;       
    }
    
    /**
     * Parses the form written by serializeValue: for "3|7|foo", start is 3, end is 7 and text is
     * foo. A non-numeric offset makes Integer.parseInt throw NumberFormatException, and fewer than
     * three fields make next() throw NoSuchElementException.
     */
    public NdCodeSyntaxHint(String value) {
        Iterator<String> st = Arrays.asList(value.split("\\|", -1)).iterator();
        int start   = Integer.parseInt(st.next());
        int end     = Integer.parseInt(st.next());
        this.range = new Range2(start, end);
        text       = st.next();        
    }

    public int getStartOffset() {
        return range.getStart();
    }

    public int getEndOffset() {
        return range.getEnd();
    }

    public String getText() {
        return text;
    }
    
    @Override
    public String serializeValue() {
        StringBuilder buf = new StringBuilder();
        // Range2.serialize supplies the first two fields, start then end, matching the order the
        // String constructor reads them in.
        buf.append(range.serialize());
        buf.append('|');
        buf.append(text);
        
        return buf.toString();
    }
        
    /**
     * A range of two integers.
     */
    class Range2 {
        private int startOffset;
        private int endOffset;

        Range2(int startOffset, int endOffset) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }
        
        public int getStart() {
            return startOffset;
        }
        
        public int getEnd() {
            return endOffset;
        }
        
        /**
         * Writes only the two offsets joined by a pipe, such as 3|7; the hint appends its text
         * after one more pipe.
         */
        public String serialize() {
            StringBuilder buf = new StringBuilder();      
            buf.append(startOffset);
            buf.append('|');
            buf.append(endOffset);
            return buf.toString();
        }
    };
}
