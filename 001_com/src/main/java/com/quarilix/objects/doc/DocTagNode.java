/*
 * One tag of a doc comment, either a plain Text node or a named tag that holds its own inline Text
 * and link nodes. DocCommentImpl builds these and fills them through addText and addLink. The
 * subclasses for see, param and throws tags read their first inline text node through firstWord
 * and textAfterFirstWord. name keeps the spelling as written, while kind can be normalised by
 * subclasses, so lookups by kind treat variants alike. print and dump render a node and its inline
 * tags recursively.
 */
package com.quarilix.objects.doc;

import java.util.Vector;

class DocTagNode implements DocTag {
    /**
     * name stays as given, while kind starts equal to it and is overwritten by SeeTagImpl and
     * ThrowsTagImpl; print tests name, lookups test kind.
     */
    private String name;
    protected String kind;
    private String value;
    private int line;
    protected Vector inlineTags;
    private Vector warnings;

    /**
     * value stays null here; getValue maps that to "" for non-Text kinds.
     */
    DocTagNode(String name, int line) {
        this.name = name;
        this.kind = name;
        this.line = line;
    }

    DocTagNode(String name, String value, int line) {
        this.name = name;
        this.kind = name;
        this.line = line;
        this.value = value;
    }

    /**
     * Returns null, and adds nothing, for an empty string.
     */
    DocTagNode addText(String value, int line) {
        if (!value.equals("")) {
            DocTagNode node = new DocTagNode("Text", value, line);

            if (inlineTags == null) {
                // Starts with room for 4 inline tags and grows by 3 at a time.
                inlineTags = new Vector(4, 3);
            }
            inlineTags.addElement(node);

            return node;
        }

        return null;
    }

    DocTagNode addLink(int line) {
        DocTagNode node = new SeeTagImpl("@link", line);
        if (inlineTags == null) {
            inlineTags = new Vector(4, 3);
        }
        inlineTags.addElement(node);
        return node;
    }

    void addWarning(DocWarning warning) {
        if (warnings == null) {
            warnings = new Vector(4, 3);
        }
        warnings.addElement(warning);
    }

    /**
     * Cuts at the first space, tab or newline; "\r" does not count. "count the items" gives
     * "count", and text with no such character is returned whole and trimmed. Leading whitespace
     * gives "".
     */
    String firstWord(String s) {
        String r = null;
        int pos;
        int i;

        pos = s.length();
        for(i = 0; i < pos; i++) {
            if (s.charAt(i) == ' ' ||
                    s.charAt(i) == '\t' ||
                    s.charAt(i) == '\n') {
                break;
            }
        }
        r = s.substring(0, i).trim();

        return r;
    }

    /**
     * Counterpart of firstWord: "count the items" gives "the items", and a single word gives "".
     */
    String textAfterFirstWord(String s) {
        String r = null;
        int pos;
        int i;

        pos = s.length();
        for(i = 0; i < pos; i++) {
            if (s.charAt(i) == ' ' ||
                    s.charAt(i) == '\t' ||
                    s.charAt(i) == '\n') {
                break;
            }
        }
        r = s.substring(i, pos).trim();

        return r;
    }

