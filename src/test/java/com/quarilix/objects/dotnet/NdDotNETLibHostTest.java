package com.quarilix.objects.dotnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.NdWrappedRuntimeException;
import org.junit.jupiter.api.Test;

/** The .NET bridge finds no host on this JVM. */
class NdDotNETLibHostTest {
    @Test
    void answersFalseAndStrictFormThrows() {
        assertFalse(NdDotNETLib.isDotNETSupportEnabled());
        // Forcing initialization finds no host either.
        assertFalse(NdDotNETLib.isDotNETSupportEnabledForceInitialization());
        NdWrappedRuntimeException e = assertThrows(NdWrappedRuntimeException.class,
                () -> NdDotNETLib.isDotNETSupportEnabled(true));
        assertInstanceOf(NdDotNETSupportException.class, e.getSourceThrowable());
        // a class that was never loaded is assignable to and from nothing
        assertFalse(NdDotNETLib.isClassAssignableFrom(null, String.class));
    }

    /** Without a host the lists are plain Java lists: a test leaves them as they are, addAll appends. */
    @Test
    void listsKeepWhatIsTestedAndAddAllAppends() {
        // Three elements go into a list created with 2, and both size and the last index must
        // still match.
        SerializableObjectList objects = NdDotNETLib.newSerializableObjectList(2);
        objects.add("a");
        objects.addAll(new Object[] {"b", "c"});
        assertTrue(objects.contains("a"));
        // contains is called twice on purpose; the size check after it shows that neither call
        // changed the list.
        assertTrue(objects.contains("a"));
        assertEquals(3, objects.size());
        // addAll appends at the end, so c lands at index 2.
        assertEquals("c", objects.get(2));
    }
}
