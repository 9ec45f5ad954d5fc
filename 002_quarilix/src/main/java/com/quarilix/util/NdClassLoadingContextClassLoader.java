/*
 * Adapts an NdClassLoadingContext to the java.lang.ClassLoader API, so code that needs a real
 * ClassLoader can resolve classes through the context. Instances come from createInstance, which
 * builds the loader inside a privileged action. The context given there is kept for the loader's
 * lifetime and is returned by getClassLoadingContext. Class loading and URL lookup are both
 * forwarded to that context.
 */
package com.quarilix.util;

import com.quarilix.objects.java.NdAccessController;
import com.quarilix.objects.java.NdPrivilegedAction;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Lib;

import java.net.URL;

/**
* A ClassLoader that wraps an impl-specific ClassLoadingContext
* object.
**/
public class NdClassLoadingContextClassLoader extends ClassLoader
								   implements NdClassLoadingContextProvider, NdExtensibleClassLoadingInfo 
{
    /**
    * One-stop-shopping for creating a CLC Class Loader without requiring inheritance.
    **/
    public  static NdClassLoadingContextClassLoader createInstance(final NdClassLoadingContext classLoadingContext)
    {
        NdAccessController accessController = null;
        try {
            // Any NdJava2SupportException from this lookup is rethrown unchecked, wrapped in
            // NdWrappedRuntimeException.
            accessController = Java2Lib.getAccessController();
        } catch( NdJava2SupportException ee ) {
            throw new NdWrappedRuntimeException(ee);
        }
        
        // The constructor runs inside doPrivileged, so the ClassLoader super constructor's
        // permission check sees this code's privileges rather than the caller's.
        return (NdClassLoadingContextClassLoader) 
                    accessController.doPrivileged
                    (
                        new NdPrivilegedAction()
                        {
                            public Object run()
                            {
                                return new NdClassLoadingContextClassLoader( classLoadingContext );
                            }
                        }
                    );
    }

   /**
    * Constructor
    **/
   protected NdClassLoadingContextClassLoader(NdClassLoadingContext ndc)
   {
       super();
       // A null context fails this assertion.
       NdBaseObject.advAssert(ndc != null);
       this.classLoadingContext  = ndc;
   }
   
   /**
    * Delegates class loading to the wrapped class loading context.
    */
   protected Class loadClass(String name, boolean resolve) 
                throws ClassNotFoundException
   {
       // The resolve flag is ignored and there is no parent-first lookup: every name, including
       // java.* classes, goes to the context.
       return classLoadingContext.classForName(name);
   }
   
    public NdClassLoadingContext getClassLoadingContext()
    {
        return this.classLoadingContext;
    }
    
    public URL[] getURLs()
    {
        URL[]  myUrls;
        // Only contexts that also implement NdExtensibleClassLoadingInfo supply URLs; any other
        // context yields the shared empty array.
        if ( this.classLoadingContext instanceof NdExtensibleClassLoadingInfo )
        {
            myUrls = 
                ((NdExtensibleClassLoadingInfo)
                 this.classLoadingContext).getURLs();
        }else{
            myUrls = noUrls;
        }
        return myUrls;
    }
    /**
     * One zero-length array is shared by every loader whose context supplies no URLs.
     */
    private static final URL[] noUrls = new URL[0];

   
   /////////////////
   // Private Vars
   /////////////////
   private   NdClassLoadingContext classLoadingContext;
   
         
} // end Class NdClassLoadingContextClassLoader
