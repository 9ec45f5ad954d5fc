package com.quarilix.objects.xml.dom;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 *
 * This interface extends the <code>Element</code> interface
 * with helpers for looking up child elements and text.
 *
 **/
public interface ExtendedDomElement extends Element { 


	/**
	 * Returns a Vector containing the child elements with the given name.
	 */
	public Vector getChildVector(String name);
	
	/**
	 * Returns the child element with the given name.
	 */
	public Element getChildElement(String name);

	/**
	 * Returns a String containing the text contents
	 *   of the child element with the given name.
	 */
	public String getTextValue(String name) throws DOMException;


	/**
	 * Returns this <code>Element</code>'s <code>Text</code> node.
	 */
	public Text getTextNode();
 
} // ExtendedDomElement
