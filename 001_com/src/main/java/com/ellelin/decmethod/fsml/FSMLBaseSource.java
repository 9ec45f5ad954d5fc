package com.ellelin.decmethod.fsml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base class for FSML sources.
 */
public abstract class FSMLBaseSource
{
	/**
	 * Empty after reset and set only when a parse gets past the validity checks.
	 */
	private String              fsmlFileName;

	private Document            fsml;
 
	private String[]            applications;
	
	private String[]            projects;
	
	private String[]            servers;
	
	private String[]            users;
	
	private HashMap[]           infos;
	
	private String              headerDescription;
	
	private boolean             fsmlValid;
	
	private Vector              invalidReasons; 
	
	private String              copyright;
	
	private String              timestamp;
	
	private String              createdBy;


	/**
	 * Indexes into the per-endpoint arrays: 0 is source, 1 is destination, 2 is header info only.
	 */
	private static final int sourceIndex = 0;
	
	private static final int destinationIndex = 1;
	
	private static final int headerIndex = 2;
	
	
	/*************************************************************************
	 * The constructor.
	 *************************************************************************/
	public FSMLBaseSource()
	{
		reset();
	}
		
	/*************************************************************************
	 * Loads the FSML source document from the given string.
	 * If loading fails, the valid flag is set to false and a message
	 * is added to the error collection.
	 *
	 * Returns the FSML document object model only if successfully parsed.
	 *************************************************************************/
	public Document loadSource(String source)
	{
		// Reset first, so state from an earlier load never mixes with this one.
		reset();
		readFsmlString(source);
		
		// The string is also passed as the file name, so getFSMLFileName returns the source text.
		return parseSource(source);
	}

	/*************************************************************************
	 * Loads the FSML source document from the given stream.
	 * If loading fails, the valid flag is set to false and a message
	 * is added to the error collection.
	 *
	 * Returns the FSML document object model only if successfully parsed.
	 *************************************************************************/
	public Document loadSource(InputStream stream, String fileName)
	{
		reset();
		readFsmlStream(stream);
		
		return parseSource(fileName);
	}

	/*************************************************************************
	 * Parses the loaded document: the header first, then the rest.
	 *************************************************************************/
	private Document parseSource(String fileName)
	{
		//check validity from parse and exit if not valid
		if (!isFsmlValid()) return null;
		
		if (fsml == null)
		{
			setInvalidReason("Invalid FSML data");
			setFsmlValid(false);
			return null;
		}
		
		Node topOfDocument = getTopOfDocument();
		if (topOfDocument == null)
		{
			setInvalidReason("Invalid FSML data - no start node");
			setFsmlValid(false);
			return null;
		}

		//parse document header (if applicable)
		//NOTE: headers are optional!
		if (topOfDocument.hasChildNodes())
		{
			Node[] header = getNamedChildren(topOfDocument, "HEAD");
			if (header.length > 0)
			{
				//read and save the header definitions
				setCopyright(getNamedAttributeValue(header[0], "Copyright"));
				setTimestamp(getNamedAttributeValue(header[0], "Timestamp"));
				setCreatedBy(getNamedAttributeValue(header[0], "CreatedBy"));

				//read and save the source description
				Node[] source = getNamedChildren(header[0], "SOURCE");
				// Endpoint attributes that are absent become empty strings, replacing the "Unknown
				// Name" defaults.
				if (source.length > 0) readEndpoint(source[0], sourceIndex);

				//read and save the destination description
				Node[] destination = getNamedChildren(header[0], "DESTINATION");
				if (destination.length > 0) readEndpoint(destination[0], destinationIndex);

				//read and save the header info
				readInfos(header[0], headerIndex);

				//read and save the header description
				String headerDescription = getDescription(header[0]);
				if (headerDescription != null) setHeaderDescription(headerDescription);
			}
		}
		
		//parse remainder of document now
		parseFsml();
		//set filename for tracking
		fsmlFileName = fileName;
		
		return fsml;
	}

