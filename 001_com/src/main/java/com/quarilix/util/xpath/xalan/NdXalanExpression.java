package com.quarilix.util.xpath.xalan;

import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.QName;
import org.apache.xpath.VariableStack;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation of an XML XPath expression using Xalan.
 * 
 */
public class NdXalanExpression implements NdXPathExpression {
    
    private String expression;
    private Document document;
    private XPath xpath;
    /**
     * Reused for every evaluation and reset after each one, so one instance is not usable by
     * several threads at once.
     */
    private XPathContext xpathContext;
    private NdPrefixResolver prefixResolver;
    private Vector variableNames;
    private VariableStack variableStack;

    /**
     * Constructs an object with the given XPath expression.
     * 
     * @param expression XPath expression
     */
    NdXalanExpression(String expression) {
        this.expression = expression;
        // Null forces prepare to compile against the first context document it sees.
        document = null;
        xpathContext = new XPathContext();
        variableNames = new Vector();
        variableStack = new VariableStack();
        xpathContext.setVarStack(variableStack);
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
    
    @Override
    public Element[] getNodeList(Element context) throws NdXPathException {
    	// Scalar results cause arraycopy to throw ArrayStoreException, which the catch clause here
    	// reports as an NdXPathException.
    	Object[] objects = selectNodes(context);
    	Element[] elements = new Element[objects.length];
    	try {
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
        Object[] objects = null;
        
        // prepare the expression for execution
        prepare(context);
        
        try {
            XObject xobject = xpath.execute(xpathContext, context, prefixResolver);
            int type = xobject.getType();
            switch (type) {
	            // A null result yields an empty array rather than an error.
	            case XObject.CLASS_NULL:
	                objects = new Object[0];
	                break;
	            case XObject.CLASS_NODESET:
		        	NodeList nodeList = xobject.nodelist();
	                int count = nodeList.getLength();
	                objects = new Object[count];
	                for (int i = 0; i < count; i++)
	                	objects[i] = nodeList.item(i);
	                break;
	            default:
	                objects = new Object[1];
	                // Scalar results are unwrapped into a single Java object, for example a String
	                // or Double.
	                objects[0] = xobject.object();
	                break;
            }
        }
        catch (TransformerException e) {
            throw new NdXPathException(
                NdStrings.formatOne("ErrorDeterminingNodeSet", expression), e);
        }
        finally {
            // Clears per-evaluation state so the context can be reused by the next call.
            xpathContext.reset();
        }
        
        // Every switch branch assigns, so this check never throws.
        if (objects == null)
            throw new NdXPathException(
                NdStrings.formatOne("ExpressionDoesNotProduceElements", expression));

        return objects;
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
        // prepare the expression for execution
        prepare(context);
        
        try {
            return xpath.execute(
                xpathContext, context, prefixResolver).bool();
        }
        catch (TransformerException e) {
            throw new NdXPathException(
                NdStrings.formatOne("ErrorDeterminingBoolean", expression), e);
        }
        finally {
            xpathContext.reset();
        }
    }
    
    /**
     * Prepare the expression for evaluation.
     * 
     * @param context context object
     * @throws NdXPathException if an error occurs compiling the expression
     */
    private void prepare(Element context) throws NdXPathException {
        Document contextDocument = context.getOwnerDocument();
        try {
            // The XPath is recompiled whenever the owner document changes, because its prefix
            // resolver is bound to one document.
            if (contextDocument != document || xpath == null) {
 		        document = contextDocument;
		        prefixResolver = new NdPrefixResolver(document);
		        xpath = new XPath(
		            expression, null, prefixResolver, XPath.SELECT);
            }
        }
        catch (TransformerException e) {
            throw new NdXPathException(
                NdStrings.formatOne("ErrorCompilingXPath", expression), e);
        }
        
        // fix up references to unqualified variables
        // each time through the variable stack changes
        xpath.fixupVariables(variableNames, variableNames.size());    	
    }
    
    /**
     * Set the value of a variable in the variable stack.
     * 
     * @param name variable name
     * @param value variable value
     */
    @Override
    public void bindVariable(String name, Element value)
    	throws NdXPathException {
        // Variables are unqualified (null namespace), so $name works but $p:name does not.
        QName variableName = new QName(null, name);
        variableNames.addElement(variableName);
        // The slot index equals the name's position in variableNames; binding the same name twice
        // adds a second entry.
        int index = variableNames.size() - 1;
        // Value is wrapped against the current context; bindings survive reset because they are
        // global variables.
        variableStack.setGlobalVariable(index, XObject.create(value, xpathContext));    	
    }
    
    /**
     * Removes all variables.
     */
    @Override
    public void removeAllVariables() {
        // Creates fresh containers so the expression no longer references names or values bound
        // before.
        variableNames = new Vector();
        variableStack = new VariableStack();
        xpathContext.setVarStack(variableStack);
    }
}
