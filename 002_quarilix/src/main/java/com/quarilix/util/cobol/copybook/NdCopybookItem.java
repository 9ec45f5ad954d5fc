/*
 * Models one copybook entry as a tree node. Callers set its level, name, picture, clauses and
 * length through setters and attach child items. setDataType picks a CopybookDataType subclass
 * from an NdCobolConstants code, and setPictureProperties then fills that object's digits and
 * sign, so they must run in that order. createXml turns the node into an XSD element: a sequence
 * of child refs for items with children, or a typed element for a leaf. createCobolDefXml packs
 * the recorded properties into one fixed attribute value.
 */
package com.quarilix.util.cobol.copybook;

import com.quarilix.util.cobol.NdCobolConstants;

import java.util.Vector;

public class NdCopybookItem implements NdCobolConstants
{
	/**
	 * Written as ordinalPos in createCobolDefXml.
	 */
	private int				ordinalPosition;
	private int				offset;
	private int				length;
	/**
	 * Child items in insertion order; that order is the order of the generated xsd:sequence.
	 */
	private Vector			children;
	private int				levelNumber;
	private String			name;
	private CopybookDataType	dataType;
	/**
	 * Pieces of the item's literal value. Each piece is unquoted and escaped on its own and joined
	 * with single spaces.
	 */
	private String[]			value;
	/**
	 * Repeat count. A positive count becomes maxOccurs and an occurs= entry, while zero or less
	 * leaves both out.
	 */
	private int				occurs;
	private String			picture;
	private String			redefineClause;
	
	/**
	 * These clause flags are kept apart from DisplayDataType's own sign fields and are only echoed
	 * as "=yes" entries in createCobolDefXml.
	 */
	private boolean			signClause;
	private boolean			separateClause;
	private boolean			leadingClause;
	private boolean			trailingClause;
	private boolean			syncClause;
	private boolean			globalClause;
	private boolean			externalClause;
	
	public NdCopybookItem()
	{
		this.children = new Vector();
	}
	
	/**
	 * Produces the declaration for this node alone, at indent level 1 (three spaces). Children are
	 * emitted only as ref= entries, so each child needs its own createXml call for its element to
	 * exist.
	 */
	public String createXml()
	{
		String xml = "";
		int nIndentLevel = 1;
		if (children.size() > 0)
		{
			xml += indent(nIndentLevel) + "<xsd:element name=\"" + name + "\">" + "\n";
			++nIndentLevel;
			xml += indent(nIndentLevel) + "<xsd:complexType>" + "\n";
			++nIndentLevel;
			xml += indent(nIndentLevel) + "<xsd:sequence>" + "\n";
			++nIndentLevel;
			for (int inx = 0; inx < children.size(); ++inx)
			{
				NdCopybookItem item = (NdCopybookItem) children.elementAt(inx);
				// For example, a child named ROW with occurs 12 gives <xsd:element ref="ROW"
				// maxOccurs="12"/>.
				if (item.occurs > 0)
				{
					xml += indent(nIndentLevel) + "<xsd:element ref=" + "\"" + item.name + "\"" + " maxOccurs=" + "\"" + item.occurs + "\"" + "/>" +
						"\n";
				}
				else
				{
					xml += indent(nIndentLevel) + "<xsd:element ref=" + "\"" + item.name + "\"" + "/>" + "\n";
				}
			}
			--nIndentLevel;
			xml += indent(nIndentLevel) + "</xsd:sequence>" + "\n";
			--nIndentLevel;
			xml += indent(nIndentLevel) + "</xsd:complexType>" + "\n";
			--nIndentLevel;
			xml += indent(nIndentLevel) + "</xsd:element>" + "\n";
		}
		else
		{
			// A leaf calls dataType.getXsdType() directly, so a leaf must have a data type set
			// before this is called.
			xml = indent(nIndentLevel) + "<xsd:element name=" + "\"" + name + "\"" + " " + dataType.getXsdType() + "/>" + "\n";
		}
		return xml;
	}
	
