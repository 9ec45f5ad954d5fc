/*
 * Forces the kind to "@throws" whatever name the tag was created with. It reads the exception name
 * and description from the value of its first inline child: for "IOException if closed" the name
 * is "IOException" and the description "if closed".
 */
package com.quarilix.objects.doc;

class NdDocCommentThrowsTagImpl extends NdDocCommentTagImpl implements NdDocCommentThrowsTag
{
    NdDocCommentThrowsTagImpl(String name, int line)
    {
        super(name, line);
        this.kind = "@throws";
    }

    NdDocCommentThrowsTagImpl(String name, String value, int line)
    {
        super(name, value, line);
        this.kind = "@throws";
    }

    public String getExceptionName()
    {
        // No children, or an empty list, yields an empty string; children after the first are
        // ignored.
        if (inlineTags == null)
            return "";
        else
        {
            if (inlineTags.size() == 0)
            {
                return "";
            }
            else
            {
                NdDocCommentTagImpl t = (NdDocCommentTagImpl) inlineTags.elementAt(0);
                return extractFirstWord(t.getValue());
            }
        }
    }

    public String getExceptionDescription()
    {
        if (inlineTags == null)
            return "";
        else
        {
            if (inlineTags.size() == 0)
            {
                return "";
            }
            else
            {
                NdDocCommentTagImpl t = (NdDocCommentTagImpl) inlineTags.elementAt(0);
                return extractRestAfterFirstWord(t.getValue());
            }
        }
    }
}
