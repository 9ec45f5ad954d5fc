/*
 * Builds a leveled decision DAG from an FSML strategy source. The constructor sets up the type
 * context and the expression, range and DAG factories. Each createDAG call clears its per-build
 * tables and adds one condition level per variable in level order, plus a final action level. It
 * then walks the nodes of the first strategy, turning each into a range condition node or a value
 * action node linked to its parent through an id table, and finally renames levels whose names
 * clash with the root node or action level. Call setEnums before createDAG, because type
 * resolution during the build reads the enum flag.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.VectorAttribute;
import com.ellelin.decmethod.dag.ActionNode;
import com.ellelin.decmethod.dag.DAG;
import com.ellelin.decmethod.dag.DAGException;
import com.ellelin.decmethod.dag.DAGFactory;
import com.ellelin.decmethod.dag.DAGNode;
import com.ellelin.decmethod.dag.DoubleLinkedDAGFactory;
import com.ellelin.decmethod.dag.Level;
import com.ellelin.decmethod.dag.LeveledDAG;
import com.ellelin.decmethod.dag.RangeConditionLevel;
import com.ellelin.decmethod.dag.RangeConditionNode;
import com.ellelin.decmethod.dag.ValueAction;
import com.ellelin.decmethod.fsml.FSMLStrategyNode;
import com.ellelin.decmethod.fsml.FSMLStrategySource;
import com.ellelin.decmethod.range.DefaultRangeFactory;
import com.ellelin.decmethod.range.Range;
import com.ellelin.decmethod.range.RangeFactory;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.DefaultTypeContext;
import com.ellelin.decmethod.type.EnumeratedItemType;
import com.ellelin.decmethod.type.EnumeratedType;
import com.ellelin.decmethod.type.Type;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.type.TypeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Sink to create a DAG from an FSMLStrategySource.
 * <p>
 * @see FSMLStrategySource
 */
public class FSMLDAGSink{
  
  /** Source of strategy nodes */
  private FSMLStrategySource source;
  
  /** DAG factory */
  private DAGFactory dagFactory;
  
  private ExpressionFactory expressionFactory;
  private TypeContext typeContext;
  
  private RangeFactory rangeFactory;
  /**
   * Maps a variable name to its decision key; a variable that appears at several levels reuses the
   * one key stored here.
   */
  private Hashtable decisionKeys;
  /**
   * Maps a variable name to the most recent level built for it; it is only consulted to detect
   * that a variable repeats.
   */
  private Hashtable variableLevels;
  /**
   * Holds the last copy suffix handed out per variable name, so repeated levels get increasing
   * suffixes.
   */
  private Hashtable copyIndexes;
  
  private Level actionLevel;
  private Type actionType;
  private DecisionKey actionDecisionKey;
  
  /**
   * Maps a strategy node id, stored as its decimal string, to the DAG node created for it, so
   * children can find their parent.
   */
  private Hashtable nodes;
  
  /**
   * Constructs FSMLDAGSink for specified {@link FSMLStrategySource}.
   * <p>
   * @param source the source of strategy nodes
   * @throws DAGException if source is <i>null</i> or not valid
   * @throws TypeException if there was an error constructing the FSMLDAGSink
   */
  public FSMLDAGSink(FSMLStrategySource source) throws DAGException, TypeException{
    // Both conditions must hold; otherwise the sink is never initialised and the DAGException
    // below is thrown.
    if(source != null && source.isFsmlValid()){
      this.source = source;
      this.typeContext = new DefaultTypeContext();
      this.expressionFactory = new DefaultExpressionFactory(typeContext);
      this.dagFactory = new DoubleLinkedDAGFactory();
      this.rangeFactory = new DefaultRangeFactory(typeContext, expressionFactory);
      this.nodes = new Hashtable();
      defaultParentIds = new HashSet();
      // default to string action type
      this.actionType = typeContext.getStringType();
    }
    else{
      throw new DAGException("Invalid FSML data");
    }
  }
  
