package com.ellelin.decmethod.fsml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * this class implements the decision methods parser interface for importing FSML strategy data
 */
public class FSMLStrategySource extends FSMLObjectModelSource
{

       // List of all Strategies in this data
       private Vector strategies;
       // Lookup nodes by strategy name
       private Hashtable nodesByStrategy;
       // Node counter
       private int nodeCounter;
       //Node Iterator
       private Iterator nodeIterator;
       // List of strategy descriptions
       private Vector strategyDescriptions;
       // Variable orders by strategy index
       private Vector variableOrders;

       //  Condition types
       private String falseType = "false"; // stop without result
       /**
        * A condition with no Type attribute is treated as falseType, which means an empty
        * condition.
        */
       private String trueType  = "true";  // fall through
       private String andType   = "and";   // conjunction of conditions
       private String orType    = "or";    // disjunction of conditions
       private String eqType    = "eq";    // a discrete value test
       private String neType    = "ne";    // Not equals comparison
       private String ltType    = "lt";    // less than comparison
       private String leType    = "le";    // less than or equal to comparison
       private String gtType    = "gt";    // greater than comparison
       private String geType    = "ge";    // greater than or equal to comparison

      /** get all strategies available in the input source.
      *
      * @return String[]  An array of strategy names
      */
      public String[] getAllStrategies()
      {
          String[] strategyNames = new String[ this.strategies.size() ];
          this.strategies.copyInto(strategyNames);
          return strategyNames;
      }


      /**
      * Reset the model source for delivery of the nodes from
      * a specific strategy
      * @param strategyName The strategy whose nodes are being accessed
      * @return void no return.
      */
     public void getFirstNode(String strategyName)
     {
          // An unknown strategy name makes getNodesFor return null, and this call then throws a
          // NullPointerException. The same happens for a strategy whose parse stopped as invalid,
          // because its nodes are never stored.
          this.nodeIterator = this.getNodesFor(strategyName).iterator();
     }


          /**
           * convenience method to test if more nodes are found
           * @parameter none
           * @returns boolean True if more nodes are found, false if not.
           */
          public boolean hasMoreNodes()
          {
            boolean moreNodes = false;

            // This throws a NullPointerException if getFirstNode has not been called since reset,
            // because the iterator is null then.
            if (this.nodeIterator.hasNext() )
            {
                 moreNodes = true;
            }

            return moreNodes;
          }

        /**
        * Get the node data for the next node found in the xml document.
        * @parameter none
        * @returns FSMLStrategyNode the data for the next node
        */
        public FSMLStrategyNode getNextNode()
        {
            FSMLStrategyNode currentNode = null;

            // Once the iterator is used up this returns null instead of throwing.
            if ( this.nodeIterator.hasNext() )
            {
                 currentNode = (FSMLStrategyNode)this.nodeIterator.next() ;
            }
            return currentNode;
        }

          /**
           * Returns an ordered list of full variable names in a Strategy:
           * the recorded variable order of the strategy followed by
           * all remaining variables.
           *
           * @param strategyIndex int  the index of the Strategy
           * @return String[], an ordered list of full variable names
           */
          public String[] getAllVariablesInLevelOrder(int strategyIndex)
          {
             // The list returned here is the stored order list, not a copy, so the add below also
             // extends the recorded order for this strategy.
             List allNodeVariables = this.getVariableOrder(strategyIndex);

             String[] variables = this.getAllVariables();

             for (int i = 0; i < variables.length; i++)
             {
                 // Variables already in the recorded order keep their position, and the others
                 // follow in getAllVariables order. For example, order [B, A] with all variables
                 // [A, B, C] gives [B, A, C].
                 if ( !allNodeVariables.contains(variables[i]) )
                 {
                    allNodeVariables.add(variables[i]);
                 }
             }
             // Now we have list of allnodeVariables

             variables = new String[allNodeVariables.size() ];
             allNodeVariables.toArray(variables);
             return variables;
          }



