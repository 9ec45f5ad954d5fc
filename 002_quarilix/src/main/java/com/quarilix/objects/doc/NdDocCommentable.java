package com.quarilix.objects.doc;

/**
 *  An interface used to identify classes that can be associated with a
 *  {@link NdDocComment}.
 */
public interface NdDocCommentable
{
    /**
     *  Gets the DocComment associated with this class.
     *
     * @return Value of property docComment.
     */
    public NdDocComment getDocComment();
}
