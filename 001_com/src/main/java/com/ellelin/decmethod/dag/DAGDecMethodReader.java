package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.io.DecMethodReader;

import java.io.IOException;
import java.io.Reader;

/**
 * Reader that can also parse a DAG from a character stream.
 */
public interface DAGDecMethodReader extends DecMethodReader
{
    /**
     * Parses a DAG from the ongoing reader-based stream.
     * 
     * @param in used to read the DAG
     * @return DAG
     */
    DAG readDAG(Reader in) throws IOException, DecMethodException;
}
