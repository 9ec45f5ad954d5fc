/*
 * Collects the pieces of one parsed doc comment and splits its description into a first sentence
 * and a remainder. A parser feeds it through addText and addLinkTag, which append to the ordered
 * description list, and through addBlockTag and addWarning, which fill separate lists; each list
 * is created on first use. The getters copy these lists into fresh arrays and return empty arrays
 * for a list never created. The split is worked out on the first call of getFirstSentenceTags or
 * getRemainderTags and then cached, so the split point is fixed by the tags present at that call.
 */
package com.quarilix.objects.doc;

import java.text.BreakIterator;
import java.util.Vector;

public class NdDocCommentImpl implements NdDocComment 
{
	private Vector    	tags;
	private Vector    	blockTags;
	private Vector    	warnings;
	private String    	text;
	
	private int       	line;
	private int       	endLine;
	/**
	 * Chooses the split rule: true looks for a period followed by whitespace or ending a tag,
	 * false uses the default locale's sentence BreakIterator.
	 */
	boolean           	periodBreak;
	private boolean   	splitDone = false;
	/**
	 * Index in tags of the Text tag where the first sentence ends, or -1 when no break was found,
	 * in which case every tag counts as first sentence and the remainder is empty.
	 */
	private int       	firstSentenceIndex = -1;
	/**
	 * Holds that tag's text up to and including the break; remainderTag holds the rest and stays
	 * null when the break falls at the tag's end.
	 */
	private NdDocCommentTagImpl 	firstSentenceTag;
	private NdDocCommentTagImpl 	remainderTag;
	
	
	NdDocCommentImpl (boolean periodBreak) 
	{
		this.text = "";
		this.periodBreak = periodBreak;
	}
	
	
	NdDocCommentImpl (String text,int line,boolean periodBreak) 
	{
		this.text = text;
		this.line = line;
		this.periodBreak = periodBreak;
	}
	
	
	/**
	 * Empty strings are dropped, so every Text tag in tags has at least one character.
	 */
	void addText (String text,int line) 
	{
		if (!text.equals (""))
		{
			NdDocCommentTagImpl tag = new NdDocCommentTagImpl ("Text",text,line); 
			if (tags == null) tags = new Vector ();
			tags.addElement (tag);
		}
	}
	
	
	/**
	 * Returns the new tag so the caller can go on building it after it is already queued in tags.
	 */
	NdDocCommentTagImpl addLinkTag (int line) 
	{
		NdDocCommentSeeTagImpl tag = new NdDocCommentSeeTagImpl ("@link",line);
		if (tags == null) tags = new Vector ();
		tags.addElement (tag);
		return tag;
	}
	
	
	/**
	 * The two throws spellings share one tag class; any other name, known or not, becomes a plain
	 * tag whose kind equals the name.
	 */
	NdDocCommentTagImpl addBlockTag (String name,int line) 
	{
		NdDocCommentTagImpl tag = null;
		
		if (name.equals ("@see")) 
		{
			tag = new NdDocCommentSeeTagImpl (name,line);
		}
		
		else if (name.equals ("@param")) 
		{
			tag = new NdDocCommentParamTagImpl (name,line);
		}
		
		else if (name.equals ("@throws") || name.equals ("@exception")) 
		{
			tag = new NdDocCommentThrowsTagImpl (name,line);
		}
		
		else 
		{	
			tag = new NdDocCommentTagImpl (name,line);
		}
		if (blockTags == null) blockTags = new Vector ();
		blockTags.addElement (tag);
		
		return tag;
	}
	
	
	void addWarning (NdDocCommentWarningMessage warning) 
	{
		if (warnings == null) warnings = new Vector ();
		warnings.addElement (warning);
	}
	
	
	private void splitFirstSentence ()
	{
		// The scan runs once; later calls reuse the fields it set.
		if (splitDone)
			return;
			
		tagLoop:
		for (int i=0; i<tags.size (); i++) 
		{
			NdDocCommentTagImpl tag = (NdDocCommentTagImpl) tags.elementAt (i);
			if (tag.getKind () == "Text")
			{
				String str = tag.getValue ();
				int    len = str.length ();
				
				int    end = 0;
				if (periodBreak) 
				{
					while (true) 
					{
						// end is the index just past the next period, so indexOf returning -1
						// yields 0, meaning no period is left in this tag.
						end = str.indexOf ('.',end) + 1;
						if (end == 0)
						{
							// no period => try the next tag
							continue tagLoop;
						}
						if ((end == len) && (i+1 < tags.size ()))
						{
							NdDocCommentTagImpl nextTag = (NdDocCommentTagImpl) tags.elementAt (i+1);
							String kind = nextTag.getKind ();
							if (kind.equals ("@see"))
							{
								// @see right after period => try the next tag
								continue tagLoop;
							}
						}
						if (end == len)
						{
							//
							// The sentence is split
							//
							firstSentenceIndex = i;
							firstSentenceTag = new NdDocCommentTagImpl ("Text",str.substring (0,end),tag.getLine ());
							break;
						}
						else
						{
							// A period followed by a non-whitespace character is not a break and
							// the while loop searches again from end. Example: "Version 1.2 is
							// out. Done" skips the period at 9, breaks after the one at 18, and
							// gives "Version 1.2 is out." plus remainder " Done".
							char ch = str.charAt (end);
							if (ch==' ' || ch=='\t' || ch=='\r' || ch=='\n') 
							{
								//
								// The sentence is split
								//
								firstSentenceIndex = i;
								firstSentenceTag = new NdDocCommentTagImpl ("Text",str.substring (0,end),tag.getLine ());
								if (end < len)
									remainderTag = new NdDocCommentTagImpl ("Text",str.substring (end),tag.getLine ());
								break;
							}
						}
					}
					
					// Reached only after a split, so in period mode the search stops at the first
					// Text tag that yields one.
					break;
				}
				
				else 
				{
					BreakIterator breaker = BreakIterator.getSentenceInstance ();
					breaker.setText (str);
						
					int end1 = breaker.next ();
					// In BreakIterator mode the loop stops at the first text tag that splits. When
					// the first sentence covers the whole tag, no split is recorded.
					if (end1!=len) 
					{
						firstSentenceIndex = i;
						firstSentenceTag = new NdDocCommentTagImpl ("Text",str.substring (0,end1),tag.getLine ());
						remainderTag = new NdDocCommentTagImpl ("Text",str.substring (end1),tag.getLine ());
						break tagLoop;
					}
				}
			}
		}
		
		// Set even when nothing split, so a comment with no sentence break is scanned only once.
		splitDone = true;
	}
	
	
	public NdDocCommentTag[] getFirstSentenceTags () 
	{
		NdDocCommentTagImpl[] tmptags;
		if (tags == null)
			return new NdDocCommentTagImpl[0];
			
		splitFirstSentence ();
		
		if (firstSentenceIndex != -1)
		{
			// Example: tags [Text "A ", @link, Text "b. c"] split at index 2 gives [Text "A ",
			// @link, Text "b."]; the @link before the break stays in the first sentence.
			tmptags = new NdDocCommentTagImpl[firstSentenceIndex+1];
			for (int i=0; i<firstSentenceIndex; i++) 
			{
				tmptags[i] = (NdDocCommentTagImpl) tags.elementAt (i);
			}
			tmptags[firstSentenceIndex] = firstSentenceTag;
		}
		else
		{
			tmptags = new NdDocCommentTagImpl[tags.size ()];
			tags.copyInto (tmptags);
		}
		
		return tmptags;
	}
	
	
	public NdDocCommentTag[] getRemainderTags () 
	{
		NdDocCommentTagImpl[] tmptags;
		if (tags == null)
			return new NdDocCommentTagImpl[0];
			
		splitFirstSentence ();

		if (firstSentenceIndex != -1) 
		{
			int counter = 0;
			int offset = 1;
			// Counts the tags after the split tag, plus one slot when remainderTag exists; counter
			// then starts at 1 so slot 0 holds it. Example: 4 tags, index 1, remainder present
			// gives [remainder, tags[2], tags[3]].
			int len = tags.size () - firstSentenceIndex - 1;
			if (remainderTag != null) 
			{
				len++;
				counter++;
			}
			
			tmptags = new NdDocCommentTagImpl[len];
			if (remainderTag != null) 
			{
				tmptags[0] = remainderTag;
			}
			while (counter < len)
			{
				tmptags[counter] = (NdDocCommentTagImpl) tags.elementAt (firstSentenceIndex+offset);
				counter++;
				offset++;
			}
		}
		else
		{
			tmptags = new NdDocCommentTagImpl[0];
		}
		
		return tmptags;
	}
	
	
	public NdDocCommentTag[] getAllTags () 
	{
        NdDocCommentTagImpl[] result;

		if (tags == null)
		{
			result = new NdDocCommentTagImpl[0];
            return result;
        }

		result = new NdDocCommentTagImpl[tags.size ()];
		tags.copyInto (result);
		return result;
	}

	
	public NdDocCommentTag[] getBlockTags () 
	{
        NdDocCommentTagImpl[] tmptags;

		if (blockTags == null)
		{
			tmptags = new NdDocCommentTagImpl[0];
            return tmptags;
        }

		tmptags = new NdDocCommentTagImpl[blockTags.size ()];
		blockTags.copyInto (tmptags);
		return tmptags;
	}
    
    
    /**
     * Exact, case-sensitive match on getKind; the result keeps source order and is empty when
     * nothing matches.
     */
    public NdDocCommentTag[] getBlockTagsOfKind (String kind) 
    {
        NdDocCommentTagImpl[] tmptags;
        Vector v;

        if (blockTags == null) 
        {
            tmptags = new NdDocCommentTagImpl[0];
            return tmptags;
        }
        
        int           max = blockTags.size ();
        NdDocCommentTagImpl sur = null;

        v = new Vector ();
        for (int i=0; i<max; i++) 
        {
        	sur = (NdDocCommentTagImpl) blockTags.elementAt (i); 

            if (sur.getKind ().equals (kind))
            {
        		v.addElement (sur);
            }
        }
        
        tmptags = new NdDocCommentTagImpl[v.size ()];
        v.copyInto (tmptags);

        return tmptags;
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
	
	
	public String getText () 
	{
		return text;
	}
	
	
	public int getLine () 
	{
		return line;
	}
	
	
	public int getEndLine () 
	{
		return endLine;
	}
	
	
	/**
	 * endLine stays 0 until this is called.
	 */
	protected void setEndLine (int endLine) 
	{
		this.endLine = endLine;
	}
	
	
	public void dump ()
	{
		System.out.println ("class = NdDocCommentImpl");
		System.out.println ("");
		
		System.out.println ("fsTags:");
		NdDocCommentTag[] fsTags = getFirstSentenceTags ();
		for (int i=0; i<fsTags.length; i++) 
		{
			((NdDocCommentTagImpl)fsTags[i]).dumpIndented (1);
		}
		System.out.println ("");
		System.out.println ("osTags:");
		NdDocCommentTag[] osTags = getRemainderTags ();
		for (int i=0; i<osTags.length; i++) 
		{
			((NdDocCommentTagImpl)osTags[i]).dumpIndented (1);
		}
		System.out.println ("");
		System.out.println ("tlTags:");
		NdDocCommentTag[] tlTags = getBlockTags ();
		for (int i=0; i<tlTags.length; i++) 
		{
			((NdDocCommentTagImpl)tlTags[i]).dumpIndented (1);
		}
	}
	
	
	/**
	 * Prints the description as // lines, then each block tag. Only the final description tag gets
	 * isLast true, so a Text tag ending in a newline skips the trailing // prefix; the closing
	 * newline is then printed here.
	 */
	public void printComment ()
	{
		NdDocCommentTag[] fsTags = getFirstSentenceTags ();
		NdDocCommentTag[] osTags = getRemainderTags ();
		NdDocCommentTag[] tlTags = getBlockTags ();

		if ((fsTags.length > 0) || (osTags.length > 0)) System.out.print ("// ");
		for (int i=0; i<fsTags.length; i++) 
		{
			((NdDocCommentTagImpl)fsTags[i]).printTag ((i+1)==fsTags.length && osTags.length==0);
		}
		for (int i=0; i<osTags.length; i++) 
		{
			((NdDocCommentTagImpl)osTags[i]).printTag ((i+1)==osTags.length);
		}
		if ((fsTags.length > 0) || (osTags.length > 0)) System.out.print ('\n');
		for (int i=0; i<tlTags.length; i++) 
		{
			((NdDocCommentTagImpl)tlTags[i]).printTag ((i+1)==tlTags.length);
		}
	}
}