  /**
   * Creates a DAG based on the FSML.
   * <p>
   * @return the created DAG
   * @throws DAGException if error occurs creating DAG
   * @throws TypeException if there is a type mismatch
   */
  public DAG createDAG() throws DAGException, TypeException{
    // Every per-build table is recreated so a second call starts with no keys, copy counters, node
    // ids or default-branch records from the first. The type context is not reset, so types
    // registered by an earlier build stay visible to resolveType.
    decisionKeys = new Hashtable();
    variableLevels = new Hashtable();
    copyIndexes = new Hashtable();
    nodes = new Hashtable();
    defaultParentIds = new HashSet();
    // Levels must exist before nodes are added, because condition nodes look up their level by
    // index and their key by variable name. Renaming runs last, once every level is present.
    LeveledDAG dag = dagFactory.newLeveledDAG();
    addVariableLevels(dag);
    addStrategyNodes(dag);
    ensureUniqueLevelNames(dag);
    return dag;
  }
  
  /**
   * Sets whether or not to use enumerated types for variables and actions
   * and if enabled then enumerated typs are used for categorical data.
   * <p>
   * @param enumsEnabled <i>true</i> indicates action is an enumerated type
   * @throws TypeException if error setting enum types
   */
  public void setEnums(boolean enumsEnabled) throws TypeException{
    // The action type is rebuilt on each call: when enabled, it is an enumerated type with one
    // item per source action, which addActionNode later searches by name; when disabled, it is the
    // plain string type.
    this.enumsEnabled = enumsEnabled;
    if(isEnumsEnabled()){
      this.actionType = (EnumeratedType)createEnumeratedType("ActionLevelType", source.getActions());
    }
    else{
    	this.actionType = typeContext.getStringType();
    }
  }
  
  /**
   * A variable listed more than once gets one decision key and a separate level per occurrence.
   * For example, the order [Age, Income, Age] gives levels Age, Income and Age_Copy_1, followed by
   * the single Action level.
   */
  private void addVariableLevels(LeveledDAG dag) throws DAGException, TypeException{
    String[] allVariablesInLevelOrder = source.getAllVariablesInLevelOrder(0);
    for(int i=0;i<allVariablesInLevelOrder.length;i++){
      DecisionKey key;
      if(decisionKeys.containsKey(allVariablesInLevelOrder[i])){
        key = (DecisionKey)decisionKeys.get(allVariablesInLevelOrder[i]);
      }
      else{
        Type type = resolveType(allVariablesInLevelOrder[i]);
        Variable variable = expressionFactory.getVariable(type,
                                                          allVariablesInLevelOrder[i]);
        key = expressionFactory.getDecisionKey(variable, 
                                               allVariablesInLevelOrder[i], 
        		source.getVariableLongName(allVariablesInLevelOrder[i]),
        		source.getVariableURI(allVariablesInLevelOrder[i]));
        initKey(key);
        //Set value constraints
        Range range = createVariableRange(allVariablesInLevelOrder[i]);
        // A null range means the source defines no range or a universal one, so the key keeps
        // whatever range it was created with.
        if(range != null){
          ((DecisionKeyImpl)key).replaceRange(range);
        }
      }
      String levelName = allVariablesInLevelOrder[i];
      if(hasVariableLevel(levelName)){
        int copyIndex = nextCopyIndex(levelName);
        levelName += "_Copy_" + copyIndex;
      }
      Level level = dagFactory.newConditionLevel(key, levelName);
      dag.addLevel(level);
      putDecisionKey(allVariablesInLevelOrder[i], key);
      putVariableLevel(allVariablesInLevelOrder[i], level);    
    }
    // add the action decision key
    Variable variable = expressionFactory.getVariable(getActionType(), 
                                                      actionLevelName);
    DecisionKey decisionKey = expressionFactory.getDecisionKey(variable, actionLevelName, "");
    if(!variable.getType().isEnumerated()){
      addCategoryAttribute(decisionKey);
    }
    setActionDecisionKey(decisionKey);
    Level level = dagFactory.newActionLevel(getActionDecisionKey(), 
                                            actionLevelName);
    dag.addLevel(level);
    setActionLevel(level);
  }
  
