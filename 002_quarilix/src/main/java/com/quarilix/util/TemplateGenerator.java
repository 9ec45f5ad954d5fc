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
    A lightweight generator for XML, HTML, and other plain-text files.

    Commands are written as tags in the generator's namespace, such as
    <code>&lt;gen:name attr="value"&gt;body&lt;/gen:name&gt;</code> or
    <code>&lt;gen:name attr="value"/&gt;</code>.  Each command is resolved
    by reflection to a public method or field of the generator with the
    command's name; String results are inserted into the generated text.
*/
public class TemplateGenerator {
    private String namespace;
    private char openDelimiter = '<';
    private char closeDelimiter = '>';
    private char quoteChar = '"';
    private Vector errors = new Vector();
    private Hashtable sourceCache;

    public TemplateGenerator() {
    }

    /**
        Create a TemplateGenerator using a generator namespace.

        @param namespace The namespace used for generator commands.
    */
    public TemplateGenerator(String namespace) {
        this();
        setNamespace(namespace);
    }

    /**
        Set the namespace used for generator commands.

        @param namespace The namespace used for generator commands.
    */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
        Return the namespace used for generator commands.

        @return The namespace it was set to.
    */
    public String getNamespace() {
        return this.namespace;
    }

    /**
        Set the open delimiter character.

        @param delim The open delimiter character.
    */
    public void setOpenDelimiter(char delim) {
        openDelimiter = delim;
    }

    /**
        Return the open delimiter character.

        @return The open delimiter character.
    */
    public char getOpenDelimiter() {
        return openDelimiter;
    }

    /**
        Set the close delimiter character.

        @param delim The close delimiter character.
    */
    public void setCloseDelimiter(char delim) {
        closeDelimiter = delim;
    }

    /**
        Return the close delimiter character.

        @return The close delimiter character.
    */
    public char getCloseDelimiter() {
        return closeDelimiter;
    }

    /**
        Set the quote character.

        Only this one character is recognized as an attribute quote.

        @param qc The quote character.
    */
    public void setQuoteChar(char qc) {
        quoteChar = qc;
    }

    /**
        Return the quote character.

        @return The quote character.
    */
    public char getQuoteChar() {
        return quoteChar;
    }

    // joins a directory and a file name with '/'
    protected static String joinPath(String path, String file) {
        // For example, ("dir", "a.xml") gives "dir/a.xml", "dir\\" is joined without adding a
        // separator, and a null or empty directory gives the file alone.
        if (path == null || path.length() <= 0) {
            return file;
        } else if (path.endsWith("/") || path.endsWith("\\")) {
            return path + file;
        } else {
            return path + "/" + file;
        }
    }

    /**
        Load a GeneratorSource from the given path/file.
        Loaded sources are cached by their joined path.

       @param dir The directory to load the file from.
       @param file The file to load from the directory.
       @param paths Path strings passed on to the resource lookup.
       @param trim True if we should trim the file before generation.
       @return The GeneratorSource read.
    */
    public GeneratorSource loadSource(String dir, String file, String[] paths, boolean trim) throws IOException {
        String path = joinPath(dir, file);
        if (sourceCache == null) {
            sourceCache = new Hashtable();
        }
        // The cache key is only the joined path, so the trim flag is not part of it. Whichever
        // call loads a path first decides whether that cached source is trimmed.
        GeneratorSource source = (GeneratorSource) sourceCache.get(path);
        if (source == null) {
            byte[] data = NdIOUtil.readResourceFile(path, paths);
            // File bytes are always decoded as UTF-8, whatever the platform default is.
            String text = new String(data, "UTF8");
            if (trim) {
                text = text.trim();
            }
            source = new GeneratorSource(file, text);
            sourceCache.put(path, source);
        }
        return source;
    }

    /**
        Load a GeneratorSource from the given file without trimming it.

        @param dir The directory to load the file from.
        @param file The file to load from the directory.
        @param paths Path strings passed on to the resource lookup.
        @return The GeneratorSource read.
    */
    public GeneratorSource loadSource(String dir, String file, String[] paths) throws IOException  {
        return loadSource(dir, file, paths, false);
    }

    /**
        Perform a body generation routine.

        @param body The body to evaluate.
        @return The body text generated.
    */
    public String generate(GeneratorSource body) {
        StringBuffer sb = new StringBuffer(100);
        appendSource(body, sb);
        return sb.toString();
    }

