package com.quarilix.util;

import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Support;

import java.net.URL;

/**
 * This static class provides the methods to obtain the loader URLs for the various
 * types of classloader.
 */

public class ClassLoaderUrls
{

    
    /**
     * Obtains all URLs supported by a specified classloader.  This includes
     * URLs from all parent classloaders as well.
     */
    public static URL[] getLoaderUrls(ClassLoader loader)
    {
        URL[] result;
        
        // An extensible loader reports its full URL list itself, so the parent chain is not
        // walked.
        if (loader instanceof NdExtensibleClassLoadingInfo)
        {
            result =  ((NdExtensibleClassLoadingInfo)loader).getURLs();
        }
        else if (loader != null)
        {
            NdClassLoaderUtil clu;
            try
            {
                // Failure to get the class loader util is rethrown unchecked, so callers need not
                // declare the Java 2 support exception.
                clu = Java2Support.getClassLoaderUtil();
            }
            catch (NdJava2SupportException e)
            {
                throw new NdWrappedRuntimeException(e);
            }

            
            NdHashMap known = new NdHashMap();
            NdArrayList all = new NdArrayList();
            
            ClassLoader l = loader;
            // Walks from the given loader toward the root, child URLs first. Duplicates are
            // detected by string form, and the first occurrence keeps its position.
            while (l != null)
            {
                URL[] urls;
                
                if (l instanceof NdExtensibleClassLoadingInfo)
                {
                    /*
                     * An extensible loader supplies its own URLs; its
                     * parent loaders are not visited.
                     */
                    
                    urls = ((NdExtensibleClassLoadingInfo)l).getURLs();
                }
                else
                {
                    /*
                     * If not, use classloader util to try to extract the
                     * URL information.
                     */
                     
                     urls = clu.getURLs(l);
                }
                 
                for (int i=0; i < urls.length; ++i)
                {
                    String s = urls[i].toString();
                    if (!known.containsKey(s))
                        all.add(urls[i]);
                    known.put(s,s);
                }
                
                // The walk stops at an extensible loader, because its URLs already cover its
                // parents.
                if (l instanceof NdExtensibleClassLoadingInfo) l = null;
                else l = clu.getParentLoader(l);                
            }

            // return to caller
            
            result = new URL[all.size()];
            all.copyInto(result);
        }
        else
        {
            // A null loader gives a shared empty array rather than null.
            result = EMPTY_URLS;
        }
        
        return result;
    }
    
    /**
     * This method merges URLs potentially extracted from different
     * classloader hierarchies.  Note that the merged set
     * includes only one instance of each string representation
     * of each URL.
     */
    public static URL[] mergeUrls(URL[][] urlSets)
    {
        // Order is kept: sets in array order, and URLs within each set; a later duplicate by
        // string form is dropped. Every inner array must be non-null.
        URL[] combined;
        
        if (urlSets.length > 0)
        {
            NdHashMap known = new NdHashMap();
            
            NdArrayList all = new NdArrayList();
            for (int iN=0; iN < urlSets.length; ++iN)
            {
                URL[] urls = urlSets[iN];
                for (int i=0; i < urls.length; ++i)
                {
                    String s = urls[i].toString();
                    
                    if (!known.containsKey(s))
                        all.add(urls[i]);
                    known.put(s,s);
                }
            }
            
            combined = new URL [all.size()];
            all.copyInto(combined);
        }
        else
        {
            combined = EMPTY_URLS;
        }
        
        return combined;
    }
    
    private static final URL[] EMPTY_URLS = new URL[0];
}
