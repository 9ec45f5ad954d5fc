package com.ellelin.decmethod.dag;

import com.ellelin.decmethod.DecMethodException;
import com.ellelin.decmethod.io.DecMethodWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer that can also print a DAG as text, starting from a given node.
 */
public interface DAGDecMethodWriter extends DecMethodWriter
{
    /**
     * Writes a dag in text.
     * @param dag
     * @param currentNode
     * @param out
     * @throws IOException
     * @throws DecMethodException
     */
    void writeDAG(DAG dag, DAGNode currentNode, Writer out) throws IOException, DecMethodException;
}
