package com.quarilix.objects.xml;

import com.quarilix.objects.base.NdSupportLibraries;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * XmlLib - Takes care of loading the Xml classes 
 *					and enabling Xml support.
 *
 */
public class XmlLib
{    
    // Method to load the Xml classes and enable Xml support
    private static synchronized void load(boolean isMandatory) throws NdXmlSupportException
    {
        // If the load has already occurred, return
        if (loaded == true)
            return;
            
        // Load the DOM classes
        try
        {
            // DOM support requires both interfaces to be present. If either is missing,
            // xmlDomAvailable stays false.
            documentClass = Class.forName("org.w3c.dom.Document");
            elementClass = Class.forName("org.w3c.dom.Element");
            xmlDomAvailable = true;
        }
        catch (ClassNotFoundException ex)
        {
        }
        catch (SecurityException ex)
        {
        }
        
        // Check if .Net is enabled
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            // With .NET support on, the Castor probe is skipped and XML support counts as enabled.
            xmlSupportEnabled = true;
        }
        else
        {
            // Check if castor classes are there
            // which are used to map xml to object
            try
            {
                // The class is loaded only to test whether it exists. A failure just leaves XML
                // support disabled.
                Class.forName("org.exolab.castor.xml.ValidationException");
                xmlSupportEnabled = true;
            }
            // No castor classes, xml support is disabled
            catch (ClassNotFoundException ex)
            {
            }
            // No castor classes, xml support is disabled
            catch (SecurityException ex)
            {
            }
        }
        
        // XML DOM not available and it is mandatory
        if ((xmlDomAvailable == false) && (isMandatory == true))
        {
            // loaded is set before throwing, so later calls skip loading and take the mandatory
            // branch in isXmlDomSupportEnabled instead.
            loaded = true;

            // Throw an exception
            String exMessage = NdStrings.getString("CouldNotEnableXml");
            throw new NdXmlSupportException(exMessage);
        }

        // Set loaded flag
        loaded = true;

