/*
 * Compiles in-memory Java sources with the Kopi compiler and returns each generated class as a
 * qualified name plus class-file bytes. The compile method builds a command line from the sources,
 * parses it into options, and chooses a class reader that uses either a classpath or a
 * ClassLoader. It then runs the passes parse, join, checkInterface, checkInitializers, checkBody
 * and, optionally, analyseConditions, with each pass applied to every source before the next pass
 * starts. Failures are collected in hadError through reportTrouble and reportUnpositioned and are
 * checked after each source. checkInitializers and checkBody fill sourceClasses, which
 * generateClasses turns into bytecode.
 */
package com.quarilix.codegen;

import at.dms.classfile.ClassFileFormatException;
import at.dms.compiler.CWarning;
import at.dms.compiler.CompilerMessages;
import at.dms.compiler.PositionedError;
import at.dms.compiler.TokenReference;
import at.dms.compiler.UnpositionedError;
import at.dms.compiler.WarningFilter;
import at.dms.compiler.tools.antlr.extra.InputBuffer;
import at.dms.compiler.tools.antlr.runtime.ParserException;
import at.dms.kjc.BytecodeOptimizer;
import at.dms.kjc.CClass;
import at.dms.kjc.CSourceClass;
import at.dms.kjc.CStdType;
import at.dms.kjc.CodeSequence;
import at.dms.kjc.DefaultFilter;
import at.dms.kjc.JCompilationUnit;
import at.dms.kjc.KjcClassReader;
import at.dms.kjc.KjcEnvironment;
import at.dms.kjc.KjcMessages;
import at.dms.kjc.KjcOptions;
import at.dms.kjc.KjcParser;
import at.dms.kjc.KjcSignatureParser;
import at.dms.kjc.KjcTypeFactory;
import at.dms.util.InconsistencyException;
import at.dms.util.Utils;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.util.NdBaseObject;
import com.sun.java.util.collections.Vector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Runs the Kopi Java compiler on in-memory sources and returns the generated class bytes.
 */
public class NdKopiJavaCompiler extends at.dms.compiler.Compiler implements CompilerSettings, CompressionLevel {
    /**
     * Always 0, whatever the compiler options say.
     */
    public final int getLevel() {
        return 0;
    }