    public void appendSource(GeneratorSource body, StringBuffer sb) {
        appendNodes(body.nodes, sb);
    }

    private void appendNodes(TemplateNode[] nodes, StringBuffer sb) {
        for (int n=0; n<nodes.length; n++) {
            String text = nodeText(nodes[n]);
            if (text != null) {
                sb.append(text);
            }
        }
    }

    private String nodeText(TemplateNode node) {
        if (node instanceof TextNode) {
            return ((TextNode) node).text;
        } else {
            return evaluateTag((TagNode) node);
        }
    }

    /**
        Return the exceptions this generator has collected so far
        while parsing and generating.

        @return The exceptions encountered.
    */
    public GeneratorException[] getErrors() {
        // This returns a snapshot copy of the errors. Errors from every parse and generation run
        // accumulate, and nothing here clears them.
        GeneratorException[] errs = new GeneratorException[errors.size()];
        errors.copyInto(errs);
        return errs;
    }

    private void addError(GeneratorException e) {
        errors.addElement(e);
    }

    private String evaluateTag(TagNode node) {
        // A tag's command is looked up once, on its first evaluation. The flag is set even when
        // lookup fails, so an unknown command is reported once and later evaluations just produce
        // nothing.
        if (!node.resolved) {
            node.resolve();
            node.resolved = true;
        }

        // generate attributes
        Hashtable attributes = null;
        AttributeNode[] nodes = node.attributes;
        if (nodes != null) {
            // A new attribute map is built on every evaluation, and each value is generated again
            // from its nodes. Nested commands inside attribute values therefore run each time the
            // tag runs.
            attributes = new CommandAttributes(this);
            StringBuffer buf = new StringBuffer(20);
            for (int a=0; a<nodes.length; a++) {
                AttributeNode att = nodes[a];
                buf.setLength(0);
                appendNodes(att.value, buf);

                // allow multiple attributes with the same name,
                // store them as a vector
                if (attributes.containsKey(att.name)) {
                    Object o = attributes.get(att.name);
                    Vector vals;
                    if (o.getClass().equals(String.class)) {
                        vals = new Vector();
                        vals.addElement(o);
                    } else {
                        vals = (Vector) o;
                    }
                    // The value is removed and put back so the entry always holds the Vector that
                    // was just extended.
                    attributes.remove(att.name);
                    vals.addElement(buf.toString());
                    attributes.put(att.name, vals);
                } else {
                    attributes.put(att.name, buf.toString());
                }
            }
        }

        // get body if body
        GeneratorSource body = null;
        if (node.hasBody) {
            // The body shares the whole source text and its nodes are already parsed. Only the
            // start and end offsets mark the body's slice, and the command decides whether and how
            // often to generate it.
            body = new GeneratorSource(node.source, node.bodyStart, node.bodyEnd, node.body);
        }

        // evaluate tag
        Object result = null;
        if (node.method != null) {
            Method command = node.method;
            // GeneratorSource, Attributes
            Class args[] = command.getParameterTypes();
            try {
                // These signature checks mirror the lookup order in TagNode.resolve. A method
                // found there always matches one of these branches.
                if (args.length == 2 && args[0] == GeneratorSource.class && args[1] == CommandAttributes.class) {
                    result = command.invoke(this, new Object[] { body, attributes });
                } else if (args.length == 1 && args[0] == GeneratorSource.class) {
                    result = command.invoke(this, new Object[] { body });
                } else if (args.length == 1 && args[0] == CommandAttributes.class) {
                    result = command.invoke(this, new Object[] { attributes });
                } else if (args.length == 0) {
                    result = command.invoke(this, new Object[] { });
                }
            }
            catch (InvocationTargetException e) {
                // The reflection wrapper is unwrapped so the recorded error carries the exception
                // thrown by the command itself.
                Throwable t = e.getTargetException();
                addError(new GeneratorException(this, node, t));
            }
            catch (Exception e) {
                addError(new GeneratorException(this, node, e));
            }
        }
        else if (node.field != null) {
            try {
                result = node.field.get(this);
            }
            catch (Exception e) {
                addError(new GeneratorException(this, node, e));
            }
        }

        // Only String results are inserted. Commands returning void, null, any other type, or
        // failing with an error contribute no text.
        if (result instanceof String) {
            return (String) result;
        } else {
            return null;
        }
    }

