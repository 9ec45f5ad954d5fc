/*
 * Turns template text into a tree of plain-text and tag nodes, then renders that tree by calling
 * public handler methods or reading public fields found by reflection on the generator's runtime
 * class. Loading a source joins a directory and a path, reads and decodes the bytes, and parses
 * them at once in the GeneratorSource constructor. The result is cached by the joined path. The
 * prefix, brackets and quote must be set before a source is loaded, because each parser copies
 * them when it is built and a cached source keeps its first parse. Problems found while parsing,
 * and handler failures while rendering, are recorded in one exception list rather than thrown.
 * Rendering walks the nodes and passes each tag its rendered attributes, plus a view of the
 * already parsed body for tags that have one, and appends only String results.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The {@code NdGenerator} class implements an XML-like template language.
 * Each tag carrying the generator prefix is handled by a public method or
 * field of the generator whose name matches the tag name.
 */

public class NdGenerator {

    /**
     * Joined with the open bracket and a colon to form the tag markers, so with prefix "gen" and
     * default brackets a tag opens with "<gen:" and closes with "</gen:". A null prefix becomes
     * the text "null" inside those markers.
     */
    private String generatorPrefix;

    public NdGenerator() {
    }

    public NdGenerator(String generatorPrefix) {
        this();
        setGeneratorPrefix(generatorPrefix);
    }

    public void setGeneratorPrefix(String generatorPrefix) {
        this.generatorPrefix = generatorPrefix;
    }

    public String getGeneratorPrefix() {
        return generatorPrefix;
    }

    /**
     * Copied by each Parser2 when it is built, so a later change affects only sources parsed
     * afterwards and never sources already in the cache.
     */
    private char openBracket = '<';

    public void setOpenBracket(char openBracket) {
        this.openBracket = openBracket;
    }

    public char getOpenBracket() {
        return openBracket;
    }

    private char closeBracket = '>';

    public void setCloseBracket(char closeBracket) {
        this.closeBracket = closeBracket;
    }

    public char getCloseBracket() {
        return closeBracket;
    }

    /**
     * Delimits attribute values; the parser has no escape for it, so a value ends at the first
     * such character that is not inside a nested tag.
     */
    private char attributeQuote = '"';

    public void setAttributeQuote(char attributeQuote) {
        this.attributeQuote = attributeQuote;
    }

    public char getAttributeQuote() {
        return attributeQuote;
    }

    /**
     * Joins a directory and a relative path with a forward slash unless the directory already ends
     * in either kind of slash. Both ("tpl", "a.txt") and ("tpl/", "a.txt") give "tpl/a.txt", while
     * a null or empty directory returns the path unchanged. The result is also the cache key used
     * by loadGeneratorSource.
     */
    protected static String getResourceFilePath(String resourceDir,
                                                String resourcePath)
    {
        String relativeResourcePath;
        if (resourceDir == null || resourceDir.length() <= 0) {
            relativeResourcePath = resourcePath;
        } else if (resourceDir.endsWith("/") || resourceDir.endsWith("\\")) {
            relativeResourcePath = resourceDir + resourcePath;
        } else {
            relativeResourcePath = resourceDir + "/" + resourcePath;
        }
        return relativeResourcePath;
    }

    /**
     * Maps joined resource paths to parsed sources and is created on the first load. The key holds
     * neither the trim flag nor the class path entries, so a later call for the same path gets
     * whatever the first call stored.
     */
    private Hashtable sourceCache;

    public GeneratorSource loadGeneratorSource(String resourceDir,
                                               String resourcePath, String[] classPathEntries, boolean trim)
        throws IOException
    {
        String relativeResourcePath = getResourceFilePath(resourceDir,
                resourcePath);
        if (sourceCache == null) {
            sourceCache = new Hashtable();
        }
        GeneratorSource source =
                (GeneratorSource)sourceCache.get(relativeResourcePath);
        // Only a cache miss reads and parses; a hit returns the same GeneratorSource, whose tag
        // nodes also keep the handlers resolved in earlier renders.
        if (source == null) {
            byte[] byteContent = getByteContents(relativeResourcePath,
                    classPathEntries);
            // Bytes are decoded as UTF-8; with trim set, leading and trailing whitespace of the
            // whole template is dropped before parsing.
            String content = new String(byteContent, "UTF8");
            if (trim) {
                content = content.trim();
            }
            // The constructor parses right away, so syntax errors are added to this generator's
            // exception list during this call. The source records the given relative path, not the
            // joined one, as its file name for error reports.
            source = new GeneratorSource(resourcePath, content);
            sourceCache.put(relativeResourcePath, source);
        }
        return source;
    }

