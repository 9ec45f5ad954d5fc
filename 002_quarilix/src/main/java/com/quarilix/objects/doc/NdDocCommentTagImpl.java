/*
 * Holds one parsed doc-comment tag: its name, a kind that starts equal to the name, an optional
 * value and a source line, plus lists of nested inline tags and warnings that are created lazily.
 * addTextTag and addLinkTag append children in order of appearance and return the new child. The
 * getters copy those lists into arrays, and return empty arrays when nothing was added.
 * printSource walks the tag and its children recursively to reprint it as comment source, and dump
 * prints a tab-indented debug view.
 */
package com.quarilix.objects.doc;

import java.util.Vector;

/**
 *  Internal implementation of the {@link NdDocCommentTag} interface.
 */
class NdDocCommentTagImpl implements NdDocCommentTag
{
    private String name;
    /**
     * Starts equal to name and subclasses may overwrite it; getValue and isStandardTag branch on
     * kind, not on name.
     */
    protected String kind;
    private String value;
    private int line;

    /**
     * Stays null until the first child is added, so every reader checks for null first; it is
     * protected so subclasses can read children directly.
     */
    protected Vector inlineTags;
    private Vector warnings;

    NdDocCommentTagImpl(String name, int line)
    {
        this.name = name;
        this.kind = name;
        this.line = line;
    }

    NdDocCommentTagImpl(String name, String value, int line)
    {
        this.name = name;
        this.kind = name;
        this.line = line;
        this.value = value;
    }

    NdDocCommentTagImpl addTextTag(String text, int line)
    {
        // Empty text adds nothing and returns null, so callers must handle a null result; a null
        // text throws here.
        if (!text.equals(""))
        {
            NdDocCommentTagImpl doccom = new NdDocCommentTagImpl("Text", text, line);
            if (inlineTags == null)
                inlineTags = new Vector(4, 3);
            inlineTags.addElement(doccom);
            return doccom;
        }
        else
            return null;
    }

    NdDocCommentTagImpl addLinkTag(int line)
    {
        // Goes into the same list as text children, so their relative order is kept.
        NdDocCommentSeeTagImpl doccom = new NdDocCommentSeeTagImpl("@link", line);
        if (inlineTags == null)
            inlineTags = new Vector(4, 3);
        inlineTags.addElement(doccom);
        return doccom;
    }

    void addWarning(NdDocCommentWarningMessage warning)
    {
        if (warnings == null)
            warnings = new Vector(4, 3);
        warnings.addElement(warning);
    }

    /** Returns the text up to the first space, tab or newline, trimmed.
     */
    String extractFirstWord(String s)
    {
        int pos = s.length();
        int i;
        // For "IOException if closed" the loop stops at i = 11, the space, giving "IOException".
        // With no whitespace i reaches the length and the whole string is kept. A leading space
        // stops it at 0 and gives an empty result.
        for (i = 0; i < pos; i++)
        {
            char c = s.charAt(i);
            if ((c == ' ') || (c == '\t') || (c == '\n'))
                break;
        }
        String newstr = s.substring(0, i);
        return newstr.trim();
    }

    /** Returns the text from the first space, tab or newline on, trimmed.
     */
    String extractRestAfterFirstWord(String s)
    {
        int pos = s.length();
        int i;
        for (i = 0; i < pos; i++)
        {
            char c = s.charAt(i);
            if ((c == ' ') || (c == '\t') || (c == '\n'))
                break;
        }
        // Starts at the same break index as extractFirstWord, so the two results split the string:
        // "IOException if closed" gives "if closed", and a string with no whitespace gives an
        // empty string.
        String newstr = s.substring(i, pos);
        return newstr.trim();
    }

    int getInlineTagCount()
    {
        if (inlineTags == null)
            return 0;
        else
            return inlineTags.size();
    }

    public String getName()
    {
        return name;
    }

    public String getKind()
    {
        return kind;
    }

    public String getValue()
    {
        // Text values come back untrimmed so spacing and line breaks in prose survive; other kinds
        // are trimmed, and a null value becomes an empty string.
        if (kind.equals("Text"))
        {
            return value;
        }
        else
        {
            if (value != null)
                return value.trim();
            else
                return "";
        }
    }

    public int getLine()
    {
        return line;
    }

    public NdDocCommentTag[] getInlineTags()
    {
        if (inlineTags == null)
            return new NdDocCommentTagImpl[0];
        else
        {
            // A new array is built on each call, so reordering or replacing its elements does not
            // touch the internal list.
            NdDocCommentTagImpl[] t = new NdDocCommentTagImpl[inlineTags.size()];
            inlineTags.copyInto(t);
            return t;
        }
    }

