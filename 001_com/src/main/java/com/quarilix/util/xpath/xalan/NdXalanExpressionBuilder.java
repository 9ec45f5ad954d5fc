/*
 * Hands out a new Xalan expression on each compile; the expression string is parsed only when
 * first evaluated, and registering functions or prefixes throws a RuntimeException.
 */
package com.quarilix.util.xpath.xalan;

import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;
import com.quarilix.util.xpath.NdXPathExpressionBuilder;
import com.quarilix.util.xpath.NdXPathFunction;

/**
 * Implementation of an XML expression builder in terms of Xalan.
 * 
 */
public class NdXalanExpressionBuilder implements NdXPathExpressionBuilder {
    
    public NdXalanExpressionBuilder() {
        // pre-load Xalan by constructing a throwaway expression
        new NdXalanExpression("/");
    }
    
    @Override
    public NdXPathExpression compile(String expression) throws NdXPathException {
        // Syntax errors show up at first evaluation, not here, because the constructor does not
        // parse the string.
        return new NdXalanExpression(expression);
    }
    
    @Override
    public void registerFunction(
		    String namespaceUri, String name, NdXPathFunction function) {
		throw new RuntimeException(NdStrings.lookup("FunctionsNotSupported"));
	}    
	
	@Override
	public void registerPrefix(String prefix, String uri) {
		// Prefixes can only come from declarations found in the document being evaluated.
		throw new RuntimeException(NdStrings.lookup("PrefixRegistrationNotSupported"));
	}
}
