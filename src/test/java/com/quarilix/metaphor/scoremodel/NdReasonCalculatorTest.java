/*
 * Checks NdReasonCalculator on three scored characteristics whose reason codes are built by
 * item(). options() caps every result at two reasons and varies only the dedupe method and the
 * sort order. The calculator gets its characteristics from a lambda returning the array, and is
 * asked again for each option set. The expected reason names are joined by names() into one
 * comma-separated string.
 */
package com.quarilix.metaphor.scoremodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.util.NdWrappedValueException;

import org.junit.jupiter.api.Test;

class NdReasonCalculatorTest {

    /**
     * The name doubles as the reason code, and Inc and Inc2 share rank 1.
     */
    private static NdScoredCharacteristic item(String name, int rank, double weight) {
        NdReasonCode reason = new NdReasonCode();
        reason.setName(name);
        reason.setCode(name);
        reason.setRank(rank);
        NdScoredCharacteristic item = new NdScoredCharacteristic();
        item.setReasonCode(reason);
        item.setWeight(weight);
        return item;
    }

    private static String names(NdReasonCode[] reasons) {
        StringBuilder sb = new StringBuilder();
        for (NdReasonCode r : reasons) {
            sb.append(sb.length() > 0 ? "," : "").append(r.getName());
        }
        return sb.toString();
    }

    private static NdReasonCalculationOptions options(int dedupe, int sort) {
        NdReasonCalculationOptions options = new NdReasonCalculationOptions();
        options.setDedupeMethod(dedupe);
        options.setSortOrder(sort);
        options.setNumberOfReasons(2);
        return options;
    }

    @Test
    void ranksMergesSortsAndCaps() {
        NdScoredCharacteristic[] items = {item("Inc", 1, 2), item("Debt", 2, 5), item("Inc2", 1, 1)};
        NdReasonCalculator calculator = new NdReasonCalculator();
        calculator.initReasonSource(() -> items);
        // Debt has the largest weight, 5, so descending order puts it first, and the cap of two
        // leaves room for only Inc.
        assertEquals("Debt,Inc", names(calculator.calculateReasons(options(
            NdReasonCalculationOptions.DEDUPE_BY_SUM, NdReasonCalculationOptions.SORT_ORDER_DESCENDING))));
        // With no dedupe and no sort the input order stands, and the cap of two drops Inc2.
        assertEquals("Inc,Debt", names(calculator.calculateReasons(options(
            NdReasonCalculationOptions.DEDUPE_BY_NONE, NdReasonCalculationOptions.SORT_ORDER_NONE))));
        // Dedupe by sum with no sort order is refused with NdWrappedValueException.
        assertThrows(NdWrappedValueException.class, () -> calculator.calculateReasons(options(
            NdReasonCalculationOptions.DEDUPE_BY_SUM, NdReasonCalculationOptions.SORT_ORDER_NONE)));
    }
}
