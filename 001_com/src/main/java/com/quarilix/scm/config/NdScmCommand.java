package com.quarilix.scm.config;

import com.quarilix.scm.NdScmCommandExecution;
import com.quarilix.util.NdBaseObject;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class represents an SCM command.
 */

public class NdScmCommand
    implements Serializable {



    private boolean fileInputFieldRequired = true;
    private boolean goSelectedDirectory = false;
    private boolean moduleRequired = false;
    private boolean processAdvisorProject = true;


    private NdScmConfig parentConfig;
    /**
     * Must be set through setCommandExecution before executeCommand, or that call throws
     * NdScmException.
     */
    private NdScmCommandExecution commandExecution = null;
    private String name;
    private String description;
    private String command;
    /**
     * The setter and getter share this array directly, with no copy made either way.
     */
    private String[] files;
    private NdScmCmdOption[] options;
    private NdScmCmdOption[] extraOptions;
    private boolean fileRequired;
    private boolean projectBased;
    private boolean commandSuccessful = false;


// CONSTRUCTORS
    public NdScmCommand () {
        // Commands are project based unless configured otherwise.
        projectBased = true;
    }



    public NdScmCommand (String name) {
        this ();
        setName (name);
    }



// PROPERTY ACCESSING/MUTATING METHODS


    /**
  * Get the name of the SCM command method.
  *
  * @return    String     the name of the command method, e.g. list
      */
    public String getName () {
        return name;
    }


    /**
  * Set the name of the SCM command method.
  *
  */
    public void setName (String name) {
        this.name = name;
    }



    /**
  * Get the information about whether this command is always to execute inside a project or not.
  *
  * @return    boolean     true if project only
      */
    public boolean isProjectBased () {
        return projectBased;
    }


    /**
  * Set the command to execute inside or outside the project.
  *
  */
    public void setProjectBased (boolean projectBased) {
        this.projectBased = projectBased;
    }



    /**
  * Get the information about this command.
  *
  * @return    String     the description about the command
      */
    public String getDescription () {
        return description;
    }


    /**
  * Set the information about this command.
  *
  */
    public void setDescription (String description) {
        this.description = description;
    }



    /**
  * Get the command string.
  *
  * @return    String     the command string
      */
    public String getCommand () {
        return command;
    }


    /**
  * Set the command string.
  *
  */
    public void setCommand (String command) {
        this.command = command;
    }



    /**
  * Get the files if applicable.
  *
  * @return    String[]     the files set for this command
      */
    public String[] getFiles () {
        return files;
    }


    /**
  * Set the files for this command.
  *
  */
    public void setFile (String[] file) {
        this.files = file;
    }


    /**
  * Get the file required flag.
  *
  * @return    boolean     true or false
      */
    public boolean getFileRequired () {
        return fileRequired;
    }


    /**
  * Set the file required flag.
  *
  */
    public void setFileRequired (boolean fileRequired) {
        this.fileRequired = fileRequired;
    }


    /**
  * Get the file input field required flag.
  *
  * @return    boolean     true or false
      */
    public boolean getFileInputFieldRequired () {
        return fileInputFieldRequired;
    }


    /**
  * Set the file input field required flag.
  *
  */
    public void setFileInputFieldRequired (boolean fileInputFieldRequired) {
        this.fileInputFieldRequired = fileInputFieldRequired;
    }


    /**
  * Get the module required flag.
  *
  * @return    boolean     true or false
      */
    public boolean getModuleRequired () {
        return moduleRequired;
    }


    /**
  * Set the module required flag.
  *
  */
    public void setModuleRequired (boolean moduleRequired) {
        this.moduleRequired = moduleRequired;
    }


    /**
  * Get the processAdvisor Project flag.
  *
  * @return    boolean     true or false
      */
    public boolean getProcessAdvisorProject () {
        return processAdvisorProject;
    }


    /**
  * Set the processAdvisor Project flag.
  *
  */
    public void setProcessAdvisorProject (boolean processAdvisorProject) {
        this.processAdvisorProject = processAdvisorProject;
    }



    /**
  * Get a certain option if applicable.
  *
  * @return    NdScmCmdOption the option.
      */
    public NdScmCmdOption getOption (int optionIndex) {
        // No bounds or null check; an index outside the options array throws
        // ArrayIndexOutOfBoundsException.
        return options[optionIndex];
    }


    /**
  * Set the option.
  *
  */
    public void setOption (int idx, NdScmCmdOption option) {
        // Writes into the existing array, which must already have been set through
        // setOption(NdScmCmdOption[]).
        options[idx] = option;
    }



    /**
  * Get all options.
  *
  * @return    NdScmCmdOption[] the options.
      */
    public NdScmCmdOption[] getOption () {
        return options;
    }


    /**
  * Set the option.
  *
  */
    public void setOption (NdScmCmdOption[] option) {
        this.options = option;
    }




    /**
  * Get the fully qualified command string in an array of string (rather than a big string) representing the command
  *
  * @return    String [] the command content to be executed
      */
    public String[] getCommandContent () {
        return buildCommandLine ();
    }



    /**
  * Execute the command through the command execution set on this command.
  *
  * @return    String [] the lines of the command output, or null if there is no output
  *
  * @exception   NdScmException wrap all the exceptions thrown underneath
      */
    public String[] executeCommand () throws NdScmException {
        return runCommandExecution ();
    }



    /**
  * Generate the command line from the command string and the selected options.
  *
  * @return    String [] the command line arguments
      */
    private String[] buildCommandLine () {
        Vector commands = new Vector ();

        // tokenize the whole command string
        StringTokenizer st1 = new StringTokenizer (command);
        while (st1.hasMoreTokens ()) {
            commands.addElement (st1.nextToken ());
        }

        // if options selected, append them to the command seperated by " "
        if (options != null && options.length > 0) {
            for (int i = 0; i < options.length; i++) {
                // check selected Options and append to the Command
                if (options[i].getRequired () || options[i].getMandatory ()) {
                    String switchString = options[i].getSwitch ();
                    String optionValue = null;
                    if (options[i].getValueRequired () || options[i].getValueOptional ()) {
                        if (options[i].getValue () != null) {
                        // Per-value quoting is skipped when the whole option will be quoted
                        // anyway, so values are never double-quoted; parentConfig must be set or
                        // this throws.
                        if (options[i].getValueQuoteRequired () && !parentConfig.getOptionQuoteRequired ()) {
                            optionValue = '"' + options[i].getValue () + '"';
                        }
                        else {
                            optionValue = options[i].getValue ();
                        }
                    }
                    }

                    int switchValueSeparator = options[i].getSwitchValueSeparator ();
                    // An option with no value adds only its switch; a null switch with no value
                    // adds a null element to the result.
                    if (optionValue != null) {
                        if (switchString != null) {
                            switch (switchValueSeparator) {
                            case NdScmCmdOption.SWITCH_VALUE_SEPARATOR_NONE:
                            // Worked example: switch "-m" and value "x" give "-mx"; with SPACE
                            // they give the single argument "-m x"; with LINE they give the two
                            // arguments "-m" and "x".
                            case NdScmCmdOption.SWITCH_VALUE_SEPARATOR_INDIFFERENT:
                                switchString = switchString + optionValue;
                                break;
                            case NdScmCmdOption.SWITCH_VALUE_SEPARATOR_SPACE:
                                switchString = switchString + " " + optionValue;
                                break;
                            case NdScmCmdOption.SWITCH_VALUE_SEPARATOR_LINE:
                                commands.addElement (switchString);
                                switchString = optionValue;
                                break;
                            default:
                                NdBaseObject.advAssert (false);
                            }
                        }
                        else {
                            switchString = optionValue;
                        }
                        // Quotes the whole switch and value, or only the value for LINE, and only
                        // when a value was added.
                        if (parentConfig.getOptionQuoteRequired ()) {
                            switchString = '"' + switchString + '"';
                        }
                    }

                    commands.addElement (switchString);
                }
            }
        }

        String[] commandString = new String[commands.size ()];
        commands.copyInto (commandString);
        return commandString;
    }



    /**
  * Execute the command through the command execution set on this command.
  *
  * @return    String [] the lines of the command output, or null if there is no output
  *
  * @exception   NdScmException wrap all the exceptions thrown underneath
      */
    private String[] runCommandExecution () throws NdScmException {
        String[] commandString = null;
        Vector commands = new Vector ();

        if (commandExecution != null) {
            // The execution receives this command and reads from it, so it must be set before
            // execute is called.
            commandExecution.setCommand (this);
            String cmdOutputString = commandExecution.execute ();
            if (cmdOutputString != null && cmdOutputString.length () > 0) {
                // Empty lines are dropped because StringTokenizer merges repeated newlines.
                StringTokenizer st = new StringTokenizer (cmdOutputString, "\n");
                while (st.hasMoreTokens ()) {
                    commands.addElement (st.nextToken ());
                }

                if ((commands != null) && (commands.size () > 0)) {
                    commandString = new String[commands.size ()];
                    commands.copyInto (commandString);
                }
            }
            // Returns null when the output is null or empty, never an empty array.
            return commandString;
        }
        else
            throw new NdScmException (NdStrings.getString ("CmdExecutionNotSet"));
    }



    public void setParentConfig (NdScmConfig parentObject) {
        parentConfig = parentObject;
    }



    public NdScmConfig getParentConfig () {
        return parentConfig;
    }



    /**
     * Declares NdScmException but never throws it; a null argument makes executeCommand fail
     * later.
     */
    public void setCommandExecution (NdScmCommandExecution commandExecution) throws NdScmException {
        this.commandExecution = commandExecution;
    }


    public void setGoSelectedDirectory (boolean goSelectedDirectory) {
        this.goSelectedDirectory = goSelectedDirectory;
    }


    public boolean getGoSelectedDirectory () {
        return goSelectedDirectory;
    }


    public boolean isCommandSuccessful () {
        return commandSuccessful;
    }


    public void setCommandSuccessful (boolean commandSuccessful) {
        this.commandSuccessful = commandSuccessful;
    }

}
