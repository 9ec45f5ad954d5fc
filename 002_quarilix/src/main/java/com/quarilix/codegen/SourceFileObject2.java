/*
 * Presents one SourceUnit to the Java compiler as a source file object, reading content through
 * the unit's reader or getContent. Write operations and openInputStream throw. Two objects are
 * equal when they wrap the same unit.
 */
package com.quarilix.codegen;

import com.quarilix.util.NdBaseObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.tools.JavaFileObject;

public class SourceFileObject2 extends AbstractSourceFile
{
    private final SourceUnit source;
    /**
     * Kept and exposed by getIndex; nothing in this class uses it.
     */
    private final int index;

    SourceFileObject2(SourceUnit source, int index)
    {
        this.source = source;
        this.index = index;
    }

    @Override
    protected String getExtension()
    {
        return ".java";
    }

    @Override
    public String getSimpleName()
    {
        return source.getClassName();
    }

    @Override
    public String getPackageName()
    {
        return source.getPackageName();
    }

    public int getIndex()
    {
        return index;
    }

    public JavaFileObject.Kind getKind()
    {
        return Kind.SOURCE;
    }

    public boolean isNameCompatible(String simpleName, JavaFileObject.Kind kind)
    {
        return kind == Kind.SOURCE && NdBaseObject.areIdentical(simpleName, getSimpleName());
    }

    /**
     * Raw byte input is not offered; openReader and getCharContent supply the text.
     */
    public InputStream openInputStream() throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public OutputStream openOutputStream() throws IOException
    {
        throw new IllegalStateException();
    }

    public Reader openReader(boolean ignoreEncodingErrors) throws IOException
    {
        return source.getReader();
    }

    public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException
    {
        return source.getContent();
    }

    public Writer openWriter() throws IOException
    {
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object object)
    {
        // Equality and hashCode depend on the wrapped unit alone, so the index takes no part in
        // them.
        return object == this || object instanceof SourceFileObject2 && NdBaseObject.areIdentical(source, ((SourceFileObject2)object).source);
    }

    @Override
    public int hashCode()
    {
        return source.hashCode();
    }
}
