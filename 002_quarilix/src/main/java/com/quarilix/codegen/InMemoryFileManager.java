/*
 * Gives the Java compiler an in-memory view of sources and class files. The constructor adds the
 * class loader's file URLs to the standard manager's class path, reads the classes of its other
 * URLs as jars, and indexes the given sources and precompiled classes by package and name. The
 * list and lookup overrides answer from these maps for SOURCE_PATH, CLASS_OUTPUT and CLASS_PATH
 * and pass the rest to the standard manager. Class files the compiler writes go through
 * ClassFileObject streams and are stored when each stream closes, so getCompiledClasses should be
 * read after compilation and before close, which empties every map.
 */
package com.quarilix.codegen;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.util.ClassLoaderUrls;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

import javax.tools.DiagnosticListener;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;

/*
 * This file manager keeps compiled class files and source files in memory instead of on disk.
 */

public class InMemoryFileManager extends ForwardingJavaFileManager<JavaFileManager> {
    /**
     * Returned for every location by getClassLoader, whatever location is asked for.
     */
    private final ClassLoader classLoader;
    /**
     * Filled only by ClassOutputStream.close, so it holds just the classes written during
     * compilation, not the jar or precompiled ones.
     */
    private final HashMap<String,NdCompiledClass> compiledClasses;
    /**
     * Package name to classes from jars, from the constructor argument and from compiler output; a
     * class added twice is kept twice.
     */
    private final HashMap<String,ArrayList<NdCompiledClass>> compiledClassesByPackage;
    /**
     * Sources grouped by package name, as returned by list for SOURCE_PATH.
     */
    private final HashMap<String,ArrayList<SourceFileObject2>> sourceFilesByPackage;
    /**
     * Sources keyed by qualified name, for the getJavaFileForInput and getFileForInput lookups.
     */
    private final HashMap<String,SourceFileObject2> sourceFilesByName;

    /**
     * Appends to the package's list, creating the list on the first class of that package.
     */
    private void addCompiledClass(NdCompiledClass compiledClass)
    {
        String packageName = NdBeanInfo.getPackageName(compiledClass.getFullClassName());
        ArrayList<NdCompiledClass> classesForPackage = compiledClassesByPackage.get(packageName);

        if (classesForPackage == null)
        {
            classesForPackage = new ArrayList<>();
            compiledClassesByPackage.put(packageName, classesForPackage);
        }

        classesForPackage.add(compiledClass);
    }

    private void addSourceFile(SourceFileObject2 sourceFile)
    {
        String packageName = sourceFile.getPackageName();
        ArrayList<SourceFileObject2> sourcesForPackage = sourceFilesByPackage.get(packageName);

        if (sourcesForPackage == null)
        {
            sourcesForPackage = new ArrayList<>();
            sourceFilesByPackage.put(packageName, sourcesForPackage);
        }

        sourcesForPackage.add(sourceFile);
    }

    /**
     * A later source with the same qualified name replaces the earlier one in sourceFilesByName,
     * but both stay in the package list.
     */
    private void addSourceFiles(ArrayList<SourceFileObject2> sourceFiles)
    {
        for (int i = 0; i < sourceFiles.size(); ++i)
        {
            SourceFileObject2 source = sourceFiles.get(i);
            sourceFilesByName.put(source.getQualifiedName(), sourceFiles.get(i));
            addSourceFile(source);
        }
    }

