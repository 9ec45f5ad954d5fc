/*
 * Adapts Xalan's PrefixResolverDefault to one DOM Document. A lookup without a context node
 * resolves against the document element. A lookup with a context node is passed straight through.
 * The Xalan expression builds one per owner document and passes it both when compiling and when
 * executing the XPath.
 */
package com.quarilix.util.xpath.xalan;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.PrefixResolverDefault;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NdPrefixResolver
        implements PrefixResolver
{
   //***********************************************************************
   //  Instance Variables
   //***********************************************************************
   private Document          document        = null;
   /**
    * Does the actual resolution; every interface method here delegates to it.
    */
   private PrefixResolver    defaultResolver = null;

   //***********************************************************************
   //  Constructors
   //***********************************************************************
   NdPrefixResolver( Document doc )
   {
      document        = doc;
      defaultResolver = new PrefixResolverDefault( doc );
   }

   //***********************************************************************
   //  getter/setter Methods - having to do with instance variables
   //***********************************************************************
   Document getDocument()
   {
      return( document );
   }
   //.......................................................................

   //***********************************************************************
   //  Interface Methods
   //***********************************************************************
   public String getNamespaceForPrefix( String prefix )
   {
      // For example, prefix "p" resolves in this form only if xmlns:p is declared on the document
      // element; a declaration deeper in the tree is not reached from there.
      return( defaultResolver.getNamespaceForPrefix( prefix, document.getDocumentElement() ) );
   }
   //.......................................................................
   public String getNamespaceForPrefix( String prefix, Node context )
   {
      return( defaultResolver.getNamespaceForPrefix( prefix, context ) );
   }
   //.......................................................................
   public String getBaseIdentifier()
   {
      return( defaultResolver.getBaseIdentifier() );
   }
   //.......................................................................
   public boolean handlesNullPrefixes()
   {
      // Returning false tells Xalan that this resolver does not handle a null prefix.
      return( false );
   }
   //.......................................................................
}