    /**
     * Unlike getInlineTags, this returns the live list itself, which may be null.
     */
    Vector getInlineTagList()
    {
        return inlineTags;
    }

    public NdDocCommentWarningMessage[] getWarnings()
    {
        if (warnings == null)
            return new NdDocCommentWarningMessage[0];
        else
        {
            NdDocCommentWarningMessage[] w = new NdDocCommentWarningMessage[warnings.size()];
            warnings.copyInto(w);
            return w;
        }
    }

    public boolean isStandardTag()
    {
        // Kinds shorter than two characters, or not starting with @, are never standard. Otherwise
        // the second character picks a case and exact equality decides, so "@params" and "@Author"
        // both give false.
        if (kind.length() < 2)
            return false;
        if (kind.charAt(0) != '@')
            return false;

        switch (kind.charAt(1))
        {
            case 'a':
                if (kind.equals("@author"))
                    return true;
                break;

            case 'p':
                if (kind.equals("@param"))
                    return true;
                break;

            case 'e':
                if (kind.equals("@exception"))
                    return true;
                break;

            case 'v':
                if (kind.equals("@version"))
                    return true;
                break;

            case 'd':
                if (kind.equals("@deprecated"))
                    return true;
                break;

            case 'r':
                if (kind.equals("@return"))
                    return true;
                break;

            case 's':
                if (kind.equals("@see"))
                    return true;
                if (kind.equals("@since"))
                    return true;
                break;

            case 't':
                if (kind.equals("@throws"))
                    return true;
                break;
        }

        return false;
    }

    public void dump(int indentation)
    {
        int i, j;
        for (j = 0; j < indentation; j++)
            System.out.print("\t");
        System.out.println("class = NdDocCommentTagImpl");
        System.out.println("");

        for (j = 0; j < indentation; j++)
            System.out.print("\t");
        System.out.println("name = <" + getName() + ">");
        for (j = 0; j < indentation; j++)
            System.out.print("\t");
        System.out.println("kind = <" + getKind() + ">");
        for (j = 0; j < indentation; j++)
            System.out.print("\t");
        System.out.println("value = <" + getValue() + ">");

        for (j = 0; j < indentation; j++)
            System.out.print("\t");
        System.out.println("inTags:");
        NdDocCommentTag[] dct = getInlineTags();
        if (dct != null)
        {
            // Children are printed one tab deeper through recursion.
            for (i = 0; i < dct.length; i++)
                ((NdDocCommentTagImpl) dct[i]).dump(indentation + 1);
        }
    }

    /**
     * Text tags echo their value character by character and print "// " after each newline, except
     * after a final newline of the last element. Other tags print their name and then each child
     * in turn.
     */
    public void printSource(boolean isLastElement)
    {
        String tagName = this.getName();
        String tagValue = this.getValue();
        int i;

        NdDocCommentTag[] dct = this.getInlineTags();
        if (tagName.equals("Text"))
        {
            for (i = 0; i < tagValue.length(); i++)
            {
                System.out.print(tagValue.charAt(i));
                if (i < tagValue.length())
                {
                    if (tagValue.charAt(i) == '\n')
                    {
                        if ((i + 1 == tagValue.length()) && isLastElement)
                        {
                            ;
                        }
                        else
                        {
                            System.out.print("// ");
                        }
                    }
                }
            }
        }
        else if (tagName.equals("@link"))
        {
            // @link tags are wrapped in braces and stay inline, with no leading "// " or line
            // break.
            System.out.print('{');
            for (i = 0; i < tagName.length(); i++)
            {
                System.out.print(tagName.charAt(i));
                if (tagName.charAt(i) == '\n')
                    System.out.print("// ");
            }
            System.out.print(" ");
            for (i = 0; i < dct.length; i++)
            {
                NdDocCommentTagImpl doc = (NdDocCommentTagImpl) dct[i];
                // True only for the final child, the one whose trailing newline gets no "// "
                // after it.
                doc.printSource(i + 1 == dct.length);
            }
            System.out.print('}');
        }
        else
        {
            // Any other tag starts a new "// " line, prints its children, and ends with a line
            // break.
            System.out.print("// ");
            for (i = 0; i < tagName.length(); i++)
            {
                System.out.print(tagName.charAt(i));
                if (tagName.charAt(i) == '\n')
                    System.out.print("// ");
            }
            System.out.print(" ");
            for (i = 0; i < dct.length; i++)
            {
                NdDocCommentTagImpl doc = (NdDocCommentTagImpl) dct[i];
                doc.printSource(i + 1 == dct.length);
            }
            System.out.println("");
        }
    }
}
