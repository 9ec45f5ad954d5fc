/*
 * Compiles source units in memory with the standard javax.tools JavaCompiler and returns the
 * results as NdCompiledClass objects instead of writing files. Each source is wrapped together
 * with its position in the input array, so a diagnostic can be traced back to its unit.
 * Diagnostics are formatted into a character buffer, which becomes the exception message when
 * compilation fails. Classes already held by a loader that provides generated classes are passed
 * to the in-memory file manager, so the new sources can refer to them.
 */
package com.quarilix.codegen;

import com.quarilix.util.NdSystemProperties;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;

public class NdJava6Compiler implements CompilerSettings, CompressionLevel {

    public NdJava6Compiler(JavaCompiler compiler) {
        this.compiler = compiler;
    }

    public final int getLevel() {
        return 2;
    }

    public void setClasspath(String[] classPath) {
        this.options = classPath;
    }

    public String[] getClasspath() {
        return options;
    }

    public void setEncoding(String encoding) {
        this.outputDirectory = encoding;
    }

    public String getEncoding() {
        return outputDirectory;
    }

    public void setOutputDir(String outputDir) {
        this.classPath = outputDir;
    }

    public String getOutputDir() {
        return classPath;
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

    public void setDebugInfo(boolean level) {
        // compile reads this flag to choose between -g and -g:none.
        this.debugInfo = level;
    }

    public boolean isDebugInfo() {
        return debugInfo;
    }

    public void setWarningsAsErrors(boolean flag) {
    }

    public boolean isWarningsAsErrors() {
        return false;
    }

    /**
     * Supplied by the caller, and used for every compile call.
     */
    private final JavaCompiler compiler;

    private String[] options;
    private String outputDirectory;
    private String classPath;
    private boolean debugInfo;

    /**
     * Writes every diagnostic onto one shared writer and records the source index of the first
     * diagnostic reported, whatever its kind.
     */
    private static final class PrintingDiagnosticListener implements DiagnosticListener<JavaFileObject> {

        PrintingDiagnosticListener(PrintWriter writer) {
            this.writer = writer;
        }

        public void report(Diagnostic<? extends JavaFileObject> diagnostic) {
            JavaFileObject sourceFile = diagnostic.getSource();
            int sourceIndex;
            // Only wrapped sources carry an index; any other source, or none, counts as
            // UNKNOWN_SOURCE.
            if (sourceFile instanceof SourceFileObject2)
                sourceIndex = ((SourceFileObject2)sourceFile).getIndex();
            else
                sourceIndex = NdJavaCompilationException.UNKNOWN_SOURCE;
            // A blank line separates messages, and none comes before the first.
            if (!first) {
                writer.println();
            } else {
                first = false;
                failedSourceIndex = sourceIndex;
            }
            // Outside debug mode, a heading naming the source file comes before each message whose
            // source is known. In debug mode, the line and column are appended instead.
            if (!NdSystemProperties.isDebugModeEnabled() && sourceIndex != NdJavaCompilationException.UNKNOWN_SOURCE) {
                writer.println(NdStrings.formatOne("CompilationFailed", ((SourceFileObject2)sourceFile).
                        getSimpleName()));
            }
            // Both warning kinds use the warning format. Any kind other than ERROR, such as NOTE
            // or OTHER, uses the info format.
            if (diagnostic.getKind() == Diagnostic.Kind.WARNING ||
                    diagnostic.getKind() == Diagnostic.Kind.MANDATORY_WARNING) {
                // A null locale makes getMessage use the default locale.
                writer.print(NdStrings.formatOne("NativeJavaCompilationWarning", diagnostic.
                        getMessage(null)));
            } else {
                if (diagnostic.getKind() == Diagnostic.Kind.ERROR)
                    writer.print(NdStrings.formatOne("NativeJavaCompilationError", diagnostic.
                            getMessage(null)));
                else
                    writer.print(NdStrings.formatOne("NativeJavaCompilationInfo", diagnostic.
                            getMessage(null)));
            }
            if (NdSystemProperties.isDebugModeEnabled() &&
                    sourceIndex != NdJavaCompilationException.UNKNOWN_SOURCE) {
                writer.print(" ");
                writer.print(NdStrings.formatTwo("AtLineAtColumn", Long.toString(diagnostic.
                        getLineNumber()), Long.toString(diagnostic.getColumnNumber())));
            }
        }

        public int getFailedSourceIndex() {
            return failedSourceIndex;
        }

        private final PrintWriter writer;

        private boolean first = true;

        /**
         * Stays -1 if nothing is reported.
         */
        private int failedSourceIndex = NdJavaCompilationException.UNKNOWN_SOURCE;
    }

    public CompilationResult compile(ClassLoader loader, SourceUnit[] units) throws NdJavaCompilationException {
        try {
            ArrayList<SourceFileObject2> files = new ArrayList<SourceFileObject2>(units.length);
            for (int I = 0; I < units.length; I++)
                files.add(new SourceFileObject2(units[I], I));
            CharArrayWriter buffer = new CharArrayWriter();
            PrintWriter writer = new PrintWriter(buffer);
            PrintingDiagnosticListener listener = new PrintingDiagnosticListener(writer);
            final NdCompiledClass[] existingClasses;
            // Loaders that do not provide generated classes contribute null.
            if (loader instanceof NdGeneratedClassProvider)
                existingClasses = ((NdGeneratedClassProvider)loader).getGeneratedClasses();
            else
                existingClasses = null;
            // The same listener goes to both the file manager and the task, so all diagnostics end
            // up in one buffer.
            InMemoryFileManager manager = new InMemoryFileManager(compiler, listener, null, null, loader,
                    files, existingClasses);
            try {
                CharArrayWriter optionWriter = new CharArrayWriter();
                boolean status;
                try {
                    ArrayList<String> arguments = new ArrayList<String>();
                    // Annotation processing is turned off.
                    arguments.add("-proc:none");
                    if (isDebugInfo())
                        arguments.add("-g");
                    else
                        arguments.add("-g:none");
                    // The compiler's additional output goes to optionWriter, not to the diagnostic
                    // buffer. A null classes argument means no classes are named for annotation
                    // processing.
                    JavaCompiler.CompilationTask task = compiler.getTask(optionWriter, manager, listener, arguments,
                            null, files);
                    // call returns false when any source failed to compile.
                    status = task.call();
                } finally {
                    // The writer is closed before its text is read; a CharArrayWriter still
                    // returns its content after close.
                    optionWriter.close();
                }
                if (!status) {
                    // The compiler's extra output is added to the message only in debug mode, and
                    // only when it is not empty.
                    if (NdSystemProperties.isDebugModeEnabled()) {
                        String optionString = optionWriter.toString();
                        if (optionString.length() > 0) {
                            writer.println();
                            writer.println(NdStrings.getString("NativeCompilerOutput"));
                            writer.println(optionString);
                        }
                    }
                    // Flushes so all the formatted text is in the buffer before toString reads it.
                    writer.flush();
                    throw new NdJavaCompilationException(listener.getFailedSourceIndex(), buffer.toString());
                }
                // The classes the file manager collected in memory during the task.
                NdCompiledClass[] compiledClasses = manager.getCompiledClasses();
                return new CompilationResult(compiledClasses);
            } finally {
                // The writer and file manager are closed on success and failure alike. An
                // IOException from closing the manager becomes a compilation exception.
                writer.close();
                try {
                    manager.close();
                } catch (IOException e1) {
                    throw new NdJavaCompilationException(e1);
                }
            }
        } catch (RuntimeException e2) {
            // Any runtime exception raised above is wrapped with a generic failure message.
            throw new NdJavaCompilationException(NdStrings.getString("FailedToPerformNativeCompilation"), e2);
        }
    }
}
