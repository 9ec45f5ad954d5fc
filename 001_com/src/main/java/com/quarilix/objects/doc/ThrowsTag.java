package com.quarilix.objects.doc;

/**
 * Interface to obtain the parts of a throws tag.
 */
public interface ThrowsTag extends DocTag {
    /**
     * Return the name of the exception this throws tag refers to.
     * @return the name of the exception this throws tag refers to.
     */
    String getExceptionName();

    /**
     * Return the text comment of this throws tag.
     * @return the text comment of this throws tag.
     */
    String getExceptionComment();
}