          protected void reset()
          {
             // The strategy state is rebuilt only after the parent reset, and the node counter
             // starts again at 0; it is also set back to 0 for each strategy.
             super.reset();
             this.strategies = new Vector();
             this.nodesByStrategy = new Hashtable();
             this.nodeCounter = 0;
             this.nodeIterator = null;
             this.strategyDescriptions = new Vector();
             this.variableOrders = new Vector();
          }


          protected void parseFsml()
          {
             super.parseFsml();
             Node documentTop = this.getTopOfDocument();

             if ( documentTop != null )
             {
                   Node strategy;
                   Node[] children;

                   if ( documentTop.hasChildNodes() )
                   {
                      children = this.getNamedChildren(documentTop, "STRATEGY");
                      for (int i = 0; i < children.length; i++)
                      {
                          strategy = children[i];
                          // The loop index becomes the strategy index, which names unlabeled
                          // strategies and keeps variableOrders in step with strategies.
                          parseStrategy(strategy, i);
                       }
                   }

             }
          }


          /**
           * get all of the descriptions of the Strategies found by the parsing of Strategies.
           *
           * @return String[] the array of description strings
           */
          protected String[] getStrategyDescriptions()
          {
                  String[] descriptionStrings = new String[this.strategyDescriptions.size()];

                  this.strategyDescriptions.copyInto(descriptionStrings);
                  return descriptionStrings;
          }

          /**
           * parse data for a strategy
           *
           * @param strategy Node the data for the Strategy
           * @param strategyIndex the ordinal position of the Strategy
           */
           private void parseStrategy(Node strategy, int strategyIndex)
           {
               String strategyLabel = this.getNamedAttributeValue(strategy, "Label");
               String strategyDescription = null;

               if ( strategyLabel == null || strategyLabel.length() == 0 )
               {
                  // An unlabeled strategy gets a name from its position, for example the third
                  // STRATEGY gets "Strategy2". Two strategies with the same label overwrite each
                  // other in nodesByStrategy.
                  strategyLabel = "Strategy" + String.valueOf(strategyIndex);
               }

               // The name and description are recorded before validation, so an invalid strategy
               // still shows in getAllStrategies but has no nodes.
               this.strategies.addElement(strategyLabel);

               strategyDescription =  this.getDescription(strategy);

               if ( strategyDescription == null )
               {
                   strategyDescription = "";
               }
               this.strategyDescriptions.addElement(strategyDescription);

               Vector strategyNodes = new Vector();
               this.nodeCounter = 0;
               this.buildNodes(strategy, 0,strategyNodes);
               // Validity is a flag shared across the whole source, so once one strategy fails,
               // every later strategy also skips variable ordering and node storage.
               if ( this.isFsmlValid() == false)
               {
                    return;
               }
               // The order is recorded before the nodes are stored, because recordVariableOrder
               // writes resolved levels into these node objects.
               recordVariableOrder(strategyNodes, strategy);

               this.nodesByStrategy.put(strategyLabel, strategyNodes);
            }


           /**
            * Read in the variable order information for a strategy
            *
            * @parameter Node strategy  The Strategy for which the order is being collected
            * @returns List, the collected variable names
            */
          private List readVariableOrder(Node strategy)
          {

              List variableOrder = new ArrayList();
              Node[] namedChildren = this.getNamedChildren(strategy, "VARIABLE-ORDER");

              if ( namedChildren.length > 0 && namedChildren[0].hasChildNodes() )
              {
                   // Only the first text child of the first VARIABLE-ORDER element is read, split
                   // on commas. Tokens are trimmed, so "A, B" gives "B".
                   String variablesList = namedChildren[0].getFirstChild().getNodeValue();
                   StringTokenizer tok  = new StringTokenizer(variablesList,",");
                   int numTok = tok.countTokens();


                   ArrayList sorted =  new ArrayList(numTok);
                   String nameToAdd;

                   while ( tok.hasMoreTokens() )
                   {
                       nameToAdd = tok.nextToken().trim();
                       sorted.add(nameToAdd);
                   }
                   variableOrder.addAll(sorted);
              }
             return variableOrder;
          }


