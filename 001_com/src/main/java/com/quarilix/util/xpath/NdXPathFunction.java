package com.quarilix.util.xpath;

/**
 * An XPath extension function for {@link NdXPathExpressionBuilder#registerFunction}. An
 * implementation also implements the function type of the builder it is registered with
 * (javax.xml.xpath.XPathFunction, or Jaxen's Function).
 */
public interface NdXPathFunction
{
}
