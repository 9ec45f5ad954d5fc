/*
 * Holds one warning about a doc comment: a type, a message and a source line. The type is stored
 * as given, without checking it against the CODE constants.
 */
package com.quarilix.objects.doc;

public class DocWarning {
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;

    private String message;
    private int line;
    private int type;

    public DocWarning(int type, String message, int line) {
        this.type = type;
        this.message = message;
        this.line = line;
    }

    public String getMessage() {
        return message;
    }

    public int getLine() {
        return line;
    }

    public int getType() {
        return type;
    }
}