    int inlineTagCount() {
        if (inlineTags == null) {
            return 0;
        } else {
            return inlineTags.size();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getKind() {
        return kind;
    }

    /**
     * Text values are returned untrimmed so that spacing between nodes survives. Other kinds are
     * trimmed, and a missing value becomes "".
     */
    @Override
    public String getValue() {
        if (kind.equals("Text")) {
            return value;
        } else {
            if (value != null) {
                return value.trim();
            } else {
                return "";
            }
        }
    }

    @Override
    public int getLine() {
        return line;
    }

    @Override
    public DocTag[] getInlineTags() {
        if (inlineTags == null) {
            return new DocTagNode[0];
        } else {
            DocTagNode[] list = new DocTagNode[inlineTags.size()];
            inlineTags.copyInto(list);
            return list;
        }
    }

    /**
     * Returns the live list, not a copy, and it is null if nothing was added yet.
     */
    Vector getInlineTagList() {
        return inlineTags;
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

    public boolean isBlockTag() {
        if (kind.length() < 2) {
            return false;
        }

        if (kind.charAt(0) != '@') {
            return false;
        }

        // Switching on the second character means at most two equals calls for any kind.
        switch (kind.charAt(1)) {
            case 'a':
                if (kind.equals("@author")) {
                    return true;
                }
                break;
            case 'd':
                if (kind.equals("@deprecated")) {
                    return true;
                }
                break;
            case 'e':
                if (kind.equals("@exception")) {
                    return true;
                }
                break;
            case 'p':
                if (kind.equals("@param")) {
                    return true;
                }
                break;
            case 'r':
                if (kind.equals("@return")) {
                    return true;
                }
                break;
            case 's':
                if (kind.equals("@see")) {
                    return true;
                }
                if (kind.equals("@since")) {
                    return true;
                }
                break;
            case 't':
                if (kind.equals("@throws")) {
                    return true;
                }
                break;
            case 'v':
                if (kind.equals("@version")) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Prints this node and then its inline tags, with each nesting level indented by one more tab.
     */
    public void dump(int indent) {
        int i;

        for (i = 0; i < indent; i++) {
            System.out.print("\t");
        }
        System.out.println("class = NdDocCommentTagImpl");

        System.out.println("");

        for (i = 0; i < indent; i++) {
            System.out.print("\t");
        }
        System.out.println("name = <" + getName() + ">");
        for (i = 0; i < indent; i++) {
            System.out.print("\t");
        }
        System.out.println("kind = <" + getKind() + ">");
        for (i = 0; i < indent; i++) {
            System.out.print("\t");
        }
        System.out.println("value = <" + getValue() + ">");

        for (i = 0; i < indent; i++) {
            System.out.print("\t");
        }
        System.out.println("inTags:");

        DocTag[] inlineTags = getInlineTags();

        if (inlineTags != null) {
            for (i = 0; i < inlineTags.length; i++) {
                ((DocTagNode)(inlineTags[i])).dump(indent + 1);
            }
        }
    }

    /**
     * last tells whether this node is the final one printed in its run, which controls the
     * continuation prefix after a trailing newline.
     */
    public void print(boolean last) {
        String name = getName();
        String value = getValue();
        DocTag[] tl = getInlineTags();
        int i;

        if (name.equals("Text")) {
            for (i = 0; i < value.length(); i++) {
                System.out.print(value.charAt(i));
                // After every newline in the text, "// " starts the next comment line, except
                // after a final newline of the last node.
                if (i < value.length() && value.charAt(i) == '\n') {
                    if (i + 1 == value.length() && last) {
                    } else {
                        System.out.print("// ");
                    }
                }
            }
        } else {
            // Link nodes are detected by name, because their kind has become "@see"; the tag and
            // its inline tags are printed inside braces.
            if (name.equals("@link")) {
                System.out.print('{');

                for (i = 0; i < name.length(); i++) {
                    System.out.print(name.charAt(i));
                    if (name.charAt(i) == '\n') {
                        System.out.print("// ");
                    }
                }
                System.out.print(" ");

                for (i = 0; i < tl.length; i++) {
                    ((DocTagNode)(tl[i])).print((i + 1 == tl.length));
                }

                System.out.print('}');
            }
            else {
                // Block tags start their own "// " line and end it with a newline after their
                // inline tags.
                System.out.print("// ");

                for (i = 0; i < name.length(); i++) {
                    System.out.print(name.charAt(i));
                    if (name.charAt(i) == '\n') {
                        System.out.print("// ");
                    }
                }
                System.out.print(" ");

                for (i = 0; i < tl.length; i++) {
                    ((DocTagNode)(tl[i])).print((i + 1 == tl.length));
                }
                System.out.println("");
            }
        }
    }
}
