/*
 * Compiles XPath strings into Jaxen-backed expressions and keeps the function and prefix
 * registrations they use. The prefix table is passed by reference, so prefixes registered after
 * compiling still affect existing expressions.
 */
package com.quarilix.util.xpath.jaxen;

import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;
import com.quarilix.util.xpath.NdXPathExpressionBuilder;
import com.quarilix.util.xpath.NdXPathFunction;

import java.util.Hashtable;

import org.jaxen.Function;
import org.jaxen.XPathFunctionContext;

public class NdJaxenExpressionBuilder
            implements NdXPathExpressionBuilder
{
   //***********************************************************************
   //  Instance Variables
   //***********************************************************************
   private XPathFunctionContext     xpathFunctions  = null;
   private Hashtable                prefixes        = new Hashtable( 11, 1.0f );

   //***********************************************************************
   //  Interface Methods
   //***********************************************************************
   public NdXPathExpression compile( String path )
      throws NdXPathException
   {
      return( new JaxenXPathExpression( path, xpathFunctions, prefixes ) );
   }
   //.......................................................................
   public void registerFunction( String namespaceURI, String name, NdXPathFunction nxf )
   {
      if ( xpathFunctions == null )
         xpathFunctions = new XPathFunctionContext();

      // The function must also be a Jaxen Function, or this cast throws ClassCastException.
      xpathFunctions.registerFunction( namespaceURI, name, (Function)nxf );
   }
   //.......................................................................
   public void registerPrefix( String prefix, String namespaceURI )
   {
      prefixes.put( prefix, namespaceURI );
   }
   //.......................................................................
}
