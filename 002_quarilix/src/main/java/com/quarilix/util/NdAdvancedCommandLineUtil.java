/*
 * Parses a command line of dash-prefixed options into a case-insensitive table. Each option
 * collects the plain words that follow it. Words of the form name=value become sub-arguments in a
 * nested Hashtable, and other words stay as a String or a Vector. processArgs calls storeArg once
 * for each option occurrence, and a repeated option merges with what was stored before.
 * getExtraArgs reports options outside the set returned by getAllowedArgNames.
 */
package com.quarilix.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Advanced command line util runtime.
 *
 */
public class NdAdvancedCommandLineUtil{

    /**
     * Keys include the leading dash, because processArgs stores the whole option word; "-Out" is
     * therefore found through hasArg("-out"), not "out".
     */
    private Hashtable argValues;// Arg values. Key is lower name and value is args (String or Vector or Hashtable).
    /**
     * Later occurrences overwrite the spelling, so the name that is kept is the one typed last.
     */
    private Hashtable argOriginalNames;// Original arg names keyed by lowercase name
    public static final char PROP_VALUE_SEPARATOR = '=';

    public NdAdvancedCommandLineUtil(){

    }

    public NdAdvancedCommandLineUtil(String[] params_){
        processArgs( params_);
    }

    /**
	 * Stores arguments
	 *
	 * @param name_ the name of the argument
	 * @param vals_ the val of the argument
	 */
    private void storeArg(String name_, Vector vals_){

        Object newArgVal = null;
        // An option with no words stores an empty string, which replaces any earlier value for it,
        // including a sub-argument table.
        if (vals_.size() == 0){
            newArgVal = "";
        }
        else{
            Hashtable subArgs;
            Object prevArgVal = argValues.get(name_.toLowerCase());
            // Reusing the earlier Hashtable merges sub-arguments across repeats; for example, "-D
            // a=1 -D b=2" leaves -d mapped to {a=1, b=2}.
            subArgs = prevArgVal instanceof Hashtable ? (Hashtable) prevArgVal : new Hashtable();

            int sepPos;
            String subArgName;
            String subArgVal;
            String argVal;
            Vector argOneLevelVals = new Vector();
            for(int i=0;i<vals_.size();i++){
                argVal =(String) vals_.elementAt(i);
                sepPos = argVal.indexOf(PROP_VALUE_SEPARATOR);
                if (sepPos > -1){
                    subArgName = argVal.substring(0, sepPos).toLowerCase();
                    subArgVal = "";
                    // subArgName has length sepPos, so this tests whether any text follows '=';
                    // "a=" stores an empty value.
                    if (argVal.length() > subArgName.length() + 1){
                        subArgVal = argVal.substring(sepPos + 1, argVal.length());
                    }
                    subArgs.put(subArgName, subArgVal);
                }
                else{
                    argOneLevelVals.addElement(argVal);
                }
            }
            // When sub-arguments exist, the plain words are stored inside the same table under the
            // option's own lowercase name: one word as a String, several as a Vector.
            if (subArgs.size() > 0){
                if (argOneLevelVals.size() > 1){
                    subArgs.put(name_.toLowerCase(), argOneLevelVals);
                }
                else if (argOneLevelVals.size() == 1){
                    subArgs.put(name_.toLowerCase(),
                            argOneLevelVals.elementAt(0));
                }
                newArgVal = subArgs;
            }
            else{
                // Without sub-arguments, earlier plain values are inserted in front, so "-f x -f y
                // z" yields the Vector [x, y, z]. An earlier Hashtable is not merged and gets
                // replaced.
                if (prevArgVal instanceof Vector){
                    Vector prevArgValsVector = (Vector) prevArgVal;
                    for(int i=0;i<prevArgValsVector.size();i++){
                        vals_.insertElementAt(prevArgValsVector.elementAt(i),i);
                    }
                }
                if (prevArgVal instanceof String){
                    vals_.insertElementAt((String) prevArgVal,0);
                }

                if (vals_.size() == 1){
                    newArgVal = vals_.firstElement();
                }
                else{
                    // vals_ is the same Vector that processArgs clears and refills for the next
                    // option, so it must be cloned before it is stored.
                    newArgVal = vals_.clone();
                }

            }

        }

        argValues.put(name_.toLowerCase(), newArgVal);
        argOriginalNames.put(name_.toLowerCase(), name_);

    }

