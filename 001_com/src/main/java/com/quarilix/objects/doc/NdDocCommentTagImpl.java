/*
 * Represents one doc-comment tag, either a Text run or a named tag such as @param, together with
 * the inline tags and warnings gathered inside it. Parsers add inline content through addText and
 * addLinkTag, and firstWord and restAfterFirstWord split a tag's text into its leading word and
 * the rest. printTag writes the tag back as // comment text, recursing into inline tags, and
 * dumpIndented prints the same tree with one tab per nesting level for debugging.
 */
package com.quarilix.objects.doc;

import java.util.Vector;

class NdDocCommentTagImpl implements NdDocCommentTag 
{
	private String             name;
	/**
	 * Starts equal to name; it is protected, so subclass code may change it while name keeps the
	 * tag as written.
	 */
	protected String           kind;
	/**
	 * Null for tags made by the two-argument constructor; getValue turns that into an empty
	 * string.
	 */
	private String             value;
	private int                line;
	protected Vector           inlineTags;
	private Vector             warnings;
	
	
	NdDocCommentTagImpl (String name,int line) 
	{
		this.name = name;
		this.kind = name;
		this.line = line;
	}
	
	
	NdDocCommentTagImpl (String kind,String value,int line) 
	{
		this.name = kind;
		this.kind = kind;
		this.line = line;
		this.value = value;
	}
	
	
	/**
	 * Returns null for empty text, so callers must check the result; the vector starts with
	 * capacity 4 and grows by 3.
	 */
	NdDocCommentTagImpl addText (String text,int line) 
	{
		if (!text.equals (""))
		{
			NdDocCommentTagImpl tag = new NdDocCommentTagImpl ("Text",text,line);
			if (inlineTags == null) inlineTags = new Vector (4,3);
			inlineTags.addElement (tag);
			return tag;
		}
        return null;
	}
	
	
	NdDocCommentTagImpl addLinkTag (int line) 
	{
		NdDocCommentSeeTagImpl tag = new NdDocCommentSeeTagImpl ("@link",line);
		if (inlineTags == null) inlineTags = new Vector (4,3);
		inlineTags.addElement (tag);
		return tag;
	}
	
	
	void addWarning (NdDocCommentWarningMessage warning) 
	{
		if (warnings == null) warnings = new Vector (4,3);
		warnings.addElement (warning);
	}

	
	/**
	 * Splits at the first space, tab or newline; a carriage return is not a separator, though trim
	 * strips it at the ends. Example: "x  the value" gives "x" here and "the value" from
	 * restAfterFirstWord; text with no separator gives the whole trimmed text and an empty rest.
	 */
	String firstWord (String text) 
	{
		int i;
		int len = text.length ();
		
		for (i=0; i<len; i++) 
		{
			char ch = text.charAt (i);
			if (ch==' ' || ch=='\t' || ch=='\n')
				break;
		}
		
		return text.substring (0,i).trim ();
	}
	
	
	String restAfterFirstWord (String text) 
	{
		int i;
		int len = text.length ();
		
		for (i=0; i<len; i++) 
		{
			char ch = text.charAt (i);
			if (ch==' ' || ch=='\t' || ch=='\n')
				break;
		}
		
		return text.substring (i,len).trim ();
	}
	
	
	int inlineTagCount () 
	{
		if (inlineTags==null)
			return 0;
		else
			return inlineTags.size ();
	}
	
	
	public String getName () 
	{
		return name;
	}
	
	
	public String getKind () 
	{
		return kind;
	}
	
	
	/**
	 * Text values are returned untrimmed, which keeps the whitespace after a period that the
	 * sentence split in NdDocCommentImpl checks; other kinds come back trimmed.
	 */
	public String getValue () 
	{
		if (kind.equals ("Text"))
			return value;
			
		else
		{
			if (value != null)
				return value.trim ();
			else
				return "";
		}
	}
	
	
	public int getLine () 
	{
		return line;
	}
	
	
	public NdDocCommentTag[] getInlineTags () 
	{
        NdDocCommentTagImpl[] tmptags;

		if (inlineTags == null)
		{
			tmptags = new NdDocCommentTagImpl[0];
            return tmptags;
        }

		tmptags = new NdDocCommentTagImpl[inlineTags.size ()];
		inlineTags.copyInto (tmptags);
		return tmptags;
	}
	
	
	Vector getInlineTagVector () 
	{
		return inlineTags;
	}
	
	
	public NdDocCommentWarningMessage[] getWarnings () 
	{
        NdDocCommentWarningMessage[] wms;

		if (warnings == null) 
		{
			wms = new NdDocCommentWarningMessage[0];
            return wms;
        }

		wms = new NdDocCommentWarningMessage[warnings.size ()];
		warnings.copyInto (wms);
		return wms;
	}
	
	
	/**
	 * Checks the second character first, then the exact name; nine names qualify, and any kind not
	 * starting with @, such as Text, is unknown.
	 */
	public boolean isKnownTag () 
	{
		if (kind.length () < 2)
			return false;
		
		if (kind.charAt (0) != '@')
			return false;
		
		switch (kind.charAt (1))
		{
			case 'a': 
				if (kind.equals ("@author"))
					return true;
				break;
				
			case 'd':
				if (kind.equals ("@deprecated"))
					return true;
				break;
				
			case 'e':
				if (kind.equals ("@exception"))
					return true;
				break;
				
			case 'p':
				if (kind.equals ("@param"))
					return true;
				break;
				
			case 'r':
				if (kind.equals ("@return"))
					return true;
				break;
				
			case 's':
				if (kind.equals ("@see"))
					return true;
				if (kind.equals ("@since"))
					return true;
				break;
				
			case 't':
				if (kind.equals ("@throws"))
					return true;
				break;
				
			case 'v':
				if (kind.equals ("@version"))
					return true;
				break;
		}
		
		return false;
	}
	
	
	public void dumpIndented (int level) 
	{
		int j;
		NdDocCommentTag[] inTags;
		
		// Each level adds one tab, and inline tags are dumped at level+1.
		for (j=0; j<level; j++)
		{
			System.out.print ("\t");
		}
		System.out.println ("class = NdDocCommentTagImpl");
		System.out.println ("");
		
		for (j=0; j<level; j++)
		{
			System.out.print ("\t");
		}
		System.out.println ("name = <" + getName () + ">");
		for (j=0; j<level; j++)
		{
			System.out.print ("\t");
		}
		System.out.println ("kind = <" + getKind () + ">");
		for (j=0; j<level; j++)
		{
			System.out.print ("\t");
		}
		System.out.println ("value = <" + getValue () + ">");
		
		for (j=0; j<level; j++)
		{
			System.out.print ("\t");
		}
		System.out.println ("inTags:");
		inTags = getInlineTags ();
		if (inTags != null) 
		{
			for (j=0; j<inTags.length; j++) 
			{
				((NdDocCommentTagImpl)inTags[j]).dumpIndented (level+1);
			}
		}
	}
	
	
	public void printTag (boolean isLast)
	{
		String name = getName ();
		getKind ();
		String value = getValue ();
		NdDocCommentTag[] inlineTags = getInlineTags ();
		
		if (name.equals ("Text"))
		{
			for (int i=0; i<value.length (); i++)
			{
				System.out.print (value.charAt (i));
				// After each newline the next line gets a // prefix, except when that newline is
				// the last character of the last tag. Example: "a\nb" prints a, a newline, then //
				// b.
				if ((i<value.length ()) && (value.charAt (i)=='\n'))
				{
					if ((i+1!=value.length ()) || (isLast==false)) System.out.print ("// ");
				}
			}
		}
		else if (name.equals ("@link"))
		{
			// Renders as {@link followed by a space, its inline tags, then a closing brace, all on
			// the current line.
			System.out.print ('{');
			for (int i=0; i<name.length (); i++)
			{
					System.out.print (name.charAt (i));
					if (name.charAt (i)=='\n') System.out.print ("// ");
			}
			System.out.print (" ");
			for (int i=0; i<inlineTags.length; i++) 
			{
				((NdDocCommentTagImpl)inlineTags[i]).printTag ((i+1)==inlineTags.length);
			}
			System.out.print ('}');
		}
		else
		{
			System.out.print ("// ");
			for (int i=0; i<name.length (); i++)
			{
				System.out.print (name.charAt (i));
				if (name.charAt (i)=='\n') System.out.print ("// ");
			}
			System.out.print (" ");
			for (int i=0; i<inlineTags.length; i++) 
			{
				((NdDocCommentTagImpl)inlineTags[i]).printTag ((i+1)==inlineTags.length);
			}
			System.out.println ("");
		}
	}
}
