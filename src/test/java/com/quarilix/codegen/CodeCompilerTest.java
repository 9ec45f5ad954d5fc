package com.quarilix.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.objects.java6.Java6Support;
import com.quarilix.objects.java6.Java6SupportProvider;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class CodeCompilerTest {

    /**
     * The parent is the test's own class loader, so generated code can resolve JDK and classpath
     * types.
     */
    private static NdGeneratedClassLoader newLoader() {
        return NdGeneratedClassLoader.create(CodeCompilerTest.class.getClassLoader());
    }

    @Test
    void compilesLoadsAndRuns() throws Exception {
        NdGeneratedClassLoader loader = newLoader();
        NdCompiledClass[] compiled = new CodeCompiler().compileUnits(loader, new SourceContent[] {
            new SourceContent("Hello", "p", "package p; public class Hello { public String hi() { return \"hi\"; } }") });
        // The first compiled result is defined in the loader and its Class is returned, then used
        // by reflection.
        Class<?> hello = CodeCompiler.loadCompiledClass(loader, compiled[0]);
        assertEquals("hi", hello.getMethod("hi").invoke(hello.getDeclaredConstructor().newInstance()));
    }

    @Test
    void compilesUnitsThatReferToEachOther() throws Exception {
        NdGeneratedClassLoader loader = newLoader();
        NdCompiledClass[] compiled = new CodeCompiler().compileUnits(loader, new SourceContent[] {
            new SourceContent("A", "q", "package q; public class A { public String a() { return new B().b(this); } }"),
            new SourceContent("B", "q", "package q; public class B { String b(A a) { return \"ab\"; } }") });
        // A calls B's package-private b, which compiles only because both units sit in package q
        // and are compiled in one call. The call yields one result per unit.
        assertEquals(2, compiled.length);
        // All results are defined before loadClass("q.A"), so B is present when A links to it.
        CodeCompiler.loadCompiledClasses(loader, compiled);
        Class<?> a = loader.loadClass("q.A");
        assertEquals("ab", a.getMethod("a").invoke(a.getDeclaredConstructor().newInstance()));
    }

    @Test
    void syntaxErrorNamesTheUnitAndAddsNothing() {
        NdGeneratedClassLoader loader = newLoader();
        // The class count is taken before the failing compile, so the check at 141 shows that the
        // failure defined no class.
        int before = loader.getGeneratedClasses().length;
        NdJavaCompilationException e = assertThrows(NdJavaCompilationException.class, () ->
            new CodeCompiler().compileUnits(loader, new SourceContent[] {
                new SourceContent("Bad", "p", "package p; public class Bad { int x = ; }") }));
        assertTrue(e.getMessage().contains("Bad"), e.getMessage());
        assertEquals(before, loader.getGeneratedClasses().length);
        assertFalse(loader.isClassDefined("p.Bad"));
    }

    @Test
    void driverCompilesThroughTheSameCompiler() throws Exception {
        NdGeneratedClassLoader loader = newLoader();
        NdCompiledClass[] compiled = new CompilationDriver().compileString(loader, "r", "R",
            "package r; public class R { public String toString() { return \"r\"; } }");
        assertEquals("r", CompilationDriver.loadCompiledClass(loader, compiled[0]).getDeclaredConstructor().newInstance().toString());
    }

    @Test
    void driverCompilesThroughTheEclipseCompiler() throws Exception {
        NdGeneratedClassLoader loader = newLoader();
        CompilationDriver driver = new CompilationDriver();
        // Changes this driver's compiler choice. The same driver is then used for both the good
        // compile and the failing compile below.
        driver.setCompilerVersion(Java6SupportProvider.COMPILER_SELECT_DEFAULT);
        NdCompiledClass[] compiled = driver.compileString(loader, "e", "E",
            "package e; public class E { public String toString() { return \"e\"; } }");
        assertEquals("e", CompilationDriver.loadCompiledClass(loader, compiled[0]).getDeclaredConstructor().newInstance().toString());
        NdJavaCompilationException e = assertThrows(NdJavaCompilationException.class, () ->
            driver.compileString(loader, "e", "Bad", "package e; public class Bad { int x = ; }"));
        assertTrue(e.getMessage().contains("Bad"), e.getMessage());
    }

    @Test
    void eclipseCompilerReportsOnlyTheLatestCompilation() throws Exception {
        NdGeneratedClassLoader loader = newLoader();
        JavaCompiler job = Java6Support.getCompiler(Java6SupportProvider.COMPILER_SELECT_DEFAULT);
        // The shared job starts with its compiled-class setting at null before the first compile.
        job.setCompiledClasses(null);
        CodeCompiler compiler = new CodeCompiler();
        compiler.compile(job, loader, new SourceContent[] {
            new SourceContent("F1", "", "public class F1 { }") });
        NdCompiledClass[] second = compiler.compile(job, loader, new SourceContent[] {
            new SourceContent("F2", "", "public class F2 { }") });
        // After F1 and then F2 go through the same job, the second result holds only F2, not F1 as
        // well.
        assertEquals(1, second.length);
        assertEquals("F2", second[0].getFullClassName());
        // A failed compile leaves an error behind in the job, and the next call must not report
        // it.
        assertThrows(NdJavaCompilationException.class, () -> compiler.compile(job, loader, new SourceContent[] {
            new SourceContent("Bad1", "", "public class Bad1 { int x = ; }") }));
        NdJavaCompilationException e = assertThrows(NdJavaCompilationException.class, () ->
            compiler.compile(job, loader, new SourceContent[] {
                new SourceContent("F3", "", "public class F3 { }"),
                new SourceContent("Bad2", "", "public class Bad2 { int x = ; }") }));
        // F3 at index 0 compiles and Bad2 at index 1 fails, so the failed index is 1. The message
        // must not carry Bad1's error from the previous call.
        assertEquals(1, e.getFailedSourceIndex());
        assertFalse(e.getMessage().contains("Bad1"), e.getMessage());
    }

    @Test
    void generatorIndentsBlocksAndMembers() {
        StringWriter out = new StringWriter();
        NdJavaClassGenerator g = new NdJavaClassGenerator(new PrintWriter(out));
        g.appendLine("class A");
        g.beginBlock();
        g.appendLine("int m;");
        g.endBlock();
        String nl = System.lineSeparator();
        // beginBlock writes "{" on its own line and indents the following lines by one tab.
        // endBlock removes the indent and writes "}". Every line ends with the platform line
        // separator.
        assertEquals("class A" + nl + "{" + nl + "\tint m;" + nl + "}" + nl, out.toString());
    }
}
