/*
 * Checks the Java binding of the external class layer. An NdExternalJavaClassProvider added to a
 * registry finds Person by name, describes its members and invokes them through runtime bindings.
 * An unknown class name must raise NdClassImportException. newRegistry supplies minimal engine
 * info and a registry whose implementation type mapper is null. CONTEXT is a proxy that throws on
 * any call, so any use of the execution context by the binding fails the test.
 */
package com.quarilix.objects.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.objects.base.ExternalClassProviderRegistry;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdDefaultExternalContext;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalObject;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdImplementationTypeMapper;
import com.quarilix.objects.base.NdSetOperationEngineInfo;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class NdExternalJavaClassTest {

    /**
     * Person has one read-write property through getName and setName and one other method, add.
     * The test expects exactly one property and one method, so the accessors are not also listed
     * as methods.
     */
    public static class Person {
        private String name;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int add(int a, int b) { return a + b; }
    }

    /** The host's side: the engine info the registry delegates to, and a registry over it. */
    private static ExternalClassProviderRegistry newRegistry() {
        // Each method returns an empty array, "test" or 0, which is enough for the registry to be
        // built.
        NdSetOperationEngineInfo engine = new NdSetOperationEngineInfo() {
            public String getExecutionEnvironmentDescriptor() { return "test"; }
            public Object[] getSetOperationCandidates(NdExternalTypeDescriptor t) { return new Object[0]; }
            public Object[] getExternalSetOperationCandidates(NdExternalTypeDescriptor t) { return new Object[0]; }
            public int getPropertyMappingLevel() { return 0; }
        };
        // The anonymous subclass is where getImplementationTypeMapper gets its value, here null.
        return new ExternalClassProviderRegistry(engine) {
            public NdImplementationTypeMapper getImplementationTypeMapper() { return null; }
        };
    }

    /** A host execution context; the Java binding must not need anything from it. */
    private static final NdExecutionContext CONTEXT = (NdExecutionContext) Proxy.newProxyInstance(
        NdExecutionContext.class.getClassLoader(), new Class[] {NdExecutionContext.class},
        (proxy, method, args) -> { throw new UnsupportedOperationException(method.getName()); });

    @Test
    void describesAndInvokesAJavaClass() throws Exception {
        ExternalClassProviderRegistry registry = newRegistry();
        registry.addClassProvider(new NdExternalJavaClassProvider());
        // Looking up by the provider's class returns the provider just added.
        NdExternalClassProvider provider = registry.lookupClassProvider(NdExternalJavaClassProvider.class);
        NdExternalClass person = provider.findExternalClass(Person.class.getName());

        NdExternalProperty[] properties = person.getDeclaredProperties();
        NdExternalMethod[] methods = person.getDeclaredMethods();
        assertEquals(1, properties.length);
        assertEquals("name", properties[0].getName());
        assertEquals(1, methods.length);
        assertEquals("add", methods[0].getName());

        // createInstance gets the throwing context and two nulls, and yields the object that later
        // calls act on.
        NdExternalObject ann = person.getRuntimeBinding().createInstance(CONTEXT, null, null);
        NdExternalTypeDescriptor intType = NdExternalJavaClassProvider.getTypeDescriptor(int.class);
        // The method is found by name and parameter types, here two ints described by
        // getTypeDescriptor(int.class).
        NdExternalMethod add = person.lookupMethod(null, "add", new NdExternalTypeDescriptor[] {intType, intType});
        // The boxed 2 and 3 are passed through invokeExternalMethod, and add returns 5.
        assertEquals(5, new NdDefaultExternalContext().invokeExternalMethod(
            add.getRuntimeBinding(), CONTEXT, ann, new Object[] {2, 3}));

        NdExternalProperty name = person.lookupProperty("name");
        // Writes through the setter's binding, then reads back through the getter's binding with
        // an empty argument array.
        name.getWriteMethod().getRuntimeBinding().invoke(CONTEXT, ann, new Object[] {"Ann"});
        assertEquals("Ann", name.getReadMethod().getRuntimeBinding().invoke(CONTEXT, ann, new Object[0]));

        // An unknown method name throws NoSuchMethodException.
        assertThrows(NoSuchMethodException.class,
            () -> person.lookupMethod(null, "sub", new NdExternalTypeDescriptor[] {intType, intType}));
        // The registry must map the implementation class back to the same NdExternalClass
        // instance.
        assertSame(person, registry.getExternalClassForImplementation(person.getImplementationClass()));
    }

    /** The provider contract reports a class that can't be found as NdClassImportException. */
    @Test
    void unknownClassIsAnImportFailure() {
        assertThrows(NdClassImportException.class,
            () -> new NdExternalJavaClassProvider().findExternalClass("com.quarilix.NoSuchClass"));
    }
}
