/*
 * Turns a validated FSML strategy source into an FSMLDecMethod. The constructor rejects a null or
 * invalid source. createDecisionMethod then builds a leveled DAG through FSMLDAGSink and passes
 * along the enums flag, so setEnums only takes effect when called before it. The DAG is walked
 * once for each piece: condition levels give the deduplicated decision keys, and action levels
 * give the action keys and the set of Action objects. The header and its source and destination
 * origins copy metadata straight from the source, and the factory creates the method object and
 * its decision area.
 */
package com.ellelin.decmethod.fsml;

import com.ellelin.decmethod.ScalarAttribute;
import com.ellelin.decmethod.dag.Action;
import com.ellelin.decmethod.dag.ActionLevel;
import com.ellelin.decmethod.dag.ActionNode;
import com.ellelin.decmethod.dag.DAGException;
import com.ellelin.decmethod.dag.Level;
import com.ellelin.decmethod.dag.LeveledDAG;
import com.ellelin.decmethod.dag.RangeConditionLevel;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.FSMLDAGSink;
import com.ellelin.decmethod.type.TypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds a FSMLDecisionMethod from a FSMLStrategySource
 */
class FSMLDecMethodSink {
    private FSMLStrategySource strategySource;

    private FSMLDecMethodFactory decMethodFactory;

    /**
     * Validity is checked before any field is set, so a constructed sink holds a source whose FSML
     * was reported valid at construction.
     */
    FSMLDecMethodSink(FSMLStrategySource strategySource) throws DAGException {
        if (strategySource == null || !strategySource.isFsmlValid()) {
            throw new DAGException("Invalid FSML data");
        }
        this.strategySource = strategySource;
        decMethodFactory = new FSMLDecMethodFactory();
    }

    protected FSMLDecMethod createDecisionMethod() throws DAGException, TypeException {
        FSMLDAGSink dagSink = new FSMLDAGSink(strategySource);
        dagSink.setEnums(enums);
        // The cast assumes the DAG sink yields a leveled DAG; the level list it exposes is what
        // every collector below walks.
        LeveledDAG theDAG = (LeveledDAG) dagSink.createDAG();
        FSMLDecMethod theDecMethod =
                (FSMLDecMethod) decMethodFactory.createDecMethod(buildDecisionArea(theDAG));
        FSMLDecMethodHeader theHeader = buildHeader();
        theDecMethod.setHeader(theHeader);
        theDecMethod.setActionArea(buildActionArea(theDAG));
        String[] allStrategies = strategySource.getAllStrategies();
        // Only the first strategy names the method: with strategies X and Y the label is X and the
        // count is 2, and with none the label stays unset while the count is 0.
        if (allStrategies.length > 0) {
            theDecMethod.setLabel(allStrategies[0]);
            theDecMethod.setStrategyDescription(strategySource.getStrategyDescriptions()[0]);
        }
        theDecMethod.setNumberOfStrategies(allStrategies.length);
        theDecMethod.setActions(collectActions(theDAG));
        theDecMethod.setLeveledDAG(theDAG);
        // Counts every level, condition and action alike, since getLevels is not filtered here.
        theDecMethod.setMaxLevelsNum(theDAG.getLevels().size());
        return theDecMethod;
    }

    protected void setEnums(boolean enums) throws TypeException {
        this.enums = enums;

    }

    private FSMLDecMethodHeader buildHeader() {
        FSMLDecMethodHeader theHeader = new FSMLDecMethodHeader();
        theHeader.setCopyright(strategySource.getCopyright());
        theHeader.setTimeStamp(strategySource.getTimestamp());
        theHeader.setDescription(strategySource.getHeaderDescription());
        theHeader.setSource(buildSourceOrigin());
        theHeader.setDestination(buildDestinationOrigin());
        theHeader.setInfo(buildHeaderInfo());
        return theHeader;
    } // buildHeader

    private FSMLDecMethodOrigin buildSourceOrigin() {
        String theProject = strategySource.getSourceProject();
        String theServer = strategySource.getSourceServer();
        String theApplication = strategySource.getSourceApplication();
        String theUser = strategySource.getSourceUser();
        // Origin info maps become sets of name/value attributes; the same conversion serves the
        // destination origin and the header info.
        Set theInfo = toScalarAttributes(strategySource.getSourceInfo());
        return new FSMLDecMethodOrigin(theProject, theServer, theApplication, theUser, theInfo);
    }

    private FSMLDecMethodOrigin buildDestinationOrigin() {
        String theProject = strategySource.getDestinationProject();
        String theServer = strategySource.getDestinationServer();
        String theApplication = strategySource.getDestinationApplication();
        String theUser = strategySource.getDestinationUser();
        Set theInfo = toScalarAttributes(strategySource.getDestinationInfo());
        return new FSMLDecMethodOrigin(theProject, theServer, theApplication, theUser, theInfo);
    }

    private Set buildHeaderInfo() {
        return toScalarAttributes(strategySource.getHeaderInfo());
    }

