package com.quarilix.objects.doc;

import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
Parser to extract a model of documentation from a comment block.

<P>The extracted model contains description text and tags. A tag starts with
'&#64;' at the beginning of a line and holds the text up to the next such tag.
Inline tags are enclosed in '{&#64;' and '}' inside the text of the description
or of an outer tag; only &#64;link is accepted as an inline tag.
For example:
<PRE>
  &#64;see {&#64;link <I>xxx</I> linked text}
</PRE>
Lines of text may start with a '//' marker, which is stripped.
*/

public class NdDocCommentParser extends NdBaseObject {

// private data ..........................................................

private String          source            = "";
private int             position          = 0;
private int             segmentStart      = 0;
private int             segmentEnd        = 0;
private boolean         atLineStart       = true;
private int             lineNumber        = 1;
private int             segmentLine       = 0;
private int             segmentEndLine    = 0;
private boolean         hidden            = false;
private int             length;
private int             state             = STATE_NONE;
private NdDocCommentImpl  doc;
private Locale          locale            = Locale.getDefault();
private boolean         debugMode         = NdSystemProperties.isDebugModeEnabled();


/**
Creates a parser for the default locale. */

public NdDocCommentParser ()
 {
  super();

  doc  = new NdDocCommentImpl(isEnglish());

 } // end constructor ................


/**
Creates a parser for <locale>; the default locale is used if <locale> is null. */

public NdDocCommentParser (Locale locale)
 {
  super();

  this.locale = locale;
  if (this.locale == null) this.locale = Locale.getDefault();

  doc  = new NdDocCommentImpl(isEnglish());

 } // end constructor ................


/**
Creates a parser for <locale>; the default locale is used if <locale> is null.
<sourceName> and <sourceLine> are passed on to the resulting comment. */

public NdDocCommentParser (String sourceName, int sourceLine, Locale locale)
 {
  super();

  this.locale = locale;
  if (this.locale == null) this.locale = Locale.getDefault();

  doc  = new NdDocCommentImpl(sourceName, sourceLine, isEnglish());

 } // end constructor ................


/**
Parses a block comment and returns a @link NdDocComment with the
documentation it contains. Returns null if the text is null or empty, or if
the comment has a @hide tag. <fullTextAreas> is not used.
*/

public NdDocComment parse (String docCommentWithHeader,
                                    boolean fullTextAreas)
 {
  try {
    if (docCommentWithHeader == null) return null;
    source = docCommentWithHeader;
    if ((length = source.length()) < 1) return null;

    // begin at top state
    parseDescription();
    parseOuterTags();

    // Warnings and tags are still built for a hidden comment but are not returned.
    if (hidden) return null; // keep comment hidden !
    doc.setEndLine(lineNumber);
    return doc;

  } catch (NdAssertionException e) {
    throw e;
  } catch (Exception x) {
    throw internalError("NdDocCommentParser - "+x.toString());
  }

 } // end parse ......................


boolean isEnglish ()
 {
  // Only the language is compared, so any English locale counts regardless of region.
  if (!locale.getLanguage().equals("en")) return false;

  // just language for now

  return true;

 } // end isEnglish ..................


/**
Returns the text between <start> and <end>. If <segmentLine> differs from
<segmentEndLine> the text spans several lines and leading '//' markers are
stripped from its lines. */

private String extractText (int start, int end)
 {
  if (start == end) {
    if (debugMode) advAssert(segmentLine == segmentEndLine);
    return "";
  }

  // Text on a single line can hold no line-start '//' marker, so it is returned as it is.
  if (segmentLine == segmentEndLine) return source.substring(start, end);

  // multi-line text - strip '//' markers

  return stripLineComments(start, end);

 } // end extractText ..............


/**
Returns the text between <start> and <end> with any '//' marker that starts
a line (after spaces) removed. */

private String stripLineComments (int start, int end)
 {
  String token = source.substring(start, end);
  StringBuffer text = new StringBuffer(end - start + 1);
  int i = 0, last = 0, keptStart = 0, length = token.length();
  boolean found = false;
  char c;

  text.append("");
  while (i < length) {
    c = token.charAt(i);
    switch (c) {
      case '\r':
        // A "\r\n" pair is consumed as one line end; the missing break lets '\r' fall through to
        // the '\n' handling.
        if ((i + 1) < length  &&  token.charAt(i+1) == '\n') i++;
      case '\n':
        // found an EOL - advance sample until != space
        if ((i + 1) < length) i++;
        last = i;
        while (i < length  &&
               (((c = token.charAt(i)) == ' ')  ||  (c == '\t'))) {
          i++;
        }
        // A '//' marker is dropped only when it is the first non-blank text on a line; "a // b"
        // inside a line is kept as text.
        if (((i + 1) < length) && (token.charAt(i) == '/') &&
            (token.charAt(i+1) == '/')) {  // skip
          found = true;
          // The kept text runs up to the end of the line break, so the leading spaces before the
          // marker are dropped along with it.
          text.append(token.substring(keptStart, last));
          keptStart = i + 2;
          i++;
        }
        break;
    }  // end switch
    i++;
  }  // end while

  // Lets the final substring end at the token length after the loop has stepped one past it.
  if (i > length) i--;
  // When no line had a marker, the token is returned unchanged.
  if (!found) return token;

  text.append(token.substring(keptStart, i));
  return text.toString();

 } // end stripLineComments ..................


/**
Skips over spaces in <source>.
*/

private void skipSpaces ()
 {
  char c;
  while ((position < length) &&
         (((c = source.charAt(position)) == ' ') || (c == '\t'))) position++;

 } // end skipSpaces .................


/**
Skips over whitespace, counting EOL sequences in <lineNumber>.
*/

private void skipWhitespace ()
 {
  while (position < length) {
    switch (source.charAt(position)) {
      case '\t':
      case ' ':
        break;
      case '\r':
        if (((position + 1) < length) && (source.charAt(position+1) == '\n'))
          position++;
      case '\n':
        atLineStart = true;
        lineNumber++;
        break;
      default:
        return;
    }  // end switch
    position++;
  }  // end while

 } // end skipWhitespace ..............


/**
Skips over a '//' line comment marker.
*/

private void skipLineComment ()
 {
  if (((position + 1) < length)  &&
      (source.charAt(position) =='/') &&
      (source.charAt(position+1) =='/'))
    position += 2;

 } // end skipLineComment ................


/**
Returns index of last non-whitespace character in <token> or -1.
*/

private int lastNonWhitespaceIndex (String token)
 {
  int n = token.length() - 1;
  char c;
  while (n >= 0) {
    c = token.charAt(n);
    if ((c != ' ')  &&  (c != '\t')  &&
        (c != '\r') &&  (c != '\n')) break;
    n--;
  } // end while n >= 0

  return n;

 } // end lastNonWhitespaceIndex .......................


/**
Returns <token> with any trailing whitespace removed.
*/

private String trimTrailing (String token)
 {
  int n = lastNonWhitespaceIndex(token);
  return token.substring(0, (n == -1) ? 0 : n + 1);

 } // end trimTrailing ......................


/**
Adds a warning message. */

private void addWarning (NdDocCommentTagImpl tag, int msgCode, String specialNote)
 {
  NdDocCommentWarningMessage msg = new NdDocCommentWarningMessage(msgCode, specialNote,
                                                  tag.getLine());
  doc.addWarning(msg);
  tag.addWarning(msg);

 } // end addWarning .................................


/**
Sets hidden flag for @hide tag. */

private void checkHide (NdDocCommentTagImpl tag)
 {
  if (tag.getName().equals(NdDocCommentTag.TAG_HIDE)) hidden = true;

 } // end checkHide .................................


/**
Warns if a standard tag has no arguments. */

private boolean checkNoArguments (NdDocCommentTagImpl tag)
 {
  // Only standard tags are warned about; a tag without text never gets the @see target check.
  if ((tag.getInlineTagCount() == 0) && tag.isStandardTag()) {
    addWarning(tag, 1,
               NdStrings.formatWithArg("TagHasNoArguments",
                                       tag.getName()));
    return true;
  }
  return false;

 } // end checkNoArguments .........................


/**
Warns if the target of a @see tag lacks its closing quote or bracket. */

private void checkSeeTarget (NdDocCommentTagImpl tag)
 {
  if (tag.getInlineTagCount() == 0) return;
  if (!tag.getKind().equals(NdDocCommentTag.TAG_SEE)) return;

  NdDocCommentTagImpl inlineTag = (NdDocCommentTagImpl)tag.getInlineTagList().elementAt(0);
  String token = inlineTag.getValue();

  // make sure we have a good link target (don't bother to parse it further)

  if (token.charAt(0) == '"') { // test for closing
    if (token.charAt(lastNonWhitespaceIndex(token)) != '"') {
      // add a warning
      addWarning(tag, 2,
                 NdStrings.formatWithTwoArgs("TagIsMissingClosingQuote",
                                             tag.getName(), token));
    }
  } else if (token.charAt(0) == '<') { // test for closing
    if (token.charAt(lastNonWhitespaceIndex(token)) != '>') {
      // add a warning
      addWarning(tag, 3,
                 NdStrings.formatWithTwoArgs("TagIsMissingClosingBracket",
                                              tag.getName(), token));
    }
  }

 } // end checkSeeTarget ...............................


/**
Checks that a tag has valid content. */

private void checkTag (NdDocCommentTagImpl tag)
 {
  if (checkNoArguments(tag)) return;

  if (tag.getKind().equals(NdDocCommentTag.TAG_SEE)) {
    checkSeeTarget(tag);
  }

 } // end checkTag ...................................


static final int STATE_NONE = 0;
static final int STATE_TOP_LEVEL = 1;
static final int STATE_OUTER_TAG = 2;
static final int STATE_INLINE_TAG = 3;

/**
Skips back over spaces before <position> and undoes the line count of a
line end found there. */

private void retreatLine ()
 {
  int i = 32;
  // Walks backwards only over spaces and tabs; the first other character decides, so at most one
  // line end is undone.
  for (int j = position; j > 0; --j) {
    i = source.charAt(j - 1);
    if (i != 32 && i != 9) {
      // The line count at the end of the text is advanced for a trailing line end; this takes that
      // count back, so a comment ending in "\n" reports its last text line.
      if (i == 13 || i == 10) lineNumber--;
      return;
    }
  }

 } // end retreatLine ...............................


/**
Parses the description that starts a block comment. */

private void parseDescription ()
 {
  state = STATE_TOP_LEVEL;
  parseTag(0,null);

 } // end parseDescription ................


/**
Skips blank lines, including lines holding only a '//' marker. */

private void skipBlankLines ()
 {
  char nextChar;

  while (true) {
    nextChar = ' ';
    skipSpaces();
    skipLineComment();
    skipSpaces();
    if (position < length) nextChar = source.charAt(position);
    switch (nextChar) {
      case '\r':
        position++;
        if ((position < length) && (source.charAt(position) == '\n')) position++;
        break;
      case '\n':
        position++;
        break;
      default:
        return;
    }
  }

 } // end skipBlankLines ..........................


/**
Parses the description, an outer tag or an inline tag, depending on <state>.
It is called recursively for inline tags inside of other text. Returns true
when an inline tag ended or turned out not to be one, false when the end of
the description or outer tag was reached.
*/

private boolean parseTag (int priorState, NdDocCommentTagImpl tag)
 {
  boolean inWhitespace = false; // '\r' was followed by '\n'
  boolean textTag = false, inlineTag = false; // tag name still being read
  NdDocCommentTagImpl currentInlineTag = null, currentOuterTag = null; // inline & outer tags
  int inlineStart = -1, inlineEnd = -1, inlineLine = -1; // inline tag text positions

  // parseTag handles three contexts through the shared position and segment fields; a nested call
  // for an inline tag changes them, and the caller picks up from where the inline tag ended.
  if (state == STATE_TOP_LEVEL) {
    // from parseDescription() [top-level block]
    // extract everything up to first '@'
    position = 0;
    skipBlankLines();
    segmentEnd = segmentStart = position;
    segmentEndLine = segmentLine = lineNumber;
  }

  else if (state == STATE_OUTER_TAG) {
    // collect the tag name and its text until the next outer tag
    // called with position pointing to character following the '@'
    segmentStart = position - 1;
    segmentLine = lineNumber;
    segmentEnd = segmentStart;
    segmentEndLine = lineNumber;
    textTag = true;
    currentOuterTag = null;
  }

  else if (state == STATE_INLINE_TAG) {
    inlineTag = true;
    currentInlineTag = null;
    segmentEnd = position - 1;
    segmentEndLine = lineNumber;
    // '{' not followed by '@', or at the very end of the text, is plain text
    if ((position >= length) || (source.charAt(position) != '@')) {
      position--;
      return true;
    }
    inlineStart = position;
    inlineEnd = position;
    inlineLine = lineNumber;
    segmentEndLine = lineNumber;
    position++; // skip over '@'
  }

  else throw internalError("NdDocCommentParser - unexpected comment parser state.");

  while (position < length) {
    switch (source.charAt(position)) {
      case '\t':
      case ' ':
        if (!textTag && !inlineTag) break;
        // end of the tag name
        segmentEndLine = lineNumber;
        if (state == STATE_INLINE_TAG) {
          // only {@link} is taken as an inline tag
          if (!extractText(inlineStart, position).equals(NdDocCommentTag.TAG_LINK)) return true;
          currentInlineTag = addInlineTag(priorState, tag, segmentStart, segmentEnd,
                              inlineStart, segmentLine, inlineLine);
        } else {
          currentOuterTag = doc.addTag(extractText(segmentStart, position), segmentLine);
        }
        skipWhitespace();
        skipLineComment();
        skipSpaces();
        if (state == STATE_INLINE_TAG) {
          inlineStart = position;
          inlineLine = lineNumber;
          inlineEnd = position;
          segmentEndLine = lineNumber;
          inlineTag = false;
        } else {
          segmentStart = position;
          segmentLine = lineNumber;
          segmentEnd = position;
          segmentEndLine = lineNumber;
          textTag = false;
        }
        // The loop increments position at the bottom, so stepping back here keeps the first text
        // character from being skipped.
        position--;
        break;

      case '\r':
        // For "\r\n", position moves onto the '\n' and the segment end is set one back, so the
        // line break is left out of the text.
        if ((position + 1 < length) && (source.charAt(position + 1) == '\n')) {
          position++;
          inWhitespace = true;
        }
      case '\n':
        atLineStart = true;
        if (inWhitespace) {
          inWhitespace = false;
          if (state == STATE_INLINE_TAG) {
            inlineEnd = position - 1;
          } else {
            segmentEnd = position - 1;
          }
        } else {
          if (state == STATE_INLINE_TAG) {
            inlineEnd = position;
          } else {
            segmentEnd = position;
          }
        }
        segmentEndLine = lineNumber;
        ++lineNumber;
        int prevPos = position;
        int nextPos = position + 1;

        // At the last character position is not advanced, so the step back at the end of this case
        // must only happen when it did move.
        if (nextPos < length) ++position;

        skipSpaces();
        skipLineComment();

        // A tag name that ends at the line end has no text on that line; the text begins on the
        // next non-blank line.
        if (textTag || inlineTag) {
          if (state == STATE_INLINE_TAG) {
            // test for proper inline tag, then add it
            if (!extractText(inlineStart, inlineEnd).equals(NdDocCommentTag.TAG_LINK)) return true;
            currentInlineTag = addInlineTag(priorState, tag, segmentStart, segmentEnd,
                                inlineStart, segmentLine, inlineLine);
          } else {
            // the tag name ends the line
            currentOuterTag = doc.addTag(extractText(segmentStart, segmentEnd),
                              segmentLine);
          }
          skipWhitespace();
          skipLineComment();
          skipSpaces();
          if (state == STATE_INLINE_TAG) {
            inlineStart = position;
            inlineLine = lineNumber;
            inlineEnd = position;
            segmentEndLine = lineNumber;
            inlineTag = false;
          } else {
            segmentStart = position;
            segmentLine = lineNumber;
            segmentEnd = position;
            segmentEndLine = lineNumber;
            textTag = false;
          }
          position--;
        } else if (position > prevPos) {
          position--;
        }
        break;

      case '{':
        atLineStart = false;
        // Braces inside a tag name are not treated as inline tags; an inline tag cannot nest
        // inside another inline tag.
        if ((state != STATE_INLINE_TAG) && (!textTag)) {
          position++;
          int oldPartialState = state;
          state = STATE_INLINE_TAG;
          // A false return means the whole text ended inside the inline tag, and this level must
          // stop as well.
          if (!parseTag(oldPartialState, currentOuterTag)) {
            // reached the end of the text inside the inline tag
            state = oldPartialState;
            return false;
          }
          state = oldPartialState;
        }
        break;
      case '}':

        if (state == STATE_INLINE_TAG) {
          atLineStart = false;
          if (!inlineTag) {
            segmentEndLine = lineNumber;
            // An inline tag whose name was never finished gets no text and no checks.
            currentInlineTag.addTextTag(trimTrailing(extractText(inlineStart, position)), inlineLine);
            segmentStart = position + 1;
            segmentLine = lineNumber;
            segmentEnd = position;
            segmentEndLine = lineNumber;
            checkTag(currentInlineTag);
          }

          return true;
        }

        else {
          atLineStart = false;
          break;
        }

      case '@':
        // '@' starts an outer tag only as the first non-blank character on a line; elsewhere it is
        // plain text.
        if (atLineStart) {
          // an outer tag starts here - complete the current text
          if (state == STATE_OUTER_TAG) {
            currentOuterTag.addTextTag(trimTrailing(extractText(segmentStart, segmentEnd)),segmentLine);
          }
          else if (state == STATE_INLINE_TAG) {
            if (!inlineTag) {
              currentInlineTag.addTextTag(trimTrailing(extractText(inlineStart, inlineEnd)),inlineLine);
              checkTag(currentInlineTag);
            }
          } else {
            doc.addTextTag(trimTrailing(extractText(segmentStart, segmentEnd)),
                           segmentLine);
          }

          if (state == STATE_INLINE_TAG) {

            // get out

            segmentEnd = segmentStart = position;
            segmentLine = lineNumber;
            segmentEndLine = lineNumber;

            // back over the '@' so the caller reads it again

            position--;
            return true;
          }

          segmentStart = position;
          segmentLine = lineNumber;
          segmentEnd = position;
          segmentEndLine = lineNumber;
          atLineStart = false;
          if (state == STATE_OUTER_TAG) {

            // can do tag specific checks here

            checkHide(currentOuterTag);
            checkTag(currentOuterTag);
          }

          // position stays on the '@', which parseOuterTags requires before it starts the next
          // tag.
          return false;
        }
        atLineStart = false;
        break;

      default:
        atLineStart = false;
        break;
    }
    position++;
  }

  // The text ended while a tag name after "{@" was still being read; no inline tag is added for
  // it.
  if (inlineTag && (state == STATE_INLINE_TAG)) {

    // the text ended inside of an inline tag name

    position--;
    return true;
  }

  String lastText;
  if (state == STATE_INLINE_TAG) lastText = trimTrailing(extractText(inlineStart, position));
  else lastText = trimTrailing(extractText(segmentStart, position));

  // A tag name with no text at the end of the comment still becomes a tag with no arguments.
  if ((state == STATE_OUTER_TAG) && textTag) {
    currentOuterTag = doc.addTag(lastText, segmentLine);
  }
  else if (state == STATE_OUTER_TAG) {
    currentOuterTag.addTextTag(lastText, segmentLine);
  }
  else if (state == STATE_INLINE_TAG) {
    currentInlineTag.addTextTag(lastText, inlineLine);
  }
  else {  // STATE_TOP_LEVEL
    doc.addTextTag(lastText, segmentLine);
  }

  retreatLine();

  if (state == STATE_OUTER_TAG) {
    // @hide is checked on every outer tag, and one @hide anywhere makes parse return null.
    checkHide(currentOuterTag);
    checkTag(currentOuterTag);
  } else if (state == STATE_INLINE_TAG) {
    checkTag(currentInlineTag);
  }

  return false;

 } // end parseTag ..................................


/**
Parses all the outer tags in the comment. */

private void parseOuterTags ()
 {
  state = STATE_OUTER_TAG;

  while (position < length) {
    // parseTag stops only at the end of the text or on an outer '@', so any other character here
    // means the parse state is broken.
    if (source.charAt(position) != '@') {
      throw NdBaseObject.internalError("NdDocCommentParser - expected '@' of outer tag.");
    }
    position++;
    parseTag(0,null);
  } // end while

 } // end parseOuterTags ...................


/**
Adds the text before an inline tag to the description or outer tag it appears
in, and returns the new link tag. */

private NdDocCommentTagImpl addInlineTag (int priorState, NdDocCommentTagImpl outerTag,
                                int segmentStart, int segmentEnd,
                                int inlineStart, int segmentLine, int inlineLine)
 {
  NdDocCommentTagImpl linkTag = null;
  // For any other priorState no text is added and null is returned.
  if (priorState == STATE_OUTER_TAG) {
    // outer tag text from start
    outerTag.addTextTag(extractText(segmentStart,segmentEnd),segmentLine);
    linkTag = outerTag.addLinkTag(inlineLine);
  }
  else if (priorState == STATE_TOP_LEVEL) {
    doc.addTextTag(extractText(segmentStart,segmentEnd),
                   segmentLine);
    linkTag = doc.addSeeLinkTag(inlineLine);
  }

  return linkTag;

 } // end addInlineTag ............................


/**
Test routine: parses the comment in the named file and prints its warnings.

@exception java.io.IOException
*/

public static void main (String args[]) throws IOException
 {
  NdDocCommentParser model = new NdDocCommentParser();
  String fileName = "", source = null;
  NdDocCommentImpl docComment;
  BufferedReader reader = null;
  NdDocCommentWarningMessage msgs[];
  StringBuffer sb;
  String line;
  int i = 0;
  boolean tracing = false;
  boolean showWarnings = false;

  if (args.length == 0) {
    System.out.println("NdDocCommentParser.main: error, no input file argument supplied.");
    System.exit(1);
  }
  // With two or more arguments and a first argument other than "dump" or "show", the file name
  // stays empty and the existence check reports it missing.
  if (args.length < 2) {
    fileName = args[0];
  } else {
    if (args[0].equals("dump")) {
      fileName = args[1];
      tracing = true;
    }
    else if (args[0].equals("show")) {
      fileName = args[1];
      showWarnings = true;
    }
  }

  try {
    File file = new File(fileName);
    if (!file.exists()) {
      System.out.println("NdDocCommentParser.main: error, input file '"+fileName+
                         "' not found.");
      System.exit(2);
    }
    else if (!file.canRead()) {
      System.out.println("NdDocCommentParser.main: error, can't read input file '"+fileName+
                         "'.");
      System.exit(3);
    }
    reader = new BufferedReader(new FileReader(file));
    sb = new StringBuffer();
    while ((line = reader.readLine()) != null) {
      // readLine drops line ends, so each line gets '\n' back to keep line numbers in warnings
      // correct.
      sb.append(line);
      sb.append('\n');
    }
    source = sb.toString();
  } catch (Exception x) {
    System.out.println("NdDocCommentParser.main: error while reading input file '"+fileName+
                       "'.");
    System.exit(4);
  } finally {
    // close source
    if (reader != null) {
      try {
        reader.close();
      } catch (Exception x) {
        System.out.println("NdDocCommentParser.main: error closing input file '"+fileName+
                           "'.");
        System.exit(5);
      }
    }
  }

  docComment = (NdDocCommentImpl)model.parse(source,true);
  if (docComment == null) {
    System.out.println("NdDocCommentParser.main: parse returned null doc for '"+fileName+
                       "'.");
    System.exit(6);
  }

  // display warnings (if any)

  msgs = docComment.getWarnings();
  for (i = 0; i < msgs.length; i++) {
    System.out.println("SRLdoc warning("+msgs[i].getLine()+"): "+msgs[i].getMessage());
  }

  if (tracing) docComment.dump();
  else if (showWarnings) docComment.printCommentTags();
  System.exit(0);

 } // end main .....................................


} // end NdDocCommentParser
