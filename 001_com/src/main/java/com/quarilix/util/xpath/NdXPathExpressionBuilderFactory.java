package com.quarilix.util.xpath;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * A factory that creates {@link NdXPathExpressionBuilder}s and determines which implementation to use. If running in
 * .NET the {@link com.quarilix.util.xpath.dotnet.NdDotNETXPathExpressionBuilder} implementation is used. If the Jaxen
 * library is found it is used. Otherwise the {@link com.quarilix.util.xpath.java.NdJavaXPathExpressionBuilder}
 * implementation is used.
 */
public class NdXPathExpressionBuilderFactory
{

    private static final String JAVA_BUILDER_CLASS_NAME = "com.quarilix.util.xpath.java.NdJavaXPathExpressionBuilder";

    private static final String JAXEN_BUILDER_CLASS_NAME = "com.quarilix.util.xpath.jaxen.NdJaxenExpressionBuilder";

    private static final String DOTNET_BUILDER_CLASS_NAME = "com.quarilix.util.xpath.dotnet.NdDotNETXPathExpressionBuilder";

    private NdXPathExpressionBuilderFactory()
    {
    }

    /**
     * Return an {@link NdXPathExpressionBuilder} instance that can be used to evaluate XPath expressions.
     * 
     * @return An instance of an object implementing {@link NdXPathExpressionBuilder}, or null if neither Java 2 nor
     *         .NET support is enabled.
     * @throws NdWrappedRuntimeException
     *             if there was an error loading the XPath implementation.
     */
    public static NdXPathExpressionBuilder createBuilder()
    {
        return createBuilder(null);
    }

    /**
     * Return an {@link NdXPathExpressionBuilder} instance that can be used to evaluate XPath expressions.
     * <p>
     * The XPath property can be set that will be used to load the XPath implementation. If this param is null then it
     * checks the system properties for the builder class name, falling back to the default Java implementation.
     * </p>
     * 
     * @param xpathExpressionBuilderName
     *            The fully qualified class name that implements {@link NdXPathExpressionBuilder} that should be loaded.
     * @return An instance of an object implementing {@link NdXPathExpressionBuilder}, or null if neither Java 2 nor
     *         .NET support is enabled.
     * @throws NdWrappedRuntimeException
     *             if there was an error loading the XPath implementation.
     */
    public static NdXPathExpressionBuilder createBuilder(String xpathExpressionBuilderName)
    {
        // Returns null, not an exception, when neither platform is enabled, so callers must check
        // the result.
        if (!Java2Support.isEnabled() && !NdDotNETLib.isDotNETSupportEnabled())
        {
            return null;
        }
        NdXPathExpressionBuilder xpathBuilder = null;
        // An explicit argument wins over the system property, which wins over the default lookup.
        String builderName = xpathExpressionBuilderName != null ? xpathExpressionBuilderName : NdSystemProperties
                .getSystemProperty("com.quarilix.util.xpath.expressionbuilder");
        if (builderName == null)
        {
            // If Jaxen is in the classpath use it.
            builderName = getDefaultJavaXPathName();
        }
        // Under .NET support the chosen name is always replaced, so neither the argument nor the
        // system property has any effect there.
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            builderName = DOTNET_BUILDER_CLASS_NAME;
        }

        try
        {
            // The class needs a public no-argument constructor; a class that does not implement
            // the interface fails the cast and is reported through the generic Exception branch.
            xpathBuilder = (NdXPathExpressionBuilder) Class.forName(builderName).newInstance();
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NdWrappedRuntimeException(NdStrings.formatMessage("UnableToLoadXPathBuilder", builderName), cnfe);
        }
        catch (NoClassDefFoundError ncdfe)
        {
            throw new NdWrappedRuntimeException(NdStrings.formatMessage("UnableToLoadXPathBuilder", builderName), ncdfe);
        }
        catch (Exception e)
        {
            throw new NdWrappedRuntimeException(NdStrings.formatMessage("UnableToLoadXPathBuilder", builderName), e);
        }

        return xpathBuilder;
    }

    /**
     * Retrieve the default XPath name class.
     * 
     * @return the default XPath class.
     */
    public static String getDefaultXPathName()
    {
        String result = null;

        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            result = DOTNET_BUILDER_CLASS_NAME;
        }
        else
        {
            result = getDefaultJavaXPathName();
        }

        return result;
    }

    /**
     * Retrieve the default Java XPath class name.
     * 
     * @return the default Java XPath class name.
     */
    public static String getDefaultJavaXPathName()
    {
        String result = null;

        try
        {
            // Loading succeeds only when the Jaxen builder and the classes it links against are on
            // the classpath; either failure falls back to the JAXP builder, so this method never
            // throws for a missing class.
            Class.forName(JAXEN_BUILDER_CLASS_NAME);
            result = JAXEN_BUILDER_CLASS_NAME;
        }
        catch (ClassNotFoundException cnfe)
        {
            result = JAVA_BUILDER_CLASS_NAME;
        }
        catch (NoClassDefFoundError ncdfe)
        {
            result = JAVA_BUILDER_CLASS_NAME;
        }

        return result;
    }

}