    /**
     * Every load reads through this public, non-final method, so a subclass can supply template
     * bytes from elsewhere.
     */
    public byte[] getByteContents(String path, String[] classPathEntries)
        throws IOException
    {
        return NdIOUtil.readResourceFile(path, classPathEntries);
    }

    public GeneratorSource loadGeneratorSource(String resourceDir,
                                               String resourcePath, String[] classPathEntries)
        throws IOException
    {
        return loadGeneratorSource(resourceDir, resourcePath, classPathEntries,
                false);
    }

    /**
     * Single-pass recursive-descent parser over one source's characters. It moves a position
     * forward through the text, counting newlines into a zero-based line number, and builds text,
     * tag and attribute nodes. Syntax errors it can recover from are recorded, and parsing
     * continues in place. Running off the end throws IllegalStateException, which only parse()
     * catches.
     */
    class Parser2 {

        private GeneratorSource source;
        private char[] chars;
        private int position;
        private int line;

        /**
         * Innermost tag being parsed, saved and restored around each nested parseTag so error
         * messages name it; after an end-of-text exception it is left pointing at the unfinished
         * tag.
         */
        private TagNode currentTag;

        private char quoteChar;
        private char openBracket;
        private char closeBracket;

        private String openTagPrefix;
        private String closeTagPrefix;
        private String emptyTagEnd;

        /**
         * Copies the delimiters from the generator once. With prefix "gen" and default settings
         * the markers become "<gen:", "</gen:" and "/>".
         */
        Parser2(GeneratorSource source) {
            this.source = source;
            this.chars = source.getChars();
            this.quoteChar = getAttributeQuote();
            this.openBracket = getOpenBracket();
            this.closeBracket = getCloseBracket();

            openTagPrefix = getOpenBracket() + getGeneratorPrefix() + ":";
            closeTagPrefix = getOpenBracket() + "/" + getGeneratorPrefix() + ":";
            emptyTagEnd = "/" + getCloseBracket();
        }

        public String getFileName2() {
            return source.getFileName();
        }

