/*
 * Serves the Java compiler API's file requests from memory. Source units given at construction are
 * found by qualified name and listed by package, and the class files the compiler writes are kept
 * as byte arrays instead of going to disk. The constructor can also read the class loader's URLs:
 * file URLs extend the standard file manager's class path, and the .class entries of other URLs
 * are loaded into the in-memory class index. While compiling, the compiler calls list,
 * getJavaFileForInput and getJavaFileForOutput, and output objects record their bytes when their
 * stream is closed. getCompiledClasses must be read before close, which empties every map.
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
import javax.tools.JavaFileObject.Kind;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;

/**
 * This file manager implementation is used to manage in-memory source code units.
 */
public class MemoryFileManager extends ForwardingJavaFileManager<JavaFileManager>
{
    /**
     * Construct a file manager with a Java compiler, a diagnostic listener, a locale, a character set and a class loader.
     * 
     * @param compiler The Java compiler.
     * @param lis The diagnostic listener
     * @param loc The locale
     * @param charSet The character set
     * @param cl The class loader
     * @param sources Any initial source code
     * @param nccs Any initial compiled class
     * @param scanClassPath Whether to scan the class loader's class path for binary classes.
     */
    public MemoryFileManager(JavaCompiler compiler, DiagnosticListener<? super JavaFileObject> lis, Locale loc, final Charset charSet, 
            ClassLoader cl, ArrayList<SourceFileObject> sources, NdCompiledClass[] nccs, boolean scanClassPath)
    {
        // The wrapped manager comes from getStandardFileManager, which is why the class path code
        // below can cast the inherited fileManager field to StandardJavaFileManager.
        super(compiler.getStandardFileManager(lis, loc, charSet));
        
        classLoader = cl;

        // Both source maps are filled only by addSources; the two class maps are filled by
        // addCompiledClass and by ClassBytesStream.close.
        sourcesByName = new HashMap<String, SourceFileObject>();
        sourcesByPackage = new HashMap<String, ArrayList<SourceFileObject>>();
        compiledClasses = new HashMap<String, NdCompiledClass>();
        classesByPackage = new HashMap<String, ArrayList<NdCompiledClass>>();

        // Scanning comes before sources and initial compiled classes are added, so classes read
        // from jars are indexed first in their package lists.
        if (scanClassPath)
        {
            // we need to try to add additional entries to the classpath here in the case where the 
            // classloader is an extensible class-loader.
            URL[] urls = ClassLoaderUrls.getLoaderUrls(classLoader);

            // Copies the current compiler class path into an ordered list plus a map keyed by
            // path, so a loader URL that is already on the path is skipped and the order of
            // existing entries is kept.
            if (urls.length > 0)
            {
                // get a list and a map of the compiler class path entries, so we can know when we can add stuff
                Iterator iter = ((StandardJavaFileManager)fileManager).getLocation(StandardLocation.CLASS_PATH).iterator();
                
                HashMap classPathMap = new HashMap();
                ArrayList classPathEntries = new ArrayList();
                
                while (iter.hasNext())
                {
                    File file = (File)iter.next();
                    
                    classPathMap.put(file.getPath(), file);
                    classPathEntries.add(file);
                }
                
                // Kept so the class path is rewritten below only when at least one new file entry
                // was appended.
                int originalClasspathSize = classPathEntries.size();
                
                // maintain a map of the jar URLs already read, so each is only read once
                HashMap usedJarMap = new HashMap();

                for (int i = 0; i < urls.length; i++) 
                {
                    // File URLs become new class path entries, and the compiler reads them itself;
                    // any other protocol is opened as a stream and read as a jar.
                    if ("file".equals(urls[i].getProtocol()))
                    {
                        String path = urls[i].getPath();
                        
                        if (path.length() > 0)
                        {
                            // The normalized path is used both as the duplicate key and as the
                            // File added, so it must match the form of File.getPath for existing
                            // entries or the same directory could be added twice.
                            String filePath = NdIOUtil.getNormalizedPath(path);
                            
                            if (!classPathMap.containsKey(filePath)) // this can be true on some class loaders.
                            {
                                File fileEntry = new File(filePath);
                                
                                classPathMap.put(filePath, fileEntry);
                                classPathEntries.add(fileEntry);
                            }
                        }
                    }
                    else if (!usedJarMap.containsKey(urls[i].toString()))
                    {
                        // this is in theory a jar file - load the classes it contains into the in-memory cache.
                        try
                        {
                            String urlString = urls[i].toString();
                            
                            // The URL is marked as read before it is opened, so a URL that fails
                            // to open is not tried again for a later duplicate.
                            usedJarMap.put(urlString, urlString);
                            
                            InputStream jarStream = urls[i].openStream();
                            
                            try 
                            {
                                JarInputStream inStrm = new JarInputStream(jarStream);
                                
                                // The finally block closes jarStream, so pointing it at the
                                // JarInputStream closes the wrapper along with the stream it
                                // wraps.
                                jarStream = inStrm; // to ensure that they all get closed appropriately

                                ZipEntry entry = inStrm.getNextEntry();
                                
                                while (entry != null)
                                {
                                    String fileName = entry.getName();
                                    
                                    if (fileName.endsWith(".class"))
                                    {
                                        // strip off the .class suffix, and turn the folder names into package names
                                        
                                        try
                                        {
                                            // Reads the bytes of the current entry only, since a
                                            // JarInputStream ends each read at the entry boundary.
                                            byte bytes[] = NdIOUtil.readAllBytes(inStrm);
                                            
                                            String className;

                                            // Removes the six characters of ".class"; for example
                                            // "com/x/Foo$Bar.class" becomes "com/x/Foo$Bar" and
                                            // then the class name "com.x.Foo$Bar".
                                            fileName = fileName.substring(0, fileName.length() - 6);
                                                
                                            className = fileName.replace('/', '.').replace('\\', '.');
                                            
                                            // Jar classes go only into the package index, so the
                                            // compiler can list them, but they never appear in
                                            // getCompiledClasses.
                                            addCompiledClass(new NdCompiledClass(className, bytes));
                                        }
                                        catch (IOException ioe)
                                        {
                                            // badly formated - we'll just eat this now.
                                        }
                                    }
                                
                                    // An entry that fails to read is skipped and the loop goes on
                                    // to the next entry; a failure that reaches the outer catch
                                    // drops the rest of that URL, but classes already added stay
                                    // indexed.
                                    entry = inStrm.getNextEntry();
                                }
                            }
                            finally
                            {
                                jarStream.close();
                            }
                        }
                        catch (Exception e)
                        {
                            // ignore for now
                        }
                    }
                }
                
                // Only new file entries grow the list, so a scan that reads only jars leaves the
                // standard class path as it was.
                if (classPathEntries.size() > originalClasspathSize)
                {
                    // reset the classpath.
                    try
                    {
                        ((StandardJavaFileManager)fileManager).setLocation(StandardLocation.CLASS_PATH, classPathEntries);
                    }
                    catch (IOException ioe)
                    {
                        // A failure here ends construction, unlike the jar reading failures above,
                        // which are ignored.
                        throw new NdWrappedRuntimeException(NdStrings.getString("ErrorAddingExtensibleClasspathEntriesToCompilerClasspath"), ioe);
                    }
                }
            }
        }
        
        addSources(sources);
        
        // Given compiled classes are indexed by package for listing only, in the same way as jar
        // classes.
        if (nccs != null)
        {
            for (int i = 0; i < nccs.length; i++)
            {
                addCompiledClass(nccs[i]);
            }
        }
    }