    /**
        Returns the URL to a resource file.  With dotNET support enabled, the
        file is taken from the lib directory of the installation directory.

        @param _class The class to ground the search path.<br>
        @param _filename The file name of the resource file.<br>
        @param extension The product extension to find files in.<br>

        @return A URL which points to the resource file.
    */
    public static String getResourceUrl(Class _class, String _filename, String extension) {
        String url;
        if (!NdDotNETLib.isDotNETSupportEnabled()) {
            url = NdIOUtil.getResource(_class, _filename, extension).toString();
        }
        else {
            // Backslashes in the installation directory are turned into slashes. For example, an
            // install directory of C:\p gives file:/C:/p/lib/ followed by the file name.
            StringBuffer sb = new StringBuffer("file:/");
            sb.append(NdProductInfo.getInstallDirectory(extension).replace('\\', '/'));
            sb.append("/lib/");
            sb.append(_filename);
            url = sb.toString();
        }
        return url;
    }

    //
    // TOKEN CLASSES
    //

    class TagParser {
        private GeneratorSource source;
        private char[] chars;
        private int position;
        private int line;

        private TagNode currentTag;

        private char quoteChar;
        private char openDelimiter;
        private char closeDelimiter;
        private String openTagPrefix;
        private String closeTagPrefix;
        private String selfCloseSuffix;

        /**
         * The delimiters and prefixes are copied at construction, so one parser always uses a
         * single consistent set. With namespace "gen" the prefixes are "<gen:" and "</gen:", and
         * the self-close suffix is "/>".
         */
        TagParser(GeneratorSource source) {
            this.source = source;
            this.chars = source.getChars();
            quoteChar = getQuoteChar();
            openDelimiter = getOpenDelimiter();
            closeDelimiter = getCloseDelimiter();
            openTagPrefix = new StringBuffer().append(getOpenDelimiter()).append(getNamespace()).append(":").toString();
            closeTagPrefix = new StringBuffer().append(getOpenDelimiter()).append("/").append(getNamespace()).append(":").toString();
            selfCloseSuffix = new StringBuffer().append("/").append(getCloseDelimiter()).toString();
        }

        public String getFileName2() {
            return source.getFileName();
        }

        public int getLineNumber2() {
            return line;
        }

        public int getPosition() {
            return position;
        }

        //
        // error reporting
        //

        private void reportError(String msg, Throwable e) {
            if (currentTag != null) {
                msg = NdStrings.format1("ParsingTag", currentTag.name) + ": " + msg;
            }
            addError(new GeneratorException(TemplateGenerator.this, source.getFileName(), line, msg, e));
        }

        private void reportError(String msg) {
            reportError(msg, null);

        }

        private void reportExpected(String expected, String got) {
            reportError(NdStrings.format2("ExpectedGot",expected,got));
        }

        private void reportEndOfFile(char expected) {
            reportEndOfFile(String.valueOf(expected));
        }

        private void reportEndOfFile(String expected) {
            reportError(NdStrings.format1("ReachingEndOfFile",expected));
        }

        //
        // read routines
        //

        private void advance(int nchars) {
            // All movement through the text goes through here so that the line count stays right
            // for error messages. Moving past the end throws, and parse catches that and reports
            // it.
            if ((position + nchars) > chars.length) {
                throw new IllegalStateException(NdStrings.getString("UnexpectedEndOfFile"));
            } else {
                for (int n=0; n < nchars; n++) {
                    if (chars[position++] == '\n') {
                        line++;
                    }
                }
            }
        }

        private void expect(char expected) {
            expect(String.valueOf(expected));
        }

        private void expect(String expected) {
            // The expected text must start exactly at the current position. On a mismatch the
            // error is reported and the position does not move.
            if (indexOfString(expected) == 0) {
                advance(expected.length());
            } else {
                // The reported "got" text is cut to the expected length, or to the end of the
                // text.
                int end = position + expected.length();
                if (end >= chars.length) {
                    end = chars.length;
                }
                reportExpected(expected, source.text.substring(position, end));
            }
        }

        private void skipWhitespace() {
            while (Character.isWhitespace(peekChar())) {
                advance(1);
            }
        }

