package com.quarilix.util.xpath.java;

import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;
import com.quarilix.util.xpath.NdXPathExpressionBuilder;
import com.quarilix.util.xpath.NdXPathFunction;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;

/**
 * XPath layer for our Java implementation.
 * <p>
 * This XPath implementation uses the Java configurable XPath support in Java 2 but gives us our own layer of
 * abstraction above the underlying XPath classes.
 * </p>
 */
public class NdJavaXPathExpressionBuilder implements NdXPathExpressionBuilder
{
    // The XPathFactory that will be used to get XPath instances.
    private XPathFactory xpathFactory;

    // Registered prefixes mapped to their namespace URIs.
    private HashMap prefixes;

    // Object that resolves registered functions when evaluating XPath.
    private MapFunctionResolver functionResolver;

    /**
     * Constructor
     */
    public NdJavaXPathExpressionBuilder()
    {
        // The factory is obtained once per builder; compile asks it for a fresh XPath each time,
        // so expressions never share resolver or namespace settings.
        xpathFactory = XPathFactory.newInstance();
        prefixes = new HashMap();
    }

    /**
     * Build a Java2 version of an XPath expression.
     * 
     * @return a compiled {@link NdXPathExpression}.
     * @throws NdXPathException
     *             if there was an error compiling the XPath expression.
     */
    @Override
    public NdXPathExpression compile(String xpathExpression) throws NdXPathException
    {
        XPath xpath = xpathFactory.newXPath();
        // The live prefix map and resolver are passed, not copies, so later registrations can
        // reach expressions compiled earlier; compile is not synchronized against those
        // registrations.
        return new JavaXPathExpression(xpathExpression, xpath, functionResolver,
                prefixes);
    }

    @Override
    public synchronized void registerFunction(String namespaceURI, String localName, NdXPathFunction functionImpl)
    {
        // The resolver is created lazily, so it stays null until the first function is registered
        // and expressions compiled before then get no function resolver.
        if (functionResolver == null)
        {
            functionResolver = new MapFunctionResolver();
        }
        // The argument must also implement XPathFunction, or this cast throws ClassCastException.
        functionResolver.registerFunction(namespaceURI, localName, (XPathFunction) functionImpl);
    }

    @Override
    public synchronized void registerPrefix(String prefix, String namespaceURI)
    {
        prefixes.put(prefix, namespaceURI);
    }
}
