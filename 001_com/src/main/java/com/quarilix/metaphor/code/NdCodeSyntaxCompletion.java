package com.quarilix.metaphor.code;

import com.quarilix.util.hmi.NdHmiSerializableType;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Identifies a variable, method name, etc. that is applicable in the current location and is
 * suitable to be added as an autocomplete suggestion.
 */
public class NdCodeSyntaxCompletion implements NdHmiSerializableType {
    private String type;
    private String text;
    private String label;
    private String annotation;
    private String localizedText;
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

    public NdCodeSyntaxCompletion(String type, String text, String annotation, String label, String localizedText) {
        this.type = type;
        this.text = text;
        this.annotation = annotation;
        this.label = label;
        this.localizedText = localizedText;
    }    
    
    /**
     * Parses the form produced by serializeValue: five tokens split on '|'. The literal "null"
     * becomes null for annotation, label and localizedText. Fewer than five tokens throws
     * NoSuchElementException, and a field containing '|' shifts every later token.
     */
    public NdCodeSyntaxCompletion(String value) {
        Iterator<String> st = Arrays.asList(value.split("\\|", -1)).iterator();
        
        // The negative split limit keeps empty fields, so each field stays in its own position.
        this.type       = st.next();
        this.text       = st.next();
        this.annotation = st.next();
        if(this.annotation.equals("null")) {
            annotation = null;
        }

        this.label = st.next();
        if(this.label.equals("null")) {
            this.label = null;
        }

        this.localizedText = st.next();
        if(this.localizedText.equals("null")) {
            this.localizedText = null;
        }        
    }    
    
    /**
     * Null fields are written as the text "null", which the parsing constructor turns back into
     * null. The description field is not written, so it never survives a round trip.
     */
    @Override
    public String serializeValue() {
        StringBuilder buf = new StringBuilder();
        
        buf.append(type);
        buf.append('|');
        buf.append(text);
        buf.append('|');
        buf.append(annotation);
        buf.append('|');
        buf.append(label);
        buf.append('|');
        buf.append(localizedText);
        
        return buf.toString();
    }   

    /**
     * Gets the category for this syntax element.
     * @return the category for this syntax element.
     */
    public String getType() {
        return type;
    }
    
    public String getText() {
        return text;
    }
    
    /**
     * Gets an optional annotation, such as the type of a variable.
     * @return an optional annotation, such as the type of a variable.
     */
    public String getAnnotation() {
        return annotation;
    }
    
    /**
     * Falls back to the insertion text when no display label was given.
     */
    public String getLabel() {
        return label != null ? label : text;
    }
    
    public String getLocalizedText() {
        return localizedText;
    }
    
    /**
     * No constructor assigns this field, so it stays null here.
     */
    public String getDescription() {
        return description;
    }
}
