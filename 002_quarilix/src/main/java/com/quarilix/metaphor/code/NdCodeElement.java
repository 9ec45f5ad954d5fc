/*
 * A code element spanning start and end text offsets that can be shifted by deltas.
 */
package com.quarilix.metaphor.code;

public interface NdCodeElement {
    public int getStartOffset();

    public int getEndOffset();

    public void offsetIndexes(int startOffset, int endOffset);
}
