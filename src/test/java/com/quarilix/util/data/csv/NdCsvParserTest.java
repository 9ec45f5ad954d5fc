/*
 * Checks NdCsvParser on quoted fields, on a quote inside an unquoted value, and on a stream whose
 * bytes come from two sources.
 */
package com.quarilix.util.data.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.jupiter.api.Test;

class NdCsvParserTest {

    @Test
    void parsesQuotedFieldsWithCommasAndDoubledQuotes() {
        // The second field is quoted, so its comma stays inside it and each doubled quote becomes
        // one quote, giving x,"y".
        String[][] rows = NdCsvParser.parseString("a,\"x,\"\"y\"\"\"\nb,c");
        assertArrayEquals(new String[] {"a", "x,\"y\""}, rows[0]);
        assertArrayEquals(new String[] {"b", "c"}, rows[1]);
    }

    @Test
    void quoteInsideAnUnquotedValueKeepsTheColumnCount() {
        // The quote after 5 must not open a quoted field that swallows the comma; the row keeps
        // two fields, the second being disk.
        String[][] rows = NdCsvParser.parseString("5\" floppy,disk");
        assertEquals(2, rows[0].length);
        assertEquals("disk", rows[0][1]);
    }

    @Test
    void streamIsReadToItsEnd() throws Exception {
        // The rows arrive from two streams in turn, so stopping after the first would lose the c,d
        // row.
        String[][] rows = NdCsvParser.parseStream(new SequenceInputStream(
            new ByteArrayInputStream("a,b\n".getBytes("UTF-8")), new ByteArrayInputStream("c,d".getBytes("UTF-8"))));
        assertEquals(2, rows.length);
        assertArrayEquals(new String[] {"c", "d"}, rows[1]);
    }
}
