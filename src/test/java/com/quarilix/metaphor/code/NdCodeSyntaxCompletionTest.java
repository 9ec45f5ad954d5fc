/*
 * Checks that an NdCodeSyntaxCompletion and an NdCodeSyntaxError survive serializeValue followed
 * by the constructor that takes its result. An empty string must stay empty and a null must stay
 * null, rather than one turning into the other.
 */
package com.quarilix.metaphor.code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class NdCodeSyntaxCompletionTest {

    @Test
    void emptyFieldsSurviveTheRoundTrip() {
        NdCodeSyntaxCompletion completion = new NdCodeSyntaxCompletion(
            new NdCodeSyntaxCompletion("keyword", "while", "", "while loop", null).serializeValue());
        assertEquals("while", completion.getText());
        assertEquals("", completion.getAnnotation());
        assertEquals("while loop", completion.getLabel());
        assertNull(completion.getLocalizedText());

        // An error with an empty message must keep its empty message and its offsets 3 and 7.
        NdCodeSyntaxError error = new NdCodeSyntaxError(new NdCodeSyntaxError(3, 7, "").serializeValue());
        assertEquals("", error.getMessage());
        assertEquals(3, error.getStartOffset());
        assertEquals(7, error.getEndOffset());
    }
}