  /**
   * Checks in a fixed order: a type already registered under the variable name wins, then integer,
   * real, string, categorical and alphanumeric. String variables with categories and categorical
   * variables become enumerated types only when enums are enabled, and plain strings otherwise;
   * anything else raises a TypeException naming the source type.
   */
  private Type resolveType(String variable) throws TypeException{
    Type result;
    Type type = typeContext.getType(variable);
    if(type != null){
      result = type;
    }
    else if(source.isIntegerVariable(variable)){
      result = typeContext.getIntegerType();
    }
    else if(source.isRealVariable(variable)){
      result = typeContext.getRealType();
    }
    else if(source.isStringVariable(variable)){
      if(source.hasCategories(variable)){
        if(isEnumsEnabled()){
          result = createEnumeratedType(variable, 
                                        source.getVariableCategories(variable));
        }
        else{
          result = typeContext.getStringType();
        }
      }
      else{
        result = typeContext.getStringType();
      }
    }
    else if(source.isCategoricalVariable(variable)){
      if(isEnumsEnabled()){
        result = createEnumeratedType(variable, 
                                      source.getVariableCategories(variable));
      }
      else{
        result = typeContext.getStringType();
      }
    }
    else if(source.isAlphaNumVariable(variable)){
      // Later code fetches this type back from the context by variable name and casts it to
      // AlphaNumericType when building ranges and domain bounds.
      result = typeContext.newAlphaNumericType(
                                 variable,
                                 source.getVariableMinValue(variable),
                                 source.getVariableMaxValue(variable));
    }
    else{
      throw new TypeException("FSML Variable Data Type: " 
                              + source.getVariableType(variable) 
                              + ", for variable: " + variable 
                              + ", is not supported");
    }
    return result;
  }
  
  /**
   * Registers a new enumerated type under the given name and adds one item per string, passing the
   * same string as both item arguments.
   */
  private Type createEnumeratedType(String name, 
                                    String[] items) throws TypeException{
	    EnumeratedType  type =
	    	typeContext.newEnumeratedType(name);
	    for (int i=0;i<items.length;i++){
	    	  typeContext.newEnumeratedItem(type,
	                                                           items[i], 
	                                                           items[i]);
	    };
	    return type;
	  }
  
  private void initKey(DecisionKey key){
    addCategoryAttribute(key);
  }
  
  /**
   * Applies only to primitive key types. The Category attribute lists the source actions for the
   * action key and the variable's categories otherwise, and it is skipped when that list is empty.
   */
  private void addCategoryAttribute(DecisionKey key){
    if(key.getType().isPrimitive()){
      String[] actions;
      if(key.getName() == actionLevelName){
        actions = source.getActions();
      }
      else{
        actions = source.getVariableCategories(key.getName());
      }
      java.util.Vector actionVect = new java.util.Vector();
      for(int i=0;i<actions.length;i++){
        actionVect.addElement(actions[i]);
      }
      if(!actionVect.isEmpty()){
        VectorAttribute attribute = new VectorAttribute("Category", actionVect);
        ((DecisionKeyImpl)key).setAttribute(attribute);
      }
    }
  }
  
  /**
   * Creates a range for the specified variable
   */
  private Range createVariableRange(String variable) throws TypeException{
    //Validate
    if(!source.isVariableRangeDefined(variable)){
      return null;
    }
    Range result = null;
    if(source.isVariableRangeUniversal(variable)){
      result = null;
    }
    else{
      // The literal bounds LOW and HIGH are replaced by domain extremes where the type has them.
      // Integer, real, string and alphanumeric ranges are built closed on both sides.
      String lo = resolveBound(variable, source.getVariableMinValue(variable));
      String hi = resolveBound(variable, source.getVariableMaxValue(variable));
       //Create range
       if(source.isIntegerVariable(variable)){
         result =
             rangeFactory.getIntegerRange(false,
                 Long.parseLong(lo),
                 Long.parseLong(hi),
                 false,
                 false);
       }
       else if(source.isRealVariable(variable)){
         result = rangeFactory.getRealRange(false,
             Double.parseDouble(lo), 
             Double.parseDouble(hi), 
             false,
             false);
       }
       else if(source.isStringVariable(variable) ||
           (source.isCategoricalVariable(variable) && !isEnumsEnabled())){
         ArrayList values = new ArrayList(2);   
         values.add(expressionFactory.getStringConstant(lo));
         values.add(expressionFactory.getStringConstant(hi)); 
         result = rangeFactory.getStringRange(values);
       }
       else if(source.isAlphaNumVariable(variable)){
         result = rangeFactory.getAlphaNumericRange(
                                     (AlphaNumericType)typeContext.getType(variable),
                                     false,
                                     lo,
                                     hi,
                                     false);
       }  
       else if(source.isCategoricalVariable(variable)){
         //Create an enumerated range
         EnumeratedType type =
             typeContext.newEnumeratedType(variable + "$MinMax");
         ArrayList values = new ArrayList(2);
          values.add(expressionFactory.getEnumeratedConstant(
                  typeContext.newEnumeratedItem(type,lo, lo)));
          values.add(expressionFactory.getEnumeratedConstant(
                  typeContext.newEnumeratedItem(type,hi, hi)));
          result = rangeFactory.getEnumeratedRange(type, values);
       }
    }
    return result;
  }
  