    /**
     * The class loader's URLs are processed before the sources and precompiled classes are
     * indexed, so in each package list the jar classes come before those passed in.
     */
    public InMemoryFileManager(JavaCompiler compiler, DiagnosticListener<? super JavaFileObject> diagnosticListener,
                               Locale locale, Charset charset, ClassLoader classLoader,
                               ArrayList<SourceFileObject2> sourceFiles, NdCompiledClass[] compiledClasses) {
        super(compiler.getStandardFileManager(diagnosticListener, locale, charset));
        this.classLoader = classLoader;
        sourceFilesByName = new HashMap<>();
        sourceFilesByPackage = new HashMap<>();
        this.compiledClasses = new HashMap<>();
        compiledClassesByPackage = new HashMap<>();

        // With no URLs the class path of the standard manager stays as it is.
        URL[] urls = ClassLoaderUrls.getLoaderUrls(classLoader);

        if (urls.length > 0)
        {
            // The cast holds because fileManager is the manager built by getStandardFileManager in
            // the super call.
            StandardJavaFileManager fileManager2 = (StandardJavaFileManager)fileManager;
            Iterator<? extends File> it = fileManager2.getLocation(StandardLocation.CLASS_PATH).iterator();
            HashMap<String,File> pathToFile = new HashMap<>();
            ArrayList<File> pathList = new ArrayList<>();

            for (; it.hasNext(); )
            {
                File file = it.next();
                pathToFile.put(file.getPath(), file);
                pathList.add(file);
            }

            // The original entry count, compared at the end so setLocation runs only when a new
            // entry was appended.
            int pathCount = pathList.size();
            // Holds the non-file URLs already read, so a jar listed twice is read only once.
            HashMap<String,String> usedUrls = new HashMap<>();

            for (int i = 0; i < urls.length; ++i)
            {
                if ("file".equals(urls[i].getProtocol()))
                {
                    String path = urls[i].getPath();

                    // A file URL with an empty path is skipped.
                    if (path.length() > 0)
                    {
                        String normalizedPath = NdIOUtil.getNormalizedPath(path);

                        // The path is normalized first, so a URL naming a directory already on the
                        // class path adds no second entry.
                        if (!pathToFile.containsKey(normalizedPath))
                        {
                            File file = new File(normalizedPath);
                            pathToFile.put(normalizedPath, file);
                            pathList.add(file);
                        }
                    }
                }
                else if (!usedUrls.containsKey(urls[i].toString()))
                {
                    // other URLs are read as jars once each; their classes are kept in memory
                    try
                    {
                        String urlString = urls[i].toString();
                        usedUrls.put(urlString, urlString);
                        InputStream input = urls[i].openStream();
                        // Starts as the raw stream so it is still closed if the JarInputStream
                        // constructor throws; after that it points to the jar stream, whose close
                        // also closes the raw stream.
                        InputStream closableInput = input;

                        try
                        {
                            JarInputStream jarInput = new JarInputStream(input);
                            closableInput = jarInput;
                            ZipEntry entry = jarInput.getNextEntry();

                            for (; entry != null; entry = jarInput.getNextEntry())
                            {
                                String name = entry.getName();

                                if (name.endsWith(".class"))
                                {
                                    try
                                    {
                                        // A JarInputStream reads only the current entry's data, so
                                        // this gets the bytes of this one class file; an entry
                                        // that fails to read is skipped.
                                        byte [] classBytes = NdIOUtil.readAllBytes(jarInput);
                                        // Drops the six characters of ".class" and turns
                                        // separators into dots, so "a/b/C.class" becomes "a.b.C".
                                        String className = name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.');
                                        addCompiledClass(new NdCompiledClass(className, classBytes));
                                    }
                                    catch (IOException ignore)
                                    {
                                    }
                                }
                            }
                        }
                        finally
                        {
                            closableInput.close();
                        }
                    }
                    catch (Exception ignore)
                    {
                    }
                }
            }

            // New entries are appended after the original class path entries, so classes found
            // there keep their earlier lookup order.
            if (pathList.size() > pathCount)
            {
                try
                {
                    fileManager2.setLocation(StandardLocation.CLASS_PATH, pathList);
                }
                catch (IOException e)
                {
                    throw new NdWrappedRuntimeException(NdStrings.getString("ErrorAddingExtensibleClasspathEntriesToCompilerClasspath"), e);
                }
            }
        }

        addSourceFiles(sourceFiles);

        // A null array is allowed and adds nothing.
        if (compiledClasses != null)
        {
            for (int i = 0; i < compiledClasses.length; ++i)
                addCompiledClass(compiledClasses[i]);
        }
    }

    @Override
    public ClassLoader getClassLoader(Location location)
    {
        return classLoader;
    }

    /**
     * Stands for a class file in two ways: backed by an existing compiled class when listed, or
     * named only when the compiler asks for an output file.
     */
    private final class ClassFileObject extends AbstractSourceFile
    {
        private final String className;
        private NdCompiledClass compiledClass;

        /**
         * Output form: openInputStream throws until a stream from openOutputStream has been
         * closed.
         */
        ClassFileObject(String className)
        {
            this.className = className;
        }

