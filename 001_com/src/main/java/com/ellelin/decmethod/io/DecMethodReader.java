package com.ellelin.decmethod.io;

import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.DecisionMethod;

import java.io.IOException;
import java.io.Reader;

/**
 * Interface to the decision method reader in the io package.
 */

public interface DecMethodReader {
	
    /**
     * Builds one DecisionMethod from the text read from input. Reading failures surface as
     * IOException and content failures as DecMethodException.
     */
    public DecisionMethod readInstance(
        Reader input) throws IOException, DecMethodException;
}
