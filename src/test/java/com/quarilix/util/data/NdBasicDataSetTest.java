/*
 * Checks where createSubset starts and that getRecords agrees with getRecord for the same index.
 */
package com.quarilix.util.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarilix.util.data.csv.NdCsv2DStringArrayDataSet;
import com.quarilix.util.data.csv.NdCsvStringArrayRecord;

import org.junit.jupiter.api.Test;

class NdBasicDataSetTest {

    @Test
    void subsetStartsAtTheStartIndex() {
        // Five rows are given, but subset record 0 is "b". So the first row "h" is not a record,
        // and the records a, b, c, d have indices 0 to 3.
        NdCsv2DStringArrayDataSet set = new NdCsv2DStringArrayDataSet(
            new String[][] { {"h"}, {"a"}, {"b"}, {"c"}, {"d"} }, "s");
        // Start 1 and count 2 pick records b and c.
        NdDataSet subset = set.createSubset(1, 2);
        assertEquals(2, subset.getRecordCount());
        assertArrayEquals(new String[] {"b"}, ((NdCsvStringArrayRecord) subset.getRecord(0)).getColumnValues());
        assertArrayEquals(new String[] {"c"}, ((NdCsvStringArrayRecord) subset.getRecord(1)).getColumnValues());
        // getRecords(3, 1) returns one record, the same one getRecord(3) gives, d.
        assertEquals(set.getRecord(3), set.getRecords(3, 1)[0]);
    }
}