        ClassFileObject(NdCompiledClass compiledClass)
        {
            this.className = compiledClass.getFullClassName();
            this.compiledClass = compiledClass;
        }

        @Override
        public String getQualifiedName()
        {
            return className;
        }

        @Override
        protected String getExtension()
        {
            return ".class";
        }

        @Override
        public String getSimpleName()
        {
            return NdBeanInfo.getShortClassName(className);
        }

        @Override
        public String getPackageName()
        {
            return NdBeanInfo.getPackageName(className);
        }

        public JavaFileObject.Kind getKind()
        {
            return Kind.CLASS;
        }

        /**
         * True only for the CLASS kind with a matching short class name.
         */
        public boolean isNameCompatible(String simpleName, JavaFileObject.Kind kind)
        {
            return kind == Kind.CLASS && NdBaseObject.areIdentical(simpleName, getSimpleName());
        }

        public InputStream openInputStream() throws IOException
        {
            if (compiledClass == null)
                throw new UnsupportedOperationException();
            return new ByteArrayInputStream(compiledClass.getClassBytes());
        }

        /**
         * Collects the bytes the compiler writes and stores them only when close is called;
         * unclosed output never reaches the maps.
         */
        private class ClassOutputStream extends ByteArrayOutputStream
        {
            @Override
            public void close() throws IOException
            {
                super.close();
                byte [] bytes = toByteArray();
                // Setting the field also lets this file object be read back through
                // openInputStream.
                compiledClass = new NdCompiledClass(className, bytes);
                compiledClasses.put(className, compiledClass);
                // The class goes into both maps, so list for CLASS_OUTPUT and CLASS_PATH can find
                // it in the same compilation.
                addCompiledClass(compiledClass);
            }
        }

        public OutputStream openOutputStream() throws IOException
        {
            return new ClassOutputStream();
        }

        /**
         * Class files carry bytes only; the character-based operations all throw.
         */
        public Reader openReader(boolean ignoreEncodingErrors) throws IOException
        {
            throw new IllegalStateException();
        }

        public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException
        {
            throw new IllegalStateException();
        }

        public Writer openWriter() throws IOException
        {
            throw new IllegalStateException();
        }

        /**
         * Equality and hashCode use only the class name, so a listed object and an output object
         * for the same class are equal.
         */
        @Override
        public boolean equals(Object object)
        {
            return object == this || object instanceof ClassFileObject && NdBaseObject.areIdentical(className, ((ClassFileObject)object).className);
        }

        @Override
        public int hashCode()
        {
            return className.hashCode();
        }
    }

    /**
     * Shared by every instance and returned as is to callers of list.
     */
    private static final ArrayList<JavaFileObject> emptyList = new ArrayList<>();

    @Override
    public Iterable<JavaFileObject> list(Location location,
                                         String packageName,
                                         Set<JavaFileObject.Kind> kinds,
                                         boolean recurse) throws IOException
    {
        Iterable<JavaFileObject> result;

        // A SOURCE_PATH query without the SOURCE kind falls through to the standard manager;
        // recurse is not used for the in-memory entries.
        if (location == StandardLocation.SOURCE_PATH && kinds.contains(JavaFileObject.Kind.SOURCE))
        {
            // return only the ones in the given package.
            ArrayList<JavaFileObject> list = new ArrayList<>();
            ArrayList<SourceFileObject2> sourceFilesForPackage = sourceFilesByPackage.get(packageName);

            if (sourceFilesForPackage != null)
            {
                for (int i = 0; i < sourceFilesForPackage.size(); ++i)
                    list.add(sourceFilesForPackage.get(i));
            }

            if (list.size() > 0)
                result = list;
            else
                result = emptyList;
        }
        else if ((location == StandardLocation.CLASS_OUTPUT || location == StandardLocation.CLASS_PATH) && kinds.contains(JavaFileObject.Kind.CLASS))
        {
            // return only the ones in the given package.
            ArrayList<JavaFileObject> list = new ArrayList<>();
            ArrayList<NdCompiledClass> classesForPackage = compiledClassesByPackage.get(packageName);

            if (classesForPackage != null)
            {
                for (int i = 0; i < classesForPackage.size(); ++i)
                    list.add(new ClassFileObject(classesForPackage.get(i)));
            }

            // For CLASS_PATH the in-memory classes come first and the standard manager's results
            // follow; CLASS_OUTPUT returns only in-memory classes.
            if (location == StandardLocation.CLASS_PATH)
            {
                Iterable<JavaFileObject> files = super.list(location, packageName, kinds, recurse);
                for (JavaFileObject file : files)
                    list.add(file);
            }

            if (list.size() > 0)
                result = list;
            else
                result = emptyList;
        }
        else
            result = super.list(location, packageName, kinds, recurse);

        return result;
    }

