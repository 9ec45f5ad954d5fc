package com.quarilix.objects.doc;

/**
 * This class represents the methods contained in the link tag.
 * A link tag is typically used in an inline tag which is contained
 * within raw text.
 */
public interface DocLinkTag extends DocTag
    {
    /**
     * This method returns the target reference of the link.
     */
    public String getTarget();
    
    /**
     * This method returns the label for this link tag.
     */
    public String getLabel();
    }
