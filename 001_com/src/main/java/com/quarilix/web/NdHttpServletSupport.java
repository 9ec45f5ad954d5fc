/*
 * Creates server components by reflection from a class name, usually taken from the
 * "ServerComponentClassName" init parameter, and reads and writes plain-text bodies. A component
 * is built through a public constructor that takes NdHttpServletContext when the class has one,
 * and through its no-argument constructor otherwise. In both cases setContext is called on it
 * afterwards. Failures to load or instantiate the class surface as NdHttpServerComponentException
 * with a localized message naming the class. The .NET retry state is a static flag shared by all
 * callers.
 */
package com.quarilix.web;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdProductInfo;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class NdHttpServletSupport {

    /**
     * Set after the first .NET retry and never reset. After that, any later missing class fails at
     * once, even when it names a different class.
     */
    private static boolean dotNetFallbackAttempted = false;

    public static NdHttpServerComponent createServerComponent(NdHttpServletContext context)
            throws NdHttpServerComponentException
    {
        // The init parameter must be present, since a null name is passed straight on to
        // Class.forName.
        return createServerComponent(context, context.getInitParameter("ServerComponentClassName"));
    }

    public static NdHttpServerComponent createServerComponent(NdHttpServletContext context,
                                                              String className)
            throws NdHttpServerComponentException
    {
        Class clazz;
        try
        {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // On .NET, a com.quarilix class may only become loadable after product
            // initialisation, so the lookup is retried once after initialising the products.
            if (NdDotNETLib.isDotNETSupportEnabled() &&
                !dotNetFallbackAttempted &&
                className.startsWith("com.quarilix.")) 
            {
                // Products are initialised before the flag is set, and a class under
                // com.quarilix.rmaserver. also initialises the second product. The class is then
                // looked up once more, and a second failure is wrapped in the same message as the
                // first.
                NdProductInfo.initializeProduct("NdAdvisorServer");
                if (className.startsWith("com.quarilix.rmaserver.")) {
                    NdProductInfo.initializeProduct("NdAdvisorRma");
                }
                dotNetFallbackAttempted = true;
                try
                {
                    clazz = Class.forName(className);
                }
                catch (ClassNotFoundException ee) {
                    throw new NdHttpServerComponentException(
                        NdStrings.formatWithOne("ErrorLoadingMetaphorProcessingClass", className), ee);
                }
            }
            else {
                throw new NdHttpServerComponentException(
                    NdStrings.formatWithOne("ErrorLoadingMetaphorProcessingClass", className), e);
            }
        }

        Constructor constructor;
        try
        {
            // NoSuchMethodException only means that no public constructor takes the context, so
            // creation falls back to the no-argument constructor below.
            constructor = clazz.getConstructor(new Class[]{NdHttpServletContext.class});
        }
        catch (NoSuchMethodException e)
        {
            constructor = null;
        }

        NdHttpServerComponent result;
        try
        {
            if (constructor == null)
            {
                result = (NdHttpServerComponent)clazz.newInstance();
            }
            else
            {
                // Exceptions thrown by the component's own constructor arrive wrapped in
                // InvocationTargetException and are rewrapped below with the class name.
                result = (NdHttpServerComponent)constructor.newInstance(new Object[]{context});
            }
        }
        catch (InstantiationException e) {
            throw new NdHttpServerComponentException(
                NdStrings.formatWithOne("ErrorInstantiatingMetaphorProcessingClass", className), e);
        }
        catch (IllegalAccessException e) {
            throw new NdHttpServerComponentException(
                NdStrings.formatWithOne("ErrorInstantiatingMetaphorProcessingClass", className), e);
        }
        catch (InvocationTargetException e) {
            throw new NdHttpServerComponentException(
                NdStrings.formatWithOne("ErrorInstantiatingMetaphorProcessingClass", className), e);
        }

        // Runs after both construction paths, so a component built with the context-taking
        // constructor also receives the context through setContext.
        result.setContext(context);
        return result;
    }

    public String readInputString(NdHttpRequest inServletRequest) throws IOException {
        // When this request attribute is set, it names the charset used to decode the body.
        // Without it, the request's default decoding applies.
        String charset = (String)inServletRequest.getAttribute("com.quarilix.rma.applet.hmi.charset");
        if(charset == null){
            //no charset attribute set: read the body without an explicit charset
            return inServletRequest.getRequestBody();
        }
        return inServletRequest.getRequestBody(charset);
    }

    public static void writeOutputString(NdHttpResponse inServletResponse, String message)
            throws IOException
    {
        String responseCharset = inServletResponse.getCharacterEncoding();
        // For "8859_1" the content type carries no charset parameter, and any other encoding is
        // appended, for example "text/plain; charset=UTF-8". The encoding must not be null, since
        // equals is called on it, and the content type is set before the writer is fetched.
        if(responseCharset.equals("8859_1")){
            inServletResponse.setContentType("text/plain");
        }else{
            inServletResponse.setContentType("text/plain; charset=" + responseCharset);
        }

        writeOutputString(inServletResponse.getWriter(), message);
    }


    public static void writeOutputString(NdHttpResponseWriter writer, String message)
            throws IOException
    {
        // Flushes before closing. The writer is closed here, so the caller must not write to it
        // afterwards.
        writer.print(message);
        writer.flush();
        writer.close();
    }
}