        private String readChars(int nchars) {
            if ((position + nchars) > chars.length) {
                throw new IllegalStateException(NdStrings.getString("UnexpectedEndOfFile"));
            } else {
                String s = source.text.substring(position, position + nchars);
                advance(nchars);
                return s;
            }
        }

        private String readName() {
            int n = 0;
            while (position + n < chars.length && Character.isLetterOrDigit(chars[position + n])) {
                n++;
            }
            return readChars(n);
        }

        private char peekChar() {
            if (position >= chars.length) {
                throw new IllegalStateException(NdStrings.getString("UnexpectedEndOfFile"));
            }
            return chars[position];
        }

        private int indexOfChar(char c) {
            // The result is relative to the current position, or -1 if the character does not
            // occur again. For example, at position 10 with the character at index 14, this
            // returns 4.
            int pos = source.text.indexOf(c, position);
            if (pos >= 0) {
                pos -= position;
            }
            return pos;
        }

        private int indexOfString(String s) {
            int pos = source.text.indexOf(s, position);
            if (pos >= 0) {
                pos -= position;
            }
            return pos;
        }

        private boolean startsWithAt(String s) {
            int pos = indexOfString(s);
            return pos == 0;
        }

        //
        // compile string based nodes
        //

        private void flushText(StringBuffer sb, Vector nodes) {
            if (sb.length() > 0) {
                TextNode node = new TextNode(source);
                node.text = sb.toString();
                nodes.addElement(node);
                sb.setLength(0);
            }
        }

        private TemplateNode[] toNodeArray(Vector nodes) {
            TemplateNode[] result = new TemplateNode[nodes.size()];
            nodes.copyInto(result);
            return result;
        }

        private AttributeNode[] toAttributeArray(Vector nodes) {
            AttributeNode[] result = new AttributeNode[nodes.size()];
            nodes.copyInto(result);
            return result;
        }

        //
        // helpers for trimming standalone lines
        //

        private boolean isBlank(char[] b, int from, int to) {
            for (int i=from; i<to; i++)
                if (!Character.isWhitespace(b[i]))
                    return false;
            return true;
        }

        /**
         * The search starts just before pos. On the first line it returns 0.
         */
        private int lineStart(int pos) {
            int res = 0;
            for (int i=pos-1; i >= 0; i--) {
                if (chars[i] == '\n') {
                    res = i+1;
                    break;
                }
            }
            return res;
        }

        /**
         * This returns the index of the '\n' itself, so the newline is excluded. On the last line
         * it returns the text length.
         */
        private int lineEnd(int pos) {
            int res = chars.length;
            for (int i=pos; i<chars.length; i++) {
                if (chars[i] == '\n') {
                    res = i;
                    break;
                }
            }
            return res;
        }

