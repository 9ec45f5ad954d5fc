/*
 * Collects the parsed pieces of one doc comment and serves them through the DocComment getters. A
 * parser adds items in order: body text and inline links go into one list, block tags such as
 * @param or @see into another, and warnings into a third. The first-sentence split of the body is
 * worked out lazily on the first call to getFirstSentenceTags or getRemainingBodyTags, then cached
 * in splitIndex, firstSentence and restSentence. Both getters then rebuild their arrays from that
 * cached split. dump and print walk the same getters to write the comment out.
 */
package com.quarilix.objects.doc;

import java.text.BreakIterator;
import java.util.Vector;

public class DocCommentImpl implements DocComment {
    /**
     * Body tags in source order: Text nodes from addText and link nodes from addLink. The list
     * stays null until the first add, and every getter returns an empty array in that case.
     */
    private Vector tags;
    private Vector blockTags;
    private Vector warnings;
    private String name;
    private int line;
    private int position;
    /**
     * The split is computed only once, so text or links added after the first call to
     * getFirstSentenceTags or getRemainingBodyTags are not split again.
     */
    private boolean splitDone = false;
    /**
     * Index in tags of the text node that holds the end of the first sentence, or -1 when no split
     * point was found.
     */
    private int splitIndex = -1;
    private DocTagNode firstSentence;
    /**
     * Stays null when the first sentence ends exactly at the end of its text node.
     */
    private DocTagNode restSentence;
    /**
     * True selects the period-plus-whitespace rule in splitFirstSentence; false uses the
     * platform's BreakIterator sentence rules.
     */
    boolean periodSplit;

    DocCommentImpl(boolean periodSplit) {
        name = "";
        this.periodSplit = periodSplit;
    }

    DocCommentImpl(String name, int line, boolean periodSplit) {
        this.name = name;
        this.line = line;
        this.periodSplit = periodSplit;
    }

    /**
     * Empty strings are dropped, so every Text node stored here has a non-empty value.
     */
    void addText(String value, int line) {
        if (!value.equals("")) {
            DocTagNode node = new DocTagNode("Text", value, line);

            if (tags == null) {
                tags = new Vector();
            }
            tags.addElement(node);
        }
    }

    DocTagNode addLink(int line) {
        DocTagNode node = new SeeTagImpl("@link", line);
        if (tags == null) {
            tags = new Vector();
        }
        tags.addElement(node);
        return node;
    }

    DocTagNode addBlockTag(String kind, int line) {
        DocTagNode node;

        if (kind.equals("@see")) {
            node = new SeeTagImpl(kind, line);
        } else if (kind.equals("@param")) {
            node = new ParamTagImpl(kind, line);
        } else if (kind.equals("@throws") || kind.equals("@exception")) {
            node = new ThrowsTagImpl(kind, line);
        } else {
            node = new DocTagNode(kind, line);
        }

        if (blockTags == null) {
            blockTags = new Vector();
        }
        blockTags.addElement(node);

        return node;
    }

    void addWarning(DocWarning warning) {
        if (warnings == null) {
            warnings = new Vector();
        }
        warnings.addElement(warning);
    }

    /**
     * Callers must make sure tags is non-null first; both public callers check this. Non-Text tags
     * are skipped, and the scan stops at the first text node that yields a split point.
     */
    private void splitFirstSentence() {
        if (splitDone) {
            return;
        }

        int i;

        outer:
            for (i = 0; i < tags.size(); i++) {
                DocTagNode t = (DocTagNode)(tags.elementAt(i));
                if (t.getKind() == "Text") {
                    String text = t.getValue();
                    int len = text.length();
                    int pos = 0;

                    if (periodSplit) {
                        char c;
                        // a sentence ends at a period followed by whitespace or the end of the text
                        do {
                            final int limit = 120;

                            // Example "A.b. C" (length 6): the first '.' gives pos 2, but
                            // charAt(2) is 'b', so the loop continues. The next '.' gives pos 4,
                            // followed by a space, so the first sentence is "A.b." and the rest is
                            // " C".
                            pos = text.indexOf('.', pos) + 1;
                            // indexOf returned -1, so there is no period left in this node and the
                            // scan moves on to the next tag.
                            if (pos == 0) {
                                continue outer;
                            }
                            // A period that ends the node normally closes the sentence. Link nodes
                            // also have kind "@see", so a period right before an inline link does
                            // not end the first sentence there.
                            if (pos == len) {
                                // do not split if the next tag is a SeeTag
                                if (i + 1 < tags.size()) {
                                    DocTagNode next = (DocTagNode)(tags.elementAt(i + 1));
                                    if (next.getKind().equals("@see")) {
                                        continue outer;
                                    }
                                }
                            }
                        } while (pos != len && (c = text.charAt(pos)) != ' ' && c != '\t' && c != '\r' && c != '\n');

                        // When the period is the last character, the while test stops on pos ==
                        // len before charAt, so the whole node becomes firstSentence.
                        splitIndex = i;

                        firstSentence = new DocTagNode("Text", text.substring(0, pos), t.getLine());

                        if (pos < len) {
                            restSentence = new DocTagNode("Text", text.substring(pos), t.getLine());
                        }
                        break;
                    } else {
                        // Uses the default locale's sentence rules.
                        BreakIterator bi = BreakIterator.getSentenceInstance();

                        bi.setText(text);

                        pos = bi.next();
                        // If the whole node is one sentence, next() returns its length and no
                        // split happens in this node. The scan then continues, so the first
                        // sentence can span several nodes.
                        if (pos != len) {
                            splitIndex = i;

                            firstSentence = new DocTagNode("Text", text.substring(0, pos), t.getLine());
                            restSentence = new DocTagNode("Text", text.substring(pos), t.getLine());

                            break;
                        }
                    }
                }
            }

        splitDone = true;
    }

