package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Portion of a code fragment that has an error.  This information is used to
 * underline portions of a code fragment and identify an error.
 */
public class NdCodeSyntaxError implements NdCodeElement, NdHmiSerializableType {
    private int startOffset;
    private int endOffset;
    private int line;
    private String message;
    private Exception exception;
    
    /**
     * Creates a new <code>NdCodeSyntaxError</code> with the indicated values.
     * 
     * @param startOffset offset of the beginning of the error
     * @param endOffset offset of the end of the error
     * @param message an informative message suitable for display in an error window
     */
    public NdCodeSyntaxError(int startOffset, int endOffset, String message) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.message = message;
    }
    
    /**
     * Creates a new <code>NdCodeSyntaxError</code> with the indicated values.
     * 
     * @param startOffset offset of the beginning of the error
     * @param endOffset offset of the end of the error
     * @param line the line of the error
     * @param message an informative message suitable for display in an error window
     */
    public NdCodeSyntaxError(int startOffset, int endOffset, int line, String message) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.message = message;
        this.line = line;
    }
    
    /**
     * The line is left at 0 here.
     */
    public NdCodeSyntaxError(int startOffset, int endOffset, String message, Exception exception) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.message = message;
        this.exception = exception;
    }
    
    /**
     * The field order here is message, start, end, which differs from the constructor argument
     * order. Line and exception are not carried, so after parsing line is 0 and exception is null.
     * A message containing '|' breaks the parse.
     */
    public NdCodeSyntaxError(String value) {
        Iterator<String> st = Arrays.asList(value.split("\\|", -1)).iterator();               
        this.message = st.next();
        this.startOffset = Integer.parseInt(st.next());
        this.endOffset = Integer.parseInt(st.next());
    }    

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    @Override
    public int getEndOffset() {
        return endOffset;
    }

    /**
     * The start moves by offset and the end by length. The two differ unless both arguments are
     * equal.
     */
    @Override
    public void offsetIndexes(int offset, int length) {
        startOffset += offset;
        endOffset += length;
    }    
    
    public String getMessage(){
        return message;
    }
    
    public Exception getException() {
        return exception;
    }
    
    public int getLine() {
        return line;
    }

    /**
     * Must keep the same token order as the parsing constructor: message first, then the offsets.
     */
    @Override
    public String serializeValue() {
        StringBuilder buf = new StringBuilder();
        
        buf.append(message);
        buf.append('|');
        buf.append(startOffset);
        buf.append('|');
        buf.append(endOffset);
        
        return buf.toString();
    }    
}