  /**
   * LOW and HIGH map to domain extremes only for integer, real and alphanumeric variables. For
   * other types the lookup yields null, so the original text, even "LOW", is kept.
   */
  private String resolveBound(String variable, String bound){
    String result = bound;
    if(bound.equals("LOW")){
      result = getDomainMinString(variable);
    }
    else if(bound.equals("HIGH")){
      result = getDomainMaxString(variable);
    }
    if(result == null) result = bound;
    return result;
  }
  
  private String getDomainMinString(String variable){
    String result = null;
    if(source.isIntegerVariable(variable)){
      result = String.valueOf(typeContext.getIntegerType().getDomainMin().getValue());
    }
    else if(source.isRealVariable(variable)){
      result = String.valueOf(typeContext.getRealType().getDomainMin().getValue());
    }
    else if(source.isAlphaNumVariable(variable)){
      result = ((AlphaNumericType)typeContext.getType(variable)).getDomainMin().getValue();
    }
    return result;
  }
  
  private String getDomainMaxString(String variable){
    String result = null;
    if(source.isIntegerVariable(variable)){
      result = String.valueOf(typeContext.getIntegerType().getDomainMax().getValue());
    }
    else if(source.isRealVariable(variable)){
      result = String.valueOf(typeContext.getRealType().getDomainMax().getValue());
    }
    else if(source.isAlphaNumVariable(variable)){
        result = ((AlphaNumericType)typeContext.getType(variable)).getDomainMax().getValue();
    }
    return result;
  }
  
  private Type getActionType(){
    return actionType;
  }
  
  private void setActionDecisionKey(DecisionKey key){
    this.actionDecisionKey = key;
  }
  
  private DecisionKey getActionDecisionKey(){
    return actionDecisionKey;
  }
  
  private Level getActionLevel(){
    return actionLevel;
  }
  
  private void setActionLevel(Level level){
    this.actionLevel = level;
  }
  
  private void putDecisionKey(String name, DecisionKey key){
    decisionKeys.put(name, key);
  }
  
  private DecisionKey getDecisionKey(String name){
    return (DecisionKey)decisionKeys.get(name);
  }
  
  private void putVariableLevel(String name, Level level){
    variableLevels.put(name, level);
  }
  
  private boolean hasVariableLevel(String name){
    return variableLevels.containsKey(name);
  }
  
  /**
   * Counts per name starting at 1: the first repeat of Age yields 1 and the second yields 2.
   */
  private int nextCopyIndex(String name){
    int copyIndex = 0;
    if(copyIndexes.containsKey(name)){
      copyIndex = ((Integer)copyIndexes.get(name)).intValue();
    }
    copyIndex++;
    copyIndexes.put(name, new Integer(copyIndex));
    return copyIndex;
  }
  
  private void putNode(int nodeId, DAGNode node){
    nodes.put(String.valueOf(nodeId), node);
  }
  
  private DAGNode getNode(int nodeId){
    return (DAGNode)nodes.get(String.valueOf(nodeId));
  }
  
  /**
   * The root is registered as id 0 so top-level strategy nodes whose parent id is 0 attach to it.
   * The source acts as a cursor: getFirstNode positions it, then hasMoreNodes and getNextNode step
   * through. A parent must come before its children, because a parent id is looked up only among
   * nodes already added.
   */
  private void addStrategyNodes(LeveledDAG dag) throws DAGException, TypeException{
    String[] strategies = source.getAllStrategies();
    for(int i=0;i<strategies.length;i++){
      // only the first strategy is processed
      if(i > 0) break;
      //Insert node0 as root
      putNode(0, dag.getRootNode());
      //loop over nodes
      source.getFirstNode(strategies[i]);
      while(source.hasMoreNodes()){
        FSMLStrategyNode strategyNode = source.getNextNode();
        addStrategyNode(strategyNode, dag);
      }
    }
  }
  
