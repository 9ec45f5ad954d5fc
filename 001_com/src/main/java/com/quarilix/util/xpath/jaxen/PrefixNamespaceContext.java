package com.quarilix.util.xpath.jaxen;

import com.quarilix.util.NdHashMap;

import org.jaxen.NamespaceContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Jaxen namespace context object for an element.
 * 
 */
class PrefixNamespaceContext implements NamespaceContext {
	
	/**
	 * Key under which a default namespace declaration (a bare xmlns attribute) is stored.
	 */
	private static final String DEFAULT_PREFIX = "";
	private static final String XMLNS_ATTRIBUTE = "xmlns";

	private Element element;
	private NdHashMap declaredPrefixes;
	private NdHashMap userPrefixes;
	
	/**
	 * Constructs a namespace context for the given element.
	 * 
	 * @param element element
	 * @param userPrefixes user registered prefixes
	 */
	PrefixNamespaceContext(Element element, NdHashMap userPrefixes) {
		this.element = element;
		this.userPrefixes = userPrefixes;
	}

	/**
	 * Translates a namespace prefix into a namespace URI, checking user
	 * registered prefixes first and then the nearest namespace scope.
	 * 
	 * @param namespacePrefix namespace prefix
	 */
	public String translateNamespacePrefixToUri(String namespacePrefix) {
		// A null or empty prefix always resolves to null, so neither the default namespace nor the
		// user map is consulted for unprefixed names.
		if (namespacePrefix == null || namespacePrefix.length() == 0)
			return null;
			
		// check for a user prefix
		String namespaceUri = (String) userPrefixes.get(namespacePrefix);
		// User-registered prefixes override any declaration in the document.
		if (namespaceUri != null)
			return namespaceUri;
		
		// check declared prefixes
		if (declaredPrefixes == null) {
	
			// initialize declared prefixes
			declaredPrefixes = new NdHashMap(5, 1.0f); 
	
			// walk ancestors looking for namespace declarations
			Node ancestor = element;
			// Stops at the first non-element ancestor, such as the Document node, so only element
			// declarations are collected.
			while (ancestor != null && ancestor.getNodeType() == Node.ELEMENT_NODE) {
		
				// process node attributes
				NamedNodeMap attributeMap = ancestor.getAttributes(); 
				int attributeCount = attributeMap != null ? attributeMap.getLength() : 0;
				for (int index = 0; index < attributeCount; index++) {
				
					// get attribute
					Attr attribute = (Attr) attributeMap.item(index);
					
					// get its prefix
					String localName = attribute.getLocalName();
					String prefix = attribute.getPrefix();
					// Covers xmlns:foo declarations, where the local name is the declared prefix.
					if (prefix != null) {
						// Nearer ancestors are visited first, so containsKey keeps the innermost
						// declaration and outer redeclarations are ignored.
						if (prefix.equals(XMLNS_ATTRIBUTE) &&
							!declaredPrefixes.containsKey(localName))
							declaredPrefixes.put(localName, attribute.getValue());
					}
					else if (localName != null) {
						if (localName.equals(XMLNS_ATTRIBUTE) &&
							!declaredPrefixes.containsKey(DEFAULT_PREFIX))
							declaredPrefixes.put(DEFAULT_PREFIX, attribute.getValue());
					}
				}
			ancestor = ancestor.getParentNode();
			}
		}
		// The declaration map is built once per context object and reused for later lookups;
		// prefixes not found return null.
		return (String) declaredPrefixes.get(namespacePrefix);
	}
}
