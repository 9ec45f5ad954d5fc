/*
 * Compiles XPath strings into Xalan-backed expressions. Function and prefix registration are
 * refused with a RuntimeException carrying a localized message, so prefixes can resolve only from
 * namespace declarations in the evaluated document.
 */
package com.quarilix.util.xpath.xalan;

import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;
import com.quarilix.util.xpath.NdXPathExpressionBuilder;
import com.quarilix.util.xpath.NdXPathFunction;

public class NdXalanExpressionBuilder
            implements NdXPathExpressionBuilder
{
   //***********************************************************************
   //  Interface Methods
   //***********************************************************************
   public NdXPathExpression compile( String path )
      throws NdXPathException
   {
      // Nothing is compiled here; the expression compiles on first evaluation, so syntax errors
      // surface then.
      return( new XalanXPathExpression( path ) );
   }
   //.......................................................................
   public void registerFunction( String namespaceURI, String name, NdXPathFunction nxf )
   {
      throw new RuntimeException( NdStrings.get( "FunctionsNotSupported" ) );
   }
   //.......................................................................
   public void registerPrefix( String prefix, String namespaceURI )
   {
      throw new RuntimeException( NdStrings.get( "PrefixRegistrationNotSupported" ) );
   }
   //.......................................................................
}
