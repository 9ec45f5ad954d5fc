package com.quarilix.util.cobol.copybook;

import com.quarilix.util.cobol.NdCobolConstants;
import com.quarilix.util.cobol.NdCobolCopybookParser;
import com.quarilix.util.cobol.NdCopybookException;
import com.quarilix.util.cobol.NdCopybookExceptionUnsupported;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a parsed Cobol CopyBook file in a structured format. Fields
 * are in a hierarchical tree-like structure.
 * 
 * @product com.quarilix.util.cobol
 * @private
 */
public class NdCopybook implements NdCobolConstants
{

    /**
     * Table of elements (NdCopybookItem) in parsed copybook
     */
    private Vector items;

    /**
     * Path of the copybook being parsed (treated as a unique identifier for
     * this copybook)
     */
    private String path;

    /**
     * Holds XML Schema representing data in parsed copybook
     */
    private String xml;

    /**
     * Collects exceptions found while validating the copybook
     */
    private Vector exceptions;

    /**
     * If true, copybook has a single root field, otherwise create an element
     * in schema to act as root
     */
    private boolean singleRoot;

    // XML header and footer for schema
    private static final String XML_HEADER = 
        "<?xml version = \"1.0\" encoding = \"UTF-8\"?>\n"
        + "<xsd:schema xmlns = \"http://www.schemas.example/OES\"\n"
        + "   targetNamespace = \"http://www.schemas.example/OES\"\n"
        + "   xmlns:xsd = \"http://www.w3.org/2001/XMLSchema\"\n"
        + "   version = \"1.0\">\n";
    
    private static final String XML_FOOTER = 
        "</xsd:schema>\n";

    // End tags for element that defines a complexType
    private static final String ELEMENT_FOOTER =
        "      </xsd:complexType>\n"
    	+ "   </xsd:element>\n";
    
    // constructors ///////////////////////////////////////////////////////////////
    
    /**
     * Constructor for empty copybook
     */
    public NdCopybook()
    {
        init();
    }
    
    /**
     * Constructor for copybook at path
     */
    public NdCopybook( String path )
    {
        init();
        this.path = path;
    }
    
    // public interface ///////////////////////////////////////////////////////////

    /**
     * Initialize member variables
     */
    private void init()
    {
        items = new Vector();
        exceptions = new Vector();
        path = null;
        xml = XML_HEADER;
        singleRoot = true;
    }
	
	/**
	 * addField
	 * 
	 * Add <code>field</code> to end of items
     * @internal
	 */
	public void addField( NdCopybookItem field )
	{
	    items.addElement( field );
	    linkChildren();
	}
	
    /**
     * addField
     * 
     * Add <code>field</code> at index location
     * @internal
     */
	public void addField( NdCopybookItem field, int index )
	{
	    items.insertElementAt( field, index );
	    linkChildren();
	}
	
	/**
	 * Link together items that are a group, i.e. have a sublevel number
	 */
	private void linkChildren()
	{
	    // Holds the level of the first direct child found for the current item. Only later items
	    // at that same level are linked as children. For example, with levels 01, 05, 10, 05, the
	    // 01 item gets both 05 items and not the 10. The 10 is passed over, and the scan stops at
	    // the next level that is less than or equal to 01.
	    int firstChildLevel = 0;

	    NdCopybookItem cbItem;
	    NdCopybookItem nextCbItem;
	    for ( int i = 0; i < items.size(); i++ )
	    {
	        cbItem = (NdCopybookItem)items.elementAt( i );
	        // The whole tree is rebuilt on every add, so earlier links must be dropped first. Each
	        // add rescans every item.
	        cbItem.clearChildren(); 
	        int level = cbItem.getLevelNumber();
	        
	        for ( int j = i+1; j < items.size(); )
	        {
	            nextCbItem = (NdCopybookItem)items.elementAt( j );
	            int nextLevel = nextCbItem.getLevelNumber();
	            // Level 77 items never become children and never end a group's scan.
	            if ( nextLevel == 77 )
	            {
	                // Exclude independent item and keep moving 
	            }
	            else if ( level < nextLevel && firstChildLevel == 0 )
	            {
	                // Sublevel
	                firstChildLevel = nextLevel;
	                cbItem.addChildren( nextCbItem );
	            }
	            else if ( level < nextLevel && firstChildLevel == nextLevel )
	            {
	                cbItem.addChildren( nextCbItem );
	            }
	            else if ( level >= nextLevel )
	            {
	                // End linking children of an element
	                break; 
	            }
	            j++;
	        }
	        // Reset so the next item starts its own search for a first child level.
	        firstChildLevel = 0;
	    }
	}
	
	/**
	 * Returns an array of copybook fields in this copybook
     * @internal
	 */
	public NdCopybookItem[] getFields( )
	{
	    NdCopybookItem cbItems[] = new NdCopybookItem[ items.size() ];
	    for ( int i = 0; i < items.size(); i++ )
	    {
	        cbItems[i] = (NdCopybookItem)items.elementAt( i );
	    }
	    return cbItems;
	}