	/**
	 * Builds one xsd:attribute named cobolDef_<name> at indent 4 (twelve spaces). Its fixed value
	 * is a pipe-separated key=value list, for example
	 * level=5|name=AMT|pic=S9(5)V99|type=packed|ordinalPos=3|length=4|numInteger=5|numDecimal=2.
	 */
	public String createCobolDefXml()
	{
		String xml = indent(4)
			+ "<xsd:attribute name="
			+ "\""
			+ "cobolDef_" 
			+ name 
			+ "\""
			+ " fixed="
			+ "\""
			+ "level=" + levelNumber + "|"
			+ "name=" + name;
		if (picture != null)
		{
			xml += "|pic=" + picture;
		}
		if (dataType != null)
		{
			xml += "|type=" + dataType.getTypeName();
		}
		if (occurs > 0)
		{
			xml += "|occurs=" + occurs;
		}
		// Only the value text is escaped; name and picture go into the attribute as they are.
		if (value != null)
		{
			xml += "|value=";
			for (int nIndex = 0; nIndex < value.length; ++nIndex)
			{
				xml += escapeXml(value[nIndex]);
				if ((nIndex + 1) < value.length)
				{
					xml += " ";
				}
			}
		}
		xml += "|ordinalPos=" + ordinalPosition;
		xml += "|length=" + length;
		if (signClause)
		{
			xml += "|sign=yes";
		}
		if (separateClause)
		{
			xml += "|separate=yes";
		}
		if (leadingClause)
		{
			xml += "|leading=yes";
		}
		if (trailingClause)
		{
			xml += "|trailing=yes";
		}
		if (syncClause)
		{
			xml += "|sync=yes";
		}
		if (globalClause)
		{
			xml += "|global=yes";
		}
		if (externalClause)
		{
			xml += "|external=yes";
		}
		// The type-specific digit, sign or character counts come last. A FloatDataType or a
		// missing type adds nothing here.
		if (dataType instanceof BinaryDataType)
		{
			xml += "|numInteger=" + ((BinaryDataType) dataType).getIntegerDigits();
			xml += "|numDecimal=" + ((BinaryDataType) dataType).getDecimalDigits();
		}
		else if (dataType instanceof PackedDataType)
		{
			xml += "|numInteger=" + ((PackedDataType) dataType).getIntegerDigits();
			xml += "|numDecimal=" + ((PackedDataType) dataType).getDecimalDigits();
		}
		else if (dataType instanceof DisplayDataType)
		{
			xml += "|numInteger=" + ((DisplayDataType) dataType).getIntegerDigits();
			xml += "|numDecimal=" + ((DisplayDataType) dataType).getDecimalDigits();
			xml += "|isSigned=" + ((DisplayDataType) dataType).isSign();
		}
		else if (dataType instanceof StringDataType)
		{
			xml += "|numChars=" + ((StringDataType) dataType).getNumChars();
		}
		xml += "\"/>\n";
		return xml;
	}
	
	/**
	 * Collapses doubled quotes first, then replaces quote, apostrophe, angle brackets and
	 * ampersand with entities, one character at a time.
	 */
	private String escapeXml(String str)
	{
		String strRet = str;
		strRet = stripDoubledQuotes(strRet);
		// The loop keeps running over the lengthened string. After a replacement the next index
		// lands just past the entity's leading '&', whose remaining letters hold no special
		// characters, so nothing is escaped twice. For example, a&b becomes a&amp;b.
		for (int nIndex = 0; nIndex < strRet.length(); ++nIndex)
		{
			if (strRet.substring(nIndex, nIndex + 1).equals("\""))
			{
				strRet = replaceCharAt(strRet, "&quot;", nIndex);
			}
			else if (strRet.substring(nIndex, nIndex + 1).equals(">"))
			{
				strRet = replaceCharAt(strRet, "&gt;", nIndex);
			}
			else if (strRet.substring(nIndex, nIndex + 1).equals("<"))
			{
				strRet = replaceCharAt(strRet, "&lt;", nIndex);
			}
			else if (strRet.substring(nIndex, nIndex + 1).equals("'"))
			{
				strRet = replaceCharAt(strRet, "&apos;", nIndex);
			}
			else if (strRet.substring(nIndex, nIndex + 1).equals("&"))
			{
				strRet = replaceCharAt(strRet, "&amp;", nIndex);
			}
		}
		return strRet;
	}
	
