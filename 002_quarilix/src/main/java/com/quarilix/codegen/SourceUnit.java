package com.quarilix.codegen;

import com.quarilix.util.CompressedString;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdCompressible;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Represents an input source unit.  Input can be a string, a
 * Reader, a compressed string or a file.  A package name and class
 * name must be provided.
 * 
 * A source unit can contain content in the form of a native string, a
 * Unicode reader, or by an encoded form stored in a compressed
 * string.  This class provides no thread-safe access to the contents;
 * notionally it is assured the <code>SourceUnit</code> object is held
 * by only one thread.
 */
public class SourceUnit implements NdCompressible {
    private final String packageName;
    private final String className;

    // Handle the content a variety of ways.
    private Reader reader;
    // The content, when lazily read and pulled into the String
    // object.
    private String content;
    // When compressed, this member holds the contents.
    private CompressedString compressedContent;

    // Track a source file, if applicable.
    private final File file;

    // Reentrancy check.
    private boolean reading;
    
    /**
     * Construct an object representing an (uncompressed) compilation
     * unit from all the relevant information.  This constructor is
     * backed by a <code>Reader</code> object.
     *
     * @param reader    a Reader stream containing a compilation unit
     * @param packageName the package name of the compilation unit
     * @param className   the base class name of the compilation unit
     */
    public SourceUnit(String packageName, String className, Reader reader) {
        NdBaseObject.advAssert(reader != null);
        NdBaseObject.advAssert(packageName != null);
        NdBaseObject.advAssert(className != null);
        this.packageName = packageName;
        this.className = className;
        this.reader = reader;
        this.file = null;
        this.compressedContent = null;
    }

    /**
     * Construct an object representing an (uncompressed) compilation
     * unit from all the relevant information.  This constructor is
     * backed by a <code>String</code> object.
     *
     * @param content a String containing a compilation unit
     * @param packageName the package name of the compilation unit
     * @param className   the base class name of the compilation unit
     */
    public SourceUnit(String packageName, String className, String content) {
        NdBaseObject.advAssert(content != null);
        NdBaseObject.advAssert(packageName != null);
        NdBaseObject.advAssert(className != null);
        this.packageName = packageName;
        this.className = className;
        this.content = content;
        this.file = null;
        this.compressedContent = null;
    }

    /**
     * Construct an object representing a compilation unit from all
     * the relevant information.  This constructor is backed by a
     * <code>CompressedString</code> object.
     *
     * @param content a CompressedString containing a compilation unit
     * @param packageName the package name of the compilation unit
     * @param className   the base class name of the compilation unit
     */
    public SourceUnit(String packageName, String className, CompressedString content) {
        NdBaseObject.advAssert(content != null);
        NdBaseObject.advAssert(packageName != null);
        NdBaseObject.advAssert(className != null);
        this.packageName = packageName;
        this.className = className;
        this.content = null;
        compressedContent = content;
        this.file = null;
    }

    /**
     * Construct an object representing an (uncompressed) compilation
     * unit from all the relevant information.  This constructor is
     * backed from a disk file.
     *
     * @param file from where to read the content
     * @param packageName the package name of the compilation unit
     * @param className   the base class name of the compilation unit
     */
    public SourceUnit(String packageName, String className, File file) {
        NdBaseObject.advAssert(file != null);
        NdBaseObject.advAssert(packageName != null);
        NdBaseObject.advAssert(className != null);
        this.packageName = packageName;
        this.className = className;
        this.file = file;
        compressedContent = null;
    }

    /**
     * Return a <code>Reader</code> handle to contents.  If there is no
     * reader yet, one is created from the file or the content and
     * cached for later calls.
     *
     * @return a <code>Reader</code> object providing access to the contents 
     */
    public Reader getReader() {
        // The file-backed reader is cached, so a second call returns the same, possibly already
        // consumed, stream rather than reopening the file.
        Reader result = reader;

        if (result == null) {
            if (file != null) {
                try {
                    result = new FileReader(file);
                }

                catch (IOException e) {
                    throw new NdWrappedRuntimeException(e);
                }

                reader = result;    // cache it
            }

            else {
                // With no file, the reader is built over the string content; getContent may
                // decompress or, failing that, return null, in which case null is returned and
                // nothing is cached.
                String text = getContent();
                if (text != null) {
                    result = new StringReader(text);
                    reader = result;    // cache it
                }
            }
        }

        return result;
    }  // getReader


    /**
     * Return the content of the unit as a <code>String</code>.  If the
     * content is compressed, it is obtained from the compressed form.
     *
     * @return the content of the unit as a <code>String</code>
     */
    public String getContent() {
        CompressedString compressed = compressedContent;
        String text = (compressed == null ? content : compressed.toString());

        // The reading flag stops the mutual recursion with getReader: getReader calls getContent
        // when there is no file, and without the flag a unit holding no text would loop until the
        // stack overflows.
        if (text == null && reading == false) {
            // If necessary, read the contents into memory.
            reading = true;
            try {
                Reader source = getReader();
                if (source != null) {
                    char[] chars;
                    try {
                        // Reading drains the cached reader, so it is dropped once the content is
                        // cached and getReader builds a fresh one on its next call.
                        chars = NdIOUtil.readAllChars(source);
                    }

                    catch (IOException e) {
                        throw new NdWrappedRuntimeException(e);
                    }

                    text = new String(chars);
                    // Caching the text means a file is read at most once per unit.
                    content = text;       // cache it
                    reader = null;
                }
            }

            finally {
                // Cleared in finally so that a failed read does not leave the flag set and block
                // every later attempt.
                reading = false;
            }
        }

        return text;
    }  // getContent


    /**
     * Return the <code>File</code> from which this unit obtains its
     * source, or null.
     *
     * @return the <code>File</code> from which this unit obtains its
     * source, or null.
     */
    public File getFile() {
        return file;
    }

    /**
     * Return the package name of this unit.
     * 
     * @return the package name of this unit
     */
    public String getPackageName() {
        return packageName;
    }


    /**
     * Return the unqualified name of the class for this unit.
     * 
     * @return the unqualified name of the class for this unit
     */
    public String getClassName() {
        return className;
    }

    public synchronized void compress() {
        // The first compression moves the text into a CompressedString and drops the plain copy,
        // so from then on getContent always goes through the compressed form.
        if (compressedContent == null) {
            compressedContent = new CompressedString(getContent());
            content = null;
            compressedContent.compress();
        }

        else {
            compressedContent.compress();
        }
    }  // compress()

    public synchronized void uncompress() {
        if (compressedContent != null) {
            compressedContent.uncompress();
        }
    }

    public synchronized boolean isCompressed() {
        // A unit that was never compressed reports false, even though it may still hold a reader
        // or file whose content has not been read.
        return (compressedContent != null ? compressedContent.isCompressed() : false);
    }

}  // public class SourceUnit