       /**
        * Recursive routine to map out FSML nesting to expand into a flat list of nodes.
        * Builds the vector of node instances for the specified node and its
        * descendants.
        */

          private void buildNodes(Node parentNode, int parentNodeId, Vector nodes)
          {
                Node[] children;
                FSMLStrategyNode  fsmlNode;
                // The id is taken before the label is read, so unlabeled nodes are named from it,
                // for example "Node : 7". The strategy element itself also uses an id here.
                int nodeId = this.nextNodeId();

                String nodeName = this.getNamedAttributeValue(parentNode, "Label");
                if ( nodeName == null || nodeName.length() == 0 )
                {
                     nodeName = "Node : " + String.valueOf(nodeId);
                }
               String attributeValue = null;

               // Test that a NODE has exactly one CONDITION
               children = this.getNamedChildren(parentNode, "CONDITION");
               // Only NODE elements must have exactly one CONDITION. The STRATEGY element is also
               // passed through here and may have none. After the invalid flag is set, building
               // goes on.
               if ( parentNode.getNodeName().equals("NODE") && children.length != 1 )
               {
                   this.setInvalidReason("Invalid FSML data - missing CONDITION tag for NODE: " +  nodeName);
                   this.setFsmlValid(false);
               }

               for (int i = 0; i < children.length; i++)
               {
                   // The Level attribute is read from the NODE, not from the CONDITION, and a
                   // missing value becomes -1, meaning it is resolved later. A value that is not a
                   // number throws NumberFormatException.
                   attributeValue = this.getNamedAttributeValue(parentNode, "Level");
                   if ( attributeValue == null || attributeValue.length() == 0 )
                   {
                        attributeValue = "-1";
                   }

                   // add CONDITION to vector
                   fsmlNode = new FSMLStrategyNode(nodeId, parentNodeId, nodeName, (new Integer(attributeValue )).intValue());
                   parseCondition(children[i], fsmlNode);

                    // A condition with a variable is kept even when it is also marked true or
                    // false, so only conditions without a variable are dropped or cut off.
                    if ( fsmlNode.getConditionVariable() != null && fsmlNode.getConditionVariable().length() != 0 )
                    {
                         nodes.addElement(fsmlNode);
                    }
                    else if ( fsmlNode.isUniversalCondition() == true  )
                    {
                         // discard the node since it is always true
                         nodeId = parentNodeId;
                         // A dropped true condition gives its id back, and its children and
                         // actions are attached to this node's parent id, which takes the place of
                         // the removed node.
                         this.decrementNodeId(); // decrements the node pointer
                     }
                     else if (fsmlNode.isEmptyCondition() == true )
                     {
                           // The condition is false, can't go any further with this path. discard the node;
                           // and the children.
                           return;
                     }
                     else
                     {
                          nodes.addElement(fsmlNode);
                      }

               }

                // Now handle the ACTIONS elements of the NODE
               children = this.getNamedChildren(parentNode, "ACTIONS");

               for (int i = 0; i < children.length; i++)
               {
                      // build an action node and append it to the node vector.
                      fsmlNode = new FSMLStrategyNode(this.nextNodeId(), nodeId, nodeName, 0);
                      parseAction(children[i], fsmlNode);
                      nodes.addElement(fsmlNode);


               }

              // Recurse over children nodes
               children = this.getNamedChildren(parentNode, "NODE");

               for (int i = 0; i < children.length; i++)
               {
                    // Nodes are added in depth-first pre-order, which resolveLevel depends on when
                    // it finds a parent by its id.
                    buildNodes(children[i], nodeId, nodes);
                }
          }

