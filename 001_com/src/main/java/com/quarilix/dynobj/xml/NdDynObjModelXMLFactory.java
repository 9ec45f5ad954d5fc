/*
 * Turns a dynamic-object model into XML text, and declares abstract entry points that build a
 * model from XML or DTD input. newXMLDocumentFromDynObjectModel and
 * newXMLFragmentFromDynObjectModel store the mode in fragmentOnly. buildDocument then optionally
 * parses a schema into a second model and writes each root object through writeDynObj and the
 * recursive writeObject. writeObject picks the element tag, filters properties against the schema
 * class, splits them into attributes and child elements through overridable hooks, and recurses
 * into object-valued properties. A private XmlWriter appends escaped, indented markup to one
 * shared StringBuffer and records whether xsi attributes were used, while runtime failures while
 * writing a property go to an optional handler or are rethrown.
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

    public abstract NdDynObjModel newDynObjectModelFromXML( String xml )
            throws NdDynObjModelXMLException;

    /**
     * buildDocument feeds the schema text given to the writer methods into this method; anything
     * it throws there is swallowed and writing proceeds without a schema model.
     */
    public abstract NdDynObjModel newDynObjectModelFromDTD( String dtd )
            throws NdDynObjModelXMLException;

    public abstract NdDynObjModel newDynObjectModelFromXML(
            StringBuffer xml )
                throws NdDynObjModelXMLException;

    public abstract NdDynObjModel newDynObjectModelFromXML(
            InputStream stream )
                throws NdDynObjModelXMLException;

    public abstract NdDynObjModel newDynObjectModelFromXML( Reader xmlReader )
            throws NdDynObjModelXMLException;

    /**
     * Returns the default <code>NdDynObjModelXMLFactory</code> instance, which
     * is currently a SAX based factory.
     *
     * @return  the default factory
     */
    public static NdDynObjModelXMLFactory getDefaultFactory() {
        // Each call builds a new factory, so the fragmentOnly flag and the exception handler set
        // on one returned instance are not seen by another.
        return new NdDynObjModelXMLSAXFactory();
    }

    /**
     * Gives the tag for an object whose tag is not supplied by its parent: every root object, and
     * any child whose property name equals its class name. Returning null makes writeObject write
     * nothing at all for that object.
     */
    protected String getElementTag( NdDynObjClass cls ) {
        return cls.getName();
    }

    /**
     * A non-null result makes writeObject write the property as an attribute under that name
     * instead of as a child element. The base version returns null, so by default every property
     * goes through getElementTag(cls, prop).
     */
    protected String getElementAttb(
            NdDynObjClass cls,
            NdDynObjProperty prop ) {
        return null;
    }

    /**
     * Consulted only for properties that got no attribute name; a null result drops the property
     * from the output.
     */
    protected String getElementTag(
            NdDynObjClass cls,
            NdDynObjProperty prop ) {
        return prop.getName();
    }

    protected void writeDynObj(
            XmlWriter xmlWriter,
            NdDynObjObject dynObj,
            NdDynObjModel dynObjModel,
            boolean createNewFactory ) {
        // An empty parent tag makes writeObject take the tag from the object's class and never add
        // a Factory element; the boolean is passed on as writeObject's importXsd.
        String tagName = "";
        writeObject( xmlWriter, dynObj, dynObjModel, tagName, createNewFactory );
    }

    /**
     * Writes one scalar value as a child of the current element. STRING values go through
     * writeValueElement, so null becomes an xsi:nil element and an empty string an empty element;
     * for any other type a null or empty value is left out, e.g. an integer property whose string
     * form is "" produces no element.
     */
    private void writeLeaf( XmlWriter xmlWriter, String tag, String value,
            int propertyType ) {
        if ( tag.equals( valueKey )) {
            // The "$value" pseudo-property is the parent's text, never an element of its own.
            if ( value != null ) {
                xmlWriter.writeSimpleElement( tag, value );
            }
        } else if ( propertyType == NdDynObjType.STRING ) {
            xmlWriter.writeValueElement( tag, value );
        } else if ( value != null && value.length() > 0 ) {
            xmlWriter.writeSimpleElement( tag, value );
        }
    }

    /**
     * Nested objects get their property name as parent tag and importXsd false, so the xsi
     * namespace is only ever inserted from a root object.
     */
    private void writeChildObject( XmlWriter xmlWriter,
            NdDynObjObject dynObj, NdDynObjModel dynObjModel,
            String childTag ) {
        writeObject( xmlWriter, dynObj, dynObjModel, childTag, false );
    }

    /**
     * parentTag is empty for roots and the property name for children; importXsd is true only for
     * the first root of a document.
     */
    private void writeObject( XmlWriter xmlWriter, NdDynObjObject dynObj,
            NdDynObjModel dynObjModel, String parentTag, boolean importXsd ) {
        String tag;
        boolean factoryRequired = false;
        String factoryName = "";
        NdDynObjClass cls = dynObj.getDynObjClass();

        // A child whose property name differs from its class name keeps the property name as its
        // tag and records the full class name for a Factory element; e.g. property "address"
        // holding an object of class "Address" gives tag "address" plus Factory, while a property
        // named "Address" gives the class tag and no Factory element.
        if (parentTag.length() > 0 && !parentTag.equals(cls.getName())) {
            factoryRequired = true;
            factoryName = cls.getFullClassName();
            tag = parentTag;
        }
        else {
            tag = getElementTag( cls );
        }

        // Only the getElementTag(cls) branch can yield null here; the object's properties are then
        // never visited.
        if ( tag == null ) {
            return;
        }

        NdDynObjProperty properties[];
        // With a schema model that has a class of the same name, only properties that the schema
        // class also declares are written, in the schema's order, and "$value" is appended last
        // when the object has it. Otherwise all properties of the object's class are written.
        if ( dynObjModel != null && dynObjModel.getDynObjClassByName( cls.getName() ) != null ) {
            NdDynObjProperty dotNetProperties[] = dynObjModel.
                    getDynObjClassByName( cls.getName() ).getAllProperties();
            boolean $value = cls.lookupProperty( valueKey ) != null;
            Vector xsdProperties = new Vector();
            for ( int counter = 0; counter < dotNetProperties.length; counter++ ) {
                NdDynObjProperty globalPropery = cls.lookupProperty( dotNetProperties[ counter ].getName() );
                if ( globalPropery != null ) {
                    xsdProperties.addElement( globalPropery );
                }
            }
            // Worked size: if the schema class lists 4 properties, 3 of which the object's class
            // has, and the object has $value, the array gets 4 slots with $value in slot 3 after
            // the three copied properties.
            properties = new NdDynObjProperty[xsdProperties.size() + ( $value ? 1 : 0 )];
            xsdProperties.copyInto( properties );
            if ( $value ) {
                properties[xsdProperties.size()] = cls.lookupProperty( valueKey );
            }
        } else {
            properties = cls.getAllProperties();
        }

        // Each property lands in at most one of the two groups, attribute first; the maps hold its
        // chosen name and the vectors mainly give the group sizes used below.
        Hashtable attbClsPropMap = new Hashtable();
        Vector attbProperties = new Vector();
        Hashtable elemClsPropMap = new Hashtable();
        Vector elemProperties = new Vector();
        for ( int i = 0; i < properties.length; i++ ) {
            String attbName = getElementAttb( cls, properties[ i ] );
            if ( attbName != null ) {
                attbClsPropMap.put( properties[ i ], attbName );
                attbProperties.addElement( properties[ i ] );
            } else {
                String elemName = getElementTag( cls, properties[ i ] );
                if ( elemName != null ) {
                    elemClsPropMap.put( properties[ i ], elemName );
                    elemProperties.addElement( properties[ i ] );
                }
            }
        }

        // With nothing to write, the object becomes "<tag>  </tag>" via writeSimpleElement, and
        // neither a Factory element nor the xsi namespace is added on this path.
        if ( ( attbProperties.size() == 0 ) &&
                ( elemProperties.size() == 0 ) ) {
            xmlWriter.writeSimpleElement( tag, "" );
        } else {
            if ( attbProperties.size() > 0 ) {
                int attbCount = attbProperties.size();
                // Arrays are sized to the attribute count, but object-typed or indexed properties
                // are skipped below, so their slots also remain null.
                String attrNames[] = new String[ attbCount ];
                String values[] = new String[ attbCount ];
                int counter = 0;

                for ( int i = 0; i < properties.length; i++ ) {
                    // A property that getElementAttb names but that is object-typed or indexed is
                    // written neither as an attribute nor as an element, since it is absent from
                    // the element map too.
                    if ( properties[ i ].getType() == NdDynObjType.OBJECT || properties[ i ] instanceof NdDynObjIndexedProperty) {
                        continue;
                    }
                    String elemTag = (String)attbClsPropMap.get( properties[ i ] );
                    String stringValue = "";
                    if ( elemTag != null ) {
                        try {
                            stringValue = dynObj.getPropertyValueAsString( properties[ i ].getName());
                        } catch (Exception ignore) {
                            // When reading a value fails, that attribute is omitted; its slot
                            // stays null in both arrays, which writeStartTagWithAttributes then
                            // skips.
                            continue;
                        }
                        attrNames[ counter ] = elemTag;
                        values[ counter ] = stringValue;
                        counter++;
                    }
                }
                xmlWriter.writeStartTagWithAttributes( tag, attrNames, values );
            } else {
                // The Factory element is written only when there are no attributes; it comes first
                // as "<Factory> name </Factory>" holding the full class name, ahead of the
                // property elements.
                if ( !factoryRequired ) {
                    xmlWriter.writeStartTag( tag );
                }
                else {
                    xmlWriter.writeStartTag( tag );
                    xmlWriter.writeSimpleElement("Factory", factoryName);
                }
            }
            if ( elemProperties.size() > 0 ) {
                // Walking properties rather than elemProperties keeps the schema order, or the
                // class order, for child elements.
                for ( int i = 0; i < properties.length; i++ ) {
                    String elemTag = (String) elemClsPropMap.get( properties[ i ] );
                    if ( elemTag == null ) {
                        continue;
                    }
                    NdDynObjProperty prop = properties[ i ];
                    try {
                        // A property whose value is the UNKNOWNOBJECT marker is left out entirely.
                        // An NdValueException here is wrapped and thrown outside the
                        // handleRuntimeException blocks, so it aborts the write even when a
                        // handler is set.
                        if ( NdDynObjType.UNKNOWNOBJECT.equals(
                                dynObj.getPropertyValue( prop.getName()) ) ) {
                            continue;
                        }
                    } catch ( NdValueException exception ) {
                        throw new NdDynObjRuntimeException(exception);
                    }
                    int propertyType = prop.getType();
                    // Object-typed properties may hold a nested object or a plain string; values
                    // of any other class are skipped without output.
                    if ( propertyType == NdDynObjType.OBJECT ) {
                        if ( properties[ i ] instanceof NdDynObjIndexedProperty) {
                            NdDynObjIndexedProperty indexedProp = (NdDynObjIndexedProperty) properties[ i ];
                            int countOfElements = 0;
                            try {
                            // A failing count is treated as zero, so the indexed property then
                            // produces no elements.
                            countOfElements = dynObj.getPropertyCount( indexedProp.getName());
                            } catch (Exception ignoreIt) {
                            }

                            for ( int count = 0; count < countOfElements; count++ ) {
                                Object valueAsObj = null;

                                try {
                                    try
                                    {
                                        valueAsObj = dynObj.getPropertyValue(
                                            indexedProp.getName(), count );
                                    } catch ( NdValueException exception )
                                    {
                                        throw new NdDynObjRuntimeException(exception);
                                    }
                                    // Null and marker entries are skipped one index at a time, so
                                    // the remaining entries are still written.
                                    if ( NdDynObjType.UNKNOWNOBJECT.equals(valueAsObj) || valueAsObj == null ) {
                                        continue;
                                    }
                                    if ( valueAsObj instanceof NdDynObjObject ) {
                                        // Each entry becomes its own element named after the
                                        // indexed property, so a list of three objects yields
                                        // three sibling elements with the same tag.
                                        writeChildObject( xmlWriter,
                                                        (NdDynObjObject)valueAsObj, dynObjModel, indexedProp.getName());
                                    }
                                    else if ( valueAsObj instanceof String ) {
                                        writeLeaf( xmlWriter, elemTag, (String)valueAsObj, NdDynObjType.STRING);
                                    }
                                } catch (RuntimeException e) {
                                    // With a handler installed the failure is reported and the
                                    // loop moves on to the next entry; without one it is rethrown
                                    // and the whole document build stops.
                                    handleRuntimeException(e);
                                }
                            }
                        } else
                            try {
                                Object valueAsObj;
                                try
                                {
                                    valueAsObj = dynObj.getPropertyValue( prop.getName());
                                } catch ( NdValueException exception )
                                {
                                    throw new NdDynObjRuntimeException(exception);
                                }
                                if ( valueAsObj instanceof NdDynObjObject ) {
                                    writeChildObject( xmlWriter,
                                        (NdDynObjObject)valueAsObj, dynObjModel,
                                        prop.getName() );
                                }
                                else if ( valueAsObj instanceof String ) {
                                    // A plain string is written as a leaf, as for indexed entries.
                                    writeLeaf( xmlWriter, elemTag, (String)valueAsObj, NdDynObjType.STRING);
                                }
                            } catch ( RuntimeException e ) {
                                handleRuntimeException(e);
                            }
                        } else {
                            String stringValue = null;

                            if ( properties[ i ] instanceof NdDynObjIndexedProperty) {
                                NdDynObjIndexedProperty indexedProp = (NdDynObjIndexedProperty) properties[ i ];
                                int countOfElements = 0;
                                try {
                                countOfElements = dynObj.getPropertyCount( indexedProp.getName());
                                } catch (Exception ignoreIt) {
                                }

                                for ( int count = 0; count < countOfElements; count++ ) {
                                    Object valueAsObj = null;
                                    try {
                                        try
                                        {
                                            // The string form is what gets written; the raw value
                                            // is read only to test it against the UNKNOWNOBJECT
                                            // marker.
                                            stringValue = dynObj.getPropertyValueAsString(
                                                    indexedProp.getName(), count );
                                            valueAsObj = dynObj.getPropertyValue(
                                                    indexedProp.getName(), count );
                                        } catch ( NdValueException exception )
                                        {
                                            throw new NdDynObjRuntimeException(exception);
                                        }
                                        if ( !NdDynObjType.UNKNOWNOBJECT.equals(valueAsObj) ) {
                                            writeLeaf( xmlWriter, elemTag,
                                              stringValue, propertyType );
                                        }
                                    } catch ( RuntimeException e ) {
                                        handleRuntimeException(e);
                                    }
                                }
                            } else {
                                try {
                                    try
                                    {
                                        stringValue = dynObj.getPropertyValueAsString( prop.getName());
                                    } catch ( NdValueException exception )
                                    {
                                        throw new NdDynObjRuntimeException(exception);
                                    }
                                    // propertyType is passed through, so for non-string types an
                                    // empty string form drops the element, while a null string
                                    // property yields xsi:nil.
                                    writeLeaf( xmlWriter, elemTag,
                                            stringValue, propertyType );
                                } catch ( RuntimeException e ) {
                                    handleRuntimeException(e);
                                }
                            }
                        }
                }
            }
            // Closing the element undoes the indent from its start tag, keeping the two indent
            // changes paired per object.
            xmlWriter.writeEndTag( tag );
            // The xsi namespace is only added after the first root object, and only if some value
            // needed xsi:type or xsi:nil, so it lands on that root's start tag.
            if ( ( importXsd ) && xmlWriter.isXsiUsed() ) {
                xmlWriter.addXsiNamespace( tag );
            }
        }
    }

    public String newXMLDocumentFromDynObjectModel(
            NdDynObjModel dynObjModel,
            String dynObjXsd ) {
        // The mode lives in an instance field that buildDocument reads, so it has to be set before
        // the call; all calls on one factory share that field.
        fragmentOnly = false;
        return buildDocument( dynObjModel, dynObjXsd );
    }

    public String newXMLFragmentFromDynObjectModel(
            NdDynObjModel dynObjModel,
            String dynObjXsd ) {
        // In fragment mode no XML declaration is written, and each xsi:nil or xsi:type attribute
        // is preceded by its own xmlns:xsi declaration.
        fragmentOnly = true;
        return buildDocument( dynObjModel, dynObjXsd );
    }

    private String buildDocument( NdDynObjModel dynObjModel, String dynObjXsd ) {
        String currentLineSeperator = NdSystemProperties.getLineSeparator();

        // XML declaration written before a full document
        String preamble =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            currentLineSeperator;
        NdDynObjModel xsdDynObjModel = null;
        // A null schema, or one that fails to parse, leaves xsdDynObjModel null, which makes
        // writeObject write every property of each class.
        if ( dynObjXsd != null ) {
            try {
                xsdDynObjModel = newDynObjectModelFromDTD( dynObjXsd );
            }
            catch ( Exception e ) {
                // Just ignore the exception...
            }
        }

        StringBuffer xmlDoc = new StringBuffer();

        if (!fragmentOnly) {
            xmlDoc.append( preamble );
        }

        // The writer appends into this same buffer, so the preamble added first stays ahead of all
        // markup.
        XmlWriter xmlWriter = new XmlWriter( xmlDoc, fragmentOnly );

        // lets find if the model has a root objcts
        NdDynObjObject rootObjects[] = dynObjModel.getDynObjObjects();

        // Only the first root gets the flag that lets writeObject add xmlns:xsi to its start tag;
        // an empty model gives just the preamble, or an empty string for a fragment.
        if ( rootObjects.length > 0 ) {
            writeDynObj( xmlWriter, rootObjects[ 0 ], xsdDynObjModel, true );
        }

        for ( int i = 1; i < rootObjects.length; i++ ) {
            writeDynObj( xmlWriter, rootObjects[i], xsdDynObjModel, false );
        }

        return xmlDoc.toString();
    }

    protected NdDynObjModelXMLFactory() { }

    /**
     * Appends markup to the caller's StringBuffer and tracks indentation in columns; one instance
     * serves a whole document, so xsiUsed covers every value written so far.
     */
    private static final class XmlWriter {

        XmlWriter( StringBuffer xmlData, boolean fragmentOnly ) {
            this.xmlData = xmlData;
            this.fragmentOnly = fragmentOnly;
        }

        /**
         * Counts the characters escaping adds: 4 for & and 3 for < or >; e.g. "a<b&c" gives 7, and
         * the escaped "a&lt;b&amp;c" is 5 + 7 = 12 characters.
         */
        private int escapedExtraLength( String str ) {
            int result = 0;
            char[] arr = str.toCharArray();

            for ( int i = 0; i < arr.length; i++ ) {
                switch ( arr[ i ] ) {
                    case '&':
                        result += 4;
                        break;
                    case '<':
                        result += 3;
                        break;
                    case '>':
                        result += 3;
                        break;
                }
            }

            return result;
        }

        private String escapeXml( String str ) {
            int len = escapedExtraLength( str );
            char[] arr = str.toCharArray();
            String result = str;

            // The original string is returned unchanged when nothing needs escaping, which avoids
            // a copy. Quotes are not escaped here; writeAttribute escapes single quotes itself.
            if ( arr.length > 0 && len > 0 ) {
                // Presizing with the extra count makes the buffer exactly fit the escaped text.
                StringBuffer buffer = new StringBuffer( arr.length + len );

                for ( int i = 0; i < arr.length; i++ ) {
                    switch ( arr[ i ] ) { // encode &, <, and >
                        case '<':
                            buffer.append( "&lt;" );
                            break;
                        case '>':
                            buffer.append( "&gt;" );
                            break;
                        case '&':
                            buffer.append( "&amp;" );
                            break;
                        default:
                            buffer.append( arr[ i ] );
                            break;
                    }
                }

                result = buffer.toString();
            }

            return result;
        }

        String getXml() {
            return xmlData.toString();
        }

        void startBlock() {
            xmlData.append( lineSeparator );
            increaseIndent();
        }

        void endBlock() {
            xmlData.append( lineSeparator );
            decreaseIndent();
        }

        void writeStartTag( String tag ) {
            // Two separators put a blank line before each object's start tag; the indent then
            // grows so its children nest one level deeper.
            xmlData.append( lineSeparator + lineSeparator );
            writeIndent();
            xmlData.append( "<" + tag + ">" );
            increaseIndent();
        }

        private void writeAttribute( String attrName, String attrValue ) {
            // Replacing ' after escapeXml keeps the & of &apos; from being escaped again; e.g.
            // a'b&c becomes a&apos;b&amp;c inside single quotes.
            xmlData.append( " " + attrName + "='" + escapeXml( attrValue ).replace( "'", "&apos;" ) + "'" );
        }

        /**
         * Null names or values are skipped, so attributes dropped by writeObject leave no trace;
         * the indent increase pairs with writeEndTag.
         */
        void writeStartTagWithAttributes( String tag, String[] attrNames, String[] attrValues ) {
            xmlData.append( lineSeparator + lineSeparator );
            writeIndent();
            xmlData.append( "<" + tag );
            for ( int i = 0; i < attrNames.length; i++ ) {
                if ( attrNames[ i ] != null && attrValues[ i ] != null ) {
                    writeAttribute( attrNames[ i ], attrValues[ i ] );
                }
            }
            xmlData.append( ">" );
            increaseIndent();
        }

        void writeEndTag( String tag ) {
            decreaseIndent();
            xmlData.append( lineSeparator );
            writeIndent();
            xmlData.append( "</" + tag + ">" + lineSeparator );
        }

        void writeValueElement( String name, String value ) {
            xmlData.append( lineSeparator );
            writeIndent();
            xmlData.append( "<" + name );
            boolean leadingSpaces = false;

            if ( value == null ) {
                // In fragment mode the element declares xmlns:xsi itself, ahead of the xsi
                // attribute.
                if ( fragmentOnly ) {
                    writeAttribute( XSI_NAMESPACE, XSI_NAMESPACE_INSTANCE );
                }
                writeAttribute( XSI_NIL_ATTR, "true" );
                // xsiUsed is only ever set to true, so once set it stays set for the rest of this
                // writer's document.
                xsiUsed = true;
            } else if ( value.length() > 0 ) {
                // A value with surrounding whitespace, e.g. " ab", is written unpadded with
                // xsi:type='xsd:string'; a value without it, e.g. "ab", is padded to "<name> ab
                // </name>" like writeSimpleElement output. An empty string yields "<name></name>".
                if ( !value.trim().equals( value )) {
                    if ( fragmentOnly ) {
                        writeAttribute( XSI_NAMESPACE, XSI_NAMESPACE_INSTANCE );
                    }
                    writeAttribute( XSI_TYPE_ATTR, XSD_STRING_ATTR_VALUE );
                    xsiUsed = true;
                } else {
                    leadingSpaces = true;
                }
            }

            xmlData.append( ">" );

            if ( value != null && value.length() > 0 ) {
                if ( leadingSpaces ) {
                    xmlData.append( " " );
                }
                xmlData.append( escapeXml( value ) );
                if ( leadingSpaces ) {
                    xmlData.append( " " );
                }
            }

            xmlData.append( "</" + name + ">" );
        }

        boolean isXsiUsed() {
            return xsiUsed;
        }

        void writeSimpleElement( String name, String value ) {
            String escapedValue = escapeXml( value );

            xmlData.append( lineSeparator );
            writeIndent();
            // A $value name writes the escaped text bare on its own indented line, making it text
            // content of the enclosing element instead of a child element.
            if ( name.equals( VALUE_KEY )) {
                xmlData.append( escapedValue );
            } else {
                // Other values are padded with one space on each side, e.g. name "id" with value
                // "7" gives "<id> 7 </id>".
                xmlData.append( "<" + name + "> " + escapedValue +
                        " </" + name + ">" );
            }
        }

        void writeText( String text ) {
            writeIndent();
            xmlData.append( escapeXml( text ));
        }

        void addXsiNamespace( String tag ) {
            // The insertion point is just past the tag name of the first "<tag" in the buffer;
            // e.g. "<Order" found at index 40 gives 40 + 5 + 1 = 46, turning "<Order>" into
            // "<Order xmlns:xsi='...'>".
            int insertPoint = xmlData.toString().indexOf( "<" + tag ) +
                    tag.length() + 1;

            if ( insertPoint > 0 ) {
                xmlData.insert( insertPoint, " " + XSI_NAMESPACE + "='" +
                        XSI_NAMESPACE_INSTANCE + "'" );
            }
        }

        private void increaseIndent() {
            indentLevel += indentSize;
        }

        private void decreaseIndent() {
            indentLevel -= indentSize;
        }

        private void writeIndent() {
            // indentLevel counts columns: each full 8 becomes a tab and any remainder becomes
            // spaces, e.g. 16 gives two tabs; with steps of 8 from 0 the remainder stays 0.
            for ( int counter = 0; counter < indentLevel / 8; counter++ ) {
                xmlData.append( '\t' );
            }

            for ( int counter = 0; counter < indentLevel % 8; counter++ ) {
                xmlData.append( ' ' );
            }
        }

        /**
         * Raised and lowered by indentSize around each element's children.
         */
        private int indentLevel = 0;
        private int indentSize = 8;
        private final StringBuffer xmlData;
        private final boolean fragmentOnly;
        private boolean xsiUsed = false;

        /**
         * Matches the outer valueKey, since writeLeaf tests that name and writeSimpleElement tests
         * this one.
         */
        private static String VALUE_KEY = "$value";

        private final String lineSeparator =
                NdSystemProperties.getLineSeparator();
    }


    /**
     * Pseudo-property holding an element's text; writeObject appends it after schema-filtered
     * properties and writeLeaf writes it as bare text.
     */
    private static String valueKey = "$value";
    /**
     * When null, handleRuntimeException rethrows; when set, write failures are reported and
     * writing continues.
     */
    private NdRuntimeExceptionHandler runtimeExceptionHandler;

    /**
     * Set by the two public writer methods right before buildDocument reads it.
     */
    private boolean fragmentOnly;

    // XML Schema Namespace property for fragments constants
    protected static final String XSI_NAMESPACE =
            "xmlns:xsi";
    protected static final String XSI_NAMESPACE_INSTANCE =
            "http://www.w3.org/2001/XMLSchema-instance";
    protected static final String XMLNS_ATTR =
            "xmlns";
    protected static final String XMLNS_PREFIX =
            "xmlns:";
    protected static final String XSI_TYPE_ATTR =
            "xsi:type";
    protected static final String XSI_NIL_ATTR =
            "xsi:nil";
    protected static final String XSD_STRING_ATTR_VALUE =
            "xsd:string";
    protected static final String XS_STRING_ATTR_VALUE =
            "xs:string";

    protected void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler) {
        runtimeExceptionHandler = handler;
    }

    /**
     * Called from writeObject's per-property and per-entry catch blocks; the handler receives the
     * exception together with the current thread.
     */
    protected void handleRuntimeException(RuntimeException e) {
        if (runtimeExceptionHandler != null) {
            runtimeExceptionHandler.handleRuntimeException(e, Thread.currentThread());
        }
        else {
            throw e;
        }
    }
}
