/*
 * Base class for a text-transforming code generator. Most of its hooks pass the input through or
 * return empty results, for subclasses to override. It generates random alphanumeric names and
 * records each name it hands out in a list, so later calls can check for repeats. It also keeps a
 * named-argument table that subclasses read through _getArgument. Random draws come from a
 * generator with a fixed seed, so every instance produces the same sequence of names.
 */
package com.quarilix.codegen;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public abstract class NdDefaultCodeGeneratorObfuscation implements NdObfuscateGeneratedCode {

    /**
     * The default returns the text unchanged.
     */
    public String
        restructure(String textToObfuscate) {
        //RESULT = NOT_IMPLEMENTED
        return textToObfuscate;
    }


    public String
        encrypt(String textToEncrypt,
                String key) {
        //RESULT = NOT_IMPLEMENTED
        return key;
    }


    /**
     * An empty string means no extra code is contributed.
     */
    public String
        getDecryptingCode() {
        //RESULT = NOT_IMPLEMENTED
        return "";
    }


    /**
     * An empty array means no function definitions are added.
     */
    public String[]
        getFunctionDefnCode() {
        //RESULT = NOT_IMPLEMENTED
        return new String[] {};
    }

    /**
     * An empty array means no function blocks are added.
     */
    public String[]
        getFunctionBlockCode() {
        //RESULT = NOT_IMPLEMENTED
        return new String[] {};
    }


    /**
     * An empty array means no extra program code is added.
     */
    public String[]
        getSpecialObfProgramCode() {
        //RESULT = NOT_IMPLEMENTED
        return new String[] {};
    }


    public String
        getUniqueRandomName(int maxLength) {
        // Lengths below 6 are cut from a fixed digit string instead of drawn at random, so 3 gives
        // "123" and 0 gives "". A negative length makes substring throw.
        if (maxLength < 6)
            return "12345".substring(0, maxLength);
        else {
            String name = _randomString(maxLength);
            if (isGeneratedName(name))
                getUniqueRandomName(maxLength);
            // The name is recorded so isGeneratedName can spot it in later calls.
            addGeneratedName(name);
            return name;
        }
    }


    /**
     * The default keeps the function name as given.
     */
    public String
        getFunctionCallName(String functionName) {
        //RESULT = NOT_IMPLEMENTED
        return functionName;
    }

    // configuration methods.
    public void
        setArgument(String argumentName,
                    Object argumentValue) {
        // A null value removes the key instead of being stored, because Hashtable rejects null
        // values.
        if (argumentValue != null)
            arguments.put(argumentName, argumentValue);
        else
            arguments.remove(argumentName);
    }


    //protected methods that can be accessed by subclass(es).
    protected Object
        _getArgument(String name) {
        // Returns null when no argument of that name is set.
        return arguments.get(name);
    }

    /**
     * Builds exactly nchars characters. Draws that are not a digit or an ASCII letter are thrown
     * away and retried, and a count of 0 returns "".
     */
    protected String
        _randomString(int nchars) {
        String name = "";
        for (int I = 0; I < nchars; ) {
            // nextInt() % 127 lies between -126 and 126, and abs folds it into the ASCII range
            // 0..126. For example, a draw of -200 gives -73, then 73, which is 'I' and is kept.
            char ch = (char)Math.abs(random.nextInt() % 127);
            if ((ch >= '0' && ch <= '9') ||
                (ch >= 'a' && ch <= 'z') ||
                (ch >= 'A' && ch <= 'Z')) {
                name += ch;
                // The counter moves only when a character is accepted, so rejected draws never
                // shorten the name.
                I++;
            }
        }
        return name;
    }

    // private methods to super class
    private void
        addGeneratedName(String name) {
        generatedNames.addElement(name);
    }

    private String
        getGeneratedName(int index) {
        return(String)generatedNames.elementAt(index);
    }

    private boolean
        isGeneratedName(String name) {
        return generatedNames.contains(name);
    }


    //data members
    private Random random = new Random(123L);
    /**
     * The names handed out so far; lookups scan the whole list.
     */
    private Vector generatedNames = new Vector();
    /**
     * The initial capacity is 11 and the load factor is 1.0, so the table grows only when its
     * entry count exceeds its capacity.
     */
    private Hashtable arguments = new Hashtable(11, 1.0F);
}
