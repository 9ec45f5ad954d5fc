/*
 * Interface for running an NdScmCommand: set the command and environment strings, then execute
 * returns the output as one string.
 */
package com.quarilix.scm;

import com.quarilix.scm.config.NdScmCommand;
import com.quarilix.scm.config.NdScmException;

import java.io.Serializable;

public interface NdScmCommandExecution extends Serializable
{
    public void setCommand(NdScmCommand command) throws NdScmException;
    public void setEnvVariables(String[] envVariables) throws NdScmException;
    public String execute() throws NdScmException;
}
