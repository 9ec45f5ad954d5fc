/*
 * Turns markup text into plain text in one left-to-right pass. Each run of whitespace becomes a
 * single space. Each tag, from '<' to the next '>' that lies outside quotes, is dropped without
 * leaving a space. For example, "<p>a</p><p>b</p>" gives "ab".
 */
package com.quarilix.util;

/**
 * Removal of HTML markup.
 */
public class MarkupStripper
{
    /**
     * Removes HTML/XML tags from text and collapses whitespace.
     * @param xml Text to remove tags from.
     * @return string without markup
     */
    public static String stripTags(final String xml)
    {
        // A null argument fails here with NullPointerException.
        char[] chars = xml.toCharArray();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < chars.length; ++i) {
            if (Character.isWhitespace(chars[i])) {
                // Whitespace at the very start of the input still yields one leading space,
                // because the buffer is empty at that point.
                if (buffer.length() == 0 || buffer.charAt(buffer.length()-1) != ' ')
                    buffer.append(' ');
            }
            else if (chars[i] == '<') {
                // A '<' that is last, or is followed by a space or '=', is kept as literal text,
                // so "1 < 2" stays "1 < 2".
                if (i < chars.length - 1 && chars[i+1] != ' ' && chars[i+1] != '=') {
                    ++i;
                    boolean apos = false;
                    boolean quot = false;
                    // scan for the closing '>' outside of quoted attribute values
                    for (int j = i; j < chars.length; ++j) {
                        // A quote of one kind inside a value quoted by the other kind does not
                        // change quoting. So in "<a t='x>y'>c" the inner '>' is skipped and only
                        // "c" remains.
                        switch (chars[j]) {
                        case '\'': {
                            if (apos) {
                                apos = false;
                            }
                            else if (! quot) {
                                apos = true;
                            }
                            break;
                        }
                        case '\"': {
                            if (quot) {
                                quot = false;
                            }
                            else if (! apos) {
                                quot = true;
                            }
                            break;
                        }
                        case '>': {
                            if (! apos && ! quot) {
                                // Setting i to the closing '>' lets the outer ++i continue right
                                // after the tag, and setting j ends the scan.
                                i = j;
                                j = chars.length;
                            }
                            break;
                        }
                        default: {
                            // keep looking
                            break;
                        }
                        }
                    }
                }
                else {
                    buffer.append(chars[i]);
                }
            }
            else {
                buffer.append(chars[i]);
            }
        }

        return buffer.toString();
    }
}