    /**
     * Groups a class under its package name so list can answer per package; a second class with
     * the same name is appended rather than replaced.
     */
    private void addCompiledClass(NdCompiledClass ncc)
    {
        String pkgName = NdBeanInfo.getPackageName(ncc.getFullClassName());

        ArrayList list = classesByPackage.get(pkgName);
        
        if (list == null)
        {
            list = new ArrayList();
            
            classesByPackage.put(pkgName, list);
        }
        
        list.add(ncc);
    }

    private void addSourceByPackage(SourceFileObject dd)
    {
            String pkgName = dd.getPackageName();

            ArrayList list = (ArrayList) sourcesByPackage.get(pkgName);
            
            if (list == null)
            {
                list = new ArrayList();
                
                sourcesByPackage.put(pkgName, list);
            }
            
            list.add(dd);
    }

    /**
     * sources must not be null. A later source with the same qualified name replaces the earlier
     * one in sourcesByName, but both stay in the package list.
     */
    private void addSources(ArrayList<SourceFileObject> sources)
    {        
        for (int i = 0; i < sources.size(); i++)
        {
            SourceFileObject dd = sources.get(i);
            
            sourcesByName.put(dd.getQualifiedName(), sources.get(i));
            
            addSourceByPackage(dd);
        }
    }

    @Override
    public ClassLoader getClassLoader(Location location)
    {
        // The same loader given at construction is returned for every location.
        return classLoader;
    }

    /**
     * a file object representing a class file.
     */
    private final class ClassFileObject extends AbstractSourceFile
    {
        private final String className;

        /**
         * Stays null for objects made for output until the compiler closes the stream it wrote the
         * bytes into.
         */
        private NdCompiledClass compiledClass;

        ClassFileObject(String name)
        {
            className = name;
        }
        