    /**
     * Copies each key/value pair into a ScalarAttribute; keys and values must be Strings or the
     * casts throw ClassCastException, and the resulting HashSet keeps no entry order.
     */
    private Set toScalarAttributes(HashMap source) {
        Set result = new HashSet();
        Set theKeys = source.keySet();
        Iterator theIterator = theKeys.iterator();
        while (theIterator.hasNext()) {
            String theName = (String) theIterator.next();
            String theValue = (String) source.get(theName);
            result.add(new ScalarAttribute(theName, theValue));
        }
        return result;
    } // toScalarAttributes

    private FSMLDecMethodDecisionArea buildDecisionArea(LeveledDAG theDAG) {
        FSMLDecMethodDecisionArea theDecisionArea =
                (FSMLDecMethodDecisionArea) decMethodFactory.createDecisionArea();
        // The ordered list and its set copy are stored side by side and hold the same keys.
        List theKeys = collectDecisionKeys(theDAG);
        theDecisionArea.setDecisionKeyList(theKeys);
        theDecisionArea.setDecisionKeySet(new HashSet(theKeys));
        return theDecisionArea;
    } // buildDecisionArea

    /**
     * Keeps each condition level's key once, in first-seen order, by checking List.contains;
     * levels with keys A, B, A yield [A, B]. A null level list gives an empty result, and every
     * condition level is cast to RangeConditionLevel.
     */
    private List collectDecisionKeys(LeveledDAG theDAG) {
        List result = new ArrayList();
        DecisionKey nextDecisionKey;
        Level nextLevel;
        RangeConditionLevel nextRangeConditionLevel;
        List theLevels = theDAG.getLevels();
        if (theLevels != null) {
            Iterator theLevelIterator = theLevels.iterator();
            while (theLevelIterator.hasNext()) {
                nextLevel = (Level) theLevelIterator.next();
                if (nextLevel.isConditionLevel()) {
                    nextRangeConditionLevel = (RangeConditionLevel) nextLevel;
                    nextDecisionKey = nextRangeConditionLevel.getDecisionKey();
                    if (!result.contains(nextDecisionKey)) {
                        result.add(nextDecisionKey);
                    } // if
                } // if
            } // while
        } // if
        return result;
    } // collectDecisionKeys

    private FSMLDecMethodActionArea buildActionArea(LeveledDAG theDAG) {
        FSMLDecMethodActionArea theActionArea = new FSMLDecMethodActionArea();
        List theKeys = collectActionKeys(theDAG);
        theActionArea.setDecisionKeyList(theKeys);
        theActionArea.setDecisionKeySet(new HashSet(theKeys));
        return theActionArea;
    } // buildActionArea

    /**
     * Unlike collectDecisionKeys, this adds one key per action level without deduplication, so two
     * action levels with key K give [K, K], while the set built from it in buildActionArea holds K
     * once.
     */
    private List collectActionKeys(LeveledDAG theDAG) {
        List result = new ArrayList();
        DecisionKey nextDecisionKey;
        Level nextLevel;
        ActionLevel nextActionLevel;
        List theLevels = theDAG.getLevels();
        if (theLevels != null) {
            Iterator theLevelIterator = theLevels.iterator();
            while (theLevelIterator.hasNext()) {
                nextLevel = (Level) theLevelIterator.next();
                if (nextLevel.isActionLevel()) {
                    nextActionLevel = (ActionLevel) nextLevel;
                    nextDecisionKey = nextActionLevel.getDecisionKey();
                    result.add(nextDecisionKey);
                } // if
            } // while
        } // if
        return result;
    }

    /**
     * Gathers every Action held by nodes of action levels into a set, so an action equal to one
     * already seen is stored once; null node or action lists and entries that are not Action
     * instances are skipped.
     */
    private Set collectActions(LeveledDAG theDAG) {
        Set result = new HashSet();
        Level nextLevel;
        ActionNode nextActionNode;
        Action nextAction;
        List theLevels = theDAG.getLevels();
        if (theLevels != null) {
            Iterator theLevelIterator = theLevels.iterator();
            while (theLevelIterator.hasNext()) {
                nextLevel = (Level) theLevelIterator.next();
                if (nextLevel.isActionLevel()) {
                    List theActionNodes = nextLevel.getNodes();
                    if (theActionNodes != null) {
                        Iterator theActionNodeIterator = theActionNodes.iterator();
                        while (theActionNodeIterator.hasNext()) {
                            nextActionNode = (ActionNode) theActionNodeIterator.next();
                            List theNodeActions = nextActionNode.getActions();
                            if (theNodeActions != null) {
                                Iterator theActionIterator = theNodeActions.iterator();
                                while (theActionIterator.hasNext()) {
                                    Object nextObject = theActionIterator.next();
                                    if (nextObject instanceof Action) {
                                        nextAction = (Action) nextObject;
                                        result.add(nextAction);
                                    } // if
                                } // while
                            } // if
                        } // while
                    } // if
                } // if
            } // while
        } // if
        return result;
    } // collectActions

    /**
     * Defaults to false and is handed to the DAG sink on each createDecisionMethod call.
     */
    private boolean enums = false;

} // FSMLDecMethodSink
