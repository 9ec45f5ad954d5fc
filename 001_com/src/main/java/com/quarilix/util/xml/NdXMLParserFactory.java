/*
 * Chooses and instantiates XML parsing components at run time by loading candidate class names
 * reflectively and stepping through a fixed fallback order until one succeeds. It produces SAX
 * Parser and XMLReader instances, DOM Documents parsed from an InputSource or created empty, and
 * StAX readers and writers. Each public entry point creates a StringBuffer, and each failed
 * attempt appends to it through appendException or appendTargetMessage. When nothing succeeds,
 * that buffer goes into a RuntimeException, but a class named in a system property that cannot be
 * loaded throws at once. Builders, DOM parser objects and reflective Method lookups are cached in
 * NdThreadLocal holders and reused on later calls. When NdDotNETLib reports its support enabled,
 * its classes are tried first or used outright.
 */
package com.quarilix.util.xml;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.xml.stax.StAXFactory;
import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * This factory implements the fact that we will not
 * normally know before run-time which XML parser is
 * to be loaded.
 *
 */
public class NdXMLParserFactory {

  /**
   * Read once at class load; when true, createDocument tries the JAXP DocumentBuilder path before
   * the fixed DocumentImpl-style classes instead of only as its last resort.
   */
  private static boolean tryJaxpNewDomInstance =
          NdSystemProperties.getBooleanSystemProperty("nd.tryJaxpNewDomInstance");
  /**
   * Read once at class load; when true, the non-validating Xerces SAX parser, the non-validating
   * Xerces DOM path and every newly built DocumentBuilderFactory are asked to reject DOCTYPE
   * declarations.
   */
  private static boolean disallowDtd =
          NdSystemProperties.getBooleanSystemProperty("nd.disallowDtd");

  /**
   * Holds the non-validating Parser that parseDocument consults only for its class name to pick a
   * DOM strategy; it is not used to parse there.
   */
  private static NdThreadLocal threadParser = NdThreadUtil.newThreadLocal();
  /**
   * DocumentBuilder instances, one holder per validation mode, filled by createDocumentBuilder on
   * first use and then reused with a fresh ErrorCollector installed on each call.
   */
  private static NdThreadLocal threadValidatingBuilder = NdThreadUtil.newThreadLocal();
  private static NdThreadLocal threadNonValidatingBuilder = NdThreadUtil.newThreadLocal();
  /**
   * DOM parser objects from parseWithDOMParserClass, one holder per validation mode; the stored
   * object is reused on every later call for that mode.
   */
  private static NdThreadLocal threadValidatingDomParser = NdThreadUtil.newThreadLocal();
  private static NdThreadLocal threadNonValidatingDomParser = NdThreadUtil.newThreadLocal();

  /**
   * Maps a MethodCacheKey (class plus method name) to a holder of the resolved Method; only
   * getCachedMethod reads or writes it.
   */
  private static NdHashMap methodCache = new NdHashMap();

  /**
   * Tries a system-property class first and then the non-validating candidates. It falls to the
   * validating chain only when none of those yields a Parser, and that chain throws if it also
   * fails. Unlike newNonValidatingXMLParser, no empty entity resolver is installed.
   */
  public static Parser newXMLParser()
  {
    // One buffer spans both chains, so the final exception lists the failures from the
    // non-validating attempts as well as the validating ones.
    StringBuffer errorBuffer = new StringBuffer();
    Parser parser = loadParser( errorBuffer );

    if( parser == null ) {
      parser = createParser( errorBuffer );
    }

    return parser;
  }

  /**
   * Runs the validating chain and lets checkParser throw when it comes back null, so this method
   * never returns null.
   */
  private static Parser createParser( StringBuffer errorBuffer )
  {
    Parser parser = loadValidatingParser( errorBuffer );

    checkParser( parser, errorBuffer );

    return parser;
  }

  /**
   * Throws with the collected error text when parser is null; otherwise, if
   * isPrintXMLParserClassEnabled, prints the chosen class name to standard error.
   */
  private static void checkParser( Parser parser, StringBuffer errorBuffer )
  {
    if( parser == null ) {
      throw new RuntimeException( NdStrings.formatOne( "UnableToLoadXMLParser", errorBuffer ) );
    }
    if( NdSystemProperties.isPrintXMLParserClassEnabled() ) {
      System.err.println( "XML parser class is " + parser.getClass().getName() );
    }
  }