        public int getLine() {
            return line;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Records rather than throws, and prefixes the message with the tag being parsed when
         * inside one. The line is the parser's current zero-based count, not the tag's start line.
         */
        private void reportError(String message, Throwable ex) {
            if (currentTag != null) {
                message = NdStrings.format1("ParsingTag", currentTag.commandName) +
                        NdLocalizedConstants.getColon() + message;
            }
            addException(new GeneratorException(source.getFileName(), line,
                    message, ex));
        }

        private void reportErrorMessage(String message) {
            reportError(message, null);
        }

        private void reportExpected(String expected, String actual) {
            reportErrorMessage(NdStrings.format2("ExpectedGot",
                    expected, actual));
        }

        private void reportEndOfFileChar(char expected) {
            reportEndOfFile(String.valueOf(expected));
        }

        private void reportEndOfFile(String expected) {
            reportErrorMessage(NdStrings.format1("ReachingEndOfFile", expected));
        }

        /**
         * Moves forward one character at a time so every newline passed bumps the line count; a
         * request to move past the end throws before anything moves.
         */
        private void advance(int numChars) {
            if (position + numChars > chars.length) {
                throw new IllegalStateException(
                        NdStrings.getString("UnexpectedEndOfFile"));
            }
            for (int i = 0; i < numChars; i++) {
                if (chars[position++] == '\n') {
                    line++;
                }
            }
        }

        private void expectChar(char expected) {
            expect(String.valueOf(expected));
        }

        /**
         * Accepts the text only if it starts exactly at the position. On a mismatch it reports the
         * expected text against the same number of actual characters, cut at the end of the text.
         * It leaves the position where it was, so the caller continues and may report further
         * errors.
         */
        private void expect(String expected) {
            int index = indexOfString(expected);
            if (index == 0) {
                advance(expected.length());
            } else {
                int endPos = position + expected.length();
                if (endPos >= chars.length) {
                    endPos = chars.length;
                }
                reportExpected(expected, source.text.substring(position,
                        endPos));
            }
        }

        /**
         * At the end of the text peekChar throws, so trailing whitespace inside an unfinished tag
         * ends the parse.
         */
        private void skipWhitespace() {
            while (Character.isWhitespace(peekChar())) {
                advance(1);
            }
        }

        private String consume(int numChars) {
            if (position + numChars > chars.length) {
                throw new IllegalStateException(
                        NdStrings.getString("UnexpectedEndOfFile"));
            }
            String result = source.text.substring(position, position + numChars);
            advance(numChars);
            return result;
        }

        /**
         * Tag and attribute names therefore cannot contain characters such as '-' or '_'; an empty
         * name comes back as "" and gives an empty command name or attribute key.
         */
        private String readName() {
            int i = 0;
            while (position + i < chars.length && Character.isLetterOrDigit(chars[position + i])) {
                // Stops at the first char that is not a letter or digit, or at the end of the
                // text, so a name may be empty.
                i++;
            }
            return consume(i);
        }

        private char peekChar() {
            // Peeking at end of text throws IllegalStateException, which parse() records as an
            // error; skipWhitespace and the attribute loop in parseTag rely on this.
            if (position >= chars.length) {
                throw new IllegalStateException(
                        NdStrings.getString("UnexpectedEndOfFile"));
            }
            return chars[position];
        }

        /**
         * Both index helpers return the match offset relative to the position, or -1 when there is
         * none; startsWithAt is a zero-offset test on the same search.
         */
        private int indexOfChar(char c) {
            int index =
                    source.text.indexOf(c, position);
            return index >= 0 ? index - position : -1;
        }

        private int indexOfString(String s) {
            int index =
                    source.text.indexOf(s, position);
            return index >= 0 ? index - position : -1;
        }

        private boolean startsWithAt(String s) {
            return indexOfString(s) == 0;
        }

        /**
         * Turns buffered text into one TextNode and clears the buffer for reuse; an empty buffer
         * adds nothing, so adjacent tags get no empty text node between them.
         */
        private void flushText(StringBuffer text, Vector nodes) {
            if (text.length() > 0) {
                TextNode node = new TextNode(source);
                node.text = text.toString();
                nodes.addElement(node);
                text.setLength(0);
            }
        }

        private Node2[] toNodeArray(Vector v) {
            Node2[] result = new Node2[v.size()];
            v.copyInto(result);
            return result;
        }

        private Attribute2[] toAttributeArray(Vector v) {
            Attribute2[] result = new Attribute2[v.size()];
            v.copyInto(result);
            return result;
        }

        /**
         * An empty range counts as blank.
         */
        private boolean isBlank(char[] array, int start, int end) {
            for (int i = start; i < end; i++) {
                if (!Character.isWhitespace(array[i])) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns the index just after the nearest '\n' before position, or 0 on the first line.
         * For "ab\ncd" and position 4 the scan stops at index 2 and returns 3.
         */
        private int findLineStart(int position) {
            int firstCharOfLine = 0;
            for (int i = position - 1; i >= 0; i--) {
                if (chars[i] == '\n') {
                    firstCharOfLine = i + 1;
                    break;
                }
            }
            return firstCharOfLine;
        }

        /**
         * Returns the index of the first '\n' at or after position, or the text length; the
         * newline itself is not part of the range.
         */
        private int findLineEnd(int position) {
            int end = chars.length;
            for (int i = position; i < chars.length; i++) {
                if (chars[i] == '\n') {
                    end = i;
                    break;
                }
            }
            return end;
        }

        // Strips the surrounding whitespace of lines that contain nothing but
        // the opening or closing tag of a tag with a body.
        private void trimStandaloneLines(Node2[] nodes) {
            // Tests positions in the full source text but edits the neighbouring text nodes. It
            // cuts the indentation before the tag from the preceding text and the rest of the
            // tag's line from the following text. Only tags with a body qualify, and each side is
            // cut only if the node text still ends or starts with that exact whitespace.
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] instanceof TagNode) {
                    TagNode tag = (TagNode)nodes[i];
                    if (tag.hasBody) {
                        int tagLineStart =
                                findLineStart(tag.tagStart);
                        int tagLineEnd =
                                findLineEnd(tag.bodyStart);
                        // The opening tag stands alone when its line holds only whitespace before
                        // tagStart and after bodyStart, the point just past its closing bracket.
                        if (isBlank(chars, tagLineStart, tag.tagStart)
                                && isBlank(chars, tag.bodyStart, tagLineEnd)) {
                            if (i >= 1 &&
                                    nodes[i - 1] instanceof TextNode) {
                                TextNode textNode =
                                        (TextNode)nodes[i - 1];
                                String modifiedText = textNode.text;
                                String blankLine =
                                        source.text.substring(tagLineStart,
                                                tag.tagStart);
                                if (modifiedText.endsWith(blankLine)) {
                                    modifiedText =
                                            modifiedText.substring(0, modifiedText.length() -
                                                    blankLine.length());
                                }
                                textNode.text = modifiedText;
                            }
                            if (tag.body.length > 0 &&
                                    tag.body[0] instanceof TextNode) {
                                TextNode textNode =
                                        (TextNode)tag.body[0];
                                String modifiedText = textNode.text;
                                String blankLine =
                                        source.text.substring(tag.bodyStart,
                                                tagLineEnd);
                                if (modifiedText.startsWith(blankLine)) {
                                    modifiedText =
                                            modifiedText.substring(blankLine.length());
                                }
                                // After the line's own trailing blanks, this loop also drops the
                                // newline and every following blank line. A body starting "\n\n
                                // hi" loses both newlines and keeps "  hi" with its indentation.
                                int firstNL;
                                while ((firstNL =
                                        modifiedText.indexOf('\n')) != -1
                                        && isBlank(modifiedText.toCharArray(),
                                                0, firstNL)) {
                                    modifiedText =
                                            modifiedText.substring(firstNL + 1);
                                }
                                textNode.text = modifiedText;
                            }
                        }

                        int bodyLineStart =
                                findLineStart(tag.bodyEnd);
                        int bodyLineEnd =
                                findLineEnd(tag.tagEnd);
                        // The same test for the closing tag, from the start of the closing marker
                        // to just past its bracket. On success the last body text loses its
                        // trailing indentation, and the next sibling text loses the rest of the
                        // line and its leading blank lines.
                        if (isBlank(chars, bodyLineStart, tag.bodyEnd)
                                && isBlank(chars, tag.tagEnd, bodyLineEnd)) {
                            Node2[] body = tag.body;
                            if (body.length > 0
                                    && body[body.length - 1] instanceof TextNode) {
                                TextNode textNode =
                                        (TextNode)body[body.length - 1];
                                String modifiedText = textNode.text;
                                String blankLine =
                                        source.text.substring(bodyLineStart, tag.bodyEnd);
                                if (modifiedText.endsWith(blankLine)) {
                                    modifiedText =
                                            modifiedText.substring(0, modifiedText.length() -
                                                    blankLine.length());
                                }
                                textNode.text = modifiedText;
                            }
                            if (i + 1 < nodes.length
                                    && nodes[i + 1] instanceof TextNode) {
                                TextNode textNode =
                                        (TextNode)nodes[i + 1];
                                String modifiedText = textNode.text;
                                String blankLine =
                                        source.text.substring(tag.tagEnd, bodyLineEnd);
                                if (modifiedText.startsWith(blankLine)) {
                                    modifiedText =
                                            modifiedText.substring(blankLine.length());
                                }
                                int firstNL;
                                while ((firstNL =
                                        modifiedText.indexOf('\n')) != -1
                                        && isBlank(modifiedText.toCharArray(),
                                                0, firstNL)) {
                                    modifiedText =
                                            modifiedText.substring(firstNL + 1);
                                }
                                textNode.text = modifiedText;
                            }
                        }
                    }
                }
            }
        }

