/*
 * Read-only view of a parsed doc comment: its body tags, a first-sentence split, block tags,
 * warnings and source location.
 */
package com.quarilix.objects.doc;

public interface DocComment {
    DocTag[] getFirstSentenceTags();
    DocTag[] getBodyTags();
    DocTag[] getRemainingBodyTags();
    DocTag[] getBlockTags();
    DocTag[] getBlockTagsByKind(String kind);
    DocWarning[] getWarnings();
    String getName();
    int getLine();
    int getPosition();
}