  private void addStrategyNode(FSMLStrategyNode strategyNode, LeveledDAG dag) throws DAGException, TypeException{
    if(strategyNode.isActionNode()){
      addActionNode(strategyNode, dag);
    }
    else{
      addConditionNode(strategyNode, dag);
    }
  }
  
  /**
   * Without an action name nothing is added and the id is not registered, so children naming that
   * id as parent find no node. With enums enabled, the value is the item of the action type that
   * setEnums created for that name.
   */
  private void addActionNode(FSMLStrategyNode strategyNode, LeveledDAG dag) 
                                        throws DAGException, TypeException{
    String actionName = strategyNode.getActionName();
    if(actionName != null){
      ValueAction action;
      if(isEnumsEnabled()){
        EnumeratedType type =
          (EnumeratedType)getActionType();
        action = dagFactory.newValueAction(actionName, 
                                           actionName,
                                           expressionFactory.getEnumeratedConstant(type.findItem(actionName)));
      }
      else{
        action = dagFactory.newValueAction(actionName, 
                                           actionName,
                                           expressionFactory.getStringConstant(actionName));
      }
      //Create action node
      ActionNode actionNode = dagFactory.newValueActionNode(
                                                getActionDecisionKey(), 
                                                action);
      //Add node
      addAndConnectNode(dag, actionNode, getActionLevel(), getNode(strategyNode.getParentId()));
      putNode(strategyNode.getNodeId(), actionNode);
    }
  }

  
  /**
   * Nodes without a condition variable are skipped and not registered. The level comes from the
   * node's level index into the DAG, and the key is the one stored by addVariableLevels under the
   * variable name.
   */
  private void addConditionNode(FSMLStrategyNode strategyNode, LeveledDAG dag) 
                                        throws DAGException, TypeException{
    String variableName = strategyNode.getConditionVariable();
    if(variableName != null && variableName.length() > 0){
      //Prepare node
      Range range = createNodeRange(strategyNode);
      DecisionKey key = getDecisionKey(variableName);
      Level level = dag.getLevel(strategyNode.getLevel());
      //Create node
      RangeConditionNode rangeNode = dagFactory.newConditionNode(
                                              strategyNode.getName(), key, 
                                              range);   
      //Add node
      addAndConnectNode(dag, rangeNode, level, getNode(strategyNode.getParentId()));
      putNode(strategyNode.getNodeId(), rangeNode);
    }
  }
  
  /**
   * Any DAGException from adding or connecting is rethrown with the child's name, keeping the
   * original as the cause.
   */
  private void addAndConnectNode(LeveledDAG dag, DAGNode childNode, Level level, 
                                 DAGNode parentNode) throws DAGException{
    try{
      dag.addNode(level, childNode);
      dag.connectNodes(parentNode, childNode);
    }
    catch(DAGException e){
      throw new DAGException("Cannot add and connect node: " + childNode.getName(), e);
    }
  }
  