        /**
         * When a bodied tag's open or close tag stands alone on its line, with only whitespace
         * before and after it, that line's indentation and line break are removed from the
         * neighbouring text nodes. For example, "a\n  <gen:x>\n  b" keeps "a\n" before the tag,
         * and the body starts with "  b".
         */
        private void trimStandaloneLines(TemplateNode[] nodes) {
            for (int i=0; i<nodes.length; i++) {
                if (nodes[i] instanceof TagNode) {
                    TagNode n = (TagNode)nodes[i];
                    if (n.hasBody) {
                        int ls = lineStart(n.openStart);
                        int le = lineEnd(n.bodyStart);
                        if (isBlank(chars, ls, n.openStart) &&
                            isBlank(chars, n.bodyStart, le)) {
                            //trim text preceding to the missed whitespace/bla-bla
                            if (i-1 >= 0 && nodes[i-1] instanceof TextNode) {
                                TextNode node = (TextNode)nodes[i-1];
                                String text = node.text;
                                // Trimming applies only if the text node really ends with that
                                // indentation. A node made from other source text is left alone.
                                String trim = source.text.substring(ls, n.openStart);
                                if (text.endsWith(trim)) {
                                    text = text.substring(0, text.length()-trim.length());
                                }
                                node.text = text;
                            }

                            //trim text that follows head whitespace/bla-bla
                            if (n.body.length > 0 && n.body[0] instanceof TextNode) {
                                TextNode node = (TextNode)n.body[0];
                                String text = node.text;
                                String trim = source.text.substring(n.bodyStart, le);
                                if (text.startsWith(trim)) {
                                    text = text.substring(trim.length());
                                }

                                //second: remove empty lines
                                //trim new-line that follows head whitespace/bla-bla
                                int nl;
                                // This drops every leading line that is entirely whitespace, not
                                // just the rest of the tag's own line.
                                while ((nl = text.indexOf('\n')) != -1 && isBlank(text.toCharArray(), 0, nl)) {
                                    text = text.substring(nl+1);
                                }
                                node.text = text;
                            }
                        }

                        // The same rule is applied to the closing tag: the indentation before it
                        // at the end of the body, and the rest of its line in the following text
                        // node.
                        ls = lineStart(n.bodyEnd);
                        le = lineEnd(n.closeEnd);
                        if (isBlank(chars, ls, n.bodyEnd) &&
                            isBlank(chars, n.closeEnd, le)) {
                            //trim text that goes preceding to tail whitespace/bla-bla
                            if (n.body.length > 0 && n.body[n.body.length-1] instanceof TextNode) {
                                TextNode node = (TextNode)n.body[n.body.length-1];
                                String text = node.text;
                                String trim = source.text.substring(ls, n.bodyEnd);
                                if (text.endsWith(trim)) {
                                    text = text.substring(0, text.length()-trim.length());
                                }
                                node.text = text;
                            }

                            //trim text that follows tail whitespace/bla-bla
                            if (i+1 < nodes.length && nodes[i+1] instanceof TextNode) {
                                TextNode node = (TextNode)nodes[i+1];
                                String text = node.text;
                                String trim = source.text.substring(n.closeEnd, le);
                                if (text.startsWith(trim)) {
                                    text = text.substring(trim.length());
                                }

                                //second: remove empty lines
                                //trim new-line that follows tail whitespace/bla-bla
                                int nl;
                                while ((nl = text.indexOf('\n')) != -1 && isBlank(text.toCharArray(), 0, nl)) {
                                    text = text.substring(nl+1);
                                }
                                node.text = text;
                            }
                        }
                    }
                }
            }
        }

        //
        // parse template into tokens
        //


        public TemplateNode[] parse() {
            Vector result = new Vector();

            try {
                StringBuffer buf = new StringBuffer();
                int i;

                // Text up to the next command prefix is gathered into a single text node. An open
                // delimiter that does not start the prefix is kept as plain text.
                for (;;) {
                    i = indexOfString(openTagPrefix);
                    if (i == 0) {
                        flushText(buf, result);
                        TagNode n = parseTag();
                        result.addElement(n);
                    } else if (i > 0) {
                        buf.append(readChars(i));
                    } else {
                        break;  //eof
                    }
                }
                // Once no prefix remains, the rest of the text is flushed as one final text node.
                buf.append(readChars(chars.length - position));
                flushText(buf, result);
            } catch (IllegalStateException e) {
                reportError(e.getMessage(), e);
            }

            TemplateNode[] nodes = toNodeArray(result);
            trimStandaloneLines(nodes);
            return nodes;
        }

        private TagNode parseTag() {
            TagNode node = new TagNode(source);
            // The enclosing tag is saved so that error messages name the innermost tag while it is
            // parsed, and name the outer tag again once it is done.
            TagNode parent = currentTag;
            currentTag = node;
            // The offset is recorded before the prefix is consumed, because standalone-line
            // trimming measures from the delimiter.
            node.openStart = position;
            node.line = line;
            node.fileName = source.getFileName();

            expect(openTagPrefix);
            node.name = readName();

            // read attributes
            Vector result = new Vector();
            for (;;) {
                skipWhitespace();
                char c = peekChar();
                // A '/' must be followed directly by the close delimiter. Otherwise expect reports
                // the mismatch.
                if (c == '/') {
                    expect(selfCloseSuffix);
                    node.hasBody = false;
                    break;
                } else if (c == closeDelimiter) {
                    expect(closeDelimiter);
                    node.hasBody = true;
                    break;
                } else if (Character.isLetter(c)) {
                    AttributeNode att = parseAttribute();
                    result.addElement(att);
                } else {
                    // ignore whitespace/all other
                    readChars(1);
                }
            }
            node.attributes = toAttributeArray(result);

            if (node.hasBody) {
                node.bodyStart = position;
                result = new Vector();

                StringBuffer buf = new StringBuffer();
                int i;
                for (;;) {
                    i = indexOfChar(openDelimiter);
                    if (i > 0) {
                        buf.append(readChars(i));
                    } else if (i == 0) {
                        if (startsWithAt(openTagPrefix)) {
                            flushText(buf, result);
                            TagNode n = parseTag();
                            result.addElement(n);
                        } else if (startsWithAt(closeTagPrefix)) {
                            flushText(buf, result);
                            break; // done with while
                        } else {
                            //just write the char and keep on
                            buf.append(readChars(1));
                        }
                    } else {
                        // An unterminated body is reported but still closed, so later expect calls
                        // report against the end of the text.
                        reportEndOfFile(closeTagPrefix + node.name + closeDelimiter);
                        break;
                    }
                }

                // The body is trimmed here because nested tags already have their offsets. The
                // body's own end offset is set just after this.
                node.body = toNodeArray(result);
                trimStandaloneLines(node.body);

                node.bodyEnd = position;

                expect(closeTagPrefix);
                expect(node.name);
                expect(closeDelimiter);
            }
            node.closeEnd = position;

            currentTag = parent;
            return node;
        }