        /**
         * The top level looks only for opening markers, so a stray closing marker here stays plain
         * text. Text before each tag is flushed as one node, and each tag is parsed recursively
         * together with its body.
         */
        public Node2[] parse() {
            Vector nodes = new Vector();
            try {
                StringBuffer text =
                        new StringBuffer();
                for (;;) {
                    int index = indexOfString(openTagPrefix);
                    if (index == 0) {
                        flushText(text, nodes);
                        nodes.addElement(parseTag());
                    } else if (index > 0) {
                        text.append(consume(index));
                    } else {
                        text.append(consume(chars.length - position));
                        flushText(text, nodes);
                        break;
                    }
                }
            } catch (IllegalStateException x) {
                // Running off the end anywhere below ends the whole parse. Nodes finished before
                // that point are kept, but the tag being parsed is dropped because its addElement
                // never runs.
                reportError(x.getMessage(), x);
            }

            // Trimming runs after parsing, so it also applies to the nodes kept after an error.
            Node2[] trimResult = toNodeArray(nodes);
            trimStandaloneLines(trimResult);
            return trimResult;
        }

        /**
         * Records the start offset and start line of the tag before consuming its opening marker.
         */
        private TagNode parseTag() {
            TagNode tag = new TagNode(source);
            TagNode previousTag = currentTag;
            currentTag = tag;
            tag.tagStart = position;
            tag.lineNumber = line;
            tag.fileName = source.getFileName();
            expect(openTagPrefix);
            tag.commandName = readName();
            Vector attributes = new Vector();
            // Between the name and the tag end, whitespace is skipped, a letter starts an
            // attribute, '/' must begin the empty-tag end, and the close bracket starts a body.
            // Any other character is dropped silently.
            for (;;) {
                skipWhitespace();
                char c =
                        peekChar();
                if (c == '/') {
                    // If '/' is not followed by the close bracket, the error is recorded, the tag
                    // is still treated as empty, and the '/' is left to be read as following text.
                    expect(emptyTagEnd);
                    tag.hasBody = false;
                    break;
                } else if (c == closeBracket) {
                    expectChar(closeBracket);
                    tag.hasBody = true;
                    break;
                } else if (Character.isLetter(c)) {
                    attributes.addElement(parseAttribute());
                } else {
                    consume(1);
                }
            }
            tag.attributes = toAttributeArray(attributes);
            if (tag.hasBody) {
                tag.bodyStart = position;
                Vector nodes = new Vector();
                StringBuffer text = new StringBuffer();
                // Scans the body bracket by bracket: nested opening markers recurse, and any other
                // open bracket is kept as text. A closing marker ends the body whatever name
                // follows it.
                for (;;) {
                    int index =
                            indexOfChar(openBracket);
                    if (index > 0) {
                        text.append(consume(index));
                    } else if (index == 0) {
                        if (startsWithAt(openTagPrefix)) {
                            flushText(text, nodes);
                            nodes.addElement(parseTag());
                        } else if (startsWithAt(closeTagPrefix)) {
                            flushText(text, nodes);
                            break;
                        } else {
                            text.append(consume(1));
                        }
                    } else {
                        // With no bracket left, the body is cut at the end of the text; the
                        // expects below then also fail and are recorded without an exception.
                        reportEndOfFile(closeTagPrefix + tag.commandName
                                + closeBracket);
                        break;
                    }
                }
                tag.body = toNodeArray(nodes);
                // Trims standalone lines around tags nested in this body. This tag's own first and
                // last body text is trimmed later, by the caller's pass over the list that holds
                // this tag.
                trimStandaloneLines(tag.body);
                // bodyEnd is the start of the closing marker, so the body view handed to handlers
                // excludes it.
                tag.bodyEnd = position;
                expect(closeTagPrefix);
                // A differently named close tag is reported here. Since failed expects do not
                // advance, its name and bracket are left as text of the enclosing level: a body of
                // tag a ended by "</gen:b>" leaves "b>" behind, with two errors.
                expect(tag.commandName);
                expectChar(closeBracket);
            }
            tag.tagEnd = position;
            currentTag = previousTag;
            return tag;
        }

