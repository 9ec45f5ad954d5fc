/*
 * Creates StAX stream readers and writers for callers of the StAXFactory interface, first trying a
 * named factory class and otherwise the platform default factory. The instance methods pass the
 * Woodstox factory class names to the static helpers, which can also be called directly with
 * another class name. newStreamReader merges its own parsing defaults with the caller's
 * properties, sets them all on the factory and installs DummyResolver, so every entity the parser
 * resolves reads as empty input. newStreamWriter only applies the caller's properties.
 */
package com.quarilix.objects.xml.stax.java;

import com.quarilix.objects.xml.stax.StAXFactory;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * StAX reader and writer creation, preferring the Woodstox factories
 * and falling back to the platform default factories.
 */
public class NdJavaStAXSupport implements StAXFactory {
	/**
	 * Loaded by name at run time, so Woodstox need not be on the classpath; if loading fails, the
	 * helpers fall back to the default factory.
	 */
	private static final String WSTX_INPUT_FACTORY_CLASS  = "com.ctc.wstx.stax.WstxInputFactory";
	private static final String WSTX_OUTPUT_FACTORY_CLASS = "com.ctc.wstx.stax.WstxOutputFactory";


	public static XMLStreamReader newStreamReader(
		Reader in,
         final String factoryClassName,
		 String[] properties,
		 Object[] values
		 ) throws XMLStreamException {
        XMLInputFactory factory = null;
        // Keeps the reason the named class failed, so it can be reported if the default factory
        // also fails.
        Exception exception = null;
        if (factoryClassName != null) {
	        try {
	            // doPrivileged lets class loading and instantiation run with this code's own
	            // permissions, even when less privileged code is on the call stack.
	            factory = (XMLInputFactory) AccessController.doPrivileged(
		            new PrivilegedExceptionAction() {
	                    public Object run() throws Exception {
	                    	return Class.forName(factoryClassName).newInstance();
	                    }
	                }); 
	        }
	        catch (Exception e) {
				// Any failure, such as a missing class or one that is not an XMLInputFactory, is
				// held here so the default factory can still be tried.
				exception = e;
	        }
        }
        if (factory == null) {
			try { 
	        	factory = XMLInputFactory.newInstance();
	         } catch (Error e) {
				if (exception != null) {
					throw new NdWrappedRuntimeException(NdStrings.formatOne("UnableToLoadInputFactory", factoryClassName), exception);
				} else {
					throw e;
				}
			}
        }
        // Defaults, which the given properties may override
        NdHashMap propertyMap = new NdHashMap(11, 1.0F);
        // Treat all namespaces.
        propertyMap.put(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);         
        // Replace entity references.
        propertyMap.put(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.TRUE);    
        // External entities are off by default.
        propertyMap.put(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // Don't coalesce adjacent character data into one event.
        propertyMap.put(XMLInputFactory.IS_COALESCING, Boolean.FALSE); 
        // Validate.
        propertyMap.put(XMLInputFactory.IS_VALIDATING, Boolean.TRUE); 
        // A caller entry replaces the default with the same key, because the map holds one value
        // per property; values must have at least as many entries as properties.
        if (properties != null) {
        	for (int i = 0; i < properties.length; i++) {
        		propertyMap.put(properties[i], values[i]);
        	}
        }
        
        // Now set all the properties.
        Enumeration keys = propertyMap.keys();
        while (keys.hasMoreElements()) {
        	String prop = (String) keys.nextElement();
        	// Every merged property, defaults included, is set on the factory before the reader is
        	// created.
        	factory.setProperty(prop, propertyMap.get(prop));
        }
        // Resolve every entity to empty input.
        factory.setXMLResolver(new DummyResolver());
        
        return factory.createXMLStreamReader(in);
	}

	public static XMLStreamWriter newStreamWriter(
		Writer out,
         final String factoryClassName,
		 String[] properties,
		 Object[] values) throws XMLStreamException {
        XMLOutputFactory factory = null;
        Exception exception = null;
        if (factoryClassName != null) {
	        try {
				factory = (XMLOutputFactory) Class.forName(factoryClassName).newInstance();
	        } catch (Exception e) {
				exception = e;
	        }
	        // As in the reader, a failed named class falls back to the default factory, and an
	        // Error there is reported with the earlier cause when there is one.
	        if (factory == null) {
				try { 
                	factory = XMLOutputFactory.newInstance();
                } catch (Error e) {
                    if (exception != null) {
                        throw new NdWrappedRuntimeException(
                                NdStrings.formatOne("UnableToLoadOutputFactory", factoryClassName), exception);
                    }
                    else {
                        throw e;
                    }
                }
	        }
        }
        // There are no defaults here; with null properties the factory keeps its own settings.
        if (properties != null) {
        	for (int i = 0; i < properties.length; i++) {
        		factory.setProperty(properties[i], values[i]);
        	}
        }
        return factory.createXMLStreamWriter(out);	
	}



	@Override
	public XMLStreamReader createReader(Reader in, boolean validating) throws XMLStreamException {
		// Overrides three of the defaults: with validating false, IS_VALIDATING (default true) and
		// SUPPORT_DTD both become false; with true both are true; external entities stay false
		// either way.
		return newStreamReader(in,
		WSTX_INPUT_FACTORY_CLASS,
		new String[] {
			XMLInputFactory.IS_VALIDATING,
			XMLInputFactory.SUPPORT_DTD,
			XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES,
			}, 
			validating ? new Object[] {
				Boolean.TRUE, Boolean.TRUE, Boolean.FALSE,
			} : new Object[] {
				Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
			}
		);
	}

	@Override
	public XMLStreamReader createReaderWithProperties(Reader in, String[] properties, Object[] values) throws XMLStreamException {
		// The caller's properties go over the same defaults as createReader, so any property not
		// named keeps its default, such as validation on.
		return newStreamReader(in, WSTX_INPUT_FACTORY_CLASS, properties, values);
	}

	@Override
	public XMLStreamWriter createWriter(Writer out) throws XMLStreamException {
		return newStreamWriter(out, WSTX_OUTPUT_FACTORY_CLASS,
			null, null);		
	}

    public static final class DummyResolver implements XMLResolver {
    
        @Override
        public Object resolveEntity(String publicID, String systemID,
                                    String baseURI, String namespace)
            throws XMLStreamException
        {
            // Returns a new empty stream for every entity whatever its identifiers, so entity
            // references resolve to no content and this resolver fetches no external input.
            return new ByteArrayInputStream(new byte[0]);
        }
        
    }
}