    /**
	 *
	 * @return allowed command arguments.
	 */
    protected String[] getAllowedArgNames(){
        return null;
    }

    /**
	 *
	 * @param params_ command parameters.
	 */
    protected void processArgs(String[] params_){
        // Both tables are created here, so the query methods need processArgs to have run, which
        // the no-argument constructor does not do.
        argValues = new Hashtable();
        argOriginalNames = new Hashtable();

        String cmd = null;
        Vector cmdValues = new Vector();

        for(int i=0;i<params_.length;i++){
            String curValue = params_[i];
            // Any word starting with "-" opens a new option, and words that come before the first
            // option are dropped.
            if (curValue.startsWith("-")){
                if (cmd != null){
                    storeArg(cmd, cmdValues);
                }
                cmd = curValue;
                cmdValues.removeAllElements();
            }
            else if (cmd != null){
                cmdValues.addElement(curValue);
            }
            // The last option is stored when the final word is reached. An empty params_ stores
            // nothing.
            if (i == params_.length - 1){
                if (cmd != null){
                    storeArg(cmd, cmdValues);
                }
            }

        }
    }

    /**
	 *
	 * @return extra arguments out of allowed set.
	 */
    public Hashtable getExtraArgs(){
        Hashtable allowedArgsHash = new Hashtable();
        // Under the base implementation this is null, and the method then returns null without
        // checking anything.
        String[] allowedArgs = getAllowedArgNames();

        if (allowedArgs == null){
            return null;
        }

        for(int i=0;i<allowedArgs.length;i++){
            allowedArgsHash.put(allowedArgs[i].toLowerCase(), allowedArgs[i]);
        }

        Hashtable extraArgs = new Hashtable();
        Enumeration argNames = argValues.keys();
        String curArgName;
        while(argNames.hasMoreElements()){
            curArgName = (String) argNames.nextElement();
            // Keys were lowercased on both sides, so names are matched without regard to case.
            if (allowedArgsHash.get(curArgName) == null){
                // The result is keyed by the option's spelling as typed, not by its lowercase key.
                extraArgs.put(argOriginalNames.get(curArgName),
                        getArgValue(curArgName));
            }
        }

        // An empty result is reported as null rather than as an empty table.
        return extraArgs.size() > 0 ? extraArgs : null;
    }

    public boolean hasArg(String argName_){
        return argValues.containsKey(argName_.toLowerCase());
    }

    public Object getArgValue(String argName_){
        return argValues.get(argName_.toLowerCase());
    }

    public boolean hasSubArg(String argName_, String subArgName_){
        Object argValue = this.getArgValue(argName_);

        // Only options that received at least one name=value word hold a Hashtable; plain values
        // report no sub-arguments.
        if (!(argValue instanceof Hashtable)){
            return false;
        }

        Hashtable argHash = (Hashtable) argValue;

        return argHash.containsKey(subArgName_.toLowerCase());

    }

    public Hashtable getSubArgs(String argName_){

        Object val = this.getArgValue(argName_);

        return val instanceof Hashtable ? (Hashtable) val : null;
    }

    public String getSubArgValue(String argName_, String subArgName_){
        Object argValue = this.getArgValue(argName_);

        if (!(argValue instanceof Hashtable)){
            return null;
        }

        Hashtable argHash = (Hashtable) argValue;

        // Sub-argument values are Strings, except the entry under the option's own name, which can
        // hold a Vector of several plain words.
        return (String) argHash.get(subArgName_.toLowerCase());
    }
}