        private AttributeNode parseAttribute() {
            AttributeNode attribute = new AttributeNode();
            attribute.name = readName();
            skipWhitespace();
            expect("=");
            skipWhitespace();
            // Only the configured quote character opens or closes a value. There is no escape for
            // that character.
            expect(quoteChar);

            Vector nodes = new Vector();
            StringBuffer buf = new StringBuffer();
            int i, j;

            for (;;) {
                i = indexOfChar(quoteChar);
                if (i < 0) {
                    reportEndOfFile(quoteChar);
                    // no closing quote: stop parsing instead of looping forever
                    throw new IllegalStateException(NdStrings.getString("UnexpectedEndOfFile"));
                } else if (i == 0) {
                    flushText(buf, nodes);
                    attribute.value = toNodeArray(nodes);
                    expect(quoteChar);
                    break; // done with while
                } else {
                    j = indexOfChar(openDelimiter);
                    // Commands may be nested inside attribute values. A delimiter before the
                    // closing quote that does not start a command is copied as plain text.
                    if (j >= 0 && j < i) {
                        buf.append(readChars(j));
                        if (startsWithAt(openTagPrefix)) {
                            flushText(buf, nodes);
                            TagNode n = parseTag();
                            nodes.addElement(n);
                        } else {
                            //just write the char and keep on
                            buf.append(readChars(1));
                        }
                    } else {
                        buf.append(readChars(i));
                    }
                }
            }
            return attribute;
        }
    }

    /**
        Implements a parsed structure of template nodes where each
        node can be either text, or commands.
    */
    private class TemplateNode {
        GeneratorSource source;

        int line;

        TemplateNode(GeneratorSource source) {
            this.source = source;
        }
    }

    /**
        Implements a chunk of text that was located in between
        commands in a template tree.
    */
    private class TextNode extends TemplateNode {
        String text;

        TextNode(GeneratorSource source) {
            super(source);
        }
    }

    /**
        Implements the representation of a command that was found
        while parsing through the template tree.
    */
    private class TagNode extends TemplateNode {
        // tag name
        String name;
        String fileName;
        // tag attributes
        AttributeNode[] attributes;
        // tag body
        TemplateNode[] body;
        boolean hasBody;
        // helper
        Method method;
        Field field;

        int openStart;
        int closeEnd;
        int bodyStart;
        int bodyEnd;

        boolean resolved;

        TagNode(GeneratorSource source) {
            super(source);
        }

