/*
 * Runs the same XPath checks against three builder implementations loaded by class name: prefix
 * registration, node selection, boolean evaluation, and the exceptions for a non-node result and a
 * malformed expression.
 */
package com.quarilix.util.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Element;

class NdXPathExpressionBuilderFactoryTest {

    @ParameterizedTest
    @ValueSource(strings = {
        "com.quarilix.util.xpath.java.NdJavaXPathExpressionBuilder",
        "com.quarilix.util.xpath.jaxen.NdJaxenExpressionBuilder",
        "com.quarilix.util.xpath.xalan.NdXalanExpressionBuilder" })
    void selectsPrefixedNodesAndRefusesMalformedExpression(String builderClass) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so the p:a elements carry urn:p and getLocalName gives a
        // rather than null.
        dbf.setNamespaceAware(true);
        String xml = "<r xmlns:p='urn:p'><p:a/><b/><p:a/></r>";
        Element root = dbf.newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

        NdXPathExpressionBuilder builder = NdXPathExpressionBuilderFactory.createBuilder(builderClass);
        assertEquals(builderClass, builder.getClass().getName());
        if (builderClass.endsWith("NdXalanExpressionBuilder")) {
            // Xalan takes prefixes from the document's own declarations and refuses registration
            assertThrows(RuntimeException.class, () -> builder.registerPrefix("p", "urn:p"));
        }
        else {
            builder.registerPrefix("p", "urn:p");
        }
        // The document holds two p:a elements around one b, so both selectNodes and getNodeList
        // must find 2, and index 1 is the second p:a.
        NdXPathExpression expr = builder.compile("/r/p:a");
        Object[] nodes = expr.selectNodes(root);
        assertEquals(2, nodes.length);
        assertEquals(2, expr.getNodeList(root).length);
        assertEquals("a", expr.getNodeList(root)[1].getLocalName());
        assertTrue(builder.compile("count(/r/p:a) = 2").booleanValue(root));
        // count yields a number, not a node set, so asking for its node list must fail with
        // NdXPathException.
        assertThrows(NdXPathException.class, () -> builder.compile("count(/r/p:a)").getNodeList(root));

        // The unclosed predicate must fail, whether at compile or at selection, since both calls
        // sit inside the lambda.
        assertThrows(NdXPathException.class, () -> builder.compile("/r/p:a[").selectNodes(root));
    }
}
