package com.quarilix.util.data.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class NdCsvParserTest {

    @Test
    void parsesQuotedFieldsWithCommasAndDoubledQuotes() {
        String[][] rows = NdCsvParser.parseString("a,\"x,\"\"y\"\"\"\nb,c");
        assertArrayEquals(new String[] {"a", "x,\"y\""}, rows[0]);
        assertArrayEquals(new String[] {"b", "c"}, rows[1]);
    }
}
