package com.quarilix.objects.doc;

/**
 * Interface to obtain the parts of a see tag.
 */
public interface SeeTag extends DocTag {
    /**
     * Return the target class name of this see tag.
     * @return the target class name of this see tag.
     */
    String getClassName();

    /**
     * Return the member name of this see tag.
     * @return the member name of this see tag.
     */
    String getMemberName();

    /**
     * Return the parameters of the member target of this see tag.
     * @return the parameters of the member target of this see tag.
     */
    String getMemberParameters();
}