        ClassFileObject(NdCompiledClass ncc)
        {
            className = ncc.getFullClassName();
            
            compiledClass = ncc;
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

        @Override
        public Kind getKind()
        {
            return Kind.CLASS;
        }

        @Override
        public boolean isNameCompatible(String simpleName, Kind kind)
        {
            // Matches only class kind with an equal simple name; source kinds never match a class
            // file object.
            if ((kind == Kind.CLASS) &&
                (NdBaseObject.areIdentical(simpleName, getSimpleName())))
            {
                return true;
            }

            return false;
        }

        @Override
        public InputStream openInputStream() throws IOException
        {
            // An object made from a name alone has no bytes until its output stream is closed, so
            // reading it before then fails.
            if (compiledClass == null)
            {
                throw new UnsupportedOperationException();
            }
            else
            {
                return new ByteArrayInputStream(compiledClass.getClassBytes());
            }
        }

        private class ClassBytesStream extends ByteArrayOutputStream
        {
            @Override
            public void close() throws IOException
            {
                super.close();

                // ByteArrayOutputStream.close has no effect, so the bytes are still available here
                // after super.close.
                byte[] byteArray = toByteArray();

                // Setting compiledClass lets the same object be read back through openInputStream
                // once the compiler has written it.
                compiledClass = new NdCompiledClass(className, byteArray);
                
                // Keyed by class name, so writing a class again replaces the earlier bytes in the
                // result of getCompiledClasses.
                compiledClasses.put(className, compiledClass);
                
                addCompiledClass(compiledClass);
            }
        }

        @Override
        public OutputStream openOutputStream() throws IOException
        {
            ClassBytesStream cbs = new ClassBytesStream();

            return cbs;
        }

        @Override
        public Reader openReader(boolean ignoreEncodingErrors) throws IOException
        {
            throw new IllegalStateException();
        }

        @Override
        public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException
        {
            throw new IllegalStateException();
        }

        @Override
        public Writer openWriter() throws IOException
        {
            throw new IllegalStateException();
        }

        /**
         * Equality and hash use only the class name, so two wrappers of the same class, such as
         * those built fresh on each list call, compare equal.
         */
        @Override
        public boolean equals(Object that)
        {
            if (that == this)
            {
                return true;
            }
            else if (that instanceof ClassFileObject)
            {
                return NdBaseObject.areIdentical(className,((ClassFileObject)that).className);
            }

            return false;
        }

        @Override
        public int hashCode()
        {
            return className.hashCode();
        }
    }

    @Override
    public Iterable<JavaFileObject> list(Location location, String packageName, Set<Kind> kinds, boolean recurse) throws IOException
    {
        // The shared empty list is returned whenever a branch finds nothing; the recurse flag is
        // not used for the in-memory entries.
        Iterable<JavaFileObject> result = NO_FILES;

        // For sources only the in-memory units of exactly this package are listed; the standard
        // manager is not asked.
        if ((location == StandardLocation.SOURCE_PATH) && (kinds.contains(Kind.SOURCE)))
        {
            ArrayList<JavaFileObject> lst = new ArrayList<JavaFileObject>();

            ArrayList<SourceFileObject> pkgClasses = sourcesByPackage.get(packageName);

            if (pkgClasses != null)
            {
                for (int i = 0; i < pkgClasses.size(); i++)
                {
                    lst.add(pkgClasses.get(i));
                }
            }

            if (lst.size() > 0)
            {
                result = lst;
            }
        }
        else if (((location == StandardLocation.CLASS_OUTPUT) || (location == StandardLocation.CLASS_PATH)) && (kinds.contains(Kind.CLASS)))
        {
            ArrayList<JavaFileObject> lst = new ArrayList<JavaFileObject>();
            
            ArrayList<NdCompiledClass> pkgClasses = classesByPackage.get(packageName);
            
            if (pkgClasses != null)
            {
                for (int i = 0; i < pkgClasses.size(); i++)
                {
                    lst.add(new ClassFileObject(pkgClasses.get(i)));
                }
            }
            
            // For the class path the in-memory classes come first, followed by everything the
            // standard manager lists; for class output only in-memory classes are listed.
            if (location == StandardLocation.CLASS_PATH)
            {
                // also include what the standard file manager finds on the class path.
                for (Object oneFile : super.list(location, packageName, kinds, recurse))
                {
                    lst.add((JavaFileObject)oneFile);
                }
            }
            
            if (lst.size() > 0)
            {
                result = lst;
            }
        }
        else
        {
            // Every other location or kind is handled by the standard manager.
            result = super.list(location, packageName, kinds, recurse);
        }

        return result;
    }

