/*
 * Wraps Xalan's default prefix resolver, built from a single document, so a namespace prefix
 * resolves against a given node or, when no node is given, against that document's root element.
 */
package com.quarilix.util.xpath.xalan;

import org.apache.xml.utils.PrefixResolver;
import org.apache.xml.utils.PrefixResolverDefault;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implementation of a Xalan prefix resolver.
 * 
 */
public class NdPrefixResolver implements PrefixResolver {

    private Document document;
    private PrefixResolver resolver;
    
    NdPrefixResolver(Document document) {
        this.document = document;
        // The document node itself is handed to the default resolver.
        resolver = new PrefixResolverDefault(document);
    }
    
    Document getDocument() {
    	return document;
    }
    
    public String getNamespaceForPrefix(String prefix) {
        // Without a context node, lookup starts at the document element, so only declarations in
        // scope there are found.
        return resolver.getNamespaceForPrefix(prefix, document.getDocumentElement());    
    }
    
    @Override
    public String getNamespaceForPrefix(String prefix, Node context) {
        return resolver.getNamespaceForPrefix(prefix, context);    
    }
    
    @Override
    public String getBaseIdentifier() {
        return resolver.getBaseIdentifier();    
    }
    
    /**
     * Always false, so this resolver reports that it does not handle null prefixes.
     */
    public boolean handlesNullPrefixes() {
        return false;    
    }

}
