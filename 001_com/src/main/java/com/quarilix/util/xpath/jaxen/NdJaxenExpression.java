package com.quarilix.util.xpath.jaxen;

import com.quarilix.util.NdHashMap;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;

import java.util.List;

import org.jaxen.FunctionContext;
import org.jaxen.JaxenException;
import org.jaxen.SimpleVariableContext;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Element;

/**
 * Implementation of an XML XPath expression using Jaxen.
 * 
 */
public class NdJaxenExpression implements NdXPathExpression {
    
    private String expression;
    /**
     * A single compiled XPath whose namespace context is swapped per call, so concurrent
     * evaluations on one instance interfere.
     */
    private DOMXPath xpath;
    private SimpleVariableContext variableContext;
    private NdHashMap prefixMap;

    /**
     * Constructs an object with the given XPath expression.
     * 
     * @param expression XPath expression
     * @throws NdXPathException if an error occurs parsing the expression
     */
    NdJaxenExpression(String expression, FunctionContext functionContext,
    	NdHashMap prefixMap) throws NdXPathException {
        this.expression = expression;
        try {
        	this.prefixMap = prefixMap;
        	// Parsing happens here, so syntax errors surface at compile time as NdXPathException.
        	xpath = new DOMXPath(expression);
            variableContext = new SimpleVariableContext();
            xpath.setVariableContext(variableContext);
            // With no registered functions, Jaxen's default function context stays in place.
            if (functionContext != null)
                xpath.setFunctionContext(functionContext);
        }
        catch (JaxenException e) {
            throw new NdXPathException(
                NdStrings.formatOne("ErrorCompilingXPath", expression),
                e);
        }
    }

    /**
     * Returns the XPath expression.
     * 
     * @return expression string
     */
    @Override
    public String getExpression() {
        return expression;
    }
    
    /**
     * Returns the elements that match the given context.
     * 
     * @param context context node
     * @return array of elements
     */
    @Override
    public Element[] getNodeList(Element context) throws NdXPathException {
    	Object[] objects = selectNodes(context);
    	Element[] elements = new Element[objects.length];
    	try {
    		// arraycopy between reference arrays raises ArrayStoreException when an element is
    		// not an Element.
    		System.arraycopy(objects, 0, elements, 0, objects.length);
    	    return elements;
    	}
    	catch (ArrayStoreException e) {
            throw new NdXPathException(
                NdStrings.formatOne("ExpressionDoesNotProduceElements", expression));
    	}
    }

    @Override
    public Object[] selectNodes(Element context) throws NdXPathException {
        try {
        	try {
        		// set namespace
	        	PrefixNamespaceContext namespaceContext =
	        		new PrefixNamespaceContext(context, prefixMap);
	            // A fresh namespace context per call, because declared prefixes depend on the
	            // context element's ancestors.
	            xpath.setNamespaceContext(namespaceContext);
	        	
	        	// execute expression
				Object selection = xpath.evaluate(context);
				// A node-set arrives as a List; any scalar result (string, number, boolean) is
				// wrapped into a one-element array.
				if (List.class.isAssignableFrom(selection.getClass())) {
					List list = (List)selection;
	            	// An empty node-set yields a zero-length array.
	            	return list.toArray(new Object[list.size()]);
	            }
				else {
					Object[] objects = new Object[1];
					objects[0] = selection;
				    return objects;
				}
	        }
	        catch (JaxenException e) {
	            throw new NdXPathException(
	                NdStrings.formatOne("ErrorDeterminingNodeSet", expression), e);
			}
	        catch (ArrayStoreException e) {
	        	throw new NdXPathException(
	        	    NdStrings.formatOne("ExpressionDoesNotProduceElements", expression), e);
	        }
	        catch (ClassCastException e) {
	        	throw new NdXPathException(
	        	    NdStrings.formatOne("ExpressionDoesNotProduceElements", expression), e);
	        }
        }
        finally {
            // make sure to reset namespace
            xpath.setNamespaceContext(null);
        }
    }

    /**
     * Returns the boolean value of this expression given the context node.
     * 
     * @param context context node
     * @return boolean value of expression
     * @throws NdXPathException if an error occurs evaluating the expression
     */
   @Override
   public boolean booleanValue(Element context) throws NdXPathException {   	
        try {
	    	// set namespace
	    	PrefixNamespaceContext namespaceContext =
	    		new PrefixNamespaceContext(context, prefixMap);
	        // Same per-call namespace setup as selectNodes, cleared again in finally.
	        xpath.setNamespaceContext(namespaceContext);    	
        	
        	// determine boolean value
            return xpath.booleanValueOf(context);
        }
        catch (JaxenException e) {
            throw new NdXPathException(
                NdStrings.formatOne("ErrorDeterminingBoolean", expression), e);
		}
	    catch (ClassCastException e) {
	    	throw new NdXPathException(
	    	    NdStrings.formatOne("ErrorDeterminingBoolean", expression), e);
	    }
		finally {
            // make sure to reset namespace
            xpath.setNamespaceContext(null);
        }
   }
    
    /**
     * Set the value of a variable in the variable context.
     * 
     * @param name variable name
     * @param value variable value
     */
    @Override
    public void bindVariable(String name, Element value)
        throws NdXPathException {
        variableContext.setVariableValue(name, value);
    }

    /**
     * Removes all variables.
     */
    @Override
    public void removeAllVariables() {
        // Replaces the context instead of clearing it, so values bound earlier vanish for later
        // evaluations.
        variableContext = new SimpleVariableContext();
        xpath.setVariableContext(variableContext);
    }
}
