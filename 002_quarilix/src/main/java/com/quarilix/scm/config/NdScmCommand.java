/*
 * Describes one SCM command, made of its base command text and an ordered option list, and also
 * runs it. getCommandContent builds an argument array from the command text and the selected
 * options, using the parent NdScmConfig's quoting flag. executeCommand passes this command to an
 * NdScmCommandExecution and splits the returned text into lines. setParentConfig and
 * setCommandExecution must be called before the matching path is used.
 */
package com.quarilix.scm.config;

import com.quarilix.scm.NdScmCommandExecution;
import com.quarilix.util.NdBaseObject;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdScmCommand implements Serializable
{
    /**
     * Only projectBased is set here. The other flags take their field initializers, for example
     * fileInputFieldRequired is true and moduleRequired is false.
     */
    public NdScmCommand()
    {
        projectBased = true;
    }

    public NdScmCommand( String name )
    {
        this();
        setName(name);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isProjectBased()
    {
        return projectBased;
    }

    public void setProjectBased(boolean projectBased)
    {
        this.projectBased = projectBased;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public String[] getFiles() {
        return files;
    }

    public void setFile(String[] files) {
        this.files = files;
    }

    public boolean getFileRequired()
    {
        return fileRequired;
    }

    public void setFileRequired(boolean fileRequired)
    {
        this.fileRequired = fileRequired;
    }

    public boolean getFileInputFieldRequired()
    {
        return fileInputFieldRequired;
    }

    public void setFileInputFieldRequired(boolean fileInputFieldRequired)
    {
        this.fileInputFieldRequired = fileInputFieldRequired;
    }

    public boolean getModuleRequired()
    {
        return moduleRequired;
    }

    public void setModuleRequired(boolean moduleRequired)
    {
        this.moduleRequired = moduleRequired;
    }

    public boolean getProcessAdvisorProject()
    {
        return processAdvisorProject;
    }

    public void setProcessAdvisorProject(boolean processAdvisorProject)
    {
        this.processAdvisorProject = processAdvisorProject;
    }

    /**
     * Indexes the options array directly, so it throws if the array was never set or the index is
     * out of range.
     */
    public NdScmCmdOption getOption( int index )
    {
        return options[index];
    }

    public void setOption( int index, NdScmCmdOption option )
    {
        options[index] = option;
    }

    public NdScmCmdOption[] getOption()
    {
        return options;
    }

    public void setOption( NdScmCmdOption[] option )
    {
        options = option;
    }

    /**
     * Rebuilds the array on every call, so option changes made since the last call are included.
     */
    public String[] getCommandContent()
    {
        return buildArguments();
    }

    /**
     * Returns null when the runner produces no output.
     */
    public String[] executeCommand() throws NdScmException
    {
        return executeAndSplitLines();
    }

    private String[] buildArguments()
    {
        // The command text is split on whitespace first, so "cvs -q update" becomes "cvs", "-q"
        // and "update", ahead of any option arguments.
        Vector args = new Vector();
        StringTokenizer commandNameTokenizer = new StringTokenizer(command);

        while( commandNameTokenizer.hasMoreTokens() )
        {
            args.addElement(commandNameTokenizer.nextToken());
        }

        // Arguments follow the order of the options array.
        if( options!= null && options.length > 0 )
        {
            for( int i = 0; i < options.length; i++ )
            {
                if( options[i].getRequired() || options[i].getMandatory() )
                {
                    String s = options[i].getSwitch();
                    String v = null;
                    // A value is used only when the option accepts one and one is set. Otherwise v
                    // stays null and the switch is added alone.
                    if ((options[i].getValueRequired() || options[i].getValueOptional()) &&
                            options[i].getValue() != null) {
                        // When config-wide quoting is on, the per-option quotes are skipped,
                        // because the whole argument is quoted further down.
                        if (options[i].getValueQuoteRequired() && !parentConfig.getOptionQuoteRequired())
                            v = new StringBuffer().append('"').append(options[i].getValue()).append('"').toString();
                        else
                            v = options[i].getValue();
                    }

                    int switchValueSeparators = options[i].getSwitchValueSeparator();

                    if ( v != null ) {
                        if ( s != null ) {
                            // With switch "-m" and value "fix", NONE and INDIFFERENT give "-mfix"
                            // and SPACE gives "-m fix".
                            switch ( switchValueSeparators ) {
                                case NdScmCmdOption.SWITCH_VALUE_SEPARATOR_NONE:
                                case NdScmCmdOption.SWITCH_VALUE_SEPARATOR_INDIFFERENT:
                                    s = new StringBuffer().append(s).append(v).toString();
                                    break;
                                case NdScmCmdOption.SWITCH_VALUE_SEPARATOR_SPACE:
                                    s = new StringBuffer().append(s).append(" ").append(v).toString();
                                    break;
                                // The switch is added as its own argument here, so only the value
                                // is left in s and goes through the config-wide quoting below.
                                case NdScmCmdOption.SWITCH_VALUE_SEPARATOR_LINE:
                                    args.addElement(s);
                                    s = v;
                                    break;
                                // For any other code, if advAssert returns, s still holds only the
                                // switch and the value is dropped.
                                default:
                                    NdBaseObject.advAssert( false );
                                    break;
                            }
                        }
                        else
                            s = v;

                          // Quotes the whole argument, so "-m fix" becomes "\"-m fix\"". Options
                          // added without a value are not quoted.
                          if (parentConfig.getOptionQuoteRequired())
                              s = new StringBuffer().append('"').append(s).append('"').toString();
                    }

                    args.addElement(s);
                }
            }
        }

        // Copies the collected arguments, in order, into a String array.
        String[] result = new String[args.size()];
        args.copyInto(result);
        return result;
    }

    private String[] executeAndSplitLines() throws NdScmException
    {
        String[] contentLines = null;
        String content = null;
        StringTokenizer tokenizer = null;
        Vector tokens = new Vector();

        if( commandExecution != null )
        {
            // Sets the command before execute so the runner works on this command.
            commandExecution.setCommand(this);

            content = commandExecution.execute();

            if( content != null && content.length() > 0 )
            {
                // Splits only on "\n", so blank lines disappear and a trailing "\r" is kept. For
                // example "a\r\n\nb" gives "a\r" and "b".
                tokenizer = new StringTokenizer(content,"\n");

                while( tokenizer.hasMoreTokens() )
                {
                    tokens.addElement( tokenizer.nextToken() );
                }
                if( tokens != null && tokens.size() > 0 )
                {
                    contentLines = new String[tokens.size()];
                    tokens.copyInto( contentLines );
                }
            }
            // Stays null when the output is null or empty.
            return contentLines;
        }
        else
        {
            // The message text comes from NdStrings under the key "CmdExecutionNotSet".
            throw new NdScmException( NdStrings.getString("CmdExecutionNotSet") );
        }
    }

    public void setParentConfig(NdScmConfig parentConfig)
    {
        this.parentConfig=parentConfig;
    }

    public NdScmConfig getParentConfig()
    {
        return this.parentConfig;
    }

    /**
     * Only stores the runner. Nothing is called on it until executeCommand.
     */
    public void setCommandExecution(NdScmCommandExecution commandExecution)
            throws NdScmException
    {
        this.commandExecution=commandExecution;
    }

   //-- NAME
   private String name;

   //-- ACTIVE_PROJECT
   private boolean projectBased;

   //-- DESCRIPTION
   private String description;

   //-- COMMAND
   private String command;

   //-- FILES
   private String files[];

   //-- Is the option selecting the file required?
   private boolean fileRequired;

   //-- Is the file input field required?
   private boolean fileInputFieldRequired = true;

   //-- Go to the selected directory?
   private boolean goSelectedDirectory = false;

   //-- Is Module Name required?
   private boolean moduleRequired = false;

   //-- Is Process Advisor Project required?
   private boolean processAdvisorProject = true;

   //-- OPTIONS
   private NdScmCmdOption[] options;

   //-- Secondary OPTIONS
   private NdScmCmdOption[] secondaryOptions;

   /**
    * Must be set before getCommandContent whenever an included option carries a value, because
    * buildArguments reads its quoting flag without a null check.
    */
   private NdScmConfig parentConfig;

   /**
    * While this is null, executeCommand throws NdScmException instead of running anything.
    */
   private NdScmCommandExecution commandExecution = null;

   /**
    * Changed only through setCommandSuccessful. Neither building nor executing the command updates
    * it.
    */
   private boolean commandSuccessful = false;

    public boolean getGoSelectedDirectory()
    {
        return goSelectedDirectory;
    }

    public void setGoSelectedDirectory(boolean goSelectedDirectory)
    {
        this.goSelectedDirectory = goSelectedDirectory;
    }

    public boolean isCommandSuccessful() {
        return commandSuccessful;
    }

    public void setCommandSuccessful(boolean commandSuccessful) {
        this.commandSuccessful = commandSuccessful;
    }
}
