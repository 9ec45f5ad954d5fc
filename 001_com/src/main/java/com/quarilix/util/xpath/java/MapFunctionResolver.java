package com.quarilix.util.xpath.java;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;

/**
 * Map based implementation of a function resolver.
 */
public class MapFunctionResolver
implements XPathFunctionResolver, Serializable
{
    //HashMap of functions.
    private Map functions;
    
    /**
     * Create an empty MapFunctionResolver object.
     */
    MapFunctionResolver()
    {
        functions = new HashMap();
    }
    
    /**
     * Adds the functionImpl with the given namespaceURI and localName to this MapFunctionResolver. This
     * function will replace a previous binding of a function with the given namespaceURI and localName.
     * 
     * @param namespaceURI namespace URI to associate with <b>function</b> in this MapFunctionResolver 
     * @param localName local function name to associate with <b>namespace URI</b> in this MapFunctionResolver
     * @param functionImpl function implementation to be returned by this MapFunctionResolver when this function 
     * is subsequently passed along with <b>namespaceURI</b> and <b>localName</b> to 
     * {@link XPathFunctionResolver#resolveFunction(QName, int)}.
     */
    public void registerFunction(String namespaceURI, String localName, XPathFunction functionImpl)
    {
        // Keys are QNames, so a repeat registration replaces the earlier function, and only the
        // URI and local name matter, not the prefix.
        functions.put(new QName(namespaceURI, localName), functionImpl);
    }

    /**
     * Allows unqualified access to the function without a namespace.
     * This function will replace a previous binding of a function with no namespace and the given localName.
     * 
     * @param localName local function name to associate with no namespace URI.
     * @param functionImpl The function implementation.
     */
    public void registerFunction(String localName, XPathFunction functionImpl)
    {
        // A null namespace becomes the empty namespace, matching unprefixed function calls.
        functions.put(new QName(null, localName), functionImpl);
    }
    
    /* (non-Javadoc)
     * @see javax.xml.xpath.XPathFunctionResolver#resolveFunction(javax.xml.namespace.QName, int)
     */
    @Override
    public XPathFunction resolveFunction(QName functionName, int arity)
    {
        // Arity is ignored, so one function answers every argument count and has to validate its
        // own arguments.
        if (functions.containsKey(functionName))
            return (XPathFunction)functions.get(functionName);
        return null;
    }
}