        // The diagnostic is printed only on a successful load.
        if (NdSystemProperties.isSupportLibDebugModeEnabled() == true)
        {
            System.out.println("SupportLibs: NdXmlLib.load - XML DOM = " + xmlDomAvailable);
        }
    }
    
    // Method to check xml support
    public static boolean isXmlSupportEnabled()
    {
        // This does not trigger load, so it stays false until some DOM check has run.
        return xmlSupportEnabled;
    }

    // Method to check XML DOM support without making it mandatory
    public static boolean isXmlDomSupportEnabled()
    {
        return isXmlDomSupportEnabled(false);
    }

    // Method to check XML DOM support
    public static boolean isXmlDomSupportEnabled(boolean isMandatory)
    {
        // XML DOM support not checked
        if (loaded == false)
        {
            // Load the XML classes
            try
            {
                // load is synchronized and checks loaded again, so a concurrent caller that lost
                // the race returns without reloading.
                load(isMandatory);
            }
            catch (NdXmlSupportException ex)
            {
                throw new NdWrappedRuntimeException(ex);
            }
        }
        // XML DOM not available and it is mandatory
        else if ((xmlDomAvailable == false) && (isMandatory == true))
        {
            // Throw an exception
            String exMessage = NdStrings.getString("CouldNotEnableXml");
            throw new NdWrappedRuntimeException(new NdXmlSupportException(exMessage));
        }

        return xmlDomAvailable;
    }

    // Method to resolve whether Xml DOM support is enabled
    public static boolean resolveXmlDomSupport(NdSupportLibraries libs)
    {
        // XmlDomSupported has not been set to true by the user
        boolean mandatory = false;

        // Check if .Net is enabled
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            // XML DOM support is mandatory
            mandatory = true;
        }
        // Xml DOM is the only supported type for .Net so we don't want to
        // respect the user's preferences of xml support
        else
        {
            // Request for XML DOM support: 2 means disabled, 1 means mandatory
            int request = libs.getSupportLibraryRequest(6);
            if (request == 2)
            {
                return false;
            }
            else if (request == 1)
            {
                mandatory = true;
            }
        }

        return isXmlDomSupportEnabled(mandatory);
    }

    // Method to get the type converter. First the method checks if Xml
    //	is supported. If it is then a type converter is created.
    public static NdTypeConverter getXmlDomTypeConverter(NdSupportLibraries libs)
    {
        // libs must not be null, because it is read whenever no converter exists yet.
        NdBaseObject.advAssert(libs != null);

        // Do we support xml
        boolean supportsXml = false;

        // No type converter has been created yet
        if (typeConverter == null)
        {
            // Check if xml is supported
            supportsXml = resolveXmlDomSupport(libs);

            if (NdSystemProperties.isSupportLibDebugModeEnabled() == true)
            {
                System.out.println("SupportLibs: " +
                    "NdXmlLib.getXmlDomTypeConverter - " +
                    "calling isXMLDomSupportEnabled enabled = " +
                    supportsXml);
            }
        }

        // Determine which xml type converter to try to load
        String xmlTypeConverterClassName = XML_TYPE_CONVERTER_CLASS_NAME;

        // supportsXml is true only on a call that starts with no converter. Later calls skip this
        // block and return the cached converter, or null if XML was unsupported.
        if (supportsXml)
        {
            // No current type converter
            if (typeConverterClass == null)
            {
                try
                {
                    // Check if .Net is supported and load the .Net xml type converter
                    if (NdDotNETLib.isDotNETSupportEnabled() == true)
                    {
                        xmlTypeConverterClassName = XML_DOTNET_TYPE_CONVERTER_CLASS_NAME;
                        // The chosen name is recorded first so that a load failure reports the
                        // class actually attempted.
                        typeConverterClass = Class.forName(XML_DOTNET_TYPE_CONVERTER_CLASS_NAME);
                    }
                    else
                    {
                        typeConverterClass = Class.forName(XML_TYPE_CONVERTER_CLASS_NAME);
                    }
                }
                // Failed to load the class, throw an exception
                catch (ClassNotFoundException ex)
                {
                    String exMessage = NdStrings.formatString("CouldNotLoad",
                                                             xmlTypeConverterClassName);
                    throw new NdWrappedRuntimeException(exMessage, ex);
                }
            }

            // Create an instance of the type converter
            if (typeConverterClass != null)
            {
                try
                {
                    // The converter class must have a public no-argument constructor.
                    typeConverter = 
                        (NdTypeConverter)typeConverterClass.newInstance();
                }
                // Could not create an instance, throw an exception
                catch (InstantiationException ex)
                {
                    String exMessage =
                        NdStrings.formatString("CouldNotCreateInstanceOf",
                                               xmlTypeConverterClassName);
                    throw new NdWrappedRuntimeException(exMessage, ex);
                }
                // Could not create an instance, throw an exception
                catch (IllegalAccessException ex)
                {
                    String exMessage =
                        NdStrings.formatString("CouldNotCreateInstanceOf",
                                               xmlTypeConverterClassName);
                    throw new NdWrappedRuntimeException(exMessage, ex);
                }
            }
        }

        return typeConverter;
    }


    // Load status of xml
    private static boolean loaded = false;

    // Xml support status
    private static boolean xmlSupportEnabled = false;

    // Xml dom support status
    private static boolean xmlDomAvailable = false;

    // W3C DOM classes
    private static Class documentClass;
    private static Class elementClass;

    // Xml type converter
    private static Class typeConverterClass = null;
    private static NdTypeConverter typeConverter = null;
   
    private static final String XML_TYPE_CONVERTER_CLASS_NAME =
        "com.quarilix.engines.rules.xml.NdXmlTypeConverter";
    private static final String XML_DOTNET_TYPE_CONVERTER_CLASS_NAME =
        "com.quarilix.engines.rules.xml.NdXmlDotNETTypeConverter";
}
