/*
 * Evaluates an XPath with Xalan against DOM elements, compiling lazily. Before each evaluation,
 * prepare compiles the expression, or recompiles it when the element's owner document differs from
 * the last one. It then tells the compiled XPath how many global variables are bound. Bound
 * variables are kept in parallel: the QName in variableNames and the value in variableStack at the
 * same index. The shared XPathContext is reset after every evaluation, including a failed one.
 */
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

public class XalanXPathExpression
                  implements NdXPathExpression
{
   //***********************************************************************
   //  Instance Variables
   //***********************************************************************
   private String             expression;          //-- X path expression
   private Document           lastDocument;        //-- Last document we got used with
   private XPath              xpath;               //-- Compiled xpath expression
   private XPathContext       xpathContext;        //-- Context for using xpath
   private NdPrefixResolver   prefixResolver;      //-- Resolver for prefixes
   /**
    * Index i here names the value held in global slot i of variableStack.
    */
   private Vector             variableNames;       //-- "QNames" as Xalan expects them
   private VariableStack      variableStack;       //-- Stack of bound variables

   //***********************************************************************
   //  Constructors
   //***********************************************************************
   XalanXPathExpression( String expr )
   {
      super();

      expression     = expr;
      lastDocument   = null;

      xpathContext   = new XPathContext();

      variableNames  = new Vector();
      variableStack  = new VariableStack();

      // The context must point at the same stack that bindVariable writes into.
      xpathContext.setVarStack( variableStack );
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
      Object[] nodes = selectNodes( context );

      // Copy the list into a real array with a runtime type of Element[] instead of Object[].
      Element[] elems = new Element[ nodes.length ];
      try
      {
         // A node-set holding text or attribute nodes, or a single non-node value such as a
         // number, makes arraycopy throw ArrayStoreException, reported as an NdXPathException.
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
      Object[] result = null;

      prepare( context );

      try
      {
         XObject xobj   = xpath.execute( xpathContext, context, prefixResolver );
         int     xtype  = xobj.getType();

         // A null result yields an empty array rather than an error.
         if ( xtype == XObject.CLASS_NULL )
            result = new Object[]{};
         else if ( xtype == XObject.CLASS_NODESET )
         {
            NodeList  nodeList   = xobj.nodelist();
            int       count      = nodeList.getLength();

            result = new Object[count];

            for ( int i = 0; i < count; i++ )
               result[i] = nodeList.item( i );
         }
         else
         {
            // Scalar results are returned as the single wrapped value from object().
            result = new Object[1];
            result[0] = xobj.object();
         }
      }
      catch ( TransformerException e )
      {
         throw new NdXPathException( NdStrings.formatOne( "ErrorDeterminingNodeSet", expression ), e );
      }
      finally
      {
         // Runs on success and on failure, so state left by this evaluation does not carry into
         // the next.
         xpathContext.reset();
      }

      if ( result == null )
         throw new NdXPathException( NdStrings.formatOne( "ExpressionDoesNotProduceElements", expression ) );

      return( result );
   }
   //.......................................................................
   public boolean booleanValue( Element context )
      throws NdXPathException
   {
      prepare( context );

      try
      {
         XObject xobj = xpath.execute( xpathContext, context, prefixResolver );

         return( xobj.bool() );
      }
      catch ( TransformerException e )
      {
         throw new NdXPathException( NdStrings.formatOne( "ErrorDeterminingBoolean", expression ), e );
      }
      finally
      {
         xpathContext.reset();
      }
   }
   //.......................................................................
   // Recompiles the expression when the owner document changes, then binds the variables
   private void prepare( Element context )
      throws NdXPathException
   {
      Document doc = context.getOwnerDocument();

      try
      {
         // Documents are compared by reference. For example, evaluating in document A, then A
         // again, then B compiles twice: once for A and once for B.
         if ( doc != lastDocument || xpath == null )
         {
            lastDocument   = doc;
            prefixResolver = new NdPrefixResolver( doc );
            xpath          = new XPath( expression, null, prefixResolver, XPath.SELECT );
         }
      }
      catch ( TransformerException e )
      {
         throw new NdXPathException( NdStrings.formatOne( "ErrorCompilingXPath", expression ), e );
      }

      // Runs on every call, not only after recompiling, so variables bound since the last compile
      // are mapped to their slots. Passing the current size counts all bound names as globals.
      xpath.fixupVariables( variableNames, variableNames.size() );
   }
   //..........................................................................
   public void bindVariable( String name, Element value )
      throws NdXPathException
   {
      QName qname = new QName( null, name );

      variableNames.addElement( qname );

      // The slot equals the new QName's index: binding "a" then "b" puts them at 0 and 1. Binding
      // a name again adds a second entry rather than replacing the first.
      int pos = variableNames.size() - 1;

      variableStack.setGlobalVariable( pos, XObject.create( value, xpathContext ) );
   }
   //.......................................................................
   public void removeAllVariables()
   {
      variableNames  = new Vector();
      variableStack  = new VariableStack();
      // The context still refers to the old stack, so the new one must be installed. The next
      // prepare refixes the XPath against the now empty name list.
      xpathContext.setVarStack( variableStack );
   }
}
