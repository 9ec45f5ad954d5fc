package com.quarilix.util;

import com.quarilix.objects.java.NdClassLoaderUtil;
import com.quarilix.objects.java2.Java2Lib;
import com.quarilix.objects.java2.NdJava2SupportException;

import java.net.URL;

/**
 * The <code>ClassLoaderUrls</code> class collects and merges the URLs
 * of class loader chains.
 *
 */
public class ClassLoaderUrls {

    /**
     * Returns the URLs visible through the loader and its parents, first occurrence wins; a null
     * loader yields the shared empty array, which callers must not modify.
     */
    public static URL[] collectClassLoaderUrls(ClassLoader loader) {
        // Extensible loaders supply their own URLs
        URL[] results = null;
        if (loader instanceof NdExtensibleClassLoadingInfo) {
            // The array from an extensible loader is returned as is, without parents and without
            // removing duplicates.
            results = ((NdExtensibleClassLoadingInfo) loader).getURLs();
        } else if (loader == null) {
            results = EMPTY_URLS;

            // Collect all
        } else {
            NdClassLoaderUtil cUtil = null;
            try {

                cUtil = Java2Lib.getClassLoaderUtil();

            } catch (NdJava2SupportException e) {
                throw new NdWrappedRuntimeException(e);
            }

            // The map is only a seen-set keyed by URL string, so two URL objects that print the
            // same count as one.
            NdHashMap map = new NdHashMap();
            NdArrayList result = new NdArrayList();
            URL[] chain = null;
            ClassLoader walk = loader;
            while (walk != null) {
                // Check to see if we are dealing with an extensible loader
                if (walk instanceof NdExtensibleClassLoadingInfo) {
                    NdExtensibleClassLoadingInfo extended = (NdExtensibleClassLoadingInfo) walk;
                    chain = extended.getURLs();

                    // Use Java 2 class loader mechanism
                } else {
                    chain = cUtil.getURLs(walk);
                }

                // Iterate over urls
                String url = null;
                // A null chain from either source fails here with NullPointerException.
                for (int loop = 0; loop < chain.length; loop++) {
                    url = chain[loop].toString();
                    if (!map.containsKey(url)) {
                        result.add(chain[loop]);
                    }
                    // Putting an already present key again is harmless; order of the result comes
                    // from the list, not the map.
                    map.put(url, url);
                }

                // An extensible loader ends the walk
                if (walk instanceof NdExtensibleClassLoadingInfo) {
                    // An extensible loader is treated as covering its own ancestry, so the walk
                    // stops after its URLs.
                    walk = null;
                } else {
                    // Non-extensible loaders keep walking until the utility reports no parent
                    // (null).
                    walk = cUtil.getParentLoader(walk);
                }
            }
            results = new URL[result.size()];
            result.copyInto(results);
        }

        return results;
    }

    /**
     * Merge the results of one or more URL[] into a single list of unique URLs.
     */
    public static URL[] mergeUrls(URL[][] results) {
        // Combines arrays in argument order, keeping the first occurrence of each URL string; a
        // null inner array throws NullPointerException.
        URL[] merged = null;

        // Merge
        if (results.length > 0) {
            NdHashMap map = new NdHashMap();
            NdArrayList result = new NdArrayList();
            URL[] chain = null;
            String url = null;
            for (int loop = 0; loop < results.length; loop++) {
                chain = results[loop];
                for (int walk = 0; walk < chain.length; walk++) {
                    url = chain[walk].toString();
                    if (!map.containsKey(url)) {
                        result.add(chain[walk]);
                    }
                    map.put(url, url);
                }
            }
            merged = new URL[result.size()];
            result.copyInto(merged);

            // Do not merge
        } else {
            // An empty outer array returns the shared empty array rather than a new one.
            merged = EMPTY_URLS;
        }

        return merged;
    }

    // ------------------------------------------------------ Private Data -----

    // Empty URLs
    private static final URL[] EMPTY_URLS = new URL[0];
}
