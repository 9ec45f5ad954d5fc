/*
 * Param tag that reads its parameter name and description from the first inline text node. "count
 * number of items" gives "count" and "number of items". Text in later inline nodes is ignored, and
 * with no inline tags both getters return "".
 */
package com.quarilix.objects.doc;

class ParamTagImpl extends DocTagNode implements ParamTag {

    ParamTagImpl(String name, int line) {
        super(name, line);

    }

    ParamTagImpl(String name, String value, int line) {
        super(name, value, line);

    }

    @Override
    public String getParameterName() {
        if (inlineTags == null || inlineTags.size() == 0) {
            return "";
        } else {
            DocTagNode texttag = (DocTagNode)(inlineTags.elementAt(0));
            String value = texttag.getValue();
            return firstWord(value);
        }
    }

    @Override
    public String getParameterComment() {
        if (inlineTags == null || inlineTags.size() == 0) {
            return "";
        } else {
            DocTagNode texttag = (DocTagNode)(inlineTags.elementAt(0));
            String value = texttag.getValue();
            return textAfterFirstWord(value);
        }
    }
}
