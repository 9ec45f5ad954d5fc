package com.quarilix.util.xpath.java;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathVariableResolver;

/**
 * Map based implementation of a variable resolver.
 * <p>
 * This class stores variable bindings in an internal Map to implement the
 * variable resolver interface. Variables must be explicitly set with calls to
 * the {@link #setVariable(String, String, Object)} or
 * {@link #setVariable(String, Object)} methods.
 * </p>
 */
public class MapVariableResolver
        implements XPathVariableResolver, Serializable
{
    // HashMap of variable QNames to their values.
    private Map variables;

    /**
     * Create an empty MapVariableResolver object.
     */
    MapVariableResolver()
    {
        // HashMap is unsynchronized; concurrent set and resolve calls need external locking.
        variables = new HashMap();
    }

    /**
     * Bind the variable with the given <b>namespaceURI </b> and
     * <b>localName </b> to a value in this MapVariableResolver, replacing the
     * previous binding of that variable if any.
     * 
     * @param namespaceURI
     *            namespace URI of the variable
     * @param localName
     *            local name of the variable
     * @param value
     *            value to be returned by this MapVariableResolver when this
     *            variable is subsequently passed to
     *            {@link XPathVariableResolver#resolveVariable(QName)}.
     */
    public void setVariable(String namespaceURI, String localName, Object value)
    {
        QName qName = new QName(namespaceURI, localName);
        // Keys are QNames, so a later put with the same URI and local name replaces the earlier
        // value.
        variables.put(qName, value);
    }

    /**
     * Bind the variable with the given <b>localName </b> and no namespace URI
     * to a value in this MapVariableResolver, replacing the previous binding
     * of that variable if any.
     * 
     * @param localName
     *            local name of the variable
     * @param value
     *            value to be returned by this MapVariableResolver when this
     *            variable is subsequently passed to
     *            {@link XPathVariableResolver#resolveVariable(QName)}.
     */
    public void setVariable(String localName, Object value)
    {
        // A null namespace becomes the empty namespace in QName, so this binds the same key as
        // setVariable with an empty URI and resolves unprefixed $name references.
        QName qName = new QName(null, localName);
        variables.put(qName, value);
    }

    /**
     * Remove the variable with namespace URI <b>namespaceURI </b> and
     * <b>localName </b> from this MapVariableResolver.
     * 
     * @param namespaceURI
     *            the namespace URI of the variable
     * @param localName
     *            the local name of the variable
     */
    public void removeVariable(String namespaceURI, String localName)
    {
        QName qName = new QName(namespaceURI, localName);
        variables.remove(qName);
    }

    /**
     * Remove the variable with no namespace URI and the local name
     * <b>localName </b> from this MapVariableResolver.
     * 
     * @param localName
     *            the local name of the variable
     */
    public void removeVariable(String localName)
    {
        QName qName = new QName(null, localName);
        variables.remove(qName);
    }

    /**
     * Clear all associations previously made with calls to
     * {@link #setVariable(String, Object)} or
     * {@link #setVariable(String, String, Object)}.
     */
    public void clearVariables()
    {
        variables.clear();
    }

    /**
     * Lookup the value of the variable with the specified namespace URI and
     * local name.
     * 
     * @param namespaceURI
     *            The namespace URI of the variable.
     * @param prefix
     *            Ignored.
     * @param localName
     *            The localName of the variable.
     * 
     * @return Value of the variable or null if not found.
     */
    public Object lookupVariable(String namespaceURI, String prefix, String localName)
    {
        // The prefix is ignored, because QName equality compares only namespace URI and local
        // part.
        QName qName = new QName(namespaceURI, localName);
        return resolveVariable(qName);
    }

    /**
     * 
     * @see javax.xml.xpath.XPathVariableResolver#resolveVariable(javax.xml.namespace.QName)
     */
    @Override
    public Object resolveVariable(QName variableName)
    {
        // Missing variables yield null, which the JAXP evaluator reports as an evaluation error
        // rather than an empty value.
        if (variables.containsKey(variableName))
        {
            return variables.get(variableName);
        }
        else
        {
            return null;
        }
    }
}
