package com.quarilix.dynobj.xml.sax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;

import org.junit.jupiter.api.Test;

class NdDynObjModelXMLSAXFactoryTest {

    private static String text(Object value) throws Exception {
        return value instanceof NdDynObjObject
            ? ((NdDynObjObject) value).getPropertyValueAsString("$value").trim() : (String) value;
    }

    private static void assertCfg(NdDynObjModel model) throws Exception {
        NdDynObjObject root = model.getDynObjObjects()[0];
        assertEquals("Cfg", root.getDynObjClass().getName());
        assertEquals("x", text(root.getPropertyValue("name")));
        assertEquals(2, root.getPropertyCount("Item"));
        assertEquals("a", text(root.getPropertyValue("Item", 0)));
        assertEquals("b", text(root.getPropertyValue("Item", 1)));
    }

    @Test
    void readsXmlAndWritesItBack() throws Exception {
        NdDynObjModelXMLSAXFactory factory = new NdDynObjModelXMLSAXFactory();
        NdDynObjModel model = factory.newDynObjectModelFromXML(
            new StringBuffer("<Cfg name=\"x\"><Item>a</Item><Item>b</Item></Cfg>"));
        assertCfg(model);
        String xml = factory.newXMLDocumentFromDynObjectModel(model, null);
        assertFalse(xml.contains("$value"), xml);
        assertCfg(factory.newDynObjectModelFromXML(new StringBuffer(xml)));
    }
}