  /**
   * Universal and empty conditions use integer ranges whatever the variable type. Inclusive flags
   * are negated into open flags. A discrete integer value "5" with both sides inclusive becomes
   * the closed range [5, 5]; numeric and alphanumeric discrete conditions use only the first
   * value.
   */
  private Range createNodeRange(FSMLStrategyNode strategyNode) 
                                        throws TypeException, DAGException{
    Range result = null;
    if(strategyNode.isUniversalCondition()){
      result = rangeFactory.getUniversumIntegerRange();
    }
    else if(strategyNode.isEmptyCondition()){
      result = rangeFactory.getEmptyIntegerRange();
    }
    else{
      //Get data
      String variable = strategyNode.getConditionVariable();
      if(variable == null){
        return null;
      }
      if(strategyNode.hasDiscreteValue()){
        //Discrete value
        String[] values = strategyNode.getDiscreteValues();
        if(source.isIntegerVariable(variable)){
          result = createIntegerRange(!strategyNode.isLeftInclusive(), values[0], values[0], !strategyNode.isRightInclusive());
        }
        else if(source.isRealVariable(variable)){
          result = createRealRange(!strategyNode.isLeftInclusive(), values[0], values[0], !strategyNode.isRightInclusive());
        }
        else if(source.isStringVariable(variable) ||
                          (source.isCategoricalVariable(variable) && !isEnumsEnabled())){
          //Handle the default string condition: 'Any other value'
          if(values.length == 1 &&
             values[0].equals("Any other value")){
              // Keyed on parent id: each parent may have at most one default branch within one
              // DAG build.
              if(defaultParentIds.contains(strategyNode.getParentId())){
                throw new DAGException("Only one default condition allowed per level. Duplicate default condition at node: " + strategyNode.getName());
              }
              defaultParentIds.add(strategyNode.getParentId());
              result = 
                        rangeFactory.getDefaultStringRange();     
          }
          else{
            ArrayList constants = new ArrayList(values.length);
            for(int i=0;i<values.length;i++ ){
               constants.add(expressionFactory.getStringConstant(values[i]));
            }
            result = rangeFactory.getStringRange(constants);     
          }
        }
        else if(source.isAlphaNumVariable(variable)){
          result = createAlphaNumericRange(
            typeContext.getType(variable),!strategyNode.isLeftInclusive(), 
            resolveBound(variable, values[0]), 
            resolveBound(variable, values[0]), 
            !strategyNode.isRightInclusive());
        }
        else{
          //Treat a categorical data types as an enumerated type
          EnumeratedType type =
            typeContext.newEnumeratedType("EnumType" + nextEnumTypeSuffix());
          ArrayList constants = new ArrayList(values.length);
          for(int i=0;i<values.length;i++ ){
             EnumeratedItemType item = typeContext.newEnumeratedItem(type, values[i], null);
             constants.add(expressionFactory.getEnumeratedConstant(item));
          }
          result = rangeFactory.getEnumeratedRange(type, constants);
        }
      }
      else{ // Range
        // For a range condition, an excluded value and any type other than integer, real or
        // alphanumeric are rejected with a DAGException naming the node.
        if(strategyNode.hasExcludedValue()){
          throw new DAGException("'Not Equal To' is not supported in this release: At node: " + strategyNode.getName());
        }
        else if(source.isIntegerVariable(variable)){
          result = createIntegerRange(!strategyNode.isLeftInclusive(), 
                                      strategyNode.getLeftValue(), 
                                      strategyNode.getRightValue(), 
                                      !strategyNode.isRightInclusive());
        }
        else if(source.isRealVariable(variable)){
          result = createRealRange(!strategyNode.isLeftInclusive(), 
                                   strategyNode.getLeftValue(), 
                                   strategyNode.getRightValue(), 
                                   !strategyNode.isRightInclusive());
        }
        else if(source.isAlphaNumVariable(variable)){
          result = createAlphaNumericRange(
                       typeContext.getType(variable),
                       !strategyNode.isLeftInclusive(),
                       resolveBound(variable, strategyNode.getLeftValue()),
                       resolveBound(variable, strategyNode.getRightValue()),
                       !strategyNode.isRightInclusive());
        }
        else{
          throw new DAGException("'Node condition no supported in DaaS1.4: At node: " + strategyNode.getName());
        }
      }
    }
    return result;
  }
  
  private Range createIntegerRange(boolean leftBoundOpen,
                                   String leftBound,
                                   String rightBound,
                                   boolean rightBoundOpen){
    return rangeFactory.getIntegerRange(leftBoundOpen, 
                                                  parseIntegerBound(leftBound), 
                                                  parseIntegerBound(rightBound), 
                                                  rightBoundOpen, 
                                                  false);
  }
  
  private Range createRealRange(boolean leftBoundOpen,String leftBound,
          String rightBound, boolean rightBoundOpen){
    return rangeFactory.getRealRange(leftBoundOpen, 
                                               parseRealBound(leftBound), 
                                               parseRealBound(rightBound), 
                                               rightBoundOpen, 
                                               false);
  }
  
