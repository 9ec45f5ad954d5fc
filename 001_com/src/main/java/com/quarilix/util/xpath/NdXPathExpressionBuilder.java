package com.quarilix.util.xpath;

/**
 * A basic interface that can be implemented to provide XPath functionality. Specific implementations of this interface
 * include {@link com.quarilix.util.xpath.java.NdJavaXPathExpressionBuilder} and
 * {@link com.quarilix.util.xpath.dotnet.NdDotNETXPathExpressionBuilder}.
 */
public interface NdXPathExpressionBuilder
{
    /**
     * Key used to cache compiled expressions in an environment.
     */
    public static final Object XPATH_EXPRESSION_CACHE_KEY = new Object();

    /**
     * Compile an XPath expression so that it can be evaluated later.
     * 
     * @param xpathExpression
     *            The XPath expression in string form.
     * @return an object implementing {@link NdXPathExpression} that can be used to evaluate the expression.
     * @throws NdXPathException
     *             if there was an error compiling the XPath expression.
     */
    NdXPathExpression compile(String xpathExpression) throws NdXPathException;

    /**
     * Registers the functionImpl with the given namespaceURI and localName and accessible in the XPath as
     * namespacePrefix:localName.
     * <p>
     * Example: If a function is registered with a namespaceURI of "foo" and a localName of "bar" and is mapped to the
     * prefix "baz" then it can be used in an XPath expression as baz:bar.
     * </p>
     * <p>
     * Implementations of this method are required to be thread safe so that it can be called by multiple threads.
     * </p>
     * 
     * @param namespaceURI
     *            the namespace URI of the function
     * @param localName
     *            the local name of the function
     * @param functionImpl
     *            the function implementation
     */
    void registerFunction(String namespaceURI, String localName, NdXPathFunction functionImpl);

    /**
     * Registers the namespaceURI with the prefix.
     * <p>
     * Implementations of this method are required to be thread safe so that it can be called by multiple threads.
     * </p>
     * 
     * @param prefix
     *            the prefix to be used in the XPath expression
     * @param namespaceURI
     *            the name space URI associated with this prefix.
     */
    void registerPrefix(String prefix, String namespaceURI);
}