    /**
     * With splitIndex 2, the result holds tags 0 and 1 unchanged, followed by firstSentence in
     * place of tag 2. With no split, all body tags are returned.
     */
    @Override
    public DocTag[] getFirstSentenceTags() {
        if (tags == null) {
            return new DocTagNode[0];
        } else {

            splitFirstSentence();

            DocTagNode[] list;

            if (splitIndex == -1) {
                list = new DocTagNode[tags.size()];
                tags.copyInto(list);
            } else {
                list = new DocTagNode[splitIndex + 1];
                int i;

                for (i = 0; i < splitIndex; i++) {
                    list[i] = (DocTagNode)(tags.elementAt(i));
                }
                list[i] = firstSentence;
            }
            return list;
        }
    }

    /**
     * Example with four tags and splitIndex 2: count is 4 - 2 - 1 = 1, or 2 with restSentence.
     * Slot 0 gets restSentence and slot 1 gets tag 3. With no split, the result is empty.
     */
    @Override
    public DocTag[] getRemainingBodyTags() {
        if (tags == null) {
            return new DocTagNode[0];
        } else {
            splitFirstSentence();

            DocTagNode[] list;

            if (splitIndex == -1) {
                list = new DocTagNode[0];
            } else {
                int extra = 0;
                int offset = 1;
                int count = tags.size() - splitIndex - 1;
                if (restSentence != null) {
                    extra++;
                    count++;
                }
                list = new DocTagNode[count];
                if (restSentence != null) {
                    list[0] = restSentence;
                }
                int i;
                for (i = extra; i < count; i++) {
                    list[i] = (DocTagNode)(tags.elementAt(splitIndex + offset));
                    offset++;
                }
            }
            return list;
        }
    }

    /**
     * Returns every body tag as added, without the first-sentence split.
     */
    @Override
    public DocTag[] getBodyTags() {
        if (tags == null) {
            return new DocTagNode[0];
        } else {
            DocTagNode[] list = new DocTagNode[tags.size()];
            tags.copyInto(list);
            return list;
        }
    }

    @Override
    public DocTag[] getBlockTags() {
        if (blockTags == null) {
            return new DocTagNode[0];
        } else {
            DocTagNode[] list = new DocTagNode[blockTags.size()];
            blockTags.copyInto(list);
            return list;
        }
    }

    @Override
    public DocTag[] getBlockTagsByKind(String kind) {
        if (blockTags == null) {
            return new DocTagNode[0];
        } else {
            int size = blockTags.size();
            Vector v = new Vector();

            for (int i = 0; i < size; i++) {
                DocTagNode element = (DocTagNode)(blockTags.elementAt(i));
                if (element.getKind().equals(kind)) {
                    v.addElement(element);
                }
            }
            DocTagNode[] list = new DocTagNode[v.size()];
            v.copyInto(list);
            return list;
        }
    }

    @Override
    public DocWarning[] getWarnings() {
        if (warnings == null) {
            return new DocWarning[0];
        } else {
            DocWarning[] list = new DocWarning[warnings.size()];
            warnings.copyInto(list);
            return list;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * The only way position changes; it is 0 until this is called.
     */
    protected void setPosition(int pos) {
        this.position = pos;
    }

    /**
     * Debug dump of the first-sentence, remaining and block tags to standard output.
     */
    public void dump() {
        System.out.println("class = NdDocCommentImpl");
        System.out.println("");

        System.out.println("fsTags:");

        DocTag[] tl;
        int i;

        tl = getFirstSentenceTags();
        for (i = 0; i < tl.length; i++) {
            ((DocTagNode)(tl[i])).dump(1);
        }

        System.out.println("");

        System.out.println("osTags:");

        tl = getRemainingBodyTags();
        for (i = 0; i < tl.length; i++) {
            ((DocTagNode)(tl[i])).dump(1);
        }

        System.out.println("");

        System.out.println("tlTags:");

        tl = getBlockTags();
        for (i = 0; i < tl.length; i++) {
            ((DocTagNode)(tl[i])).dump(1);
        }
    }

    /**
     * Writes the body as "// " comment text. The last node gets last=true so that a trailing
     * newline is not followed by another "// ". Block tags are printed afterwards, and each one
     * writes its own prefix and newline.
     */
    public void print() {
        DocTag[] fl = getFirstSentenceTags();
        DocTag[] rl = getRemainingBodyTags();
        DocTag[] tl = getBlockTags();
        int i;

        // The prefix and closing newline are written only when there is body text, so a comment
        // that has only block tags prints no empty line.
        if (fl.length > 0 || rl.length > 0) {
            System.out.print("// ");
        }

        for (i = 0; i < fl.length; i++) {
            ((DocTagNode)(fl[i])).print((i + 1 == fl.length) && (rl.length == 0));
        }
        for (i = 0; i < rl.length; i++) {
            ((DocTagNode)(rl[i])).print((i + 1 == rl.length));
        }
        if (fl.length > 0 || rl.length > 0) {
            System.out.print('\n');
        }

        for (i = 0; i < tl.length; i++) {
            ((DocTagNode)(tl[i])).print((i + 1 == tl.length));
        }
    }
}
