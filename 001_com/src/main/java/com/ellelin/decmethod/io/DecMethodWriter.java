package com.ellelin.decmethod.io;

import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.DecisionMethod;

import java.io.IOException;
import java.io.Writer;

/**
 * Interface to the decision method writer in the io package.
 */

public interface DecMethodWriter {
	
    /**
     * Writes dm as text to output. Writing failures surface as IOException and content failures as
     * DecMethodException.
     */
    public void writeInstance(
        DecisionMethod dm,
        Writer output) throws IOException, DecMethodException;
}