	/**
	 * Replaces the single character at inx with replacement; for example ("a<b", "&lt;", 1) gives
	 * "a&lt;b".
	 */
	private String replaceCharAt(String str, String replacement, int inx)
	{
		String start = null;
		String end = null;
		if (inx == 0)
		{
			start = replacement;
			end = str.substring(1);
			return start + end;
		}

		if (inx == (str.length() - 1))
		{
			start = str.substring(0, inx);
			end = replacement;
			return start + end;
		}
		start = str.substring(0, inx);
		end = str.substring(inx + 1, str.length());
		return start + replacement + end;
	}
	
	/**
	 * Treats the first character as the quote and keeps it as both delimiters. Inside those, each
	 * doubled pair of that quote is cut to one. For example, 'it''s' becomes 'it's'. Pairs of the
	 * other quote character are left as they are.
	 */
	private String stripDoubledQuotes(String str)
	{
		if ((str.indexOf("\"\"") >= 0) || (str.indexOf("''") >= 0))
		{
			String quoteChar = str.substring(0, 1);
			String end = str.substring(1, str.length() - 1);
			// Each pass removes at most one pair and shortens end, so the bound shrinks as pairs
			// are removed.
			for (int inx = 1; inx < end.length(); ++inx)
			{
				if ((end.indexOf("\"\"") >= 0) && (quoteChar.equals("\"")))
				{
					end = end.substring(0, end.indexOf("\"\"")) + end.substring(end.indexOf("\"\"") + 1, end.length());					
				}
				else if ((end.indexOf("''") >= 0) && (quoteChar.equals("'")))
				{
					end = end.substring(0, end.indexOf("''")) + end.substring(end.indexOf("''") + 1, end.length());
				}
			}
			return quoteChar + end + quoteChar;
		}
		return str;
	}
	
	/**
	 * Three spaces per level, so level 1 gives 3 and level 4 gives 12. Zero or less returns null.
	 */
	private String indent(int level)
	{
		if (level <= 0)
		{
			return null;
		}
		String str = "   ";
		while (level-- > 1)
		{
			str += "   ";
		}
		return str;
	}
	
	public void setLevelNumber(int levelNumber)
	{
		this.levelNumber = levelNumber;
	}
	
