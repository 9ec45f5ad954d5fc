/*
 * Wraps a Jaxen DOM XPath compiled once in the constructor, so syntax errors surface there as
 * NdXPathException. Each evaluation installs a new ElementNamespaceContext for the given element
 * on the shared compiled XPath and then evaluates it. Prefixes therefore resolve against the
 * registered table and then that element's declarations. Variables live in one
 * SimpleVariableContext attached to the XPath: bindVariable adds to it and removeAllVariables
 * swaps in an empty one. getNodeList builds on selectNodes and rejects any result that is not made
 * only of elements.
 */
package com.quarilix.util.xpath.jaxen;

import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;

import java.util.Hashtable;
import java.util.List;

import org.jaxen.FunctionContext;
import org.jaxen.JaxenException;
import org.jaxen.SimpleVariableContext;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Element;

public class JaxenXPathExpression
                  implements NdXPathExpression
{
   //***********************************************************************
   //  Instance Variables
   //***********************************************************************
   private String                   expression;
   private DOMXPath                 xpath;
   private SimpleVariableContext    variables;
   /**
    * The builder's table passed by reference, not copied.
    */
   private Hashtable                prefixes;

   //***********************************************************************
   //  Constructors
   //***********************************************************************
   JaxenXPathExpression( String expression, FunctionContext functions, Hashtable prefixes )
      throws NdXPathException
   {
      super();

      this.expression   = expression;

      try
      {
         this.prefixes  = prefixes;
         xpath          = new DOMXPath( expression );
         variables      = new SimpleVariableContext();

         // Attached now so values bound later through bindVariable are visible without further
         // wiring.
         xpath.setVariableContext( variables );


         // With no registered functions, the XPath keeps Jaxen's own default function context.
         if ( functions != null )
            xpath.setFunctionContext( functions );
      }
      catch ( JaxenException je )
      {
         throw new NdXPathException( NdStrings.formatOne( "ErrorCompilingXPath", expression ), je );
      }
   }

   //***********************************************************************
   //  getter/setter Methods - having to do with instance variables
   //***********************************************************************
   public String getExpression()
   {
      return( expression );
   }
   
   //***********************************************************************
   //  Interface Methods
   //***********************************************************************
   public Element[] getNodeList( Element context )
      throws NdXPathException
   {
      // This code assumes that selectNodes() returns only Elements;
      // anything else is reported as an NdXPathException below.

      Object[] nodes = selectNodes( context );

      // Copy the list into a real array with a runtime type of Element[] instead of Object[].
      Element[] elems = new Element[ nodes.length ];
      try
      {
         // An entry that is not an Element makes arraycopy throw ArrayStoreException. For example,
         // count(*) yields one wrapped number, which fails here and becomes an NdXPathException.
         System.arraycopy( nodes, 0, elems, 0, nodes.length );
      }
      catch ( ArrayStoreException ase )
      {
         // The expression produced something other than elements
         throw new NdXPathException( NdStrings.formatOne( "ExpressionDoesNotProduceElements", expression ) );
      }
      catch ( ClassCastException cce )
      {
         // This is an expression that returned the wrong thing, or we are human-required to do a "selectNodes()"
         throw new NdXPathException( NdStrings.formatOne( "ExpressionDoesNotProduceElements", expression ) );
      }

      return( elems );
   }


   //.......................................................................
   public Object[] selectNodes( Element context )
      throws NdXPathException
   {
	  Object[] rc = null ;
      try
      {
         // A new context per call ties prefix lookup to this element. It must be set before
         // evaluate because the same XPath object serves calls made with different elements.
         ElementNamespaceContext localContext = new ElementNamespaceContext( context, prefixes );
         xpath.setNamespaceContext( localContext );

         Object res = xpath.evaluate( context );

         // Node-sets come back as a List and are copied out in order. Any other result, such as a
         // number or string, becomes a one-element array.
         rc = ( List.class.isAssignableFrom( res.getClass() ) )
               ?
                  ( ( List ) res ).toArray( new Object[( (List) res ).size()] )
               :
                  new Object[] { res };
      }
      catch ( JaxenException je )
      {
         throw new NdXPathException( NdStrings.formatOne( "ErrorDeterminingNodeSet", expression ), je );
      }
      catch ( ArrayStoreException ase )
      {
         throw new NdXPathException( NdStrings.formatOne( "ExpressionDoesNotProduceElements", expression ), ase );
      }
      catch ( ClassCastException cce )
      {
         // This is an expression that returned the wrong thing, or we are human-required to do a "selectNodes()"
         throw new NdXPathException( NdStrings.formatOne( "ExpressionDoesNotProduceElements", expression ), cce );
      }

      return rc ;
   }
   //.......................................................................
   public boolean booleanValue( Element context )
      throws NdXPathException
   {
      try
      {
         // Same namespace setup as selectNodes; booleanValueOf applies XPath boolean conversion,
         // so an empty node-set gives false.
         ElementNamespaceContext localContext = new ElementNamespaceContext( context, prefixes );

         xpath.setNamespaceContext( localContext );

         return( xpath.booleanValueOf( context ) );
      }
      catch ( JaxenException je )
      {
         throw new NdXPathException( NdStrings.formatOne( "ErrorDeterminingBoolean", expression ), je );
      }
      catch ( ClassCastException cce )
      {
         throw new NdXPathException( NdStrings.formatOne( "ErrorDeterminingBoolean", expression ), cce );
      }
   }

   //.......................................................................
   public void bindVariable( String name, Element value )
      throws NdXPathException
   {
      // The name is bound without a namespace URI, so the expression refers to it as plain $name.
      variables.setVariableValue( name, value );
   }
   //.......................................................................
   public void removeAllVariables()
   {
      // The XPath holds its own reference to the old context, so the new one must be installed on
      // it too, or old bindings would stay visible.
      variables   = new SimpleVariableContext();
      xpath.setVariableContext( variables );
   }
   //.......................................................................
}
