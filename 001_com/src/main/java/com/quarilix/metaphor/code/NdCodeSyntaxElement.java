package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A simple implementation of <code>NdCodeElement</code>.
 */
public class NdCodeSyntaxElement implements NdCodeElement, NdHmiSerializableType {
    private int startOffset;
    private int endOffset;
    private String category;
    
    /**
     * Creates a new <code>NdCodeSyntaxElement</code> with the indicated start and end
     * indexes and code category string.
     * 
     * @param startOffset the starting offset of the code element
     * @param endOffset the end offset of the code element
     * @param category the code category for the element
     */
    public NdCodeSyntaxElement(int startOffset, int endOffset, String category) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.category = category;
    }
    
    /**
     * Parses "start|end|category" as written by serializeValue. A non-numeric offset throws
     * NumberFormatException, and a missing token throws NoSuchElementException.
     */
    public NdCodeSyntaxElement(String value) {
        Iterator<String> st = Arrays.asList(value.split("\\|", -1)).iterator();
        
        this.startOffset   = Integer.parseInt(st.next());
        this.endOffset     = Integer.parseInt(st.next());
        this.category       = st.next();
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
     * The start moves by offset but the end moves by length. Both shift equally only when the two
     * arguments are the same.
     */
    @Override
    public void offsetIndexes(int offset, int length) {
        startOffset += offset;
        endOffset += length;
    }
    
    /**
     * Gets the category for this syntax element.
     * @return the category for this syntax element.
     */
    public String getCategory() {
        return category;
    }

    /**
     * A category containing '|' cannot be read back by the parsing constructor.
     */
    @Override
    public String serializeValue() {
        StringBuilder buf = new StringBuilder();
        
        buf.append(startOffset);
        buf.append('|');
        buf.append(endOffset);
        buf.append('|');
        buf.append(category);
        
        return buf.toString();
    }    
}
