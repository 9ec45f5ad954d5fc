/*
 * Checks how NdScoreModelReturnInfo derives score, count, unexpected count and top reasons from an
 * array of scored characteristics. The score is the sum of partial scores over the first count
 * items, and the count follows the array length until it is set explicitly.
 */
package com.quarilix.metaphor.scoremodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class NdScoreModelReturnInfoTest {

    /**
     * Builds one characteristic per partial score, with reason name and code R0, R1, … and rank
     * i+1; every item is flagged unexpected.
     */
    private static NdScoredCharacteristic[] items(double... partials) {
        NdScoredCharacteristic[] items = new NdScoredCharacteristic[partials.length];
        for (int i = 0; i < partials.length; i++) {
            NdReasonCode reason = new NdReasonCode();
            reason.setName("R" + i);
            reason.setCode("R" + i);
            reason.setRank(i + 1);
            items[i] = new NdScoredCharacteristic();
            items[i].setReasonCode(reason);
            items[i].setPartialScore(partials[i]);
            items[i].setUnexpected(true);
        }
        return items;
    }

    @Test
    void countFollowsTheArrayUntilSetExplicitly() throws Exception {
        NdScoreModelReturnInfo info = new NdScoreModelReturnInfo();
        // Score 6 is 1+2+3.
        info.setScoredCharacteristics(items(1, 2, 3));
        assertEquals(6.0, info.getScore());
        // With four items the count follows to 4 and the score is 1+2+3+4 = 10.
        info.setScoredCharacteristics(items(1, 2, 3, 4));
        assertEquals(4, info.getCharacteristicCount());
        assertEquals(10.0, info.getScore());
        // Shrinking to two items gives 1+2 = 3, so the count tracked the array again instead of
        // staying at 4.
        info.setScoredCharacteristics(items(1, 2));
        assertEquals(3.0, info.getScore());
        // Once the count is set explicitly to 1, only the first item is summed: score 1.
        info.setCharacteristicCount(1);
        assertEquals(1.0, info.getScore());
    }

    @Test
    void firstScoreAddsEachCharacteristicOnce() throws Exception {
        NdScoreModelReturnInfo info = new NdScoreModelReturnInfo();
        List<Object> seen = new ArrayList<>();
        // Keeps only score and unexpectedCount events, written as name=new value.
        info.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("score") || evt.getPropertyName().equals("unexpectedCount"))
                seen.add(evt.getPropertyName() + "=" + evt.getNewValue());
        });
        info.setScoredCharacteristics(items(5, 3));
        // Exactly one event each, score 5+3 = 8.0 and unexpectedCount 2, so no characteristic was
        // added twice.
        assertEquals(List.of("score=8.0", "unexpectedCount=2"), seen);
        assertEquals(8.0, info.getScore());
        assertEquals(2, info.getUnexpectedCount());
    }

    @Test
    void reducingFromTheArrayLengthDropsTheRestFromReasons() throws Exception {
        NdScoreModelReturnInfo info = new NdScoreModelReturnInfo();
        info.setScoredCharacteristics(items(1, 2, 3));
        // Cutting the count from 3 to 2 gives score 1+2 = 3 and two top reasons, so the third item
        // drops out of both.
        info.setCharacteristicCount(2);
        assertEquals(3.0, info.getScore());
        assertEquals(2, info.getTopReasons().length);
    }
}
