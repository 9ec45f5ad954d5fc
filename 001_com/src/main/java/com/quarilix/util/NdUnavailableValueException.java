/*
 * Marks a value as unavailable with an optional reason text; its name stays "unavailable", so the
 * base class's name-based equals and hashCode ignore the reason.
 */
package com.quarilix.util;

public class NdUnavailableValueException extends NdValueException {

    private String reasonText;

    public static final String unavailableStr = "unavailable";

    public NdUnavailableValueException(String reasonText) {
        super(unavailableStr);
        this.reasonText = reasonText;
    }

    public String getMessage() {
        String reason = toString();
        String trimmedReason = (reason != null? reason.trim() : null);
        // A single word, with no space or tab, is wrapped by the "SpecialValue" format; text with
        // whitespace is returned unchanged.
        if (trimmedReason == null ||
                (trimmedReason.indexOf(" ") < 0 && trimmedReason.indexOf("\t") < 0)) {
            return NdStrings.format1("SpecialValue", reason);
        }
        else {
            return reason;
        }

    }

    public String toString() {
        return (reasonText == null ? valueText() : reasonText);
    }

    public final String reason() {
        return reasonText;
    }
}