    /**
     * Resolves every name with findSystemClass and ignores the resolve flag, so the compiler sees
     * only classes that the system class loader can supply.
     */
    private static class SystemOnlyClassLoader extends ClassLoader {
        SystemOnlyClassLoader() {}
        protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
            return findSystemClass(name); 
        }
    }
    /**
     * Set by reportTrouble and reportUnpositioned and checked after every pass; compile clears it
     * at the start of each compilation.
     */
    protected boolean hadError;
    /**
     * Replaced with a new KjcOptions by each parseOptions call. verboseMode, reportTrouble,
     * shouldReport and parseComments all read it.
     */
    protected KjcOptions options;

    public void setSourceVersion(int sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public int getSourceVersion() {
        return this.sourceVersion;
    }

    /**
     * Overwritten from the environment at the start of each compile.
     */
    private int sourceVersion = 0;
    /**
     * Returned as is by getWarningFilter while it is non-null.
     */
    private WarningFilter warningFilter = new DefaultFilter();
    /**
     * Shared with the tree's checkInitializers and checkBody calls; generateClasses reads it. It
     * is emptied at the start of compile and again once generateClasses has taken a snapshot.
     */
    private Vector sourceClasses = new Vector(100); // estimated size

    public NdKopiJavaCompiler() {
        super(null, null);
    }

    /**
     * Only the compileWith* entry points are supported; this always throws.
     */
    public boolean run(String[] argv) {
        throw new IllegalStateException("Not implemented.");
    }

    /**
     * Precondition: a classpath and a loader are not both given. Example: classpath "/lib" with
     * two sources gives argv ["-C/lib", name0.java, name1.java] and argvOffset 1. Each file name
     * comes from NdBeanInfo.getShortClassName applied to the source's package name. Source i is
     * then parsed under argv[i+1].
     */
    private CompilationResult compile(String absClasspath, ClassLoader loader, 
                                      SourceUnit[] sourceSet) throws NdJavaCompilationException {
        NdBaseObject.advAssert(absClasspath == null || loader == null);
        // An empty source set prints usage, reports NO_INPUT_FILE and fails before this call
        // parses any options.
        if(sourceSet.length==0) {
            options.usage();
            inform(CompilerMessages.NO_INPUT_FILE);
            throw new NdJavaCompilationException(NdStrings.getString("CompilationFailedNoInputSource"));
        }
        boolean appendStorePath = false;
        int argvOffset = 0;
        int argvLength = sourceSet.length;
        if(absClasspath!=null && absClasspath.length()>0) {
            appendStorePath = true;
            argvLength++;
            argvOffset = 1;
        }
        String[] argv = new String[argvLength]; // Add room for -C option
        if(appendStorePath==true) {
            argv[0] = "-C" + absClasspath;
        }
        for(int ix=0; ix<sourceSet.length; ix++) {
            argv[ix+argvOffset] = NdBeanInfo.getShortClassName(sourceSet[ix].getPackageName()) + ".java";
        }
        // When parsing fails, the message carries the whole space-joined argument line.
        if(!parseOptions(argv)) {
            StringBuffer allArguments = new StringBuffer();
            for(int ax=0; ax<argv.length; ax++) {
                if(ax!=0) {
                    allArguments.append(" ");
                }
                allArguments.append(argv[ax]);
            }
            throw new NdJavaCompilationException(NdStrings.formatOne("CompilationFailedInvalidArgument", allArguments.toString()));
        }
        KjcEnvironment environment;
        if(loader==null) {
            environment = createDefaultEnvironment(options);
        }
        else {
            environment = createLoaderEnvironment(options, loader);
        }
        // hadError and sourceClasses are reset here so that nothing from an earlier compile on
        // this instance leaks into this one.
        hadError = false;
        sourceClasses.setSize(0);
        // index of the source currently being processed, reported on unexpected failures
        int failedSourceIx = -1;
        CompilationResult result = null;
        try {
            setSourceVersion(environment.getSourceVersion());
            initEnvironment(environment);
            if (verboseMode()) {
                inform(CompilerMessages.COMPILATION_STARTED, new Integer(sourceSet.length));
            }
            
            JCompilationUnit[] tree = new JCompilationUnit[sourceSet.length];
            // The proc option is capped at the number of sources.
            if (options.proc > tree.length) {
                options.proc = tree.length;
            }
            // Parse input file into object structure
            for (failedSourceIx=0; failedSourceIx<tree.length; failedSourceIx++) {
                tree[failedSourceIx] = parse(argv[failedSourceIx+argvOffset], sourceSet[failedSourceIx], environment);
                if (hadError) {
                    throw new NdJavaCompilationException(
                        failedSourceIx, NdStrings.formatOne("CompilationFailed", sourceSet[failedSourceIx].getPackageName()));
                }
            }
        
            // With beautify set, all checking passes are skipped and the code goes straight to the
            // nowrite test and class generation.
            if (!options.beautify) { 
                long start = System.currentTimeMillis();
                // join
                for (failedSourceIx=0; failedSourceIx<tree.length; failedSourceIx++) {
                    join(tree[failedSourceIx]);
                    if (hadError) {
                        throw new NdJavaCompilationException(
                            failedSourceIx, NdStrings.formatOne("CompilationFailed", sourceSet[failedSourceIx].getPackageName()));
                    }
                }
                // check interface
                for (failedSourceIx=0; failedSourceIx<tree.length; failedSourceIx++) {
                    checkInterface(tree[failedSourceIx]);
                    if (hadError) {
                        throw new NdJavaCompilationException(
                            failedSourceIx, NdStrings.formatOne("CompilationFailed", sourceSet[failedSourceIx].getPackageName()));
                    }
                }
                if (verboseMode()) {
                    inform(CompilerMessages.INTERFACES_CHECKED, new Long(System.currentTimeMillis() - start));
                }
                // check initializers
                for (failedSourceIx=0; failedSourceIx<tree.length; failedSourceIx++) {
                    checkInitializers(tree[failedSourceIx]);
                    if (hadError) {
                        throw new NdJavaCompilationException(
                            failedSourceIx, NdStrings.formatOne("CompilationFailed", sourceSet[failedSourceIx].getPackageName()));
                    }
                }
                // check bodies
                for (failedSourceIx=0; failedSourceIx<tree.length; failedSourceIx++) {
                    checkBody(tree[failedSourceIx]);
                    if (hadError) {
                        throw new NdJavaCompilationException(
                            failedSourceIx, NdStrings.formatOne("CompilationFailed", sourceSet[failedSourceIx].getPackageName()));
                    }
                    // the tree is no longer needed unless assert conditions are still to be analysed
                    if (!options.java && !options.beautify && environment.getAssertExtension()!=2) {
                        tree[failedSourceIx] = null;
                    }
                }
                // check assert conditions
                if(environment.getAssertExtension()==2) {
                    for (failedSourceIx=0; failedSourceIx<tree.length; failedSourceIx++) {
                        analyseConditions(tree[failedSourceIx]);
                        if (hadError) {
                            throw new NdJavaCompilationException(
                                failedSourceIx, NdStrings.formatOne("CompilationFailed", sourceSet[failedSourceIx].getPackageName()));
                        }
                        if (!options.java && !options.beautify) {
                            tree[failedSourceIx] = null;
                        }
                    }
                }
            }
            // With nowrite set, even a fully checked compilation ends in an exception and produces
            // no result.
            if (options.nowrite) {
                throw new NdJavaCompilationException(NdStrings.getString("CompilationFailedNoCodeGenRequested"));
            }
            NdCompiledClass[] classSet = generateClasses();
            result = new CompilationResult(classSet);
            if (verboseMode()) {
                inform(CompilerMessages.COMPILATION_ENDED);
            }
            CodeSequence.endSession(); // clear cache
        }
        catch(NdJavaCompilationException ex) {
            throw ex;
        }
        catch(java.lang.Throwable ex) {
            // Example: with three sources, a failure during the join of source 1 is reported
            // against sourceSet[1]. A failure after the loops have finished finds the index at 3
            // and gets the generic CompilerError message.
            if(failedSourceIx>=0 && failedSourceIx<sourceSet.length) {
                throw new NdJavaCompilationException(failedSourceIx, 
                    NdStrings.formatOne("CompilationFailed", sourceSet[failedSourceIx].getPackageName()), ex);
            }
            throw new NdJavaCompilationException(NdStrings.getString("CompilerError"), ex);
        }
        finally {
            // remove class loader from classes.
            KjcEnvironment base_environment = createDefaultEnvironment(options);
            initEnvironment(base_environment);
        }
        return result;
    }
    
    /**
     * Classes are located through the classpath held in the options.
     */
    protected KjcEnvironment createDefaultEnvironment(KjcOptions optionsFromCommandLine) {
        KjcClassReader classReader = new KjcClassReader(optionsFromCommandLine.classpath, 
                                                        new KjcSignatureParser());
        // This uses the options.classpath for access.
        return new KjcEnvironment(classReader, 
                                  new KjcTypeFactory(classReader, optionsFromCommandLine.generic), 
                                  optionsFromCommandLine);
    }
    
    protected KjcEnvironment createLoaderEnvironment(KjcOptions optionsFromCommandLine, ClassLoader loader) {
        KjcClassReader classReader = new KjcClassReader(loader, new KjcSignatureParser());
        // Classes are read through the loader instead of optionsFromCommandLine.classpath.
        return new KjcEnvironment(classReader, 
                                  new KjcTypeFactory(classReader, optionsFromCommandLine.generic), 
                                  optionsFromCommandLine);
    }
    
    /**
     * A fresh KjcOptions is created on every call, so settings from an earlier command line do not
     * carry over. It returns false when the command line is rejected.
     */
    public boolean parseOptions(String[] argv) {
        options = new KjcOptions();
        if (!options.parseCommandLine(argv)) {
            return false;
        }
        return true;
    }
    
    /**
     * Takes a snapshot of sourceClasses and then empties the vector. Each class writes its
     * bytecode into a memory stream, and its qualified name is converted so that "com/x/Foo"
     * becomes "com.x.Foo". Format and I/O failures go through reportUnpositioned, which sets
     * hadError, so the loop throws for that index.
     */
    public NdCompiledClass[] generateClasses() throws NdJavaCompilationException {
        CSourceClass[] classSet = getSourceClasses();
        BytecodeOptimizer optimizer = new BytecodeOptimizer(options.optimize);
        sourceClasses.setSize(0);
        Vector definedClassSet = new Vector(classSet.length);
        // generate code
        for (int ix = 0; ix < classSet.length; ix++) {
            try {
                long start = System.currentTimeMillis();
                // The initial 2 KB capacity grows as the stream needs it.
                ByteArrayOutputStream classStream = new ByteArrayOutputStream(2*1024);
                // gen code -> write stream
                classSet[ix].genCode(optimizer, classStream);
                // Add NdCompiledClass to definedClassSet.
                String fullClassName = ((CClass)classSet[ix]).getQualifiedName().replace('/', '.');
                definedClassSet.addElement(new NdCompiledClass(fullClassName, classStream.toByteArray()));
                // Nested classes get no generation message, even in verbose mode.
                if (verboseMode() && !classSet[ix].isNested()) {
                    inform(CompilerMessages.CLASSFILE_GENERATED, 
                           fullClassName,
                           new Long(System.currentTimeMillis() - start));
                }
                classSet[ix] = null; // it can be gc'ed
            } catch (ClassFileFormatException e) {
                e.printStackTrace();
                reportUnpositioned(new UnpositionedError(CompilerMessages.FORMATTED_ERROR, e.getMessage()));
            } catch (IOException e) {
                reportUnpositioned(new UnpositionedError(CompilerMessages.IO_EXCEPTION, "classfile", e.getMessage()));
            }
            // classSet[ix] is cleared only after a successful generation, so its name is still
            // available for the message when generation fails.
            if (hadError) {
                throw new NdJavaCompilationException(
                    ix, NdStrings.formatOne("CompilationFailed", ((CClass)classSet[ix]).getQualifiedName()));
            }
        }
        NdCompiledClass[] compiledClassSet = new NdCompiledClass[definedClassSet.size()];
        definedClassSet.copyInto(compiledClassSet);
        return compiledClassSet;
    }

    /**
     * CStdType.init is a static call, so the environment it receives is state shared beyond this
     * instance. That is why compile re-initialises it in its finally block.
     */
    protected void initEnvironment(KjcEnvironment environment) {
        CStdType.init(this, environment);
    }

    public boolean verboseMode() {
        return options.verbose;
    }

    /**
     * Returns null when parsing fails. A ParserException is reported through reportTrouble. Any
     * other exception prints a stack trace and sets hadError directly. The buffer is closed in
     * every case, and a failure to close it also marks an error.
     */
    protected JCompilationUnit parse(String filename, SourceUnit source, KjcEnvironment environment) {
        InputBuffer buffer = new InputBuffer(filename, source.getReader());
        JCompilationUnit tree;
        long start = System.currentTimeMillis();
        KjcParser parser = new KjcParser(this, buffer, environment);
        try {
            tree = parser.jCompilationUnit();
        } catch (ParserException e) {
            reportTrouble(parser.beautifyParseError(e));
            tree = null;
        } catch (Exception e) {
            e.printStackTrace();
            hadError = true;
            tree = null;
        }
        if (verboseMode()) {
            inform(CompilerMessages.FILE_PARSED, filename, new Long(System.currentTimeMillis() - start));
        }
        try {
            buffer.close();
        } catch (IOException e) {
            reportUnpositioned(new UnpositionedError(CompilerMessages.IO_EXCEPTION, filename, e.getMessage()));
        }
        return tree;
    }

    /**
     * Any PositionedError is routed through reportTrouble, and compile checks hadError afterwards;
     * the other pass wrappers below follow the same pattern.
     */
    protected void join(JCompilationUnit tree) {
        try{
            tree.join(this);
        } catch (PositionedError e) {
            reportTrouble(e);
        }
    }
    
    protected void checkInterface(JCompilationUnit tree) {
        try{
            tree.checkInterface(this);
        } catch (PositionedError e) {
            reportTrouble(e);
        }
    }
    
    /**
     * The tree adds to sourceClasses, which generateClasses later compiles.
     */
    protected void checkInitializers(JCompilationUnit tree) {
        try{
            tree.checkInitializers(this, sourceClasses);
        } catch (PositionedError e) {
            reportTrouble(e);
        }
    }
    
    protected void checkBody(JCompilationUnit tree) {
        long start = System.currentTimeMillis();
        try{
            tree.checkBody(this, sourceClasses);
        } catch (PositionedError e) {
            reportTrouble(e);
        }
        if (verboseMode()) {
            inform(CompilerMessages.BODY_CHECKED, 
                   tree.getFileName(), 
                   new Long(System.currentTimeMillis() - start));
        }
    }
    
    protected void analyseConditions(JCompilationUnit tree) {
        long start = System.currentTimeMillis();
        try{
            tree.analyseConditions();
        } catch (PositionedError e) {
            reportTrouble(e);
        }
        if (verboseMode()) {
            inform(CompilerMessages.CONDITION_CHECKED, 
                   tree.getFileName(), 
                   new Long(System.currentTimeMillis() - start));
        }
    }

    /**
     * Warnings never set hadError. They are shown only if options.warning is non-zero and the
     * filter accepts them. An error tied to a source position sets hadError, while one with
     * TokenReference.NO_REF is only printed.
     */
    public void reportTrouble(PositionedError trouble) {
        if (trouble instanceof CWarning) {
            if (options.warning!=0 && shouldReport((CWarning)trouble)) {
                inform(trouble);
            }
        } else if (trouble.getTokenReference()!=TokenReference.NO_REF) {
            inform(trouble);
            hadError = true;
        } else {
            // no reference token: report the message without flagging an error
            inform(trouble);
        }
    }
    
    /**
     * Unpositioned errors always set hadError.
     */
    public void reportUnpositioned(UnpositionedError trouble) {
        inform(trouble);
        hadError = true;
    }
    
    /**
     * Filter results: 0 hides the warning, 1 shows it, and 2 shows it only if its severity is at
     * most options.warning. For example, with options.warning 1, a severity-2 warning is hidden.
     * Any other result throws InconsistencyException.
     */
    protected boolean shouldReport(CWarning w) {
        switch (getWarningFilter().filter(w)) {
        case 0: return false; 
        case 1: return true; 
        case 2: return w.getSeverityLevel()<=options.warning;
        default: throw new InconsistencyException();
        }
    }

    /**
     * Lazily loads the class named by options.filter through reflection. If that fails, it reports
     * FILTER_NOT_FOUND and falls back to DefaultFilter.
     */
    protected WarningFilter getWarningFilter() {
        if (warningFilter==null) {
            if (options.filter!=null) {
                try {
                    warningFilter = (WarningFilter)Class.forName(options.filter).newInstance();
                } catch (Exception e) {
                    inform(KjcMessages.FILTER_NOT_FOUND, options.filter);
                }
            }
            if (warningFilter==null) {
                warningFilter = new DefaultFilter();
            }
        }
        return warningFilter;
    }

    /**
     * Comments are needed for deprecation checks, or for beautify output that will actually be
     * written.
     */
    public boolean parseComments() {
        return (options.deprecation || (options.beautify && !options.nowrite));
    }

    /**
     * Copies the collected classes into a typed array. The CSourceClass class object is looked up
     * once and then cached in CSourceClass_class.
     */
    public CSourceClass[] getSourceClasses() {
        return (CSourceClass[]) Utils.toArray(sourceClasses, 
            CSourceClass_class==null?(CSourceClass_class=classForName("at.dms.kjc.CSourceClass")):CSourceClass_class);
    }

    /**
     * No loader is passed, so classes resolve through the given classpath.
     */
    public CompilationResult compileWithClasspath(String absClasspath, SourceUnit[] sourceSet) throws NdJavaCompilationException {
        return compile(absClasspath, null, sourceSet); // bottle necked.
    }
    /**
     * Uses a loader that only loads system classes.
     */
    public CompilationResult compileWithSystemLoader(SourceUnit[] sourceSet) throws NdJavaCompilationException {
        return compile(null, new NdKopiJavaCompiler.SystemOnlyClassLoader(), sourceSet); // bottle necked.
    }
    /**
     * Compiles with the given loader; a set classpath is joined with ':' and passed as -C option.
     */
    public CompilationResult compileWithLoader(ClassLoader loader, SourceUnit[] sourceSet) throws NdJavaCompilationException {
        CompilationResult result;
        // Setting a classpath together with a non-null loader passes both to compile, whose
        // advAssert expects at least one of them to be null.
        if(classpath!=null && classpath.length>0) {
            StringBuffer absClasspathBuffer = new StringBuffer();
            for(int ix=0; ix<classpath.length; ix++) {
                if(ix!=0) {
                    absClasspathBuffer.append(":");
                }
                absClasspathBuffer.append(classpath[ix]);
            }
            result = compile(absClasspathBuffer.toString(), loader, sourceSet);
        }
        else {
            result = compile(null, loader, sourceSet);
        }
        return result;
    }
    
    /**
     * Stored by reference; only compileWithLoader reads it.
     */
    private String[] classpath;

    public void setClasspath(String[] classpath) {
         this.classpath = classpath;
    }

    public String[] getClasspath() {
        return classpath;
    }

    /**
     * The encoding, output directory, source, output name, debug and warnings-as-errors settings
     * below are accepted and ignored, and their getters return fixed values.
     */
    public void setEncoding(String encoding) {
    }

    public String getEncoding() {
        return null;
    }

    public void setOutputDir(String outputDir) {
    }

    public String getOutputDir() {
        return null;
    }

    public void setSource(SourceUnit source) {
    }

    public SourceUnit getSource() {
        return null;
    }

    public void setOutputName(String outputName) {
    }

    public String getOutputName() {
        return "";
    }

    public void setDebugInfo(boolean debugInfo) {
    }

    public boolean isDebugInfo() {
        return false;
    }

    public void setWarningsAsErrors(boolean warningsAsErrors) {
    }

    public boolean isWarningsAsErrors() {
        return false;
    }

    /**
     * A missing class is turned into a NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    //----------------------------------------------------------------------------
    // CLASS CONSTANTS
    //----------------------------------------------------------------------------
    static Class CSourceClass_class;

}