  /**
   * A class named by a system property takes precedence, and the non-validating candidates are
   * tried only when neither property is set; the result may be null.
   */
  private static Parser loadParser( StringBuffer errorBuffer )
  {
    Parser parser = parserFromSystemProperty();
    
    if( parser == null ) {
      parser = loadNonValidatingParser( errorBuffer );
    }

    return parser;
  }

  /**
   * Returns null when neither property is set. It throws NdWrappedRuntimeException instead of
   * returning null when the named class cannot be found, instantiated or cast to Parser, so a
   * misconfigured property is never passed over quietly.
   */
  private static Parser parserFromSystemProperty()
  {
    Parser parser = null;
    String className = null;
    try {
      // The nd.-prefixed property wins over the standard one; for example, with both set, only the
      // prefixed class is loaded.
      className = NdSystemProperties.getSystemProperty( "nd.org.xml.sax.parser" );
      if( className == null ) {
        className = NdSystemProperties.getSystemProperty( "org.xml.sax.parser" );
      }
      if( className != null ) {
        parser = (Parser) Class.forName( className ).newInstance();
      }
    } catch( ClassNotFoundException ex ) {
      throw new NdWrappedRuntimeException( NdStrings.formatOne( "UnableToLoadXMLParserFromSystemProperty", className ), ex );
    } catch( Exception ex ) {
      throw new NdWrappedRuntimeException( NdStrings.formatOne( "UnableToLoadXMLParserFromSystemProperty", className ), ex );
    }

    return parser;
  }

