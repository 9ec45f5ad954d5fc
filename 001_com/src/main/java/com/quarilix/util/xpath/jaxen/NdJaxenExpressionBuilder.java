/*
 * Compiles XPath strings into Jaxen expressions that each hold a reference to this builder's
 * function context and prefix map, so prefixes registered later also reach expressions already
 * compiled; the registration methods are synchronized, compile is not.
 */
package com.quarilix.util.xpath.jaxen;

import com.quarilix.util.NdHashMap;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;
import com.quarilix.util.xpath.NdXPathExpressionBuilder;
import com.quarilix.util.xpath.NdXPathFunction;

import org.jaxen.Function;
import org.jaxen.XPathFunctionContext;

/**
 * Implementation of the XML expression API using Jaxen.
 * 
 */
public class NdJaxenExpressionBuilder implements NdXPathExpressionBuilder {
    
    /**
     * Stays null until the first registerFunction call, so expressions compiled before then
     * receive null and keep Jaxen's own default functions.
     */
    private XPathFunctionContext functionContext = null;
    /**
     * Passed by reference to every compiled expression rather than copied.
     */
    private NdHashMap prefixMap = new NdHashMap(11, 1.0f);
    
    @Override
    public NdXPathExpression compile(String expression) throws NdXPathException {
    	return new NdJaxenExpression(expression, functionContext, prefixMap);
    }

    @Override
    public synchronized void registerFunction(
        String namespaceUri,
    	String name,
    	NdXPathFunction function) {
    	// Created on first registration.
    	if (functionContext == null)
    		functionContext = new XPathFunctionContext();
        // The cast needs the supplied function to also implement Jaxen's Function, or it throws
        // ClassCastException.
        functionContext.registerFunction(
            namespaceUri, name, (Function) function);
    }    

    @Override
    public synchronized void registerPrefix(String prefix, String uri) {
    	prefixMap.put(prefix, uri);
    }    
}