        /**
         * Splits the quoted value into text and nested tag nodes, so tags inside a value are
         * rendered each time the owning tag is. An open bracket that does not start a tag is kept
         * as text.
         */
        private Attribute2 parseAttribute() {
            Attribute2 attr = new Attribute2();
            attr.name = readName();
            skipWhitespace();
            // A missing '=' or opening quote is recorded but parsing goes on in place, so the
            // value then runs from the current position to the next quote character.
            expect("=");
            skipWhitespace();

            expectChar(quoteChar);
            Vector nodes = new Vector();
            StringBuffer text = new StringBuffer();
            for (;;) {
                int qIndex =
                        indexOfChar(quoteChar);
                // Because the report is recorded before the throw, parse() records a second,
                // end-of-file error for the same spot.
                if (qIndex < 0) {
                    reportEndOfFileChar(quoteChar);
                    // no closing quote left: abort parsing
                    throw new IllegalStateException(
                            NdStrings.getString("UnexpectedEndOfFile"));
                } else if (qIndex == 0) {
                    flushText(text, nodes);
                    attr.valueNodes = toNodeArray(nodes);
                    expectChar(quoteChar);
                    break;
                } else {
                    int index =
                            indexOfChar(openBracket);
                    // An open bracket before the quote is handled first, because a nested tag may
                    // itself contain quote characters in its attributes or body; after it returns,
                    // the quote search starts again.
                    if (index >= 0 && index < qIndex) {
                        text.append(consume(index));
                        if (startsWithAt(openTagPrefix)) {
                            flushText(text, nodes);
                            nodes.addElement(parseTag());
                        } else {
                            text.append(consume(1));
                        }
                    } else {
                        text.append(consume(qIndex));
                    }
                }
            }
            return attr;
        }
    }