  /**
   * Tries candidates in order: the NdDotNETLib parser, Xerces with validation switched on, two
   * fixed class names, then the JAXP SAXParserFactory. Each failure is appended to errorBuffer
   * before the next candidate is tried, and the result is null only when every step fails.
   */
  private static Parser loadValidatingParser( StringBuffer errorBuffer )
  {
    Parser parser = loadDotNetParser( errorBuffer );

    if( parser == null ) {
      try {
        // Loading by name keeps Xerces an optional run-time dependency; a ClassNotFoundException
        // here is recorded by the outer catch and the next candidate is tried.
        Class cls = Class.forName( "org.apache.xerces.parsers.SAXParser" );
        parser = (Parser) cls.newInstance();

        try {
          Method m = getCachedMethod( cls, "setFeature", new Class[] {String.class, boolean.class} );
          // If enabling validation fails, the catch blocks below set parser to null, so this
          // instance is dropped and the chain moves on.
          m.invoke( parser, new Object[] {"http://xml.org/sax/features/validation", Boolean.TRUE } );

          try {
            // These two features sit in their own try, so a parser that lacks them is still kept
            // with validation on.
            m.invoke( parser, new Object[] {"http://apache.org/xml/features/allow-java-encodings", Boolean.TRUE } );
            m.invoke( parser, new Object[] {"http://apache.org/xml/features/validation/dynamic", Boolean.TRUE } );
          } catch( Exception ex ) {
            /* optional features; failures are ignored */
          }
        } catch( InvocationTargetException ex ) {
          // The reflective call wraps the parser's own exception, so the wrapped exception's
          // message is recorded rather than the wrapper's.
          appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
          parser = null;
        } catch( Exception ex ) {
          appendException( errorBuffer, ex );
          parser = null;
        }
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( parser == null ) {
      try {
        parser = (Parser) Class.forName( "com.ibm.xml.parsers.ValidatingSAXParser" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( parser == null ) {
      try {
        parser = (Parser) Class.forName( "com.sun.xml.parser.ValidatingParser" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    // Last resort: a validating JAXP SAXParser, whose SAX Parser is taken through getParser.
    if( parser == null ) {
      parser = createParserFromSAXParser( errorBuffer, true );
    }

    return parser;
  }

  /**
   * Returns null without trying anything when NdDotNETLib support is off; a load failure is
   * recorded and also yields null.
   */
  private static Parser loadDotNetParser( StringBuffer errorBuffer )
  {
    Parser parser = null;

    if( NdDotNETLib.isDotNETSupportEnabled() ) {
      try {
        parser = (Parser) Class.forName( "com.quarilix.objects.xml.sax.dotnet.NdDotNETSAXParser" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    return parser;
  }

  /**
   * Applies the same property override as newXMLParser but then goes straight to the validating
   * chain. Its errors collect in a fresh buffer that checkParser still puts into the exception.
   */
  public static Parser newValidatingXMLParser()
  {
    Parser parser  = parserFromSystemProperty();

    if( parser == null ) {
      parser = createParser( new StringBuffer() );
    }

    return parser;
  }

  /**
   * Any exception from the non-validating attempt, including one caused by a misconfigured driver
   * property, is swallowed. A validating reader is then tried, and its failure propagates.
   */
  public static XMLReader newXMLReader()
  {
    try {
      return createXMLReader( false );
    } catch( Exception ex ) {
      /* fall back to a validating reader */
    }
    return createXMLReader( true );
  }

  public static XMLReader newNonValidatingXMLReader()
  {
    return createXMLReader( false );
  }

  public static XMLReader newValidatingXMLReader()
  {
    return createXMLReader( true );
  }

  /**
   * Tries in order: the NdDotNETLib reader, returned at once; then the driver system properties;
   * then JAXP. A non-validating reader gets EmptyEntityResolver, so external entities resolve to
   * empty input.
   */
  private static XMLReader createXMLReader( boolean validating )
  {
    XMLReader reader = null;
    StringBuffer errorBuffer = new StringBuffer();

    if( NdDotNETLib.isDotNETSupportEnabled() ) {
      try {
        reader = (XMLReader) Class.forName( "com.quarilix.objects.xml.sax.dotnet.NdDotNETSAXParser" ).newInstance();
        // The early return skips the resolver step and class logging further down, so the resolver
        // must be set here as well.
        if( !validating ) {
          reader.setEntityResolver( new EmptyEntityResolver() );
        }
        return reader;
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    String className = null;
    try {
      // As in parserFromSystemProperty, a property naming a class that cannot be loaded throws
      // instead of falling back to JAXP.
      className = NdSystemProperties.getSystemProperty( "nd.org.xml.sax.driver" );
      if( className == null ) {
        className = NdSystemProperties.getSystemProperty( "org.xml.sax.driver" );
      }
      if( className != null ) {
        reader = (XMLReader) Class.forName( className ).newInstance();
      }
    } catch( ClassNotFoundException ex ) {
      throw new NdWrappedRuntimeException( NdStrings.formatOne( "UnableToLoadXMLReaderFromSystemProperty", className ), ex );
    } catch( Exception ex ) {
      throw new NdWrappedRuntimeException( NdStrings.formatOne( "UnableToLoadXMLReaderFromSystemProperty", className ), ex );
    }

    if( reader == null ) {
      reader = createXMLReaderFromSAXParser( errorBuffer, validating );
    }

    if( reader == null ) {
      // Reached only when JAXP also gave no reader; the buffer then holds every recorded failure,
      // including the NdDotNETLib one.
      throw new RuntimeException( NdStrings.formatOne( "UnableToLoadXMLParser", errorBuffer ) );
    }
    if( NdSystemProperties.isPrintXMLParserClassEnabled() ) {
      System.err.println( "XML reader class is " + reader.getClass().getName() );
    }

    if( !validating ) {
      reader.setEntityResolver( new EmptyEntityResolver() );
    }

    return reader;
  }

  /**
   * Starts each entry on a new line. In debug mode it records the full stack trace, otherwise
   * NdWrappedExceptionSupport.toString of the exception.
   */
  private static void appendException( StringBuffer errorBuffer,
                                       Exception ex )
  {
    errorBuffer.append( "\n" );
    if( NdSystemProperties.isDebugModeEnabled() ) {
      errorBuffer.append( NdWrappedExceptionSupport.getStackTrace( ex ) );
    } else {
      errorBuffer.append( NdWrappedExceptionSupport.toString( ex ) );
    }
  }

  /**
   * Used for InvocationTargetException. Outside debug mode it records only the message the caller
   * extracted from the wrapped exception; a null message appends the text null. In debug mode it
   * records the wrapper's stack trace.
   */
  private static void appendTargetMessage( StringBuffer errorBuffer,
                                           String message,
                                           Exception ex )
  {
    errorBuffer.append( "\n" );
    if( NdSystemProperties.isDebugModeEnabled() ) {
      errorBuffer.append( NdWrappedExceptionSupport.getStackTrace( ex ) );
    } else {
      errorBuffer.append( message );
    }
  }

  /**
   * Mirrors loadValidatingParser with validation off: the NdDotNETLib parser, Xerces with
   * validation off, three fixed class names, then a non-validating JAXP parser. The result is null
   * only if all of them fail.
   */
  private static Parser loadNonValidatingParser( StringBuffer errorBuffer )
  {
    Parser parser = loadDotNetParser( errorBuffer );

    if( parser == null ) {
      try {
        Class cls = Class.forName( "org.apache.xerces.parsers.SAXParser" );
        parser = (Parser) cls.newInstance();

        try {
          Method m = getCachedMethod( cls, "setFeature", new Class[] {String.class, boolean.class} );
          m.invoke( parser, new Object[] {"http://xml.org/sax/features/validation", Boolean.FALSE } );
          if( disallowDtd ) {
            // An exception from this feature also drops the Xerces instance, so the chain moves on
            // to the fixed class names.
            m.invoke( parser, new Object[] {"http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE } );
          }
        } catch( InvocationTargetException ex ) {
          appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
          parser = null;
        } catch( Exception ex ) {
          appendException( errorBuffer, ex );
          parser = null;
        }
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( parser == null ) {
      try {
        parser = (Parser) Class.forName( "com.ibm.xml.parsers.SAXParser" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( parser == null ) {
      try {
        parser = (Parser) Class.forName( "com.sun.xml.parser.Parser" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( parser == null ) {
      try {
        parser = (Parser) Class.forName( "com.microstar.xml.SAXDriver" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( parser == null ) {
      parser = createParserFromSAXParser( errorBuffer, false );
    }

    return parser;
  }

  /**
   * Calls SAXParserFactory.newInstance, setValidating and newSAXParser reflectively; returns the
   * SAXParser as an Object, or null after recording the error.
   */
  private static Object createSAXParser( StringBuffer errorBuffer,
                                         boolean validating )
  {
    Class factoryClass = null;
    Object result = null;

    try {
      factoryClass = Class.forName( "javax.xml.parsers.SAXParserFactory" );
    } catch( Exception ex ) {
      appendException( errorBuffer, ex );
    }

    if( factoryClass != null ) {
      try {
        // newInstance is static, so it is invoked with a null target.
        Object factory = getCachedMethod( factoryClass, "newInstance", new Class[0] ).invoke( null, new Object[0] );
        getCachedMethod( factoryClass, "setValidating", new Class[] { boolean.class } ).invoke( factory, new Object[] { ( validating ? Boolean.TRUE : Boolean.FALSE ) } );
        result = getCachedMethod( factoryClass, "newSAXParser", new Class[0] ).invoke( factory, new Object[0] );
      } catch( InvocationTargetException ex ) {
        appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    return result;
  }

  /**
   * Returns null if either the SAXParser class or an instance is unavailable; otherwise it asks
   * the instance for its XMLReader through getXMLReader.
   */
  private static XMLReader createXMLReaderFromSAXParser( StringBuffer errorBuffer,
                                                         boolean validating )
  {
    XMLReader result = null;
    Object parser = null;
    Class parserClass = null;

    try {
      parserClass = Class.forName( "javax.xml.parsers.SAXParser" );
      parser = createSAXParser( errorBuffer, validating );
    } catch( Exception ex ) {
      appendException( errorBuffer, ex );
    }

    if( parserClass != null && parser != null ) {
      try {
        result = (XMLReader) getCachedMethod( parserClass, "getXMLReader", new Class[0] ).invoke( parser, new Object[0] );
      } catch( InvocationTargetException ex ) {
        appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    return result;
  }

  /**
   * Works like createXMLReaderFromSAXParser but obtains the SAX Parser through getParser.
   */
  private static Parser createParserFromSAXParser( StringBuffer errorBuffer,
                                                   boolean validating )
  {
    Parser result = null;
    Object parser = null;
    Class parserClass = null;

    try {
      parserClass = Class.forName( "javax.xml.parsers.SAXParser" );
      parser = createSAXParser( errorBuffer, validating );
    } catch( Exception ex ) {
      appendException( errorBuffer, ex );
    }

    if( parserClass != null && parser != null ) {
      try {
        result = (Parser) getCachedMethod( parserClass, "getParser", new Class[0] ).invoke( parser, new Object[0] );
      } catch( InvocationTargetException ex ) {
        appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    return result;
  }

  /**
   * Has no validating fallback: checkParser throws if loadParser gives null. This includes a class
   * named by a system property, which also gets the resolver.
   */
  public static Parser newNonValidatingXMLParser()
  {
    StringBuffer errorBuffer = new StringBuffer();
    Parser parser = loadParser( errorBuffer );

    checkParser( parser, errorBuffer );
    // allow to skip, but never resolve
    parser.setEntityResolver( new EmptyEntityResolver() );

    return parser;
  }

  /**
   * Parses through a DOM parser class driven by reflection, reusing the instance stored for the
   * validation mode. Any failure is recorded and gives null, so parseDocument can fall back to a
   * DocumentBuilder.
   */
  private static Document parseWithDOMParserClass( String parserClassName,
                                                   InputSource inputSource,
                                                   StringBuffer errorBuffer,
                                                   boolean validating )
  {
    Document doc = null;

    try {
      Class cls = Class.forName( parserClassName );
      Object parser =
          ( validating ? threadValidatingDomParser.get() : threadNonValidatingDomParser.get() );
      // Only a newly created non-validating instance gets EmptyEntityResolver; reused instances
      // keep the one set at creation.
      if( parser == null ) {
        parser = cls.newInstance();
        if( validating ) {
          threadValidatingDomParser.set( parser );
        } else {
          getCachedMethod(
              cls,
              "setEntityResolver", new Class[] { EntityResolver.class } ).invoke( parser,
                                                                                  new Object[] {new EmptyEntityResolver()} );
          threadNonValidatingDomParser.set( parser );
        }
      }

      // For Xerces class names the features are reapplied on every call, not only at creation;
      // other classes parse with their defaults.
      if( parserClassName.indexOf( "org.apache.xerces.parsers" ) != -1 ) {
        Method m = getCachedMethod( cls, "setFeature", new Class[] {String.class, boolean.class} );
        m.invoke( parser, new Object[] {"http://xml.org/sax/features/validation", ( validating ? Boolean.TRUE : Boolean.FALSE ) } );
        
        if( !validating ) {
          /* avoid loading external DTDs and entities */
          m.invoke( parser, new Object[] {"http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE } );
          m.invoke( parser, new Object[] {"http://xml.org/sax/features/external-general-entities", Boolean.FALSE } );
          m.invoke( parser, new Object[] {"http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE } );
          // Applied only on the non-validating path; a validating Xerces DOM parser is not told to
          // reject DOCTYPE declarations here.
          if( disallowDtd ) {
            m.invoke( parser, new Object[]{"http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE} );
          }
        }

        doc = invokeParse( parser, inputSource, errorBuffer );
      } else {
        doc = invokeParse( parser, inputSource, errorBuffer );
      }
    } catch( Exception ex ) {
      appendException( errorBuffer, ex );
    }

    return doc;
  }

  /**
   * Calls setErrorHandler, parse(InputSource) and getDocument by reflection on the parser's
   * runtime class. SAX warnings and errors go to errorBuffer through ErrorCollector, and any
   * exception yields null.
   */
  private static Document invokeParse( Object parser,
                                       InputSource inputSource,
                                       StringBuffer errorBuffer )
  {
    Document doc = null;
    Class cls = parser.getClass();

    try {
      getCachedMethod(
          cls,
          "setErrorHandler",
          new Class[] { ErrorHandler.class } ).invoke( parser,
                                                       new Object[] {new ErrorCollector( errorBuffer )} );
      getCachedMethod(
          cls,
          "parse",
          new Class[] { InputSource.class } ).invoke( parser,
                                                      new Object[] {inputSource} );
      // getDocument is called only after parse returns normally, so a failed parse never returns a
      // partial tree from here.
      doc = (Document) getCachedMethod( cls, "getDocument", new Class[0] ).invoke( parser, new Object[0] );
      if( NdSystemProperties.isPrintXMLParserClassEnabled() ) {
        System.err.println( "XML parser class is " + parser.getClass().getName() );
      }
    } catch( InvocationTargetException ex ) {
      appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
    } catch( Exception ex ) {
      appendException( errorBuffer, ex );
    }

    return doc;
  }

  /**
   * Any failure to load, instantiate or cast the class is wrapped in NdWrappedIOException.
   */
  public static NdDocumentBuilder getDocumentBuilderForDotNET()
        throws IOException
  {
    try {
      return (NdDocumentBuilder) Class.forName( "com.quarilix.objects.xml.dom.dotnet.NdDOMParser" ).newInstance();
    } catch( Exception ex ) {
      throw new NdWrappedIOException( ex );
    }
  }

  /**
   * Unwraps NdWrappedIOException so the underlying cause is what gets recorded; returns null on
   * any failure.
   */
  private static Document parseWithDotNetBuilder( InputSource inputSource,
                                                  StringBuffer errorBuffer )
  {
    Document doc = null;

    NdDocumentBuilder builder = null;

    try {
      builder = getDocumentBuilderForDotNET();
    } catch( IOException ex ) {
      if( ex instanceof NdWrappedIOException ) {
        appendException( errorBuffer, (Exception) ((NdWrappedIOException) ex).getSourceThrowable() );
      } else {
        appendException( errorBuffer, ex );
      }
    }

    if( builder != null ) {
      try {
        doc = builder.parse( inputSource );
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    return doc;
  }

  /**
   * Returns the stored DocumentBuilder for the mode, or builds one through
   * DocumentBuilderFactory.newInstance. Each call installs a new ErrorCollector bound to the
   * current call's buffer, so parse errors reach the caller that is parsing now.
   */
  private static Object createDocumentBuilder( StringBuffer errorBuffer,
                                               boolean validating )
  {
    Class factoryClass = null;

    try {
      factoryClass = Class.forName( "javax.xml.parsers.DocumentBuilderFactory" );
    } catch( Exception ex ) {
      appendException( errorBuffer, ex );
    }

    Object dbInstance;

    if( factoryClass != null ) {
      try {
        dbInstance =
            ( validating ? threadValidatingBuilder.get() : threadNonValidatingBuilder.get() );
        if( dbInstance == null ) {
          // The factory is always namespace-aware. Validation is switched on only in validating
          // mode, while disallowDtd applies in both modes.
          DocumentBuilderFactory factory = (DocumentBuilderFactory) getCachedMethod(
              factoryClass, "newInstance", new Class[] {} ).invoke( null, new Object[0] );

          if( validating ) {
            factory.setValidating( true );
          }

          if( disallowDtd ) {
            // setFeature throws when the implementation lacks a feature. That exception is caught
            // below and recorded, the method returns null and no builder is stored.
            factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE );
            factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE );
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", Boolean.FALSE );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE );
          }

          factory.setNamespaceAware( true );

          dbInstance = factory.newDocumentBuilder();

          // Only the non-validating builder gets EmptyEntityResolver, set once before it is
          // stored.
          if( !validating ) {
            ((DocumentBuilder) dbInstance).setEntityResolver( new EmptyEntityResolver() );
            threadNonValidatingBuilder.set( dbInstance );
          } else {
            threadValidatingBuilder.set( dbInstance );
          }
        }

        ((DocumentBuilder) dbInstance).setErrorHandler( new ErrorCollector( errorBuffer ) );

        return dbInstance;
      } catch( InvocationTargetException ex ) {
        appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    return null;
  }

  /**
   * Parses with the stored or new builder for the mode; returns null after recording any failure
   * so the caller can throw with the full error list.
   */
  private static Document parseWithDocumentBuilder( InputSource inputSource,
                                                    StringBuffer errorBuffer,
                                                    boolean validating )
  {
    Document doc = null;

    Object dbInstance = null;
    Class cls = null;
    
    try {
      cls = Class.forName( "javax.xml.parsers.DocumentBuilder" );
      dbInstance = createDocumentBuilder( errorBuffer, validating );
    } catch( Exception ex ) {
      appendException( errorBuffer, ex );
    }

    if( cls != null && dbInstance != null ) {
      try {
        doc = (Document) getCachedMethod( cls, "parse", new Class[] {InputSource.class} ).invoke( dbInstance, new Object[] {inputSource} );
        if( NdSystemProperties.isPrintXMLParserClassEnabled() ) {
          System.err.println( "DocumentBuilder class is " + dbInstance.getClass().getName() );
        }
      } catch( InvocationTargetException ex ) {
        appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    return doc;
  }

  /**
   * With NdDotNETLib support on, only its builder is tried. Otherwise the class name of the stored
   * Parser picks a path; for example, a name containing org.apache.xerces.parsers uses that
   * package's DOMParser. If no name matches or the chosen path gives null, the JAXP
   * DocumentBuilder is tried. If no SAX Parser can be loaded at all, newNonValidatingXMLParser
   * throws first.
   */
  private static Document parseDocument( InputSource inputSource,
                                         StringBuffer errorBuffer,
                                         boolean validating )
  {
    if( NdDotNETLib.isDotNETSupportEnabled() ) {
      return parseWithDotNetBuilder( inputSource, errorBuffer );
    }

    Document doc = null;
    Parser parser = (Parser) threadParser.get();
    if( parser == null ) {
      parser = newNonValidatingXMLParser();
      threadParser.set( parser );
    }

    if( parser.getClass().getName().indexOf( "com.sun.xml.parser" ) >= 0 ) {
      doc = parseWithDocumentBuilder( inputSource, errorBuffer, validating );
    } else if( parser.getClass().getName().indexOf( "org.apache.xerces.parsers" ) >= 0 ) {
      doc = parseWithDOMParserClass( "org.apache.xerces.parsers.DOMParser", inputSource, errorBuffer, validating );
    } else if( parser.getClass().getName().indexOf( "com.ibm.xml.parsers" ) >= 0 ) {
      // For this package the DOM parser class depends on the mode: a validating class or a
      // non-validating one.
      doc = parseWithDOMParserClass( validating ? "com.ibm.xml.parsers.DOMParser" : "com.ibm.xml.parsers.NonValidatingDOMParser", inputSource, errorBuffer, validating );
    }

    if( doc == null ) {
      doc = parseWithDocumentBuilder( inputSource, errorBuffer, validating );
    }

    return doc;
  }

  /**
   * Parses without validation.
   */
  public static Document getDOMDocument( InputSource inputSource )
  {
    return getDOMDocument( inputSource, false );
  }
  
  /**
   * Throws a RuntimeException carrying every recorded error when the result is null. Warnings
   * collected during a successful parse are dropped with the buffer.
   */
  public static Document getDOMDocument( InputSource inputSource,
                                         boolean validating )
  {
    StringBuffer errorBuffer = new StringBuffer();
    Document doc = parseDocument( inputSource, errorBuffer, validating );
    
    if( doc == null ) {
      throw new RuntimeException( NdStrings.formatOne( "UnableToLoadDOMDocument", errorBuffer ) );
    }

    return doc;
  }
  
  /**
   * Creates an empty Document through the non-validating builder; returns null after recording any
   * failure.
   */
  private static Document newDocumentFromBuilder( StringBuffer errorBuffer )
  {
    Document doc = null;

    Object dbInstance = null;
    Class cls = null;
    
    try {
      cls = Class.forName( "javax.xml.parsers.DocumentBuilder" );
      dbInstance = createDocumentBuilder( errorBuffer, false );
    } catch( Exception ex ) {
      appendException( errorBuffer, ex );
    }

    if( cls != null && dbInstance != null ) {
      try {
        doc = (Document) getCachedMethod( cls, "newDocument", new Class[] {} ).invoke( dbInstance, new Object[0] );
      } catch( InvocationTargetException ex ) {
        appendTargetMessage( errorBuffer, ex.getTargetException().getMessage(), ex );
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    return doc;
  }

  /**
   * Tries in order: the NdDotNETLib builder, which unlike parseDocument falls through on failure;
   * JAXP first when tryJaxpNewDomInstance is set; three fixed DocumentImpl-style classes; then
   * JAXP as a last resort.
   */
  private static Document createDocument( StringBuffer errorBuffer )
  {
    if( NdDotNETLib.isDotNETSupportEnabled() ) {
      try {
        return ((NdDocumentBuilder) Class.forName( "com.quarilix.objects.xml.dom.dotnet.NdDOMParser" ).newInstance()).newDocument();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }
    
    Document doc = null;

    if( tryJaxpNewDomInstance ) {
      doc = newDocumentFromBuilder( errorBuffer );
    }
    
    if( doc == null ) {
      try {
        doc = (Document) Class.forName( "org.apache.xerces.dom.DocumentImpl" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( doc == null ) {
      try {
        doc = (Document) Class.forName( "com.ibm.xml.dom.DocumentImpl" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( doc == null ) {
      try {
        doc = (Document) Class.forName( "com.sun.xml.tree.XmlDocument" ).newInstance();
      } catch( Exception ex ) {
        appendException( errorBuffer, ex );
      }
    }

    if( doc == null ) {
      doc = newDocumentFromBuilder( errorBuffer );
    }
    
    return doc;
  }
  
  /**
   * Throws with the recorded errors when no creation path produced a Document.
   */
  public static Document getNewInstanceDOMDocument()
  {
    StringBuffer errorBuffer = new StringBuffer();
    Document doc = createDocument( errorBuffer );
    
    if( doc == null ) {
      throw new RuntimeException( NdStrings.formatOne( "UnableToCreateDOMDocument", errorBuffer ) );
    }

    return doc;
  }
  
  /**
   * Picks exactly one StAXFactory class by the NdDotNETLib flag and has no fallback: a load
   * failure throws. A new instance is created on every call.
   */
  private static StAXFactory createStaxSupport()
  {
    String className;
    if( NdDotNETLib.isDotNETSupportEnabled() ) {
      className = "com.quarilix.objects.xml.stax.dotnet.NdDotNETStAXSupport";
    } else {
      className = "com.quarilix.objects.xml.stax.java.NdJavaStAXSupport";
    }
    try {
      return (StAXFactory) Class.forName( className ).newInstance();
    } catch( Exception ex ) {
      throw new NdWrappedRuntimeException( NdStrings.formatOne( "UnableToLoadStAXSupport", className ), ex );
    }
  }

  /**
   * Namespace awareness, coalescing and entity-reference replacement are always on, while
   * validation, external entity support and DTD support follow validating. For example, validating
   * false gives TRUE, FALSE, TRUE, TRUE, FALSE, FALSE.
   */
  public static XMLStreamReader newXMLStreamReader( Reader reader,
                                                    boolean validating )
    throws XMLStreamException
  {
    // Keys and values pair by index, so adding a property means adding an entry to both arrays at
    // the same position.
    String[] propertyKeys = new String[] {
      "javax.xml.stream.isNamespaceAware",
      "javax.xml.stream.isValidating",
      "javax.xml.stream.isCoalescing",
      "javax.xml.stream.isReplacingEntityReferences",
      "javax.xml.stream.isSupportingExternalEntities",
      "javax.xml.stream.supportDTD"
    };

    Object[] propertyValues = new Object[] {
      Boolean.TRUE,
      ( validating ? Boolean.TRUE : Boolean.FALSE ),
      Boolean.TRUE,
      Boolean.TRUE,
      ( validating ? Boolean.TRUE : Boolean.FALSE ),
      ( validating ? Boolean.TRUE : Boolean.FALSE )
    };

    XMLStreamReader result = createStaxSupport().createReaderWithProperties( reader, propertyKeys, propertyValues );
    if( NdSystemProperties.isPrintXMLParserClassEnabled() ) {
      System.err.println( "XML stream reader class is " + result.getClass().getName() );
    }

    return result;
  }

  /**
   * Delegates to a fresh StAXFactory chosen the same way as for readers.
   */
  public static XMLStreamWriter newXMLStreamWriter( Writer writer )
    throws XMLStreamException
  {
    return createStaxSupport().createWriter( writer );
  }

  /**
   * Records warnings, errors and fatal errors in the shared buffer without throwing. After a fatal
   * error the parser still ends the parse with its own exception, which the surrounding call
   * records.
   */
  private static class ErrorCollector implements ErrorHandler {

    private StringBuffer errorBuffer;

    ErrorCollector( StringBuffer errorBuffer )
    {
      this.errorBuffer = errorBuffer;
    }

    // ErrorHandler
    public void warning( SAXParseException ex )
    {
      appendException( errorBuffer, ex );
    }
    public void error( SAXParseException ex )
    {
      appendException( errorBuffer, ex );
    }
    public void fatalError( SAXParseException ex )
    {
      appendException( errorBuffer, ex );
    }

  }

  /**
   * Returns a new empty InputSource for every public and system id, so external DTDs and entities
   * read as empty content instead of being fetched. A new stream is made per call because a stream
   * can be read only once.
   */
  private static class EmptyEntityResolver implements EntityResolver {

    public InputSource resolveEntity( String publicId,
                                      String systemId )
      throws SAXException, IOException
    {
      return new InputSource( new ByteArrayInputStream( new byte[ 0 ] ) );
    }

  }

  /**
   * Two-level cache: methodCache maps class and name to a holder, and the holder keeps the Method
   * found by Class.getMethod, which finds only public methods, inherited ones included. The key
   * ignores params, so a given class and name must always be looked up with the same parameter
   * types. A missing method throws NoSuchMethodException and leaves the holder empty.
   */
  private static Method getCachedMethod( Class cls,
                                         String methodName,
                                         Class[] params )
    throws NoSuchMethodException
  {
    MethodCacheKey key = new MethodCacheKey( cls, methodName );
    NdThreadLocal methodHolder = (NdThreadLocal) methodCache.get( key );
    if( methodHolder == null ) {
      methodHolder = NdThreadUtil.newThreadLocal();
      methodCache.put( key, methodHolder );
    }
    Method method = (Method) methodHolder.get();
    if( method == null ) {
      method = cls.getMethod( methodName, params );
      methodHolder.set( method );
    }

    return method;
  }

  /**
   * Equality and hash use only the class and the method name; both must be non-null, since equals
   * and hashCode call methods on them.
   */
  private static class MethodCacheKey {

    private Class targetClass;
    private String methodName;

    MethodCacheKey( Class targetClass,
                    String methodName )
    {
      this.targetClass = targetClass;
      this.methodName = methodName;
    }

    // Object

    public int hashCode()
    {
      // XOR of the two hash codes stays consistent with equals because both compare the same two
      // fields.
      return targetClass.hashCode() ^ methodName.hashCode();
    }

    public boolean equals( Object obj )
    {
      if( obj == this ) {
        return true;
      }

      if( obj instanceof MethodCacheKey ) {
        MethodCacheKey other = (MethodCacheKey) obj;
        return ( this.targetClass.equals( other.targetClass ) )
               &&
               ( this.methodName.equals( other.methodName ) );
      } else {
        return false;
      }
    }

  }

}