	/*************************************************************************
	 * Read fsml from a string.
	 *************************************************************************/
	private void readFsmlString(String content)
	{
		FSMLSourceFactory fsmlFactory = new FSMLSourceFactory();
		try
		{
			fsml = fsmlFactory.loadFsml(content);
		}
		catch (Exception e)
		{
			// Any exception from loading marks the source invalid and records its message instead
			// of being thrown.
			setInvalidReason(e.getLocalizedMessage());
			setFsmlValid(false);
		}
	}

	/*************************************************************************
	 * Read fsml from a stream.
	 *************************************************************************/
	private void readFsmlStream(InputStream stream)
	{
		FSMLSourceFactory fsmlFactory = new FSMLSourceFactory();
		try
		{
			fsml = fsmlFactory.loadFsml(stream);
		}
		catch (Exception e)
		{
			setInvalidReason(e.getLocalizedMessage());
			setFsmlValid(false);
		}
	}

	/*************************************************************************
	 * Returns the FSML XML file name.
	 *************************************************************************/
	public String getFSMLFileName()
	{
		return fsmlFileName;
	}
	
	/*************************************************************************
	 * Returns the name of the application which originated the FSML data.
	 *************************************************************************/
	public String getSourceApplication()
	{
		// Before any header is read this returns "Unknown Name"; a SOURCE element without the
		// attribute gives "".
		return applications[sourceIndex];
	}
	
	/*************************************************************************
	 * Returns the name of the project which originated the FSML data.
	 *************************************************************************/
	public String getSourceProject()
	{
		return projects[sourceIndex];
	}

	/*************************************************************************
	 * Returns the name of the server which originated the FSML data.
	 *************************************************************************/
	public String getSourceServer()
	{
		return servers[sourceIndex];
	}

	/*************************************************************************
	 * Returns the name of the user who originated the FSML data.
	 *************************************************************************/
	public String getSourceUser()
	{
		return users[sourceIndex];
	}

	/*************************************************************************
	 * Returns the complete collection of source info elements.
	 *************************************************************************/
	public HashMap getSourceInfo()
	{
		return infos[sourceIndex];
	}
	
	/*************************************************************************
	 * Returns the name of the application to which the data should be sent.
	 *************************************************************************/
	public String getDestinationApplication()
	{
		return applications[destinationIndex];
	}
	
	/*************************************************************************
	 * Returns the name of the project to which the data should be sent.
	 *************************************************************************/
	public String getDestinationProject()
	{
		return projects[destinationIndex];
	}

	/*************************************************************************
	 * Returns the name of the server to which the data should be sent.
	 *************************************************************************/
	public String getDestinationServer()
	{
		return servers[destinationIndex];
	}

	/*************************************************************************
	 * Returns the name of the user to which the data should be sent.
	 *************************************************************************/
	public String getDestinationUser()
	{
		return users[destinationIndex];
	}

	/*************************************************************************
	 * Returns the complete collection of destination info elements.
	 *************************************************************************/
	public HashMap getDestinationInfo()
	{
		return infos[destinationIndex];
	}
	
	/*************************************************************************
	 * Returns the complete collection of header info elements.
	 *************************************************************************/
	public HashMap getHeaderInfo()
	{
		return infos[headerIndex];
	}
	
	/*************************************************************************
	 * Returns the header description.
	 *************************************************************************/
	public String getHeaderDescription()
	{
		return headerDescription;
	}
	
	/*************************************************************************
	 * Returns the source description.
	 *************************************************************************/
	public String getSourceDescription()
	{
		// Returns the same value as the header description.
		return getHeaderDescription();
	}
	
	/*************************************************************************
	 * The copyright applied to the FSML XML file.
	 *************************************************************************/
	public String getCopyright()
	{
		return copyright;
	}
	
