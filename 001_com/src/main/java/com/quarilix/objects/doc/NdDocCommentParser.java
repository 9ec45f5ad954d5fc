package com.quarilix.objects.doc;

import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * This class parses a Java doc comment into a data structure that is available to query.
 * Typically, you would use the 'parse' method to create a parsed image, and then use the
 * query methods of the returned DocComment to extract doc information.
 */
public class NdDocCommentParser extends NdBaseObject
	{
	/** There is no state set (e.g., the parent state at top level). */
	static final int STATE_NONE = 0;

	/** Parser is at beginning of a comment, which has not yet assumed tag mode. */
	static final int STATE_INITIAL = 1;

	/** Parser is in tag mode, after a '@' at the start of a line. */
	static final int STATE_BLOCK_TAG = 2;

	/** Parser is inside an inline tag. These tags occur between '{' and '}' sequences. */
	static final int STATE_INLINE_TAG = 3;

	/** This caches the string used for parsing. */
	private String sourceText = "";

	/** This caches the position of the parser in the 'sourceText'. */
	private int position = 0;

	/** This caches the start of the raw text for the current item being parsed. */
	private int textStart = 0;

	/** This caches the end of the raw text for the current item being parsed. */
	private int textEnd = 0;

	/** This flag indicates that position in the current line has not advanced past any
		non-whitespace except for beginning line comment marker. */
	private boolean atLineStart = true;

	/** This caches the current parse line number (starting at 1). */
	private int line = 1;

	/** This caches the line at start of the current item being parsed. */
	private int startLine = 0;

	/** This caches the line at end of the current item being parsed. */
	private int endLine = 0;

	/** This flag indicates that the block comment being parsed is a hidden one. Doc generation
		tools should not generate doc output for such items. */
	private boolean hidden = false;

	/** This caches the length of 'sourceText'. */
	private int length;

	/** This caches the state (see the 'STATE_' static variables) of the parser. */
	private int state = STATE_NONE;

	/** This caches the doc comment being parsed. */
	private DocCommentImpl comment;

    /** The locale for the parser. */
    private Locale locale = Locale.getDefault();

    /** Global debug mode attribute. */
    private boolean debugMode;

	/**
	 * The default constructor gets the global Locale.
	 */
	public NdDocCommentParser()
		{     
	    super();
	    debugMode = NdSystemProperties.isDebugModeEnabled();
		comment = new DocCommentImpl(isEnglish());
		}

	/**
	 * The constructor supports setting the locale for language specific comment parsing.
	 */
	public NdDocCommentParser(Locale l)
		{     
	    super();
	    debugMode = NdSystemProperties.isDebugModeEnabled();
        locale =  l;
        if (locale == null)
        	{
        	locale = Locale.getDefault();
        	}
		comment = new DocCommentImpl(isEnglish());
		}

	/**
	 * The constructor supports setting the text to be parsed, allowing a caller 
	 * to parse comments as he encounters them in the source.
	 */
	public NdDocCommentParser(String sourceText, int startLine, Locale l)
		{     
	    super();
	    debugMode = NdSystemProperties.isDebugModeEnabled();
        locale =  l;
        if (locale == null)
        	{
        	locale = Locale.getDefault();
        	}
		comment = new DocCommentImpl(sourceText, startLine, isEnglish());
		}

	/**
	 * This method parses a documentation comment string that is a Java doc comment.
	 * It returns null for null or empty text, and for comments hidden with the @hide tag.
	 * A returned comment may carry warnings (such as bad @see tag values).
	 */
	public DocComment parse(String commentText, boolean isLangEnglish)
		{
		try
			{
			if (commentText == null)
				{ 
				return null;
				}
			sourceText = commentText;
			length = sourceText.length();	
			if (length < 1)
				{
				return null;
				}
			beginParse();
			parseOuterTags();
			if (hidden)
				{
				return null;
				}
			comment.setLineCount(line);
			return comment;
			}
		catch (NdAssertionException ae)
			{
			throw ae;
			}
		catch (Exception e)
			{
			throw internalError("NdDocCommentParser - " + e.toString());
			}
		}

	/**
	 * @return true if the locale language is English
	 */
	boolean isEnglish()
		{
		return locale.getLanguage().equals("en");
		}

	/**
	 * This method extracts the string text, removing line comment markers if required.
	 * The start value is included, and the end value not.
	 */
	private String extractText(int start, int end)
		{
		if (start == end)
			{
			if (debugMode)
			    {
				advAssert(startLine == endLine);
			    }
			return "";
			}
		else if (startLine != endLine)
			{
			//
			// If the text was determined to go over multiple lines, we have to
			// remove any line comment markers ('//').
			//
			return stripLineComments(start, end);
			}
		else
			{
			return sourceText.substring(start, end);
			}
		}

	/**
	 * This method strips out the line comment markers that start continuation lines.
	 */
	private String stripLineComments(int start, int end)
		{
		String text = sourceText.substring(start, end);
		StringBuffer buffer = new StringBuffer(end-start+1);
		int n = 0;
		int index = 0;
		int len = text.length();
		char ch = ' ';
		boolean found = false;
		buffer.append("");
		while (index < len)
			{
			switch (ch = text.charAt(index))
				{
				// A "\r\n" pair is consumed as one line break by stepping over the '\n' and
				// falling into the '\n' case.
				case '\r':
					if (index+1 < len && text.charAt(index+1) == '\n')
						{
						index += 1;
						}
				case '\n':
					// At the last character the index is not advanced, so the loop's own increment
					// ends the scan without reading past the text.
					if (index+1 < len)
						{
						index += 1;
						}
					int lineStart = index;
					//
					// Do we find a line comment after this newline ?
					//
					while (index < len && ((ch = text.charAt(index)) == ' ' || ch == '\t'))
						{
						index += 1;
						}
					// Only a "//" after leading spaces and tabs counts as a marker; the text
					// before the spaces is kept and the marker itself is dropped.
					if (index+1 < len && text.charAt(index) == '/' && text.charAt(index+1) == '/')
						{
						found = true;
						buffer.append(text.substring(n, lineStart));
						n = index + 2;
						// Set to the second '/' so the loop increment resumes just after the
						// marker.
						index = index + 1;
						}
					break;
				}
			index += 1;
			}
		// The index can only stop at len or len+1, so this keeps the final substring end within
		// the text.
		if (index > len)
			{
			index -= 1;
			}
		// When no marker was found the substring is returned unchanged rather than rebuilt.
		if (found == false)
			{
			return text;
			}
		// Appends the tail after the last removed marker; for "a\n//b" the result is "a\nb".
		buffer.append(text.substring(n, index)); 
		return buffer.toString();
		}

	/**
	 * This method skips spaces and tabs, stopping at the end of a line.
	 */
	private void skipSpaces()
		{
		char ch;
		while (position < length && ((ch = sourceText.charAt(position)) == ' ' || ch == '\t'))
			{
			position += 1;
			}
		}

	/**
	 * Skips past whitespace and newline characters (if any).
	 */
	private void skipWhitespace()
		{
		char ch = ' ';
		while (position < length)
			{
			switch (ch = sourceText.charAt(position))
				{
				// A "\r\n" pair counts as one line, since the '\r' falls through with the '\n'
				// already skipped.
				case '\r':
					if (position+1 < length && sourceText.charAt(position+1) == '\n')
						{
						position += 1;
						}
				case '\n':
					atLineStart = true;
					line += 1;
				case ' ':
				case '\t':
					position += 1;
					break;
				default:
					return;
				}
			}
		}

	/**
	 * This method skips a line comment marker, if it immediately follows from the current position.
	 */
	private void skipLineCommentMarker()
		{
		if (position+1 < length && sourceText.charAt(position) == '/' && sourceText.charAt(position+1) == '/')
			{
			position += 2;
			}
		}

	/**
	 * This method returns the index of the last non-whitespace character in a string.
	 */
	private int lastNonWhitespaceIndex(String s)
		{
		char ch = 0;
		int index = s.length() - 1;
		while (index >= 0)
			{
			if ((ch = s.charAt(index)) != ' ' && ch != '\t' && ch != '\r' && ch != '\n')
				{
				break;
				}
			index -= 1;
			}
		return index;
		}

	/**
	 * This method trims white space from the end of a string, if whitespace occurs.
	 * In other words, it returns a substring such that the last character is not whitespace.
	 * It does not do anything to whitespace at the beginning of the string.
	 */
	private String trimTrailingWhitespace(String s)
		{
		int lastIndex = lastNonWhitespaceIndex(s);		
		// An all-whitespace string gives index -1 and so yields the empty string.
		return s.substring(0, lastIndex == -1 ? 0 : lastIndex + 1);	
		}

	/**
	 * This method adds a warning to both the comment and the parse-tree node for the tag.
	 */
	private void addWarning(DocTagNode node, int errorCode, String description)
		{
		DocWarning warning = new DocWarning(errorCode, description, node.getLine());
		comment.addWarning(warning);
		node.addWarning(warning);
		}

	/**
	 * This checks to see if a block comment has a '@hide' tag, and sets the
	 * comment to indicate it is to be hidden from tools if so.
	 */
	private void checkHide(DocTagNode node)
		{
		if (node.getName().equals(DocTag.TAG_HIDE))
			{
			hidden = true;
			}
		}

	/**
	 * This adds a warning if a tag that needs arguments has none.
	 * Returns true if the warning was added.
	 */
	private boolean checkNoArguments(DocTagNode node)
		{
		// Only simple tags are required to carry arguments; other tags with no arguments pass
		// without a warning.
		if (node.getArgCount() == 0 && node.isSimpleTag())
			{
			addWarning(node, 1, 
					NdStrings.formatOne("TagHasNoArguments", node.getName()));
			return true;
			}
		return false;
		}

	/**
	 * This method checks that a quoted or bracketed 'see' tag value is closed.
	 */
	private void checkSeeValue(DocTagNode node)
		{
		if (node.getArgCount() == 0)
			{
		    return;
			}
		if (!node.getKind().equals(DocTag.TAG_SEE))
			{
		    return;
			}
		//
		// Only the first value of the tag is checked.
		//
		String seeValue = ((DocTagNode)node.getTagList().elementAt(0)).getValue();
		// The first value is assumed to be non-empty here, since charAt(0) is read without a
		// length check.
		if (seeValue.charAt(0) == '"')
			{
			if (seeValue.charAt(lastNonWhitespaceIndex(seeValue)) != '"')
				{
				addWarning(node, 2, 
						NdStrings.formatTwo("TagIsMissingClosingQuote", node.getName(), seeValue));
				}
			}
		else if (seeValue.charAt(0) == '<')
				{
				if (seeValue.charAt(lastNonWhitespaceIndex(seeValue)) != '>')
					{
					addWarning(node, 3, 
							NdStrings.formatTwo("TagIsMissingClosingBracket", node.getName(), seeValue));
					}
				}
		}

	/**
	 * This method performs any needed doc tag grammar validation.
	 * If a warning or error is needed, it is added to the comment.
	 */
	private void checkTag(DocTagNode node)
		{
		// A tag already warned for missing arguments gets no further checks, so at most one of
		// these warnings is added per call.
		if (checkNoArguments(node))
			{
		    return;
		    }
		if (node.getKind().equals(DocTag.TAG_SEE))
			{
			checkSeeValue(node);
			}
		}

	/**
	 * This method looks back over spaces and tabs at the parse position, and
	 * decrements the line count if they follow a newline character.
	 * The parse position itself is not changed.
	 */
	private void rewindTrailingSpace()
		{
		char ch = ' ';
		int savePos = position;
		while (savePos > 0)
			{
			// Only spaces and tabs are looked past; the first other character decides whether a
			// line was counted too many.
			if ((ch = sourceText.charAt(savePos - 1)) != ' ' && ch != '\t')
				{
				if (ch == '\r' || ch == '\n')
					{
					// Undoes the count from a final newline that is followed only by blanks, so
					// the line total matches the last line holding text.
					line -= 1;
					}
				break;
				}
			savePos -= 1;
			}
		}

	/**
	 * Begins parsing the comment according to the doc tag grammar.
	 */
	private void beginParse()
		{
		state = STATE_INITIAL;
		// The initial pass gathers the leading description text and stops at the first '@' at a
		// line start, or at the end of the text.
		parseTags(NdDocCommentParser.STATE_NONE, null);
		}

	/**
	 * Skips to the first non-blank line of the comment.
	 */
	private void skipBlankLines()
		{
		char ch = 0;
		boolean skipping = true;
		while (skipping)
			{
			ch = ' ';
			skipSpaces();
			// Each line may begin with spaces, an optional "//" marker and more spaces before its
			// content is looked at.
			skipLineCommentMarker();
			skipSpaces();
			skipping = false;
			if (position < length)
				{
				ch = sourceText.charAt(position);
				}
			// A blank line ends in '\r', '\n' or "\r\n"; any other character ends the skipping
			// with the position on it.
			if (ch == '\r')
				{
				skipping = true;
				position += 1;
				if (position < length && sourceText.charAt(position) == '\n')
					{
					position += 1;
					}
				}
			if (ch == '\n')
				{
				skipping = true;
				position += 1;
				}
			}
		}

	/**
	 * This method parses text and tags in the current parser state. When an
	 * inline tag is parsed, the first parameter is the state of the caller and
	 * the second is the caller's current block tag. Returns true if the caller
	 * should continue parsing, and false if the comment or the block tag ended.
	 */
	private boolean parseTags(int parentState, DocTagNode parentTag)
		{
		char ch = ' ';
		int prevPos = 0;
		boolean foundNewline = false;
		boolean newBlockTag = false;
		boolean newInlineTag = false;
		//
		//  At first, there is no current tag value. When encountering nested inline "{}" sequences
		//  then these are added as children to this "current" tag value.
		//
		DocTagNode currentTag = null;
		//
		//  At first, there is no current inline tag.
		//
		DocTagNode currentInlineTag = null;
		int currentInlineTagNameStart = -1;
		int currentInlineTagValueEnd = -1;
		int currentInlineTagStartLine = -1;
		// Each call starts from the position and state left by the previous call; only the initial
		// state rewinds to the start of the text.
		if (state == STATE_INITIAL)
			{
			position = 0;
			//
			//  Find first non-blank line.
			//
			skipBlankLines();
			//
			//  The text start and end start off at the same place.
			//
			textStart = position;
			textEnd = position;
			startLine = line;
			endLine = line;
			}
		else if (state == STATE_BLOCK_TAG)
			{
			//
			//  The tag text starts at the '@' just passed.
			//
			textStart = position - 1;
			startLine = line;
			textEnd = textStart;
			endLine = line;
			newBlockTag = true;
			currentTag = null;
			}
		else if (state == STATE_INLINE_TAG)
			{
			newInlineTag = true;
			currentInlineTag = null;
			textEnd = position - 1;
			endLine = line;

			// Reads the character right after '{'; a '{' at the very end of the text is taken
			// as plain text.
			ch = position < length ? sourceText.charAt(position) : ' ';
			if (ch != '@')
				{
				//
				//  Not an inline tag, so the '{' is plain text.
				//
				position -= 1;
				// Stepping back lets the caller's loop increment land on the character after the
				// '{' again.
				return true;
				}
			currentInlineTagNameStart = position;
			currentInlineTagValueEnd = position;
			currentInlineTagStartLine = line;
			endLine = line;
			position += 1;
			}
		else
			{
			throw internalError("NdDocCommentParser - unexpected comment parser state.");
			}
		while (position < length)
			{
			switch (ch = sourceText.charAt(position))
				{
				case ' ':
				case '\t':
					if (newBlockTag || newInlineTag)
						{
						//
						// The tag name ends here.
						//
						endLine = line;
						// The tag name runs from the '@' up to the first space or tab.
						if (state == STATE_INLINE_TAG)
							{
							String tagName = extractText(currentInlineTagNameStart, position);
							if (tagName.equals(DocTag.TAG_LINK))
								{
								currentInlineTag = createLinkTag(parentState, parentTag,
									textStart, textEnd, currentInlineTagNameStart, startLine, currentInlineTagStartLine);
								}
							else
								{
								//
								// Only @link is parsed as an inline tag.
								//
								return true;
								}
							}
						else
							{
							currentTag = comment.addTag(extractText(textStart, position), startLine);
							}
						skipWhitespace();
						skipLineCommentMarker();
						skipSpaces();
						if (state == STATE_INLINE_TAG)
							{
							currentInlineTagNameStart = position;
							currentInlineTagStartLine = line;
							currentInlineTagValueEnd = position;
							endLine = line;
							newInlineTag = false;
							}
						else
							{
							textStart = position;
							startLine = line;
							textEnd = position;
							endLine = line;
							newBlockTag = false;
							}
						// Offsets the loop's increment so the first value character is examined
						// next.
						position -= 1;
						}
					break;
				case '\r':
					if (position+1 < length && sourceText.charAt(position+1) == '\n')
						{
						position += 1;
						// Marks a "\r\n" pair so the text end is set back before the '\r'.
						foundNewline = true;
						}
				case '\n':
					atLineStart = true;
					if (foundNewline)
						{
						foundNewline = false;
						if (state == STATE_INLINE_TAG)
							{
							currentInlineTagValueEnd = position - 1;
							}
						else
							{
							textEnd = position - 1;
							}
						}
					else
						{
						if (state == STATE_INLINE_TAG)
							{
							currentInlineTagValueEnd = position;
							}
						else
							{
							textEnd = position;
							}
						}
					endLine = line;
					line += 1;
					prevPos = position;
					// At the last character the position is left in place so the loop increment
					// ends the scan.
					if (position+1 < length)
						{
						position += 1;
						}
					skipSpaces();
					skipLineCommentMarker();
					// A tag name with nothing after it on its line ends at the line break, and its
					// value starts on a following line.
					if (newBlockTag || newInlineTag)
						{
						//
						// The tag name ends at the end of the line.
						//
						if (state == STATE_INLINE_TAG)
							{
							String tagName = extractText(currentInlineTagNameStart, currentInlineTagValueEnd);
							if (tagName.equals(DocTag.TAG_LINK))
								{
								currentInlineTag = createLinkTag(parentState, parentTag,
									textStart, textEnd, currentInlineTagNameStart, startLine, currentInlineTagStartLine);
								}
							else
								{
								//
								// Only @link is parsed as an inline tag.
								//
								return true;
								}
							}
						else
							{
							currentTag = comment.addTag(extractText(textStart, textEnd), startLine);
							}
						skipWhitespace();
						skipLineCommentMarker();
						skipSpaces();
						if (state == STATE_INLINE_TAG)
							{
							currentInlineTagNameStart = position;
							currentInlineTagStartLine = line;
							currentInlineTagValueEnd = position;
							endLine = line;
							newInlineTag = false;
							}
						else
							{
							textStart = position;
							startLine = line;
							textEnd = position;
							endLine = line;
							newBlockTag = false;
							}
						position -= 1;
						}
					else
						{
						//
						// Step back so the loop examines the first character after the skipped prefix.
						//
						if (position > prevPos)
							{
							position -= 1;
							}
						}
					break;
				case '@':
					// A '@' counts as the start of a block tag only when nothing but spaces, tabs
					// and an optional "//" marker precede it on the line.
					if (atLineStart)
						{
						//
						// A '@' at the start of a line ends the current item.
						//
						if (state == STATE_BLOCK_TAG && currentTag != null)
							{
							currentTag.appendValue(trimTrailingWhitespace(extractText(textStart, textEnd)), startLine);
							}
						else
							{
							if (state == STATE_INLINE_TAG)
								{
								if (!newInlineTag && currentInlineTag != null)
									{
									currentInlineTag.appendValue(trimTrailingWhitespace(
										extractText(currentInlineTagNameStart, currentInlineTagValueEnd)), currentInlineTagStartLine);
									checkTag(currentInlineTag);
									}
								}
							else
								{
								comment.addText(trimTrailingWhitespace(extractText(textStart, textEnd)), startLine);
								}
							}
						// An inline tag cannot hold a block tag, so the inline parse ends and the
						// caller sees this '@' again after the step back.
						if (state == STATE_INLINE_TAG)
							{
							textStart = position;
							startLine = line;
							textEnd = position;
							endLine = line;
							position -= 1;
							return true;
							}
						textStart = position;
						startLine = line;
						textEnd = position;
						endLine = line;
						atLineStart = false;

						if (state == STATE_BLOCK_TAG)
							{
							// The finished block tag is checked for @hide and validated before the
							// next tag begins.
							checkHide(currentTag);
							checkTag(currentTag);
							}
						// Returning false tells parseOuterTags that a new block tag starts at the
						// current '@'.
						return false;
						}
					else
						{
						//
						// A '@' string is only a tag if it appears at the start of a line.
						//
						atLineStart = false;
						}
					break;
				case '{':
					atLineStart = false;

					// Inside an inline tag, or while a block tag name is still being read, '{' is
					// taken as plain text.
					if (state == STATE_INLINE_TAG || newBlockTag)
						{
						//
						//  Don't support nested inlines, just read to the end '}'.
						//
 						break;
						}
					//
					//  Parse the inline tag that follows the '{'.
					//
					position += 1;
					//
					//  Save the current state since we are going to change it.
					//
					int prevState = state;
					//
					//  Go to the inline handling state since that is what we are doing now.
					//
					state = STATE_INLINE_TAG;

					// The recursive call returns true when the inline tag closed with '}' or the
					// '{' was plain text, and false when the text ran out.
					boolean inlineTagEnded = parseTags(prevState, currentTag);
					if (!inlineTagEnded)
						{
						//
						// The comment ended inside the inline tag.
						//		
						state = prevState;				
						return false;
						}
					//
					//  Restore the state from where it was in the above operations.
					//
					state = prevState;
					break;
				case '}':
					if (state == STATE_INLINE_TAG)
						{
						atLineStart = false;
						// "{}" or "{" followed by blanks has no tag name and adds nothing.
						if (newInlineTag == true)
							{
							//
							// Found a '}' with no tag name inside the "{}" sequence.
							//
 							return true;
							}
						else if (currentInlineTag != null)
							{
							//
							// We are in a tagged value currently and found an end to the entire {...} sequence.
							//
							endLine = line; // a single inline tag can span multiple lines
							currentInlineTag.appendValue(trimTrailingWhitespace(
								extractText(currentInlineTagNameStart, position)), currentInlineTagStartLine);
							//
							//  At this point, we can now set the text start to just after the '}' character.
							//
							textStart = position + 1;
							startLine = line;
							textEnd = position;
							endLine = line;
							checkTag(currentInlineTag);
							}
						return true;
						}
					atLineStart = false;
					break;
				default:
					atLineStart = false;
				}
			//  end switch
			position += 1;
			}
		//
		// The end of the text was reached.
		//
		if (newInlineTag && state == STATE_INLINE_TAG)
			{
			position -= 1;
			return true;
			}
		String text;
		if (state == STATE_INLINE_TAG)
			{
			text = trimTrailingWhitespace(extractText(currentInlineTagNameStart, position));
			}
		else
			{
			text = trimTrailingWhitespace(extractText(textStart, position));
			}
		// A block tag with only a name and no value is added here.
		if (state == STATE_BLOCK_TAG && newBlockTag)
			{
			currentTag = comment.addTag(text, startLine);
			}
		else if (state == STATE_BLOCK_TAG && currentTag != null)
			{
			currentTag.appendValue(text, startLine);
			}
		else if (state == STATE_INLINE_TAG && currentInlineTag != null)
			{
			currentInlineTag.appendValue(text, currentInlineTagStartLine);
			}
		else
			{
			comment.addText(text, startLine);
			}
		//
		// Do not count a line break that only precedes trailing spaces.
		//
		rewindTrailingSpace();

		if (state == STATE_BLOCK_TAG)
			{
			checkHide(currentTag);
			checkTag(currentTag);
			}
		else if (state == STATE_INLINE_TAG)
			{
			checkTag(currentInlineTag);
			}
		return false;
		}

	/**
	 * This parses all tags at the outer level of the comment.
	 */
	private void parseOuterTags()
		{
		state = STATE_BLOCK_TAG;

		// Each pass parses one block tag; parseTags leaves the position on the next tag's '@' or
		// at the end of the text.
		while (position < length)
			{
			char ch = sourceText.charAt(position);
			//
			//  Each loop iteration expects to start at a '@' character.
			//
			if (ch != '@')
				{
				// parseTags returns false only at a line-start '@' or at the end, so any other
				// character here means the parser lost its place.
				throw internalError("NdDocCommentParser - expected '@' of outer tag.");
				}
			position += 1;
			//
			//  There is no parent state for this level, nor parent tag.
			//
			parseTags(STATE_NONE, null);
			}
		}

	/**
	 * This method adds the text before a link tag to its parent, and creates the link tag.
	 */
	private DocTagNode createLinkTag(int parentState, DocTagNode parentTag, int start, int end,
	    int inlineNameStart, int lineStart, int lineCurrentStart)
		{
		DocTagNode node = null;
		if (parentState == NdDocCommentParser.STATE_BLOCK_TAG)
			{
			// The parent text up to the '{' is stored before the link node is taken, which keeps
			// text and link in source order.
			parentTag.appendValue(extractText(start, end), lineStart);
			node = parentTag.getInlineTag(lineCurrentStart);
			}
		else if (parentState == NdDocCommentParser.STATE_INITIAL)
			{
			comment.addText(extractText(start, end), lineStart);
			node = comment.getTagAt(lineCurrentStart);
			}
		// For any other parent state, no link node is created and null is returned.
		return node;
		}

	/**
	 *  This main() is used for preliminary testing.
	 */
	public static void main (String args[]) throws IOException
		{
		DocCommentImpl comment = null;
	
		NdDocCommentParser parser = new NdDocCommentParser();
		DocWarning[] warnings = null;
		String commentText = null;
		String src = "";
		boolean dump = false;
		boolean show = false;
	
		if (args.length == 0)
			{
			System.out.println("NdDocCommentParser.main: error, no input file argument supplied.");
			System.exit(1);
			}
		else if (args.length < 2)
			{
			src = args[0];
			}
		else if (args[0].equals("dump"))
			{
			src = args[1];
			dump = true;
			}
		else if (args[0].equals("show"))
			{
			src = args[1];
			show = true;
			}
	
		//  read the input file into the comment string
		BufferedReader cmdStream = null;
		FileReader cmdReader = null;
		try
			{
			File file = new File(src);
			if (file.exists() == false)
				{
				System.out.println("NdDocCommentParser.main: error, input file '" + src + "' not found.");
				System.exit(2);
				}
			else if (file.canRead() == false)
				{
				System.out.println("NdDocCommentParser.main: error, can't read input file '" + src + "'.");
				System.exit(3);
				}
			cmdReader = new FileReader(file);
			cmdStream = new BufferedReader(cmdReader);
			String line;
			StringBuffer buffer = new StringBuffer();
			// Lines are joined with '\n' whatever the file's line endings were, so the parser sees
			// only '\n' breaks.
			while ((line =  cmdStream.readLine()) != null)
				{
				buffer.append(line);
				buffer.append('\n');
				}
			commentText = buffer.toString();
			}
		catch(Exception e)
			{
			System.out.println("NdDocCommentParser.main: error while reading input file '" + src + "'.");
			System.exit(4);
			}
		finally
			{
			NdIOUtil.closeSafely(cmdReader);
			if (cmdStream != null)
				{
				try {cmdStream.close();}
			  	catch(Exception e)
					{
					System.out.println("NdDocCommentParser.main: error closing input file '" + src + "'.");
					System.exit(5);
					}
				}
			}
	
		comment = (DocCommentImpl)parser.parse(commentText, true);
			
		if (comment == null)
			{
			System.out.println("NdDocCommentParser.main: parse returned null doc for '" + src + "'.");
			System.exit(6);
			}
		
		warnings = comment.getWarnings();
		for (int i = 0; i < warnings.length; i++)
			{
			System.out.println("SRLdoc warning(" + warnings[i].getLine() + "): " + warnings[i].getMessage());
			}
			
	
		if (dump)
			{
			comment.dumpTree();
			}
		else if (show)
			{
			comment.dumpText();
			}
	
		System.exit(0);
		}
	}