	/**
	 * Return a field at i'th index in list of fields
     * @internal
	 */
	public NdCopybookItem getField( int i )
	{
	    return (NdCopybookItem)items.elementAt( i );
	}
	
	/**
	 * Return number of fields in copybook
	 */
	public int getCount()
	{
	    return items.size();
	}
	
	/**
	 * Validate that fields in a copybook are supported by the schema generator.
	 * Unsupported fields are collected and reported together in a thrown
	 * exception.
     * @product com.quarilix.util.cobol
	 * @internal
	 */
	public void validate( ) throws NdCopybookException
	{
	    // Level numbers are positive, so 0 means "not yet set". Only the first item's level is
	    // recorded.
	    int minLevel = 0;
	    for ( int i = 0; i < items.size(); i++ )
	    {
	        NdCopybookItem cbItem = (NdCopybookItem)items.elementAt( i );
	        
	        // Save level of first element
	        if ( minLevel == 0 )
	            minLevel = cbItem.getLevelNumber();
	        
	        // Level 01 fields without children and level 77 fields are
	        // not supported.
	        if ( cbItem.getLevelNumber() == 1 && cbItem.getChildCount() == 0 
	             || cbItem.getLevelNumber() == 77 )
	        {
	            exceptions.addElement( 
	                new NdCopybookExceptionUnsupported(
	                    NdStrings.formatWith1( 
	                        "Level77", cbItem.getName() ) ) );  
	        }
	        
	    }
	 
	    // If the first field's level is not 1, a root node is added when
	    // the schema is created.
	    if ( minLevel != 1 )
	    {
	        // This flag is read by createXml, so validate must run first for a wrapping root to be
	        // added.
	        singleRoot = false;
	    }
	    
	    // Create message and throw exception
	    if ( exceptions.size() > 0 )
	    {
	        NdCopybookException cbException;
	        // Each collected message ends with a newline, and all of them are thrown together in
	        // one exception.
	        String exMessage = "";
	        for ( int i = 0; i < exceptions.size(); i++ )
	        {
	            cbException = (NdCopybookException)exceptions.elementAt( i );
	            if ( exMessage == null )
	            {
	                exMessage = cbException.getMessage() + "\n";
	            }
	            else
	            {
	                exMessage = exMessage + cbException.getMessage() + "\n";
	            }
	        }
	        throw new NdCopybookException( exMessage );
	    }
	}
	
	/**
	 * createXml
	 * 
	 * All the fields in the copybook are partially represented as XML Schema.
	 * This method iterates over the fields and creates a complete XML Schema.
     * @internal
	 */
	public String createXml( )
	{
		// Keeps the last path segment with ".xsd" appended, then dots become underscores. For
		// example, "dir/cust.cpy" gives "cust_cpy_xsd". This name is used for the added root and
		// for the CobolDefinitions element.
		StringTokenizer tk = new StringTokenizer( path + ".xsd", File.separator );
		String token = null;
		while ( tk.hasMoreElements() )
		{
			token = (String)tk.nextElement();
		}
		token = token.replace( '.', '_' );
		
		// If copybook has multiple fields as root, insert a None node at the
		// top of the partial file
		if ( !singleRoot )
		{
		    NdCopybookItem cbItem = new NdCopybookItem();
		    cbItem.setName( token );
		    cbItem.setLevelNumber( 1 );
		    cbItem.setDataType( 5 ); // top-level gets None
		    // Inserting at 0 relinks the tree, so this level 1 node adopts the items that follow
		    // it as children. Calling createXml again inserts another root and appends to xml
		    // again.
		    addField( cbItem, 0 );
		}
		
		// Build up partial XML Schema
		for ( int i = 0; i < items.size(); i++ )
		{
		    NdCopybookItem cbItem = (NdCopybookItem)items.elementAt( i );
		    // The ordinal position is set just before each item writes its partial XML.
		    cbItem.setOrdinalPos( i );
		    xml += cbItem.createXml();
		}
		
		// Compute the length of fields that have none yet from their children
		for ( int i = 0; i < items.size(); i++ )
		{
		    NdCopybookItem cbItem = (NdCopybookItem)items.elementAt( i );
		    // Lengths are filled in after the partial XML is built and before createCobolDefXml,
		    // so only the definition section sees the computed group lengths.
		    computeLength( cbItem );
		}
		
		// Create the element definition
		String elementDef = "   <xsd:element name=\"CobolDefinitions_" +
		token + "\">" + "\n" + "      <xsd:complexType>" + "\n";
		xml += elementDef;
		
		for ( int i = 0; i < items.size(); i++ )
		{
		    NdCopybookItem cbItem = (NdCopybookItem)items.elementAt( i );
		    xml += cbItem.createCobolDefXml();
		}
		
		// The footer closes the CobolDefinitions element and then the schema.
		xml += ELEMENT_FOOTER + XML_FOOTER;
		
		return xml;
	}

