/*
 * Holds one completion proposal (a type, the inserted text, an optional annotation and an optional
 * label) and converts it to and from a pipe-separated string. The string constructor reads the
 * tokens back in the order serializeValue writes them: type, text, annotation, label.
 */
package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.util.Arrays;
import java.util.Iterator;

public class NdCodeSyntaxCompletion implements NdHmiSerializableType {

    private String type;
    private String text;
    private String label;
    private String annotation;
    private String description;

    public NdCodeSyntaxCompletion(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public NdCodeSyntaxCompletion(String type, String text, String annotation) {
        this.type = type;
        this.text = text;
        this.annotation = annotation;
    }

    public NdCodeSyntaxCompletion(String type, String text, String annotation, String label) {
        this.type = type;
        this.text = text;
        this.annotation = annotation;
        this.label = label;
    }

    /**
     * Expects all four tokens; empty fields are kept in place, but a field that contains "|"
     * shifts the others and can run out of tokens.
     */
    public NdCodeSyntaxCompletion(String serializedValue) {
        // The -1 limit keeps trailing empty tokens, so "a|b||" still yields four tokens, the last
        // two empty.
        Iterator<String> tokenizer = Arrays.asList(serializedValue.split("\\|", -1)).iterator();
        this.type = tokenizer.next();
        this.text = tokenizer.next();
        this.annotation = tokenizer.next();
        // serializeValue writes a null annotation as the literal "null", so mapping it back
        // restores null; an annotation really spelled "null" also comes back as null.
        if (annotation.equals("null")) {
            annotation = null;
        }
        this.label = tokenizer.next();
        if (label.equals("null")) {
            label = null;
        }
    }

    /**
     * Writes type|text|annotation|label; StringBuffer turns null fields into "null", which the
     * string constructor maps back for annotation and label only.
     */
    public String serializeValue() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(type).append("|");
        buffer.append(text).append("|");
        buffer.append(annotation).append("|");
        buffer.append(label);
        return buffer.toString();
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getAnnotation() {
        return annotation;
    }

    /**
     * Falls back to the text when no label was given, e.g. a completion built with ("keyword",
     * "while") shows "while".
     */
    public String getLabel() {
        return (label!=null ? label : text);
    }

    public String getDescription() {
        return description;
    }
}