	/*************************************************************************
	 * The timestamp for the FSML XML file.
	 *************************************************************************/
	public String getTimestamp()
	{
		return timestamp;
	}
	
	/*************************************************************************
	 * The person who created the FSML XML file.
	 *************************************************************************/
	public String getCreatedBy()
	{
		return createdBy;
	}
	

	/*************************************************************************
	 * Returns true if the FSML has been parsed and is valid.
	 *************************************************************************/
	public boolean isFsmlValid()
	{
		return fsmlValid;
	}

	/*************************************************************************
	 * Returns an array of the reasons why the FSML is invalid.
	 *************************************************************************/
	public String[] getInvalidReasons()
	{
		String[] errArray = new String[invalidReasons.size()];
		invalidReasons.copyInto(errArray);
		
		return errArray;
	}

	/*************************************************************************
	 * Called to reset instance preparatory to a new run.
	 *************************************************************************/
	protected void reset()
	{
		fsml         = null;
		fsmlFileName = "";
		
		// Each array holds two entries, indexed by sourceIndex and destinationIndex.
		projects     = new String[] { "Unknown Name", "Unknown Name" }; // sets 2 elements - [source, destination]
		applications = new String[] { "Unknown Name", "Unknown Name" };
		servers      = new String[] { "Unknown Name", "Unknown Name" };
		users        = new String[] { "Unknown Name", "Unknown Name" };

		setHeaderDescription("No Description");

		copyright    = null;
		timestamp    = null;
		createdBy    = null;

		// Three maps, indexed by source, destination and header.
		infos = new HashMap[3];
		infos[sourceIndex]      = new HashMap();
		infos[destinationIndex] = new HashMap();
		infos[headerIndex] = new HashMap();
		
		setFsmlValid(true);
		invalidReasons = new Vector();
	}
	
	/*************************************************************************
	 * Parses the remainder of the FSML document after the header has been
	 * read; implemented by subclasses.
	 *************************************************************************/
	protected abstract void parseFsml();

	/*************************************************************************
	 * Returns the root element of the FSML document, or null if no
	 * document is loaded.
	 *************************************************************************/
	protected Node getTopOfDocument()
	{
		// The root element of the document is taken as the FSML start node.
		return (fsml == null) ? null : (Node)fsml.getDocumentElement();
	}

	/*************************************************************************
	 * Builds an array to contain all child nodes of the named node/type. The
	 * result is returned to the caller with a Node[].
	 * If no children of the specified type are found, an empty array will be
	 * returned to the caller.
	 * If the passed node is null, an empty array will be returned.
	 *************************************************************************/
	protected Node[] getNamedChildren(Node theNode, String childName)
	{
		if (theNode == null) return new Node[0];
		Vector childNodes = new Vector();
		NodeList nodeChildren = theNode.getChildNodes();
		// Only direct children are matched, by exact node name.
		for (int i=0; i<nodeChildren.getLength(); i++)
		{
			if (nodeChildren.item(i).getNodeName().equals(childName))
				childNodes.addElement(nodeChildren.item(i));
		}
		Node[] children = new Node[childNodes.size()];
		childNodes.copyInto(children);
		
		return children;
	}

	/*************************************************************************
	 * Returns the value of the named attribute of the passed node, or null
	 * if the node has no such attribute.
	 *************************************************************************/
	protected String getNamedAttributeValue(Node theNode, String attributeName)
	{
		// if the Attribute's name was found on the node, return it's value. 
		// Otherwise, return null.
		NamedNodeMap nodeAttributes = theNode.getAttributes();
		int attrLen = nodeAttributes.getLength();
		boolean foundName = false;
		for (int i=0; i<attrLen; i++)
			{
			if (nodeAttributes.item(i).getNodeName().equals(attributeName))
				{
				foundName = true;
				break;
				}
			}
		// if our named attribute was found, return the value. 
		if (foundName == true)
		{
			String attrVal = "";
			Node attrNode=null;
			attrNode = theNode.getAttributes().getNamedItem(attributeName);
			if (attrNode != null)
				attrVal = attrNode.getNodeValue();
			
				return attrVal;
		}
		else {
			// the attribute was not found, so return null
			return null;
		}
	}