        public void resolve() {
            // The lookup runs on the runtime class and getMethod and getField only see public
            // members, inherited ones included. Subclasses add commands by declaring public
            // methods or fields named after the tag.
            Class cls= TemplateGenerator.this.getClass();
            // A tag with a body only matches methods that take a GeneratorSource. An
            // attributes-only method, a no-argument method or a field is never chosen for it.
            if (hasBody) {
                // full method
                if (method == null) {
                   try {
                        Class parms[] = { GeneratorSource.class, CommandAttributes.class };
                        method = cls.getMethod(name, parms);
                    }
                    catch (NoSuchMethodException e) {}
                }
                // body only method
                if (method == null) {
                    try {
                        Class parms[] = { GeneratorSource.class };
                        method = cls.getMethod(name, parms);
                    }
                    catch (NoSuchMethodException e) {}
                }

                //test for the procedure name:
                if (method == null) {
                    reportUnknownCommand();
                }
            }
            else {
                // full method
                if (method == null) {
                    try {
                        Class parms[] = { GeneratorSource.class, CommandAttributes.class };
                        method = cls.getMethod(name, parms);
                    }
                    catch (NoSuchMethodException e) {}
                }
                // attributes only method
                if (method == null) {
                    try {
                        Class parms[] = { CommandAttributes.class };
                        method = cls.getMethod(name, parms);
                    }
                    catch (NoSuchMethodException e) {}
                }
                // void method
                if (method == null) {
                    try {
                        method = cls.getMethod(name, new Class[] { });
                    }
                    catch (NoSuchMethodException e) {}
                }
                // field
                if (method == null) {
                    try {
                        field = cls.getField(name);
                    }
                    catch (NoSuchFieldException e) {
                        reportUnknownCommand();
                    }
                }
            }
        }

        private void reportUnknownCommand() {
            addError(new GeneratorException(TemplateGenerator.this, this,
                NdStrings.format1("UnknownCommand",name), null));
        }
    }

    private class AttributeNode {
        String name;
        TemplateNode[] value;
    }

    /**
        Stores a root template node and its parsed tree which
        is used during generation of the actual output text.
    */
    public class GeneratorSource {
        private String fileName;
        private String text;
        private TemplateNode[] nodes;
        private int startPosition;
        private int endPosition;

        public GeneratorSource(String fileName, String text) {
            this.fileName = fileName;
            this.text = text;
            startPosition = 0;
            endPosition = this.text.length();
            // Parsing happens here, once, using the namespace, delimiters and quote character the
            // generator has at this moment. Changing them later does not re-parse this source, and
            // parse errors go into the generator's error list rather than being thrown.
            nodes = new TagParser(this).parse();
        }

        GeneratorSource(GeneratorSource src, int start, int end, TemplateNode[] nodes) {
            this.fileName = src.fileName;
            this.text = src.text;
            this.startPosition = start;
            this.endPosition = end;
            this.nodes = nodes;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Each call returns a new array copy of the whole text, even for a body slice.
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

        public String toString() {
            return text.substring(startPosition, endPosition);
        }
    }

    /**
          Stores the exception caught when this generator runs
          into an exception, it bundles up the exception together
          with the file name and line number where it occurred.
    */
    public static class GeneratorException extends NdWrappedIllegalStateException {
        private String fileName;
        private int lineNumber;
        private final TemplateGenerator generator;

        GeneratorException(TemplateGenerator generator,
                String fileName, int lineNumber,
                String msg, Throwable e) {
            super(msg, e);
            this.generator = generator;
            this.fileName = fileName;
            this.lineNumber = lineNumber;
        }

        /**
         * The file name and line come from where the tag opened, not from where the failure
         * happened during generation.
         */
        GeneratorException(TemplateGenerator generator, TagNode node, Throwable e) {
            this(generator, node, null, e);
        }

        GeneratorException(TemplateGenerator generator, TagNode node, String msg, Throwable e) {
            super(msg != null ? NdStrings.format1("ErrorWhileProcessingTag", node.name) + ": " + msg
                              : NdStrings.format1("ErrorWhileProcessingTag", node.name), e);
            this.generator = generator;
            this.fileName = node.fileName;
            this.lineNumber = node.line;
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
        Stores attributes specific to a generator command.
    */
    public static class CommandAttributes extends Properties {
        private final TemplateGenerator generator;

        public CommandAttributes(TemplateGenerator generator) {
            this.generator = generator;
        }

        public String getAttribute(String name) {
            return getProperty(name);
        }

        /**
         * This returns null for an absent name and a new one-element Vector for a single value.
         * For a repeated name it returns the stored Vector itself, not a copy.
         */
        public Vector getAsVector(String name) {
            Vector varray = null;
            Object o = get(name);
            if (o != null) {
                if (o.getClass().equals(String.class)) {
                    varray = new Vector();
                    varray.addElement(o);
                } else {
                    varray = (Vector) o;
                }
            }
            return varray;
        }
    }
}
