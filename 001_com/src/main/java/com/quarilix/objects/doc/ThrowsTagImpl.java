/*
 * Throws tag whose exception name and description come from the first word and the rest of its
 * first inline text node. "IOException if reading fails" gives "IOException" and "if reading
 * fails".
 */
package com.quarilix.objects.doc;

class ThrowsTagImpl extends DocTagNode implements ThrowsTag {
    ThrowsTagImpl(String name, int line) {
        super(name, line);
        // Both "@throws" and "@exception" tags get kind "@throws", so
        // getBlockTagsByKind("@throws") finds either spelling, while getName keeps the original.
        this.kind = "@throws";
    }

    ThrowsTagImpl(String name, String value, int line) {
        super(name, value, line);
        this.kind = "@throws";
    }

    @Override
    public String getExceptionName() {
        if (inlineTags == null || inlineTags.size() == 0) {
            return "";
        } else {
            DocTagNode texttag = (DocTagNode)(inlineTags.elementAt(0));
            String value = texttag.getValue();
            return firstWord(value);
        }
    }

    @Override
    public String getExceptionComment() {
        if (inlineTags == null || inlineTags.size() == 0) {
            return "";
        } else {
            DocTagNode texttag = (DocTagNode)(inlineTags.elementAt(0));
            String value = texttag.getValue();
            return textAfterFirstWord(value);
        }
    }
}
