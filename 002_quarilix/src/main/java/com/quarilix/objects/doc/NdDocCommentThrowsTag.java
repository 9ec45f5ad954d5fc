package com.quarilix.objects.doc;

/**
 *  A {@link NdDocCommentTag} that represents exception information.
 */
public interface NdDocCommentThrowsTag extends NdDocCommentTag
{
    /**
     *  Gets the name of the exception, e.g. <i>BlahException</i>.
     *
     * @return The name of the exception
     */
    String getExceptionName();

    /**
     *  Gets the text describing the exception, e.g.
     *  <i>Thrown when blah blah</i>.
     *
     * @return The text describing the exception
     */
    String getExceptionDescription();
}