        /**
         * Read a condition and its nested conditions into the given condition node.
         *
         * @parameter Node condition The data for this condition
         * @parameter FSMLStrategyNode fsmlNode Object representing the condition node
         */
          private void parseCondition(Node condition, FSMLStrategyNode fsmlNode)
          {
               Node[] namedChildren;

               String attributeValue;
               // DOn't test variable value on logical operator nodes
               String leftSideName = this.getNamedAttributeValue(condition, "DecisionKey");
               String operatorType = this.getNamedAttributeValue(condition, "Type");

               if ( operatorType == null ||  operatorType.length() == 0 )
               {
                    operatorType = falseType;
               }

               if ( leftSideName == null || leftSideName.length() == 0 )
               {
                    // A missing DecisionKey is allowed only for the logical types false, true,
                    // and, or.
                    if ( (operatorType.equals(this.falseType) == false && operatorType.equals(this.trueType) == false ) &&
                         (operatorType.equals(this.andType) == false && operatorType.equals(this.orType) == false) )
                    {
                         this.setInvalidReason("No DecisionKey found for condition: " + fsmlNode.getName());
                         this.setFsmlValid(false);
                         return;
                    }
               }
               else
               {

                     if ( this.getVariableFromName(leftSideName) == null )
                     {
                         this.setInvalidReason("DecisionKey not defined in dictionary: " + leftSideName);
                         this.setFsmlValid(false);
                         return;
                     }
               }

               // A null key is stored as is, and buildNodes then reads it as a logical node with
               // no variable.
               fsmlNode.setConditionVariable(leftSideName);

               // test that operator is consistent with variable type
               if  ( this.isOperatorValidForType(operatorType, leftSideName) == false)
               {
                    this.setInvalidReason("Condition Operator Type not supported for variable type: Variable: " + leftSideName + ". type: " + operatorType);
                    this.setFsmlValid(false);
                    return;
               }

               // Test logical operators
               if ( operatorType.equals(this.falseType) )
               {
                    fsmlNode.setIsEmptyCondition(true);
               }
               else if ( operatorType.equals(this.trueType)  )
               {
                    fsmlNode.setIsUniversalCondition(true);
               }
               else if ( operatorType.equals(this.andType) || operatorType.equals(this.orType))
               {
                   // no operations but have children.
               }
               else
               {
                   // Comparison operators need a Value attribute
                   attributeValue = this.getNamedAttributeValue(condition, "Value");


                   if ( attributeValue == null  )
                   {
                       this.setInvalidReason("Condition value not defined for key: " + leftSideName + ". This import does not support equality test conditions without a Value attribute");
                       this.setFsmlValid(false);
                       return;
                   }

                   // An integer variable compared against a value with a decimal point becomes a float variable
                   if ( this.isIntegerVariable(leftSideName) && attributeValue.indexOf(".") != -1 )
                   {
                       this.setVariableType(leftSideName, "float");
                   }

                   if ( operatorType.equals(this.eqType) )
                   {
                      fsmlNode.addDiscreteValue(attributeValue);
                   }
                   else if ( operatorType.equals(this.neType) )
                   {
                       fsmlNode.addExcludedValue(attributeValue);
                   }
                   else if ( operatorType.equals(this.ltType) )
                   {
                       fsmlNode.setRightInclusive(false);
                       fsmlNode.setRightValue(attributeValue);
                   }
                   else if ( operatorType.equals(this.leType) )
                   {
                       fsmlNode.setRightInclusive(true);
                       fsmlNode.setRightValue(attributeValue);
                   }
                   else if ( operatorType.equals(this.gtType) )
                   {
                       fsmlNode.setLeftInclusive(false);
                       fsmlNode.setLeftValue(attributeValue);
                   }
                   else if ( operatorType.equals(this.geType) )
                   {
                       fsmlNode.setLeftInclusive(true);
                       fsmlNode.setLeftValue(attributeValue);
                   }
               }


              namedChildren = this.getNamedChildren(condition, "CONDITION");
              // Nested conditions are parsed into the same fsmlNode, and an invalid child does not
              // stop its siblings.
              for (int i = 0; i < namedChildren.length; i++)
              {
                     parseCondition(namedChildren[i], fsmlNode);
              }


          }