	/**
	 * Writes XML Schema to the <code>filename</code> specified.
     * @product com.quarilix.util.copybook
	 */
	public void write( String filename ) throws IOException
	{
	    // Writes whatever xml holds at this point. Before createXml that is only the header.
	    BufferedWriter out = new BufferedWriter( new FileWriter( filename ) );
	    out.write( xml );
	    out.close();
	}

    /**
     * Returns path to the Cobol Copybook
     * 
     * @product com.quarilix.util.copybook
     */
    public String getPath( )
    {
        return path;
    }
    
    /**
     * Returns true if exceptions encountered during processing else false
     * @internal
     */
    public boolean hasExceptions( )
    {
        // Exceptions are collected only by validate.
        if ( exceptions.size() != 0 )
            return true;
        
        return false;
    }

	/**
	 * A main method to allow stand alone use (testing) of this class.
     * @product com.quarilix.util.cobol
	 */
	public static void main(String args[]) 
	{
		if (args.length == 0) 
		{
			System.out.println("usage: NdCopybook copybookFilename");
			System.exit(0);
		}
		
		NdCobolCopybookParser parser = new NdCobolCopybookParser();
		try 
		{
			// Any parse failure ends the run before a copybook is built.
			parser.parse(args[0]);
		} catch ( FileNotFoundException e ) {
			System.out.println("file not found:" + args[0]);
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			System.out.println("read error:" + args[0]);
			e.printStackTrace();
			System.exit(1);
		} catch (NdCopybookException e) {
			System.out.println("Parsing errors detected in file " + args[0]);
			System.out.println(e.getMessage());
			System.exit(1);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// Create a new CopyBook object
		NdCopybook cb = new NdCopybook(args[0]);

		while (parser.hasMoreParsedFields()) 
		{
		    parser.getNextParsedField();

			NdCopybookItem item = new NdCopybookItem();
			item.setLevelNumber(parser.getFieldLevelNumber());
			item.setName(parser.getFieldName());
			item.setDataType(parser.getFieldDataType());
			item.setPicture(parser.getFieldPicture());
			item.setPictureProperties(
                                      parser.getPictureIntegerCount(),
                                      parser.getPictureDecimalCount(),
                                      parser.getPictureIsSigned(),
                                      parser.getPictureHasDecimalPoint(),
                                      parser.getPictureHasLeadingSign(),
                                      parser.getPictureHasTrailingSign());
			item.setOccurs(parser.getFieldOccurs());
            item.setValue( parser.getFieldValue() );
            item.setSignClause( parser.getSignClause() );
            item.setSeparateClause( parser.getSeparateClause() );
            item.setLeadingClause( parser.getLeadingClause() );
            item.setTrailingClause( parser.getTrailingClause() );
            item.setSyncClause( parser.getSyncClause() );
			
			// Each add relinks all items, so children are known as soon as each item is added.
			cb.addField( item );
		}
		try
		{
			cb.validate();
		}
		catch ( NdCopybookException e )
		{
			System.out.println( "Unsupported fields in file " + args[0] );
			System.out.println( e.getMessage() );
		}
		cb.createXml();
		
		try 
		{
			cb.write( args[0] + ".xsd" );
		} 
		catch ( IOException e )
		{
			System.out.println( "schema write error:" );
			e.printStackTrace();
			System.exit( 1 );
		}
		System.out.println( "Schema generated successfully" );
	}

// private interface //////////////////////////////////////////////////////////////

    /**
     * Computes the length in bytes of a data field
     * @param cbItem the field whose length is computed
     */
    private void computeLength( NdCopybookItem cbItem )
    {
        // A length of 0 means "not yet computed", and it is derived from the children. A leaf that
        // still has length 0 stays 0.
        if ( cbItem.getLength() == 0 )
        {
            // Sum the length of child nodes first, then multiply by occurs
            // if occurs for this element is greater than 0
            int length = sumLengths( cbItem.getChildren() );
            int occursCount = cbItem.getOccurs();
            if ( occursCount > 0 )
            {
                // For example, children of 4 and 6 bytes with occurs 3 give (4+6)*3 = 30. An
                // occurs of 0 or less leaves the sum unchanged.
                length *= occursCount;
            }
            cbItem.setLength( length );
        }
    }
    /**
     * Computes length for each item in the list of child nodes and returns
     * sum of the lengths for the next level of the hierarchy
     * @param cbItems the child nodes of a group
     * @return the summed length of the child nodes
     */
    private int sumLengths( NdCopybookItem cbItems[] )
    {
        // Iterate over nodes that represent child nodes of group.
        // If a child item doesn't have a length then compute length for it.
        // Lastly, sum elements in the group.
        int sumLength = 0;
        for ( int i = 0; i < cbItems.length; i++ )
        {
            NdCopybookItem cbItem = cbItems[ i ];
            // Computes child groups first, so nested groups are summed bottom-up.
            if ( cbItem.getLength() == 0 )
            {
                computeLength( cbItem );
            }
            sumLength += cbItem.getLength();
            
        }
        return sumLength;
    }
}
