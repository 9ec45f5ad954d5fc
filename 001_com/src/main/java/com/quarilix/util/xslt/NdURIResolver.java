package com.quarilix.util.xslt;

/**
 * Adapter to generic URIResolver
 */
public interface NdURIResolver
{
}