  private Range createAlphaNumericRange(Type type,
                                        boolean leftBoundOpen, 
                                        String leftBound,
                                        String rightBound, 
                                        boolean rightBoundOpen){
    return rangeFactory.getAlphaNumericRange((AlphaNumericType)type, leftBoundOpen, 
                                               leftBound, 
                                               rightBound, 
                                               rightBoundOpen);
  }
  
  /**
   * LOW and HIGH map to the integer type's domain extremes, and unparsable text falls back to 0:
   * "12" gives 12, while "abc" gives 0.
   */
  private long parseIntegerBound(String boundValue){
    long result;
    //Check for max/min
    if(boundValue.equals("LOW")){
      result = typeContext.getIntegerType().getDomainMin().getValue();
    }
    else if(boundValue.equals("HIGH")){
      result = typeContext.getIntegerType().getDomainMax().getValue();
    }
    else{
      try{
        result = Long.parseLong(boundValue);
      }
      catch(Exception e){
        result = 0;
      }
    }
    return result;
  }
  
  /**
   * Follows the same rules as the integer version, with the real type's domain extremes and
   * Double.parseDouble.
   */
  private double parseRealBound(String boundValue){
    double result;
    //Check for max/min
    if(boundValue.equals("LOW")){
      result = typeContext.getRealType().getDomainMin().getValue();
    }
    else if(boundValue.equals("HIGH")){
      result = typeContext.getRealType().getDomainMax().getValue();
    }
    else{
      try{
        result = Double.parseDouble(boundValue);
      }
      catch(Exception e){
        result = 0;
      }
    }
    return result;
  }
  
  /**
   * The counter is never reset by createDAG, so enumerated type names keep increasing across
   * builds that share the one type context.
   */
  private String nextEnumTypeSuffix(){
    String result = String.valueOf(enumCounter);
    enumCounter++;
    return result;
  }
  
  private boolean isEnumsEnabled(){
    return enumsEnabled;
  }
  
  /**
   * Root and action levels are skipped. A condition level is marked for renaming when its name
   * equals the root node's name or the action level name, for example a variable called Action.
   */
  private void ensureUniqueLevelNames(LeveledDAG dag){
    String rootName = dag.getRootNode().getName();
    List levelNames = new Vector();
    List duplicateLevels = new Vector();
    List levels = dag.getLevels();
    for(Iterator iterator = levels.iterator(); iterator.hasNext();){
      Level level = (Level)iterator.next();
      if(level.isRootLevel() || level.isActionLevel()){
        continue;
      }
      levelNames.add(level.getName());
      if(level.getName().equals(rootName) ||
                            level.getName().equals(actionLevelName)){
        duplicateLevels.add(level);
      }
    }
    renameLevelsUniquely(duplicateLevels, levelNames);
  }
  
  /**
   * Appends the smallest suffix not already taken: Action becomes Action_1, or Action_2 if
   * Action_1 exists. Each new name is added to the list, so two clashing levels cannot end up with
   * the same name.
   */
  private void renameLevelsUniquely(List duplicateLevels, List levelNames){
     for(Iterator iterator = duplicateLevels.iterator(); iterator.hasNext();){
       Level level = (Level)iterator.next();
       String levelName = level.getName();
       int suffix = 1;
       String newLevelName = levelName + "_" + suffix;
       while(levelNames.contains(newLevelName)){
         suffix++;
         newLevelName = levelName + "_" + suffix;
       }
       level.setName(newLevelName);
       // The level's decision key is renamed too. A repeated variable shares one key across its
       // levels, so the key takes the name given to this level.
       DecisionKey key = ((RangeConditionLevel)level).getDecisionKey();
       key.rename(newLevelName);
       levelNames.add(newLevelName);
     }
  }
  
  /**
   * Supplies the numeric suffix for per-node enumerated type names.
   */
  private int enumCounter = 0;
  /**
   * Off by default, so categorical data and actions use the string type until setEnums(true) is
   * called.
   */
  private boolean enumsEnabled = false;
  /**
   * Names the action key and the action level, and is the name condition levels are checked
   * against for clashes.
   */
  private String actionLevelName = "Action";
  // Parent ids that already have a default condition, to prevent multiple
  // default conditions from being inserted at the same level.
  private java.util.Set defaultParentIds;
  
}