        /**
         * test that this variable is valid for the following operator.
         *
         * @parameter String operatorType    One of the defined FSML operator types
         * @parameter String variableName     Full name of the variable to be tested
         * @returns boolean,  True if the operator is valid for the variable, false if not.
         */
         private boolean isOperatorValidForType(String operatorType, String variableName)
         {
                      // Define storage for the test result
                      boolean operatorValidForType = true;

                      // See if illegal types are specified
                       if (
                             operatorType.equals(this.falseType) == false
                             &&
                             operatorType.equals(this.trueType) == false
                             &&
                             operatorType.equals(this.andType) == false
                             &&
                             operatorType.equals(this.orType) == false
                             &&
                             operatorType.equals(this.eqType) == false
                             &&
                             operatorType.equals(this.neType) == false
                             &&
                             operatorType.equals(this.ltType) == false
                             &&
                             operatorType.equals(this.leType) == false
                             &&
                             operatorType.equals(this.gtType) == false
                             &&
                             operatorType.equals(this.geType) == false

                          )
                       {
                            operatorValidForType = false;
                       }
                       else
                       {
                               // see if this is a string type with inequality test
                               if (
                                    ( this.isStringVariable(variableName) == true       || this.isCategoricalVariable(variableName) == true )
                                     &&
                                    ( operatorType.equals(this.ltType) == true ||  operatorType.equals(this.leType) == true || operatorType.equals(this.gtType) == true ||  operatorType.equals(this.geType) == true  )
                                  )
                               {
                                         operatorValidForType = false;
                               }
                        }
                       return operatorValidForType;
         }


        /**
         * record the order of the variables for a strategy
         *
         * @parameter Vector strategyNodes list of FSMLStrategyNode instances of condition nodes
          * @parameter Node strategy  The Strategy for which the order is being collected
         */
          private void recordVariableOrder(Vector strategyNodes, Node strategy)
          {
               Integer key;
                String variableName;
                int level;

               List variableOrder = readVariableOrder(strategy);
               // The map is keyed by 1-based level, so VARIABLE-ORDER "A,B" gives 1 to A and 2 to
               // B, and its sorted keys give the final order.
               TreeMap fullVariableOrder = new TreeMap();

                     for (int j=0; j < variableOrder.size(); j++)
                     {
                         // make sure that the variable has been defined
                         if ( this.getVariableFromName( (String)variableOrder.get(j)  ) == null )
                         {
                               this.setInvalidReason("VARIABLE-ORDER key is not defined in dictionary: " + (String)variableOrder.get(j));
                               this.setFsmlValid(false);
                               return;
                         }
                         key = new Integer(j+1);
                         fullVariableOrder.put(key, variableOrder.get(j));
                     }

              for (int i =0; i < strategyNodes.size(); i++)
              {
                  FSMLStrategyNode node = (FSMLStrategyNode)strategyNodes.elementAt(i);
                  if ( node.isActionNode() == false )
                  {
                       // Resolving a level can add new entries to fullVariableOrder, which affects
                       // the levels found for later nodes.
                       if ( node.getLevel() == -1 ) // if no level specified, need to determine nth level for node
                       {
                             level = this.resolveLevel(strategyNodes, fullVariableOrder, node);
                             node.setLevel(level);
                       }

                       key  = new Integer(node.getLevel());
                       if ( fullVariableOrder.containsKey(key) )
                       {
                           // make sure variable in the order map is the same one stored for the level.
                            if ( node.getConditionVariable().equals((String)fullVariableOrder.get(key)) == false )
                            {
                                 // inconsistent condition at level
                                this.setInvalidReason("Inconsistent level order between VARIABLE-ORDER tag and Level ID in FSML at Node:   " + node.getName());
                                this.setFsmlValid(false);
                                return;
                            }
                       }
                       else
                       {
                           // The level is not in the order yet, so record
                           // this variable at that level.
                            fullVariableOrder.put(key, node.getConditionVariable());

                       } // end of else statement which tests if new node.
                  } // end of  if ( node.isActionNode() == false ) test.
              } // end of for loop marching throug all of the nodes of this strategy

                // record the variable order found
                List orderedByNodes = new ArrayList();

                 Iterator orderEntries = fullVariableOrder.entrySet().iterator();
                 while ( orderEntries.hasNext() )
                 {
                     key  = (Integer)((Map.Entry)orderEntries.next()).getKey();
                     variableName = (String)fullVariableOrder.get(key);
                     orderedByNodes.add(variableName);
                  }

              // The position in variableOrders matches the strategy index only if every earlier
              // strategy recorded its order.
              this.variableOrders.addElement(orderedByNodes);

          } // end of recordVariableOrder method.