    /**
     * Parsed template text, or a view over one tag's body. The public constructor parses with the
     * enclosing generator's settings and records errors in that generator. The package-private one
     * shares the text, keeps the body's start and end offsets and reuses the nodes already parsed
     * for it, so no second parse happens. Being an inner class, it must be created from a
     * generator instance.
     */
    public class GeneratorSource {

        private String fileName;
        private String text;

        private Node2[] nodes;
        private int startPosition;
        private int endPosition;

        public GeneratorSource(String fileName, String text) {
            this.fileName = fileName;
            this.text = text;
            startPosition = 0;
            endPosition = this.text.length();

            Parser2 parser = new Parser2(this);
            nodes = parser.parse();

        }

        GeneratorSource(GeneratorSource other, int startPosition, int endPosition, Node2[] nodes) {
            this.fileName = other.fileName;
            this.text = other.text;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.nodes = nodes;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Returns a new array on each call.
         */
        public char[] getChars() {
            return text.toCharArray();
        }

        public int getStartPosition() {
            return startPosition;
        }

        public int getEndPosition() {
            return endPosition;
        }

        /**
         * Returns the raw text of the range, so a body view yields the unrendered body, including
         * the markup of nested tags; rendering the nodes goes through generate.
         */
        @Override
        public String toString() {
            return text.substring(startPosition, endPosition);
        }
    }

    /**
     * Attribute values handed to handlers: a name seen once maps to its String value, a repeated
     * name to a Vector of all its values in source order. Because Properties.getProperty returns
     * null for a value that is not a String, getAttribute gives null for a repeated attribute;
     * getAsVector works for both.
     */
    public class CommandAttributes extends Properties {

        public String getAttribute(String name) {
            return getProperty(name);
        }

        /**
         * Returns null when the name is absent. A single String is wrapped in a new one-element
         * Vector that is not stored back, while a stored Vector is returned itself, so changes to
         * it reach the attributes.
         */
        public Vector getAsVector(String name) {
            Vector result = null;
            Object old = get(name);
            if (old != null) {
                if (old.getClass().equals(String.class)) {
                    result = new Vector();
                    result.addElement(old);
                } else {
                    result = (Vector)old;
                }
            }
            return result;
        }
    }

    /**
     * Carries the file name and line of the problem along with the message. The tag constructors
     * take both from the tag's opening marker and prefix the message with an NdStrings text naming
     * the command, adding the given message after a colon when there is one.
     */
    public static class GeneratorException extends NdWrappedIllegalStateException {

        private String fileName;
        private int lineNumber;

        public GeneratorException(String fileName, int lineNumber,
                                  String message, Throwable ex)
        {
            super(message, ex);
            this.fileName = fileName;
            this.lineNumber = lineNumber;
        }

        GeneratorException(TagNode node, Throwable ex) {
            this(node, null, ex);
        }

        GeneratorException(TagNode node, String message, Throwable ex) {
            super(message != null 
                ? NdStrings.format1("ErrorWhileProcessingTag", node.commandName)
                    + NdLocalizedConstants.getColon() + message
                : NdStrings.format1("ErrorWhileProcessingTag", node.commandName), 
                  ex);
            this.fileName = node.fileName;
            this.lineNumber = node.lineNumber;
        }

        public String getFileName() {
            return fileName;
        }

        public int getLineNumber() {
            return lineNumber;
        }

        public Throwable getException() {
            return super.getSourceThrowable();
        }
    }

    /**
     * Base of the parsed tree; lineNumber is set only for tags, at their opening marker, and stays
     * 0 for text nodes.
     */
    private class Node2 {

        GeneratorSource source;
        int lineNumber;

        Node2(GeneratorSource s) {
            source = s;
        }
    }

    private class TextNode extends Node2 {

        String text;

        TextNode(GeneratorSource s) {
            super(s);
        }
    }

    /**
     * One attribute occurrence; valueNodes is filled only when the closing quote is found, which
     * is the only way parseAttribute returns.
     */
    private class Attribute2 {

        String name;
        Node2[] valueNodes;
    }

    /**
     * Offsets into the full source text: tagStart is the opening bracket, bodyStart is just past
     * the opening tag, bodyEnd is the closing marker's bracket, and tagEnd is just past the whole
     * tag. The handler found is cached in handlerMethod or handlerField, and resolved is set after
     * the first lookup so a failed lookup is not repeated.
     */
    private class TagNode extends Node2 {

