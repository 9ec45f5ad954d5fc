/*
 * Tag for @see references and inline links; the constructors set kind to "@see" whatever name is
 * passed, so both share one kind while name keeps "@see" or "@link". The target is read from the
 * first inline node only. Its part before the first '#' is the class. The part after it is passed
 * to NdDocCommentSeeTagImpl.separateParameters and then split by firstWord and textAfterFirstWord
 * into member name and parameters. With no inline tags, all three getters return "".
 */
package com.quarilix.objects.doc;

class SeeTagImpl extends DocTagNode implements SeeTag {
    SeeTagImpl(String name, int line) {
        super(name, line);
        this.kind = "@see";
    }

    SeeTagImpl(String name, String value, int line) {
        super(name, value, line);
        this.kind = "@see";
    }

    /**
     * Uses the first '#': "Foo#bar" gives "Foo", "#bar" gives "", and text with no '#' is returned
     * whole and trimmed.
     */
    @Override
    public String getClassName() {
        if (inlineTags == null || inlineTags.size() == 0) {
            return "";
        } else {
            DocTagNode texttag = (DocTagNode)(inlineTags.elementAt(0));
            String value = texttag.getValue();
            int pos = value.indexOf('#');
            if (pos == -1) {
                return value.trim();
            } else {
                return value.substring(0, pos).trim();
            }
        }
    }

    /**
     * For "Foo#bar (int x)" or "Foo#bar(int x)" this returns "bar"; with no '#', or nothing after
     * it, it returns "".
     */
    @Override
    public String getMemberName() {
        if (inlineTags == null || inlineTags.size() == 0) {
            return "";
        } else {
            DocTagNode texttag = (DocTagNode)(inlineTags.elementAt(0));
            String value = texttag.getValue();
            int pos = value.indexOf('#');
            if (pos == -1) {
                return "";
            } else {
                if (pos + 1 == value.length()) {
                    return "";
                } else {
                    return firstWord(NdDocCommentSeeTagImpl.separateParameters(value.substring(pos + 1)));
                }
            }
        }
    }

    /**
     * For "Foo#bar (int x)" or "Foo#bar(int x)" this returns "(int x)".
     */
    @Override
    public String getMemberParameters() {
        if (inlineTags == null || inlineTags.size() == 0) {
            return "";
        } else {
            DocTagNode texttag = (DocTagNode)(inlineTags.elementAt(0));
            String value = texttag.getValue();
            int pos = value.indexOf('#');
            if (pos == -1) {
                return "";
            } else {
                // A '#' as the last character leaves nothing to separate, so "" is returned before
                // the helper is called.
                if (pos + 1 == value.length()) {
                    return "";
                } else {
                    return textAfterFirstWord(NdDocCommentSeeTagImpl.separateParameters(value.substring(pos + 1)));
                }
            }
        }
    }
}