	/*************************************************************************
	 * Returns the text of the first DESCRIPTION child of the passed node, or
	 * null if there is none.
	 *************************************************************************/
	protected String getDescription(Node theNode)
	{
		Node[] theDescriptions = getNamedChildren(theNode, "DESCRIPTION");
		String theDescription = null;
		if (theDescriptions.length > 0)
		{
			// Reads only the first child node's value, so the text must be the DESCRIPTION's first
			// child.
			if (theDescriptions[0].hasChildNodes()) theDescription = theDescriptions[0].getFirstChild().getNodeValue();
		}
		return theDescription;
	}
	

	protected Document getFsml()
	{
		return fsml;
	}
	
	protected void setFsmlValid(boolean isValid)
	{
		this.fsmlValid = isValid;
	}
	
	protected void setInvalidReason(String invalidReason)
	{
		invalidReasons.addElement(invalidReason);
	}
	
	private void readEndpoint(Node endpointNode, int index)
	{
		setApplication  (getNamedAttributeValue(endpointNode, "Application"), index);
		setProject      (getNamedAttributeValue(endpointNode, "Project"),     index);
		setServer       (getNamedAttributeValue(endpointNode, "Server"),      index);
		setUser         (getNamedAttributeValue(endpointNode, "User"),        index);
		
		readInfos(endpointNode, index);
	}

	private void setApplication(String applicationName, int index)
	{
		// A null or empty name is stored as "", never null.
		String goodName = "";
		if ((applicationName != null) && (applicationName.length() != 0))
			goodName = applicationName;
		applications[index] = goodName;
	}
	
	private void setProject(String projectName, int index)
	{
		String goodName = "";
		if ((projectName != null) && (projectName.length() != 0))
			goodName = projectName;
		projects[index] = goodName;
	}
	
	private void setServer(String serverName, int index)
	{
		String goodName = "";
		if ((serverName != null) && (serverName.length() != 0))
			goodName = serverName;
		servers[index] = goodName;
	}
	
	private void setUser(String userName, int index)
	{
		String goodName = "";
		if ((userName != null) && (userName.length() != 0))
			goodName = userName;
		users[index] = goodName;
	}

	private void readInfos(Node theNode, int index)
	{
	    Node[] infoNodes = getNamedChildren(theNode, "INFO");
	    for (int i=0; i<infoNodes.length; i++)
	    {
	        String theName = getNamedAttributeValue(infoNodes[i], "Name");
	        // INFO elements without a Name are skipped; a duplicate Name overwrites the earlier
	        // value.
	        if (theName != null) setInfo(theName, getNamedAttributeValue(infoNodes[i], "Value"), index);
	    }
	}
	
	private void setInfo(String name, String value, int index)
	{
		String goodValue = "";
		// A missing or empty Value is stored as "".
		if ((value != null) && (value.length() != 0)) goodValue = value;
		infos[index].put(name, goodValue);
	}
	
	private void setHeaderDescription(String description)
	{
		// A null or empty description is stored as "".
		String goodDescription = "";
		if ((description != null) && (description.length() != 0))
			goodDescription = description;
		headerDescription = goodDescription;
	}

	private void setCopyright(String copyright)
	{
		String good = "";
		if ((copyright != null) && (copyright.length() != 0)) good = copyright;
		this.copyright = good;
	}

	private void setTimestamp(String timestamp)
	{
		String good = "";
		if ((timestamp != null) && (timestamp.length() != 0)) good = timestamp;
		this.timestamp = good;
	}

	private void setCreatedBy(String createdBy)
	{
		String good = "";
		if ((createdBy != null) && (createdBy.length() != 0)) good = createdBy;
		this.createdBy = good;
	}
}
