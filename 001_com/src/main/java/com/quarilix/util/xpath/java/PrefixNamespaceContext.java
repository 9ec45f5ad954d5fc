package com.quarilix.util.xpath.java;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context that combines explicitly registered prefixes with a delegate context.
 */
public class PrefixNamespaceContext
implements NamespaceContext 
{
	// The actual namespace context to search for namespaces and prefixes.
	private NamespaceContext delegate;
	// Explicit prefix maps that we use.
	private Map prefixMap;
	
	PrefixNamespaceContext(NamespaceContext delegate, Map prefixMap)
	{
		this.delegate = delegate;
		this.prefixMap = prefixMap;
	}
	
	@Override
	public String getNamespaceURI(String prefix) 
	{
		// Explicit registrations take precedence over the delegate; a prefix mapped to null still
		// returns null rather than falling through.
		if (prefixMap.containsKey(prefix))
			return (String)prefixMap.get(prefix);
		if (delegate != null)
			return delegate.getNamespaceURI(prefix);
		return null;
	}

	@Override
	public String getPrefix(String namespaceURI) 
	{
		String result = null;
		// Reverse lookup is the other way round: the delegate is asked first, and explicit
		// mappings are used only when it finds nothing.
		if (delegate != null)
			result = delegate.getPrefix(namespaceURI);
		if (result == null)
		{
			// Go and look for the prefix in the explicit mapping.
			Iterator i = prefixMap.keySet().iterator();
			while (i.hasNext())
			{
				String prefix = (String)i.next();
				// A null URI value in the map throws NullPointerException here; with several
				// prefixes for one URI, which one is returned depends on HashMap order.
				if (((String)prefixMap.get(prefix)).equals(namespaceURI))
				{
					result = prefix;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public Iterator getPrefixes(String namespaceURI) 
	{
		// First load in all prefixes that we have specifically registered.
		Set set = new HashSet(prefixMap.keySet());
		// Add all that use our namespace.
		Iterator i = prefixMap.keySet().iterator();
		while (i.hasNext())
		{
			String prefix = (String)i.next();
			String np = (String)prefixMap.get(prefix);
			if (np.equals(namespaceURI))
			{
				set.add(prefix);
			}
		}
		
		// Then add in any others that the delegate might have.
		if (delegate != null)
		{
			Iterator di = delegate.getPrefixes(namespaceURI);
			while (di.hasNext())
			{
				set.add(di.next());
			}
		}
		
		return set.iterator();
	}

}