        String commandName;
        String fileName;
        Attribute2[] attributes;
        Node2[] body;
        boolean hasBody;
        Method handlerMethod;
        Field handlerField;
        int tagStart;
        int tagEnd;
        int bodyStart;
        int bodyEnd;
        boolean resolved;

        TagNode(GeneratorSource s) {
            super(s);
        }

        /**
         * Looks up public methods, inherited ones included, on the generator's runtime class, so a
         * subclass adds commands by declaring them. A tag with a body tries (GeneratorSource,
         * CommandAttributes), then (GeneratorSource). An empty tag tries (GeneratorSource,
         * CommandAttributes), (CommandAttributes), no arguments, and finally a public field. Only
         * the name and parameter types are matched, never the return type. When nothing fits, an
         * unknown-command error is recorded and the tag renders to nothing.
         */
        public void resolveHandler() {
            Class clazz = NdGenerator.this.getClass();
            if (hasBody) {
                if (handlerMethod == null) {
                    try {
                        handlerMethod =
                                clazz.getMethod(commandName,
                                        new Class[] {GeneratorSource.class, CommandAttributes.class});
                    } catch (NoSuchMethodException x) {
                        // try the next signature
                    }
                }
                if (handlerMethod == null) {
                    try {
                        handlerMethod = clazz.getMethod(commandName, new Class[] {GeneratorSource.class});
                    } catch (NoSuchMethodException x) {
                        // try the next signature
                    }
                }
                if (handlerMethod == null) {
                    reportUnknownCommand();
                }
            } else {
                if (handlerMethod == null) {
                    try {
                        handlerMethod =
                                clazz.getMethod(commandName,
                                        new Class[] {GeneratorSource.class, CommandAttributes.class});
                    } catch (NoSuchMethodException x) {
                        // try the next signature
                    }
                }
                if (handlerMethod == null) {
                    try {
                        handlerMethod = clazz.getMethod(commandName, new Class[] {CommandAttributes.class});
                    } catch (NoSuchMethodException x) {
                        // try the next signature
                    }
                }
                if (handlerMethod == null) {
                    try {
                        handlerMethod = clazz.getMethod(commandName, new Class[] {});
                    } catch (NoSuchMethodException x) {
                        // fall back to a public field
                    }
                }
                if (handlerMethod == null) {
                    try {
                        handlerField = clazz.getField(commandName);
                    } catch (NoSuchFieldException x) {
                        reportUnknownCommand();
                    }
                }
            }
        }

        private void reportUnknownCommand() {
            addException(
                 new GeneratorException(this,
                         NdStrings.format1("UnknownCommand", commandName),
                         null));
        }
    }

    /**
     * Gathers every recorded problem of this generator, from any parse or render, in the order
     * found. Entries are never removed, so a caller that renders repeatedly also sees earlier
     * errors.
     */
    private Vector exceptions = new Vector();

    public GeneratorException[] getExceptions() {
        GeneratorException[] result = new GeneratorException[exceptions.size()];
        exceptions.copyInto(result);
        return result;
    }

    private void addException(GeneratorException ex) {
        exceptions.addElement(ex);
    }

    /**
     * Errors do not stop rendering, so the caller checks getExceptions for problems.
     */
    public String generate(GeneratorSource source) {
        StringBuffer result = new StringBuffer(100);
        generate(source, result);
        return result.toString();
    }

    public void generate(GeneratorSource source, StringBuffer result) {
        // Renders the source's own nodes, which for a body view are just that body's nodes, so a
        // handler can render its body by passing the GeneratorSource it receives here.
        appendNodes(source.nodes, result);
    }

    /**
     * A null rendering, from a failed or unknown tag or a non-String result, adds nothing.
     */
    private void appendNodes(Node2[] nodes, StringBuffer result) {
        for (int i = 0; i < nodes.length; i++) {
            String text = renderNode(nodes[i]);
            if (text != null) {
                result.append(text);
            }
        }
    }

    /**
     * Any node that is not text is cast to a tag, the only other kind the parser builds.
     */
    private String renderNode(Node2 node) {
        if (node instanceof TextNode) {
            return ((TextNode)node).text;
        } else {
            return renderTag((TagNode)node);
        }
    }