    @Override
    public String inferBinaryName(Location location, JavaFileObject file)
    {
        String binaryName;

        // In-memory files take their binary name from AbstractSourceFile.getName; other files go
        // to the standard manager.
        if (file instanceof AbstractSourceFile)
            binaryName = ((AbstractSourceFile)file).getName();
        else
            binaryName = super.inferBinaryName(location, file);

        return binaryName;
    }

    @Override
    public boolean isSameFile(FileObject file1, FileObject file2)
    {
        final boolean result;

        // When either file is in memory, the comparison uses NdBaseObject.areIdentical rather than
        // the standard manager.
        if (file1 instanceof AbstractSourceFile || file2 instanceof AbstractSourceFile)
            result = NdBaseObject.areIdentical(file1, file2);
        else
            result = super.isSameFile(file1, file2);

        return result;
    }

    /**
     * Reports just these three locations, whatever locations the standard manager supports.
     */
    @Override
    public boolean hasLocation(Location location)
    {
        return location == StandardLocation.SOURCE_PATH || location == StandardLocation.CLASS_OUTPUT || location == StandardLocation.CLASS_PATH;
    }

    @Override
    public JavaFileObject getJavaFileForInput(Location location, String className, JavaFileObject.Kind kind) throws IOException
    {
        JavaFileObject fileObject = null;

        // Returns null when no source has that qualified name, and never consults the standard
        // manager for SOURCE_PATH sources.
        if (location == StandardLocation.SOURCE_PATH && kind == JavaFileObject.Kind.SOURCE)
            fileObject = sourceFilesByName.get(className);
        else
            fileObject = super.getJavaFileForInput(location, className, kind);

        return fileObject;
    }

    @Override
    public JavaFileObject getJavaFileForOutput(Location location,
                                               String className,
                                               JavaFileObject.Kind kind,
                                               FileObject sibling) throws IOException
    {
        // Only class output is written; a request for any other location or kind throws
        // IllegalStateException.
        if (location == StandardLocation.CLASS_OUTPUT && kind == JavaFileObject.Kind.CLASS)
            return new ClassFileObject(className);
        else
            throw new IllegalStateException();
    }

    @Override
    public FileObject getFileForInput(Location location, String packageName, String relativeName) throws IOException
    {
        FileObject fileObject = null;

        if (location == StandardLocation.SOURCE_PATH)
        {
            // Joins package and name with a dot, so package "com.x" and name "Foo" look up
            // "com.x.Foo"; a null or empty package uses the name alone.
            String name = (packageName != null && packageName.length() > 0) ? packageName + '.' + relativeName : relativeName;
            fileObject = sourceFilesByName.get(name);
        }
        else
            fileObject = super.getFileForInput(location, packageName, relativeName);

        return fileObject;
    }

    /**
     * Gives the same result as getJavaFileForOutput, typed as FileObject.
     */
    public FileObject getOutputFileObject(Location location,
                                          String className,
                                          JavaFileObject.Kind kind,
                                          FileObject sibling) throws IOException
    {
        if (location == StandardLocation.CLASS_OUTPUT && kind == JavaFileObject.Kind.CLASS)
            return new ClassFileObject(className);
        else
            throw new IllegalStateException();
    }

    @Override
    public void close() throws IOException
    {
        // The maps are emptied before the standard manager is closed, so getCompiledClasses
        // returns an empty array afterwards.
        compiledClasses.clear();
        compiledClassesByPackage.clear();
        sourceFilesByPackage.clear();
        sourceFilesByName.clear();
        super.close();
    }

    /**
     * Returns only classes the compiler wrote through this manager, in the map's iteration order.
     */
    public NdCompiledClass[] getCompiledClasses()
    {
        NdCompiledClass[] compiledClassArray = new NdCompiledClass[compiledClasses.size()];
        compiledClasses.values().toArray(compiledClassArray);
        return compiledClassArray;
    }
}