    @Override
    public String inferBinaryName(Location location, JavaFileObject JavaFileObject)
    {
        String result = null;

        // In-memory file objects give their own name; all other objects are left to the standard
        // manager.
        if (JavaFileObject instanceof AbstractSourceFile)
        {
            result = ((AbstractSourceFile) JavaFileObject).getName();
        }
        else
        {
            result = super.inferBinaryName(location, JavaFileObject);
        }

        return result;
    }

    @Override
    public boolean isSameFile(FileObject a, FileObject b)
    {
        boolean result = false;

        if ((a instanceof AbstractSourceFile) ||
            (b instanceof AbstractSourceFile))
        {
            // we don't have multiple FileObjects for the same file
            result = NdBaseObject.areIdentical(a, b);
        }
        else
        {
            result = super.isSameFile(a, b);
        }

        return result;
    }

    @Override
    public boolean hasLocation(Location location)
    {
        boolean result = false;

        // Only these three locations are reported as present, whatever the wrapped manager
        // supports.
        result = (location == StandardLocation.SOURCE_PATH)||
                 (location == StandardLocation.CLASS_OUTPUT)||
                 (location ==  StandardLocation.CLASS_PATH);
        return result;
    }
    
    @Override
    public JavaFileObject getJavaFileForInput(Location location, String className, Kind kind) throws IOException
    {
        JavaFileObject result = null;

        // A source lookup uses the qualified class name as key and returns null when no unit of
        // that name was given.
        if ((location == StandardLocation.SOURCE_PATH) &&
            (kind == Kind.SOURCE))
        {
            result = sourcesByName.get(className);
        }
        else
        {
            result = super.getJavaFileForInput(location, className, kind);
        }

        return result;
    }

    @Override
    public JavaFileObject getJavaFileForOutput(Location location, String className, Kind kind, FileObject sibling) throws IOException
    {
        JavaFileObject result = null;

        // Output is captured only for class files in class output; any other request throws, so
        // nothing is written through the standard manager.
        if ((location == StandardLocation.CLASS_OUTPUT) &&
            (kind == Kind.CLASS))
        {
            JavaFileObject classFile = new ClassFileObject(className);
            
            result = classFile;
        }
        else
        {
            throw new IllegalStateException();
        }

        return result;
    }

    @Override
    public FileObject getFileForInput(Location location, String packageName, 
                                      String relativeName) throws IOException
    {
        FileObject result = null;

        if (location == StandardLocation.SOURCE_PATH)
        {
            String qualifiedName;
            
            // Builds the same key sourcesByName uses: package "com.x" with relative name "Foo"
            // gives "com.x.Foo", and an empty or null package gives "Foo".
            if ((packageName != null) &&
                (packageName.length() > 0))
            {
                qualifiedName = packageName + "." + relativeName;
            }
            else
            {
                qualifiedName = relativeName;
            }
            
            result = sourcesByName.get(qualifiedName);
        }
        else
        {
            result = super.getFileForInput(location, packageName, relativeName);
        }

        return result;
    }

    /**
     * Behaves like getJavaFileForOutput, returning a name-only class file object that records its
     * bytes when its stream is closed.
     */
    public FileObject createClassOutput(Location location, String className, Kind kind, FileObject sibling)throws IOException
    {
        FileObject result = null;

        if ((location == StandardLocation.CLASS_OUTPUT) && (kind == Kind.CLASS))
        {
            result = new ClassFileObject(className);
        }
        else
        {
            throw new IllegalStateException();
        }

        return result;
    }

    @Override
    public void close() throws IOException
    {
        // Clearing the maps also empties what getCompiledClasses returns, so results must be taken
        // before closing.
        compiledClasses.clear();
        classesByPackage.clear();
        
        sourcesByPackage.clear();
        sourcesByName.clear();

        super.close();
    }

    /**
     * Holds only classes written by the compiler through output streams, not jar or initial
     * classes; the order follows the hash map.
     */
    public NdCompiledClass[] getCompiledClasses()
    {
        NdCompiledClass[] result;
        
        result = new NdCompiledClass[compiledClasses.size()];
        
        compiledClasses.values().toArray(result);
        
        return result;
    }
    
    /**
     * Keyed by each source's qualified name, which getJavaFileForInput and getFileForInput both
     * look up.
     */
    private final HashMap<String, SourceFileObject> sourcesByName;
    private final HashMap<String, ArrayList<SourceFileObject>> sourcesByPackage;
    
    private final HashMap<String, NdCompiledClass> compiledClasses;
    private final HashMap<String, ArrayList<NdCompiledClass>> classesByPackage;

    private final ClassLoader classLoader;
    
    /**
     * Shared empty result for list.
     */
    private static final ArrayList<JavaFileObject> NO_FILES = new ArrayList<JavaFileObject>();
}
