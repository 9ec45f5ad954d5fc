package com.quarilix.util.xpath;

import org.w3c.dom.Element;

/**
 * A compiled XPath expression, evaluated against a DOM Element, made by an
 * {@link NdXPathExpressionBuilder}.
 */
public interface NdXPathExpression
{
    /**
     * @return the XPath expression string.
     */
    String getExpression();

    /**
     * @return the elements that the expression selects from the context element.
     */
    Element[] getNodeList(Element context) throws NdXPathException;

    /**
     * @return the nodes of the expression's node set, in document order.
     */
    Object[] selectNodes(Element context) throws NdXPathException;

    /**
     * @return the expression's value as a boolean.
     */
    boolean booleanValue(Element context) throws NdXPathException;

    /**
     * Binds the variable $name to the element for later evaluations.
     */
    void bindVariable(String name, Element value) throws NdXPathException;

    /**
     * Removes all variables bound with {@link #bindVariable(String, Element)}.
     */
    void removeAllVariables();
}
