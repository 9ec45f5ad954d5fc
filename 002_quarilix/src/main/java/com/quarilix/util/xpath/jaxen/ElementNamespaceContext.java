/*
 * Resolves XPath namespace prefixes for Jaxen against one DOM element. A lookup first checks the
 * prefix table registered with the builder. If that fails, it falls back to xmlns declarations on
 * the element and its ancestor elements. These are gathered on the first miss and cached for the
 * life of the instance, which the Jaxen expression creates anew for each evaluation.
 */
package com.quarilix.util.xpath.jaxen;

import java.util.Hashtable;

import org.jaxen.NamespaceContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class ElementNamespaceContext
         implements NamespaceContext
{
   //***********************************************************************
   //  Class Variables
   //***********************************************************************
   private static final String      EMPTY_PREFIX   = "";
   private static final String      XMLNS_PREFIX   = "xmlns";

   //***********************************************************************
   //  Instance Variables
   //***********************************************************************
   private Element      element;
   /**
    * Stays null until a lookup misses the registered table, then holds the prefix-to-URI pairs
    * found by the ancestor scan.
    */
   private Hashtable    declaredPrefixes;
   /**
    * The builder's own table, read on every lookup, so prefixes registered after compiling are
    * still seen.
    */
   private Hashtable    prefixes;

   //***********************************************************************
   //  Constructors
   //***********************************************************************
   ElementNamespaceContext( Element element, Hashtable prefixes )
   {
      this.element   = element;
      this.prefixes  = prefixes;
   }

   //***********************************************************************
   //  Interface Methods
   //***********************************************************************
   public String translateNamespacePrefixToUri( String prefix )
   {
      // An unprefixed name never resolves here, so a default namespace is not applied to it.
      if ( prefix == null || prefix.length() == 0 )
         return( null );

      String uri = (String)prefixes.get( prefix );

      if ( uri != null )
         return( uri );

      if ( declaredPrefixes == null )
      {
         declaredPrefixes = new Hashtable( 5, 1.0f );

         // Walks upward from the element and stops at null or at the first parent that is not an
         // element, such as the Document.
         for ( Node np = element; np != null && np.getNodeType() == Node.ELEMENT_NODE; np = np.getParentNode() )
         {
            NamedNodeMap nnm = np.getAttributes();
            int          len = ( nnm == null ) ? 0 : nnm.getLength();

            for ( int i = 0; i < len; i++ )
            {
               Attr     attr     = (Attr)nnm.item( i );
               String   name     = attr.getLocalName();
               String   attrPrefix = attr.getPrefix();

               if ( attrPrefix != null )
               {
                  // Elements are scanned nearest first and an existing key is never overwritten,
                  // so the nearest declaration wins: xmlns:a="u1" on the element hides
                  // xmlns:a="u2" on its parent.
                  if ( attrPrefix.equals( XMLNS_PREFIX ) && !declaredPrefixes.containsKey( name ) )
                     declaredPrefixes.put( name, attr.getValue() );
               }
               else if ( name != null && name.equals( XMLNS_PREFIX ) && !declaredPrefixes.containsKey( EMPTY_PREFIX ) )
               {
                  declaredPrefixes.put( EMPTY_PREFIX, attr.getValue() );
               }
            }
         }
      }

      return( (String)declaredPrefixes.get( prefix ) );
   }
   //.......................................................................
}
