/*
 * Serializes a dynamic object model into an XML string, either as a full document that starts with
 * an XML declaration or as a fragment without one. Each public writer method sets the
 * instance-wide isFragment flag and then calls buildXml. buildXml may load a DTD-derived model to
 * order properties, then sends each top-level object through writeDynObj into writeObject, which
 * recurses through writeNestedObject for object-valued properties. All output goes through one
 * XmlWriter over one StringBuffer per build. Subclasses supply the parsing methods and can
 * override the tag and attribute hooks, and handleRuntimeException decides whether a failing
 * property value aborts the build.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjClass;
import com.quarilix.dynobj.NdDynObjIndexedProperty;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjProperty;
import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.dynobj.NdDynObjType;
import com.quarilix.dynobj.xml.sax.NdDynObjModelXMLSAXFactory;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdValueException;

import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

public abstract class NdDynObjModelXMLFactory {
  protected NdDynObjModelXMLFactory() {}

  /**
   * Builds a new SAX-based factory on every call; no instance is shared between callers.
   */
  public static NdDynObjModelXMLFactory getDefaultFactory() {
    return new NdDynObjModelXMLSAXFactory();
  }

  public abstract NdDynObjModel newDynObjectModelFromXML(StringBuffer StringBuffer)
    throws NdDynObjModelXMLException;

  public abstract NdDynObjModel newDynObjectModelFromXML(InputStream InputStream)
    throws NdDynObjModelXMLException;

  public abstract NdDynObjModel newDynObjectModelFromXML(Reader reader)
    throws NdDynObjModelXMLException;

  public abstract NdDynObjModel newDynObjectModelFromXML(String xmlUrlString)
          throws NdDynObjModelXMLException;

  public abstract NdDynObjModel newDynObjectModelFromDTD(String dtdUrlString)
          throws NdDynObjModelXMLException;

  public String newXMLDocumentFromDynObjectModel(NdDynObjModel model, String dtdUrlString) {
    // The flag must be set before buildXml runs, because buildXml and the XmlWriter it creates
    // read it to choose the declaration and the xsi namespace handling.
    isFragment = false;

    return buildXml(model, dtdUrlString);
  }

  public String newXMLFragmentFromDynObjectModel(NdDynObjModel model, String dtdUrlString) {
    isFragment = true;

    return buildXml(model, dtdUrlString);
  }

  private String buildXml(NdDynObjModel model, String dtdUrlString) {
    String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + EOL;
    NdDynObjModel dtdModel = null;

    // Any failure while loading the DTD is swallowed and leaves dtdModel null, so writeObject
    // falls back to each object's own property order.
    try {
      if (null != dtdUrlString) {
        dtdModel = this.newDynObjectModelFromDTD(dtdUrlString);
      }
    } catch (Exception e) {
    }

    StringBuffer buf = new StringBuffer();

    if (!isFragment) {
      buf.append(doc);
    }

    XmlWriter wr = new XmlWriter(buf, isFragment);

    NdDynObjObject[] objs = model.getDynObjObjects();

    // Only the first object gets addNs true, so only its start tag can receive the xmlns:xsi
    // declaration. An empty model yields just the declaration, or an empty string in fragment
    // mode.
    if (objs.length > 0) {
      this.writeDynObj(wr, objs[0], dtdModel, true);
    }

    for (int i = 1; i < objs.length; i++) {
      this.writeDynObj(wr, objs[i], dtdModel, false);
    }

    String ret = buf.toString();
    return ret;
  }

  /**
   * writeObject skips the whole object, including its children, when an override returns null
   * here.
   */
  protected String getElementTag(NdDynObjClass dynObjClass) {
    return dynObjClass.getName();
  }

  /**
   * A null result drops the property from the output unless getElementAttb already mapped it to an
   * attribute.
   */
  protected String getElementTag(NdDynObjClass dynObjClass, NdDynObjProperty dynObjProperty) {
    return dynObjProperty.getName();
  }

  /**
   * The default of null makes every property an element. An override that returns a name turns
   * that property into an attribute of the object's start tag.
   */
  protected String getElementAttb(NdDynObjClass dynObjClass, NdDynObjProperty dynObjProperty) {
    return null;
  }

  protected void writeDynObj(
    XmlWriter wr,
    NdDynObjObject dynObj,
    NdDynObjModel dynObjModel,
    boolean addNs) {
    // The empty tag suggestion makes writeObject use getElementTag for the class rather than a
    // property name.
    writeObject(wr, dynObj, dynObjModel, "", addNs);
  }

  /**
   * Type code 5 goes to writeNullableElement, which writes null as xsi:nil. For any other type,
   * null or empty values produce no element.
   */
  private void writeValue(XmlWriter wr, String tag, String value, int type) {
    if (type == 5) {
      wr.writeNullableElement(tag, value);
    } else if ((value != null) && (value.length() > 0)) {
      wr.writeTextElement(tag, value);
    }
  }

  private void writeNestedObject(
    XmlWriter wr,
    NdDynObjObject dynObj,
    NdDynObjModel dynObjModel,
    String dynObjTagSuggestion) {
    // Nested objects pass the owning property name as the tag suggestion and never add the
    // namespace declaration.
    writeObject(wr, dynObj, dynObjModel, dynObjTagSuggestion, false);
  }

  private void writeObject(
    XmlWriter wr,
    NdDynObjObject dyn,
    NdDynObjModel model,
    String dynObjTagSuggestion,
    boolean addNs) {
    boolean isSubstitution = false;
    String substitutionClassName = "";

    NdDynObjClass objClass = dyn.getDynObjClass();
    String tag;

    // A suggested tag that differs from the class name marks a substitution. For example, property
    // "owner" holding a "Person" object is written as an owner element with a Factory child
    // holding the full class name. The Factory child is only written when the object has no
    // attribute properties.
    if ((dynObjTagSuggestion.length() > 0) && !dynObjTagSuggestion.equals(objClass.getName())) {
      isSubstitution = true;
      substitutionClassName = objClass.getFullClassName();
      tag = dynObjTagSuggestion;
    } else {
      tag = this.getElementTag(objClass);
    }

    // A null tag from the getElementTag override means the object is left out entirely.
    if (null == tag) {
      return;
    }

    NdDynObjProperty[] props;
    boolean containsValueProperty;

    // With a model that has this class, properties follow the model class order, keeping only those
    // the object's class also has; $value always goes last.
    if ((null != model) && (null != model.getDynObjClassByName(objClass.getName())))
    {
      // Only reached when the model has a class with this name.
      NdDynObjProperty[] modelProps =
        model.getDynObjClassByName(objClass.getName()).getAllProperties();
      containsValueProperty = (objClass.lookupProperty(VALUE_KEY) != null);

      Vector propsVec = new Vector();

      for (int i = 0; i < modelProps.length; i++) {
        // Properties are looked up by name in the object's own class, so the returned instances
        // belong to that class even though the order comes from the model.
        NdDynObjProperty p = (NdDynObjProperty) objClass.lookupProperty(modelProps[i].getName());

        if (p != null) {
          propsVec.addElement(p);
        }
      }

      // The extra slot lets $value be appended after the model-ordered properties.
      props =
        new NdDynObjProperty
          [propsVec.size() + ((containsValueProperty) ? 1 : 0) // treat $Value as a property
        ];

      propsVec.copyInto(props);

      if (containsValueProperty) {
        props[propsVec.size()] = (NdDynObjProperty) objClass.lookupProperty(VALUE_KEY);
      }
    } else {
      // Without a matching model class, the object's class supplies both the property set and the
      // order.
      props = objClass.getAllProperties();
    }

    // split into attributes and elements

    Hashtable attbs = new Hashtable();
    Vector attbProps = new Vector();
    Hashtable elements = new Hashtable();
    Vector eleProps = new Vector();

    // Each property becomes an attribute if getElementAttb names it, otherwise an element if
    // getElementTag names it; when both return null, the property is dropped.
    for (int i = 0; i < props.length; i++) {
      String attb = this.getElementAttb(objClass, props[i]);

      if (attb != null) {
        attbs.put(props[i], attb);
        attbProps.addElement(props[i]);
      } else {
        String ele = this.getElementTag(objClass, props[i]);

        if (ele != null) {
          elements.put(props[i], ele);
          eleProps.addElement(props[i]);
        }
      }
    }

    // With nothing to write, the object becomes an element with empty text, such as "<tag>
    // </tag>". This path skips the Factory child and the namespace step.
    if ((attbProps.size() == 0) && (eleProps.size() == 0)) {
      wr.writeTextElement(tag, "");
    } else {
      if (attbProps.size() > 0) {
        // The arrays are sized for all attribute properties. Slots left unfilled by skipped
        // properties stay null, and writeStartTagWithAttributes ignores null pairs.
        String[] attbKeys = new String[attbProps.size()];
        String[] attbValues = new String[attbProps.size()];

        int inx = 0;

        for (int i = 0; i < props.length; i++) {
          // Type 8 and indexed properties never become attributes, even when getElementAttb named
          // them.
          if ((props[i].getType() != 8) &&
              !(props[i] instanceof NdDynObjIndexedProperty)) {
            String attb = (String) attbs.get(props[i]);
            String value = "";

            if (null != attb) {
              try {
                value = dyn.getPropertyValueAsString(props[i].getName());
              } catch (Exception ex) {
                // A property whose value cannot be read as a string is left out of the attribute
                // list.
                continue;
              }

              attbKeys[inx] = attb;
              attbValues[inx] = value;
              inx++;
            }
          }
        }

        wr.writeStartTagWithAttributes(tag, attbKeys, attbValues);
      } else if (!isSubstitution) {
        wr.writeStartTag(tag);
      } else // write tag and factory element
      {
        wr.writeStartTag(tag);
        wr.writeTextElement("Factory", substitutionClassName);
      }

      // write element properties

      if (eleProps.size() > 0) {
        // Looping over props rather than eleProps keeps the element order equal to the property
        // order chosen above.
        for (int i = 0; i < props.length; i++) {
          String ele = (String) elements.get(props[i]);

          if (ele != null) {
            NdDynObjProperty prop = props[i];

            try {
              // This read sits outside the RuntimeException handlers, so a wrapped
              // NdValueException here always propagates and is never passed to
              // handleRuntimeException.
              Object propValue = dyn.getPropertyValue(prop.getName());

              if (NdDynObjType.UNKNOWNOBJECT.equals(propValue)) {
                continue;
              }
            } catch (NdValueException e2) {
              throw new NdDynObjRuntimeException(e2);
            }

            int type = prop.getType();

            // Non-type-8 values are written as text through writeValue, once per item for indexed
            // properties.
            if (type != 8) {
              if (prop instanceof NdDynObjIndexedProperty) {
                NdDynObjIndexedProperty indexedProp = (NdDynObjIndexedProperty) prop;
                int len = 0;
                try {
                  // If the count cannot be read, len stays 0 and no items are written.
                  len = dyn.getPropertyCount(indexedProp.getName());
                } catch (Exception e) {
                }
                for (int ii = 0; ii < len; ii++) {
                  Object pv = null;
                  // Each item's RuntimeException, including a wrapped NdValueException, goes to
                  // handleRuntimeException. With a handler installed, writing continues with the
                  // next item.
                  try {
                    String value = null;
                    try {
                      value = dyn.getPropertyValueAsString(indexedProp.getName(), ii);
                      pv = dyn.getPropertyValue(indexedProp.getName(), ii);
                    } catch (NdValueException e) {
                      throw new NdDynObjRuntimeException(e);
                    }

                    if (!NdDynObjType.UNKNOWNOBJECT.equals(pv)) {
                      this.writeValue(wr, ele, value, type);
                    }
                  } catch (RuntimeException ex2) {
                    this.handleRuntimeException(ex2);
                  }
                }
              } else {
                try {
                  String value = null;
                  try {
                    value = dyn.getPropertyValueAsString(prop.getName());
                  } catch (NdValueException e) {
                    throw new NdDynObjRuntimeException(e);
                  }
                  this.writeValue(wr, ele, value, type);
                } catch (RuntimeException ex2) {
                  this.handleRuntimeException(ex2);
                }
              }
            } else { // type == 8
              // Type 8 values can be nested objects or strings; values of any other kind are not
              // written.
              if (prop instanceof NdDynObjIndexedProperty) {
                NdDynObjIndexedProperty indexedProp = (NdDynObjIndexedProperty) prop;
                int len = 0;
                try {
                  len = dyn.getPropertyCount(indexedProp.getName());
                } catch (Exception e) {
                }

                for (int ii = 0; ii < len; ii++) {
                  Object pv = null;
                  try {
                    try {
                      pv = dyn.getPropertyValue(indexedProp.getName(), ii);
                    } catch (NdValueException e) {
                      throw new NdDynObjRuntimeException(e);
                    }

                    if ((!NdDynObjType.UNKNOWNOBJECT.equals(pv)) && (pv != null)) {
                      if (pv instanceof NdDynObjObject) {
                        // The nested element is named after the property name, not the mapped
                        // element tag ele, so a getElementTag override does not rename nested
                        // objects.
                        this.writeNestedObject(wr, (NdDynObjObject) pv, model, indexedProp.getName());
                      } else if (pv instanceof String) {
                        // String items are always written as nullable elements, whatever the
                        // property's declared type.
                        this.writeValue(wr, ele, (String) pv, 5);
                      }
                    }
                  } catch (RuntimeException ex2) {
                    this.handleRuntimeException(ex2);
                  }
                }
              } else {
                try {
                  Object pv = null;
                  try {
                    pv = dyn.getPropertyValue(prop.getName());
                  } catch (NdValueException e) {
                    throw new NdDynObjRuntimeException(e);
                  }
                  if (pv instanceof NdDynObjObject) {
                    this.writeNestedObject(wr, (NdDynObjObject) pv, model, prop.getName());
                  } else if (pv instanceof String) {
                    this.writeValue(wr, ele, (String) pv, 5);
                  }
                } catch (RuntimeException ex2) {
                  this.handleRuntimeException(ex2);
                }
              }
            }
          }
        }
      }

      wr.writeEndTag(tag);

      // Runs after the end tag, so it also sees xsi:type or xsi:nil written by nested elements; it
      // then adds the declaration to the first start tag in the buffer.
      if (addNs && wr.hasXsiType()) {
        wr.addXsiNamespace(tag);
      }
    }
  }

  /** constants */
  private static String VALUE_KEY = "$value";
  public static final String EOL = NdSystemProperties.getSystemProperty("line.separator");
  protected static final String XSI_NAMESPACE = "xmlns:xsi";
  protected static final String XSI_NAMESPACE_INSTANCE="http://www.w3.org/2001/XMLSchema-instance";
  protected static final String XMLNS_ATTR = "xmlns";
  protected static final String XMLNS_PREFIX = XMLNS_ATTR + ":";
  protected static final String XSI_TYPE_ATTR = "xsi:type";
  protected static final String XSI_NIL_ATTR = "xsi:nil";
  protected static final String XSD_STRING_ATTR_VALUE = "xsd:string";
  protected static final String XS_STRING_ATTR_VALUE = "xs:string";

  /** variables */
  private boolean isFragment;
  /**
   * Stays null unless setRuntimeExceptionHandler is called, and in that case
   * handleRuntimeException rethrows.
   */
  private NdRuntimeExceptionHandler runtimeExceptionHandler;

  /**
   * Appends indented XML to the caller's buffer, tracking indentation in columns, eight per
   * nesting level. hasXsiType records whether any xsi:type or xsi:nil attribute was written, so
   * the root tag can get the namespace declaration afterwards.
   */
  private static final class XmlWriter {
    public static final String LINE_SEPARATOR =
      NdSystemProperties.getSystemProperty("line.separator");

    private int indent = 0;
    /**
     * With a step of 8, writeIndent emits one tab per level and no spaces.
     */
    private int indentStep = 8;
    private final StringBuffer buffer;
    /**
     * In fragment mode, each element that uses an xsi attribute declares xmlns:xsi on itself.
     */
    private final boolean fragmentMode;
    private boolean hasXsiType = false;
    /**
     * An element with this name is written as bare text with no tags around it.
     */
    private static String VALUE_KEY = "$value";

    XmlWriter(StringBuffer buffer, boolean fragmentMode) {
      this.buffer = buffer;
      this.fragmentMode = fragmentMode;
    }

    /**
     * Extra characters escaping needs, e.g. "a&b" needs 4 more, giving "a&amp;b".
     */
    private int escapedLength(String text) {
      int additionalLength = 0;

      char[] ca = text.toCharArray();

      for (int i = 0; i < ca.length; i++) {
        switch (ca[i]) {
          case '&':
            additionalLength += 4;
            break;

          case '<':
            additionalLength += 3;
            break;

          case '>':
            additionalLength += 3;
            break;
        } // switch
      }

      return additionalLength;
    }

    /**
     * Only &, < and > are escaped here, and the input is returned unchanged when none occur. For
     * example, "x<y" becomes "x&lt;y" in a buffer presized to 6 characters.
     */
    private String escape(String text) {
      int preLength = escapedLength(text);

      char[] ca = text.toCharArray();

      String txt = text;

      if ((ca.length > 0) && (preLength > 0)) {
        StringBuffer esc = new StringBuffer(ca.length + preLength);

        for (int i = 0; i < ca.length; i++) {
          switch (ca[i]) {
            case '&':
              esc.append("&amp;");
              break;

            case '<':
              esc.append("&lt;");
              break;

            case '>':
              esc.append("&gt;");
              break;

            default:
              esc.append(ca[i]);
              break;
          } //switch
        } // for

        txt = esc.toString();
      }

      return txt;

    } // escape

    /**
     * Convenience method for creating the actual XML.
     *
     * @return  XML
     */
    String getXml() {
      return buffer.toString();
    }

    /**
     * End the current line
     */
    void startLine() {
      buffer.append(LINE_SEPARATOR);
      increaseIndent();
    }

    /**
     * End the current line
     */
    void endLine() {
      buffer.append(LINE_SEPARATOR);
      decreaseIndent();
    }

    /**
     * Write a start-tag
     */
    void writeStartTag(String name) {
      // Two line separators put a blank line before every start tag.
      buffer.append(LINE_SEPARATOR + LINE_SEPARATOR);
      writeIndent();
      buffer.append("<" + name + ">");
      increaseIndent();
    }

    /**
     * Escaping runs before the apostrophe replacement, so the ampersand in &apos; is not turned
     * into &amp; again.
     */
    private void writeAttribute(String name, String value) {
      // attribute values are quoted with apostrophes, so those must be escaped too
      buffer.append(" " + name + "='" + escape(value).replace("'", "&apos;") + "'");
    }

    /**
     * Write a start-tag
     */
    void writeStartTagWithAttributes(
      String name,
      String[] attbNames,
      String[] attbValues) {
      buffer.append(LINE_SEPARATOR + LINE_SEPARATOR);
      writeIndent();
      buffer.append("<" + name);

      for (int i = 0; i < attbNames.length; i++) {
        // Pairs where either the name or the value is null are skipped; the arrays are assumed to
        // be the same length.
        if ((attbNames[i] != null) && (attbValues[i] != null)) {
          writeAttribute(attbNames[i], attbValues[i]);
        }
      }

      buffer.append(">");

      increaseIndent();
    }

    /**
     * Write an end-tag
     */
    void writeEndTag(String name) {
      // Indentation is reduced before writing, so the end tag lines up with its start tag.
      decreaseIndent();
      buffer.append(LINE_SEPARATOR);
      writeIndent();
      buffer.append("</" + name + ">" + LINE_SEPARATOR);
    }

    /**
     * Handles three cases. Null content gives an empty element with xsi:nil='true'. Content with
     * leading or trailing blanks gets xsi:type='xsd:string' and is written as is, so " ab" stays "
     * ab". Otherwise the content is padded, so "ab" becomes "<tag> ab </tag>". Empty content gives
     * "<tag></tag>".
     */
    void writeNullableElement(String tag, String content) {
      buffer.append(LINE_SEPARATOR);
      writeIndent();

      buffer.append("<" + tag);

      boolean protectBlanks = false;

      if (content == null) {
        if (fragmentMode) {
          writeAttribute(XSI_NAMESPACE, XSI_NAMESPACE_INSTANCE);
        }

        writeAttribute(XSI_NIL_ATTR, "true");

        // Setting this for xsi:nil as well as xsi:type makes the root declare the namespace when
        // only nil values occur.
        hasXsiType = true;
      } else if (content.length() > 0) {
        if (!content.trim().equals(content)) {
          if (fragmentMode) {
            writeAttribute(XSI_NAMESPACE, XSI_NAMESPACE_INSTANCE);
          }

          writeAttribute(XSI_TYPE_ATTR, XSD_STRING_ATTR_VALUE);

          hasXsiType = true;
        } else {
          protectBlanks = true;
        }
      }

      buffer.append(">");

      if ((content != null) && (content.length() > 0)) {
        if (protectBlanks)
          buffer.append(" ");

        buffer.append(escape(content));
        if (protectBlanks)
          buffer.append(" ");
      }

      buffer.append("</" + tag + ">");
    }

    boolean hasXsiType() {
      return hasXsiType;
    }

    /**
     * Write an element
     */
    void writeTextElement(String elementName, String value) {
      // The text is padded with one space on each side, so ("name", "a&b") gives "<name> a&amp;b
      // </name>".
      String text = escape(value);

      buffer.append(LINE_SEPARATOR);
      writeIndent();

      if (elementName.equals(VALUE_KEY))
        buffer.append(text);
      else
        buffer.append("<" + elementName + "> " + text + " </" + elementName + ">");
    }

    /**
     * Write a freestanding text
     */
    void writeText(String text) {
      writeIndent();
      buffer.append(escape(text));
    }

    /**
     * add namespace to the first tag
     */
    void addXsiNamespace(String tag) {
      // Inserts the declaration right after the first occurrence of the tag name in the whole
      // buffer. For a buffer holding "<Order>", the text goes just before ">".
      int ii = buffer.toString().indexOf("<" + tag) + tag.length() + 1;

      if (ii > 0) {
        buffer.insert(ii, " " + XSI_NAMESPACE + "=" + "'" + XSI_NAMESPACE_INSTANCE + "'");
      }
    }

    /**
     * Increase indent
     */
    private void increaseIndent() {
      indent += indentStep;
    }

    /** Decrease indent */
    private void decreaseIndent() {
      indent -= indentStep;
    }

    /**
     * Write the current indentation as tabs followed by spaces.
     */
    private void writeIndent() {
      // Indentation is written as tabs for each full 8 columns and spaces for the rest, so an
      // indent of 16 gives two tabs. An indent of zero or less writes nothing.
      for (int i = 0; i < (indent / 8); i++)
        buffer.append('\t');

      for (int i = 0; i < (indent % 8); i++)
        buffer.append(' ');
    }

  }

  protected void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler) {
    runtimeExceptionHandler = handler;
  }

  /**
   * With a handler, the exception is reported together with the current thread and writing goes
   * on. Without one, it is rethrown and the whole build stops.
   */
  protected void handleRuntimeException(RuntimeException ex) {
    if (runtimeExceptionHandler != null) {
      runtimeExceptionHandler.handleRuntimeException(ex, Thread.currentThread());
    } else {
      throw ex;
    }
  }
}