          private int resolveLevel(Vector strategyNodes, TreeMap fullVariableOrder, FSMLStrategyNode node)
          {
                // Get the level of the parent
                FSMLStrategyNode parent;
                int parentLevel;
                int startLevel = 0;


               // This looks up the parent by its id, minus one, as a vector position. That is only
               // correct while ids match positions, which holds within each strategy when no
               // true conditions were dropped.
               if ( node.getParentId() != 0 )    // handle root node
               {
                   parent = (FSMLStrategyNode)strategyNodes.elementAt(node.getParentId() - 1); // adjust for 0-based vector
                   parentLevel = parent.getLevel();
                   startLevel = parentLevel + 1;
                }

                // Now we need to scan the variableOrder map to see if the condition exists at a level that
                // does not conflict with the parent.  So we compare the candidates.
                 Integer key;
                 int j;

                 // The search starts one level below the parent, so a variable already used at or
                 // above the parent's level is given a new, deeper level.
                 for (j=startLevel; j< fullVariableOrder.size() + 1; j++)
                 {
                         key  = new Integer(j);
                         if ( node.getConditionVariable().equals((String)fullVariableOrder.get(key) ) )
                         {
                              return j;
                         }
                  }
                // no candidates match, just return the nth + 1 level
                fullVariableOrder.put(new Integer(fullVariableOrder.size() + 1), node.getConditionVariable());

                return fullVariableOrder.size();

          }


       /**
        * Read data for an action and add it to the growing vector of action nodes.
        *
        * @param node  Node the action XML
        * @param actionNode FSMLStrategyNode object for the action
        */
       private void parseAction(Node node, FSMLStrategyNode actionNode)
       {
               // Registering the action by its Label comes first, because the id and colour are
               // then looked up by the returned name.
               String name = this.addAction(node, "Label");
               String id = this.getActionID(name);
               String color = this.getActionColor(name);

               actionNode.setAction(name, id, color);
        }

        /**
        * lookup node[s] for a strategy
        *
        * @parameter String Strategy the Strategy for which nodes are being fetched
        * @returns Vector vector of all node instances in the strategy
        */
        private Vector getNodesFor(String strategyName)
        {
                 return (Vector)this.nodesByStrategy.get(strategyName);
        }

         /**
          * get the next available counter value
          *
          * @parameter none
          * @returns int the next available node id
          */
          private int nextNodeId()
          {
                // Ids are handed out in sequence from 0 within each strategy.
                int nextId = nodeCounter;
                nodeCounter++;
                return nextId;
          }
         private int decrementNodeId()
        {
                 nodeCounter--;
                 return nodeCounter;
         }

         /**
         * retrieve the ordered list of variable names
         * which was recorded during node retrieval while parsing Strategies from FSML
         *
         * @parameter int strategyId Index of the Strategy for which order is needed
         * @return List ordered of variable names for a strategy.
         */
          private List getVariableOrder(int strategyId)
          {
                List orderRecord = new ArrayList();
                // With no orders recorded this returns an empty list. An index past the recorded
                // orders throws ArrayIndexOutOfBoundsException.
                if ( variableOrders.isEmpty() == false )
                {
                      orderRecord = (List)this.variableOrders.elementAt(strategyId);
                }
                return orderRecord;
          }

} // end of class definition
