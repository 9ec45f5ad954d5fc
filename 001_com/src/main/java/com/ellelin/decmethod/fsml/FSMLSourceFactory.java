package com.ellelin.decmethod.fsml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Abstract Factory Method for loading FSML Documents.
 */
public class FSMLSourceFactory {
  // creating the Factory
  private static FSMLSourceFactory createFactory() {
    // If the class System.Reflection.Assembly can be loaded, a .NET runtime is taken to be present
    // and its factory is chosen. Otherwise the plain Java factory is used.
    String clsName = null;
    try {
      // .NET is supported
      Class.forName("System.Reflection.Assembly");
      clsName = "com.quarilix.dotnet.decmethod.fsml.NdFSMLDotNETSourceFactory";
    } catch (ClassNotFoundException cnfe) {
      clsName = "com.ellelin.decmethod.fsml.FSMLJavaSourceFactory";
    }

    // get the factory class
    Class cls = null;
    try {
      cls = Class.forName(clsName);
    } catch (ClassNotFoundException cnfe) {
      // Failing to load or instantiate the chosen factory is unrecoverable, so it is rethrown
      // unchecked.
      throw new RuntimeException(cnfe.toString());
    }

    // attempt to create an instance
    FSMLSourceFactory factory;
    try {
      factory = (FSMLSourceFactory) cls.newInstance();
    } catch (InstantiationException e) {
      throw new RuntimeException(e.toString());
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e.toString());
    }
    // return factory
    return factory;
  }

  public Document loadFsml(String strUri) throws ParserConfigurationException, IOException,
       SAXException {
    // Builds a new platform factory on every call and delegates the parse to it.
    Document res = createFactory().loadFsml(strUri);

    if (res != null) {
      // Rejects any document whose root element is not an FSML element, ignoring case, by
      // returning null. A leading comment or processing instruction is passed over.
      if (!res.getDocumentElement().getNodeName().equalsIgnoreCase("FSML")) {
        res = null;
      }
    }
    return res;
  }

  public Document loadFsml(InputStream inStr) throws ParserConfigurationException, IOException,
       SAXException {
    Document res = createFactory().loadFsml(inStr);

    if (res != null) {
      if (!res.getDocumentElement().getNodeName().equalsIgnoreCase("FSML")) {
        res = null;
      }
    }
    return res;
  }

}