    private String renderTag(TagNode tag) {
        // The lookup runs once per tag node; since sources are cached, a handler found in one
        // render is reused in later ones.
        if (!tag.resolved) {
            tag.resolveHandler();
            tag.resolved = true;
        }

        CommandAttributes attributes = null;
        Attribute2[] tagAttributes = tag.attributes;

        // Attribute values are rendered again at each render, so tags nested in them run every
        // time. A repeated name is collected into a Vector: a="1" a="2" a="3" stores "1", then
        // ["1", "2"], then ["1", "2", "3"].
        if (tagAttributes != null) {
            attributes = new CommandAttributes();
            // One buffer is reused for all values; setLength(0) clears it before each one.
            StringBuffer result = new StringBuffer(20);

            for (int i = 0; i < tagAttributes.length; i++) {
                Attribute2 a = tagAttributes[i];
                result.setLength(0);
                appendNodes(a.valueNodes, result);

                if (attributes.containsKey(a.name)) {
                    Object old = attributes.get(a.name);
                    Vector vector;
                    if (old.getClass().equals(String.class)) {
                        vector = new Vector();
                        vector.addElement(old);
                    } else {
                        vector = (Vector)old;
                    }
                    attributes.remove(a.name);
                    vector.addElement(result.toString());
                    attributes.put(a.name, vector);
                } else {
                    attributes.put(a.name, result.toString());
                }
            }
        }

        GeneratorSource source = null;
        // Only a tag with a body gets a body view; an empty tag whose handler takes a
        // GeneratorSource receives null for it.
        if (tag.hasBody) {
            source = new GeneratorSource(tag.source, tag.bodyStart,
                    tag.bodyEnd, tag.body);
        }

        Object result = null;

        // The call is chosen by the parameter types the lookup matched, so it mirrors the
        // signatures tried in resolveHandler.
        if (tag.handlerMethod != null) {
            Method handlerMethod = tag.handlerMethod;
            Class[] argClasses = handlerMethod.getParameterTypes();

            try {
                if (argClasses.length == 2
                        && argClasses[0] == GeneratorSource.class
                        && argClasses[1] == CommandAttributes.class) {

                    result =
                            NdDotNETLib.getJavaReflectionSupport().
                            getMethodReflector(handlerMethod).
                            invoke(this, new Object[] {source, attributes});
                } else if (argClasses.length == 1
                        && argClasses[0] == GeneratorSource.class) {

                    result =
                            NdDotNETLib.getJavaReflectionSupport().
                            getMethodReflector(handlerMethod).
                            invoke(this, new Object[] {source});
                } else if (argClasses.length == 1
                        && argClasses[0] == CommandAttributes.class) {

                    result =
                            NdDotNETLib.getJavaReflectionSupport().
                            getMethodReflector(handlerMethod).
                            invoke(this, new Object[] {attributes});
                } else if (argClasses.length == 0) {
                    result =
                            NdDotNETLib.getJavaReflectionSupport().
                            getMethodReflector(handlerMethod).
                            invoke(this, new Object[0]);
                }
            } catch (InvocationTargetException x) {
                // The handler's own exception is unwrapped so the recorded cause is what the
                // handler threw, not the reflection wrapper; any other failure of the call is
                // recorded as it is.
                Throwable targetException = x.getTargetException();
                addException(new GeneratorException(tag, targetException));
            } catch (Exception x) {
                addException(new GeneratorException(tag, x));
            }
        } else if (tag.handlerField != null) {
            try {
                // The field is read at every render, so its current value is used.
                result = tag.handlerField.get(this);
            } catch (Exception x) {
                addException(new GeneratorException(tag, x));
            }
        }

        // Only a String result is rendered; null and any other type yield nothing.
        return result instanceof String ? (String)result : null;
    }

    /**
     * Builds a location string for a jar. When NdDotNETLib.isDotNETSupportEnabled() is false, it
     * is the string form of what NdIOUtil.getResource returns. Otherwise it is a file URL into the
     * lib folder of the install directory, with backslashes turned into forward slashes: install
     * directory C:\App and jar x.jar give "file:/C:/App/lib/x.jar".
     */
    public static String pathOf(Class clazz, String jarFileName, String exeName) {
        String path;
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            path = NdIOUtil.getResource(clazz, jarFileName, exeName).toString();
        } else {
            StringBuffer buffer = new StringBuffer("file:/");
            buffer.append(NdProductInfo.getInstallDirectory(exeName).replace('\\', '/'));
            buffer.append("/lib/");
            buffer.append(jarFileName);
            path = buffer.toString();
        }
        return path;
    }
}
