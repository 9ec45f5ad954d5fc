package com.quarilix.util.xpath.java;

import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;

import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFunctionResolver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A compiled XPath expression for Java that can be used to evaluate the expression against a DOM Element.
 */
public class JavaXPathExpression implements NdXPathExpression
{
	private String expression;
	
	// The XPath object the expression was compiled with.
	private XPath xpath;
	
	// Variable resolver used to resolve values of variables in the XPath expression.
	private MapVariableResolver variableResolver;
	
	// The compiled XPath.
	private XPathExpression compiledExpression;
	
	private Map prefixes;
	
	JavaXPathExpression(String xpathExpression, XPath xpath, XPathFunctionResolver functionResolver, Map prefixes)
	throws NdXPathException
	{
		// Every step that can throw XPathException is wrapped so callers see only
		// NdXPathException.
		super(); 
		this.expression = xpathExpression;

		// Compile.
		try
		{
			this.prefixes = prefixes;
			this.xpath = xpath;
			// Resolver for any XPath variables that need to be resolved.
			variableResolver = new MapVariableResolver();
			this.xpath.setXPathVariableResolver(variableResolver);
			if (functionResolver != null)
            {
                // Resolver for the XPath functions.
                this.xpath.setXPathFunctionResolver(functionResolver);
            }
			// The previous context of this fresh XPath becomes the delegate; the resolvers must be
			// set before compile, which binds them into the compiled form.
			this.xpath.setNamespaceContext(new PrefixNamespaceContext(this.xpath.getNamespaceContext(), this.prefixes));
			compiledExpression = this.xpath.compile(xpathExpression);
		}
		catch (XPathException xpe)
		{
			throw new NdXPathException(NdStrings.formatMessage("ErrorCompilingXPath", xpathExpression), xpe);
		}
	}

	/**
	 * Get the XPath expression string.
	 * 
	 * @return the XPath expression string.
	 */
	@Override
	public String getExpression()
	{
		return expression;
	}

	/**
	 * Get the resulting elements from evaluating the relative XPath expression.
	 * 
	 * @param element
	 *            The Element to evaluate the expression on.
	 * @return the resulting element that the XPath expression selects.
	 * @throws NdXPathException
	 *             If an error occurred evaluating this XPath.
	 */
	@Override
	public Element[] getNodeList(Element element) throws NdXPathException
	{
		// Throws NullPointerException if selectNodes returned null.
		Object[] objects = selectNodes(element);
		Element[] result = new Element[objects.length];
		try
		{
			// A node that is not an Element, such as a text or attribute node, makes the copy
			// fail, reported as the expression not producing elements.
			System.arraycopy(objects, 0, result, 0, objects.length);
		}
		catch (ClassCastException cce)
		{
			throw new NdXPathException(NdStrings.formatMessage("ExpressionDoesNotProduceElements", expression));
		}
		catch (ArrayStoreException ase)
		{
			throw new NdXPathException(NdStrings.formatMessage("ExpressionDoesNotProduceElements", expression));
		}

		return result;
	}

	/**
	 * Get the objects that this XPath's node set selects.
	 * 
	 * @param element
	 *            The Element to evaluate the expression on.
	 * @return An array of objects that are contained in this XPath's node set.
	 * @throws NdXPathException
	 *             if there was an error determining the node set.
	 */
	@Override
	public Object[] selectNodes(Element element) throws NdXPathException
	{
		Object[] result = null;
		try
		{
			// A non-node-set expression such as count(.) makes evaluate throw XPathException
			// rather than return another type.
			NodeList nodeList = (NodeList) compiledExpression.evaluate(element, XPathConstants.NODESET);
			if (nodeList != null)
			{
				int length = nodeList.getLength();
				// Copy the selected nodes into an array for the caller.
				result = new Object[length];
				// Example: three matching nodes give an array of length three in document order;
				// zero matches give an empty array, not null.
				for (int i = 0; i < length; i++)
					result[i] = nodeList.item(i);
			}
		}
		catch (XPathException xpe)
		{
			throw new NdXPathException(NdStrings.formatMessage("ErrorDeterminingNodeSet", expression), xpe);
		}
		catch (ClassCastException cce)
		{
			throw new NdXPathException(NdStrings.formatMessage("ExpressionDoesNotProduceElements", expression), cce);
		}
		return result;
	}

	/**
	 * Determine this XPath's value as a boolean.
	 * 
	 * @param element
	 *            The Element to evaluate the expression on.
	 * @return the resulting XPath as a boolean value, or false if no value was produced.
	 * @throws NdXPathException
	 *             if there was an error determining the Boolean value.
	 */
	@Override
	public boolean booleanValue(Element element) throws NdXPathException
	{
		boolean result = false;
		try
		{
			// Evaluation applies XPath boolean conversion, so an empty node set yields false and a
			// non-empty one true.
			Boolean resultObject = (Boolean) compiledExpression.evaluate(element, XPathConstants.BOOLEAN);
			if (resultObject != null)
			{
				result = resultObject.booleanValue();
			}
		}
		catch (XPathException xpe)
		{
			throw new NdXPathException(NdStrings.formatMessage("ErrorDeterminingBoolean", expression), xpe);
		}
		catch (ClassCastException cce)
		{
			throw new NdXPathException(NdStrings.formatMessage("ErrorDeterminingBoolean", expression), cce);
		}
		return result;
	}

	/**
	 * Bind an XPath parameter (variable) to an element. When
	 * {@link #booleanValue(Element)}, {@link #selectNodes(Element)}, or
	 * {@link #getNodeList(Element)} is called then the variable reference in the XPath ($name)
	 * will be resolved to the element given here.
	 * 
	 * @param name
	 *            The name of the variable to bind to the element.
	 * @param element
	 *            The Element bound to the variable.
	 * @throws NdXPathException
	 *             if there was an error binding the variable.
	 */
	@Override
	public void bindVariable(String name, Element element) throws NdXPathException
	{
		// The binding is kept until removed or cleared and applies to every later evaluation of
		// this expression, which is not safe for concurrent use with different bindings.
		variableResolver.setVariable(name, element);
	}

	/**
	 * Remove all parameters (variables) that have been bound to Elements.
	 */
	@Override
	public void removeAllVariables()
	{
		variableResolver.clearVariables();
	}
}
