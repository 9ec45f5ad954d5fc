package com.quarilix.objects.doc;

/**
 * Interface to obtain the parts of a param tag.
 */
public interface ParamTag extends DocTag {
    /**
     * Return the name of the parameter this param tag refers to.
     * @return the name of the parameter this param tag refers to.
     */
    String getParameterName();

    /**
     * Return the text comment of this param tag.
     * @return the text comment of this param tag.
     */
    String getParameterComment();
}
