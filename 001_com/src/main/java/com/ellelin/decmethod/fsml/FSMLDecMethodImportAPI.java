package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.DecisionMethod;
import com.ellelin.decmethod.dag.DAG;
import com.ellelin.decmethod.dag.DAGException;
import com.ellelin.decmethod.type.TypeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * API Class to import a FSML source.
 * Problems found during the import are collected as messages,
 * available through getMessages().
 */

public class FSMLDecMethodImportAPI extends FSMLDecMethodImportExport {

	/**
	 * Imports a FSML source.
	 * @param sourcePath path to the FSML source
	 * @return DecisionMethod for a call to getLeveledDAG
	 * @throws DAGException the FSML source is missing, invalid or cannot be converted
	 * @throws IOException
	 * @throws TypeException
	 */
	public DecisionMethod importStrategy(String sourcePath) 
		throws IOException, TypeException, DAGException {

		// Each import replaces the strategy source, but messages build up across calls on the same
		// instance.
		loadSource(sourcePath);
		return buildDecisionMethod();
	}

	/**
	 * Imports a FSML source.	 
	 * @param stream Inputstream of the FSML source
	 * @param src name for message logging
	 * @return DecisionMethod for a call to getLeveledDAG
	 * @throws DAGException the FSML source is missing, invalid or cannot be converted
	 * @throws IOException
	 * @throws TypeException
	 */
	public DecisionMethod importStrategy(InputStream stream, String src) 
		throws IOException, TypeException, DAGException {

		loadSource(stream, src);
		return buildDecisionMethod();
	}
	

	/**
	 * Imports the dag from FSML source
	 * @param sourcePath path to the FSML source
	 * @return DAG
	 * @throws DAGException the FSML source is missing, invalid or cannot be converted
	 * @throws IOException
	 * @throws TypeException
	 */
	public DAG importModel(String sourcePath) 
		throws IOException, TypeException, DAGException {

		// The cast relies on buildDecisionMethod producing an FSMLDecMethod.
		return ((FSMLDecMethod)importStrategy(sourcePath)).getLeveledDAG();
	}


	/**
	 * Sets the enums flag passed to the sink that builds the decision method.
	 * @param enums 
	 */
	public void setEnums(boolean enums) {
		// This must be set before importStrategy, because the flag is read when the sink is built.
		this.enums = enums;
	}
	
	
	private void loadSource(String sourcePath) throws IOException {
		setStrategySource(new FSMLStrategySource());		
		getStrategySource().loadSource(sourcePath);		// this can throw an IOException
	}
	
	private void loadSource(InputStream istream, String src) throws IOException {
		setStrategySource(new FSMLStrategySource());		
		getStrategySource().loadSource(istream, src);		// this can throw an IOException
	}	

	private DecisionMethod buildDecisionMethod() 
		throws IOException, TypeException, DAGException {

		DecisionMethod result = null;

	
		if (getStrategySource() == null) {
			// In practice this branch is not reached, because loadSource always sets a new source
			// first.
			this.addMessage("FSML null");
			throw new DAGException("FSML Exception");
		}
		// All invalid reasons are recorded as messages before throwing, so callers read the
		// details through getMessages.
		if (!getStrategySource().isFsmlValid()) {
			String[] msgs = getStrategySource().getInvalidReasons();
			for (int i = 0; i < msgs.length; i++) {
				this.addMessage(msgs[i]);
			}
			throw new DAGException ("FSML Exception");
		}	
		try {
			FSMLDecMethodSink sink = new FSMLDecMethodSink(getStrategySource());
			sink.setEnums(this.enums);
			result = sink.createDecisionMethod();
		}
		catch (DAGException exc) {
			this.addMessage(exc.getMessage());
			// Both sink failures are rethrown as a generic DAGException. The original message
			// survives only in getMessages, and the cause is not attached.
			throw new DAGException ("FSML Exception");
		}
		catch (TypeException t) {
			this.addMessage(t.getMessage());
			throw new DAGException ("FSML Exception");
		}		
   
		return result;
	}
	
	private void setStrategySource(FSMLStrategySource strategySource) {
		this.strategySource = strategySource;
	}

	private FSMLStrategySource getStrategySource() {
		return this.strategySource;
	}
	
	private FSMLStrategySource strategySource;
	
	private boolean enums=false;
	
}
