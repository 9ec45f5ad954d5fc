/*
 * Checks that a subclass rejected by the NdDynObjClass constructor with NdDynObjRuntimeException
 * leaves nothing in the model. Afterwards neither rejected name can be looked up, and the model
 * still holds exactly one class, the parent.
 */
package com.quarilix.dynobj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class NdDynObjClassTest {

    private static final NdDynObjMethod[] NO_METHODS = new NdDynObjMethod[0];

    @Test
    void rejectedSubclassIsNotRegistered() {
        NdDynObjModel model = new NdDynObjModel();
        // The parent has no superclass, one STRING property Name, and a value property on Name.
        NdDynObjClass parent = new NdDynObjClass(model, null, "Parent",
            new NdDynObjProperty[] {new NdDynObjProperty(NdDynObjType.STRING, "Name")},
            new NdDynObjValueProperty(NdDynObjType.STRING, "Name"), NO_METHODS);

        // First rejection: the subclass declares a property named Name, which the parent already
        // has.
        assertThrows(NdDynObjRuntimeException.class, () -> new NdDynObjClass(model, parent, "Repeats",
            new NdDynObjProperty[] {new NdDynObjProperty(NdDynObjType.STRING, "Name")}, null, NO_METHODS));
        // Second rejection: the subclass brings its own value property although the parent already
        // has one.
        assertThrows(NdDynObjRuntimeException.class, () -> new NdDynObjClass(model, parent, "SecondValue",
            new NdDynObjProperty[] {new NdDynObjProperty(NdDynObjType.INT, "Size")},
            new NdDynObjValueProperty(NdDynObjType.INT, "Size"), NO_METHODS));

        assertNull(model.getDynObjClassByName("Repeats"));
        assertNull(model.getDynObjClassByName("SecondValue"));
        // One class means only the parent was registered, so both failures happened before any
        // registration.
        assertEquals(1, model.getDynObjClasses().length);
    }
}