	public int getLevelNumber()
	{
		return levelNumber;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Each recognised code creates a fresh type object, which discards any digits set earlier. An
	 * unknown code leaves dataType as it was, including null.
	 */
	public void setDataType(int nType)
	{
		switch (nType)
		{
			case DATATYPE_BINARY:
				this.dataType = new BinaryDataType();
				break;
			case DATATYPE_PACKED:
				this.dataType = new PackedDataType();
				break;
			case DATATYPE_FLOAT:
				this.dataType = new FloatDataType();
				break;
			case DATATYPE_DOUBLE:
			{
				FloatDataType doubleType = new FloatDataType();
				doubleType.setDoublePrecision(true);
				this.dataType = doubleType;
				break;
			}
			case DATATYPE_STRING:
				this.dataType = new StringDataType();
				break;
			case DATATYPE_DISPLAY:
				this.dataType = new DisplayDataType();
				break;
			default:
				// other types keep the current data type
				break;
		}
	}
	
	public CopybookDataType getDataType()
	{
		return dataType;
	}
	
	public void setPicture(String picture)
	{
		this.picture = picture;
	}
	
	/**
	 * Only the values a type holds are stored. A string type takes nDigitsBeforePoint as its
	 * character count. Float types, or no type at all, ignore the call.
	 */
	public void setPictureProperties(int nDigitsBeforePoint, int nDigitsAfterPoint, boolean bSigned, boolean bSeparate, boolean bLeading, boolean bTrailing)
	{
		if (dataType instanceof BinaryDataType)
		{
			BinaryDataType binaryType = (BinaryDataType) dataType;
			binaryType.setIntegerDigits(nDigitsBeforePoint);
			binaryType.setDecimalDigits(nDigitsAfterPoint);
			binaryType.setSigned(bSigned);
		}
		else if (dataType instanceof PackedDataType)
		{
			PackedDataType packedType = (PackedDataType) dataType;
			packedType.setIntegerDigits(nDigitsBeforePoint);
			packedType.setDecimalDigits(nDigitsAfterPoint);
			packedType.setSigned(bSigned);
		}
		else if (dataType instanceof DisplayDataType)
		{
			DisplayDataType displayType = (DisplayDataType) dataType;
			displayType.setIntegerDigits(nDigitsBeforePoint);
			displayType.setDecimalDigits(nDigitsAfterPoint);
			displayType.setSign(bSigned);
			displayType.setSeparate(bSeparate);
			displayType.setLeading(bLeading);
			displayType.setTrailing(bTrailing);
		}
		else if (dataType instanceof StringDataType)
		{
			StringDataType stringType = (StringDataType) dataType;
			stringType.setNumChars(nDigitsBeforePoint);
		}
	}
	
	public void setOccurs(int occurs)
	{
		this.occurs = occurs;		
	}
	
	public void setValue(String[] value)
	{
		this.value = value;		
	}
	
	public void setSignClause(boolean bVal)
	{
		signClause =bVal;
	}
	
	public void setSeparateClause(boolean bVal)
	{
		separateClause = bVal;	
	}
	
	public void setLeadingClause(boolean bVal)
	{
		leadingClause = bVal;
	}
	
	public void setTrailingClause(boolean bVal)
	{
		trailingClause = bVal;
	}
	
	public void setSyncClause(boolean bVal)
	{
		syncClause = bVal;
	}
	
	public void setGlobalClause(boolean bVal)
	{
		globalClause = bVal;
	}
	
	public void setExternalClause(boolean bVal)
	{
		externalClause = bVal;
	}
	
	public void setOrdinalPos(int nPos)
	{
		ordinalPosition = nPos;
	}
	
	public void setOffset(int nOffset)
	{
		offset = nOffset;
	}
	
	public void setLength(int nLength)
	{
		length = nLength;
	}
	
	public void addChildren(NdCopybookItem child)
	{
		children.addElement(child);
	}
	
	public void clearChildren()
	{
		children.removeAllElements();
	}
	
	public int getOrdinalPosition()
	{
		return ordinalPosition;
	}
	
	public int getOffset()
	{
		return offset;
	}
	
	public int getLength()
	{
		return length;
	}
	
	public int getChildCount()
	{
		return children.size();
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getOccurs()
	{
		return occurs;
	}
	
	/**
	 * Out-of-range indexes raise Vector's ArrayIndexOutOfBoundsException.
	 */
	public NdCopybookItem getChild(int inx)
	{
		return (NdCopybookItem) children.elementAt(inx);
	}
	
	public void removeChild(int inx)
	{
		children.removeElementAt(inx);
	}
	
	public String getRedefineClause()
	{
		return redefineClause;
	}
	
	public void setRedefineClause(String redefineClause)
	{
		this.redefineClause = redefineClause;
	}
	
	/**
	 * Returns a new array, so reordering it does not change the item's children.
	 */
	public NdCopybookItem[] getChildren()
	{
		NdCopybookItem[] arr = new NdCopybookItem[children.size()];
		children.copyInto(arr);
		return arr;
	}
}
