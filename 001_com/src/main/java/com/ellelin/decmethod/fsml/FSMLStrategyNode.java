/*
 * Holds one node of a flattened decision strategy, either a condition that tests a variable or an
 * action node. A condition is held as a left and right bound, each with an inclusive flag, plus
 * lists of discrete and excluded values. Getters are public, while setters are protected so only
 * package code can fill the node in after construction. A new node starts as a non-action
 * condition with inclusive bounds from LOW to HIGH, no values and both special-condition flags
 * off.
 */
package com.ellelin.decmethod.fsml;

import java.util.Vector;

/**
 * Utility class to hold the information contained in a FSML NODE element
 */

public class FSMLStrategyNode
{

    /**
     * Ids as passed in; the constructor does not check them for uniqueness or against any parent.
     */
    private int nodeId;
    private int parentId;
    private String name;
    private int level;

    /**
     * Stays false until setAction is called, and the three action fields stay null until then.
     */
    private boolean actionNode;
    private String actionName;
    private String actionId;
    private String actionColor;

    private String conditionVariable;
    private boolean emptyCondition;
    private boolean universalCondition;
    private boolean leftInclusive;
    private boolean rightInclusive;
    private String leftValue;
    private String rightValue;
    /**
     * Raw Vectors that only ever receive Strings through the add methods below; that is what lets
     * the getters copy them into String arrays.
     */
    private Vector discreteValues;
    private Vector excludedValues;
    public static final String LOW_VALUE = "LOW";
    public static final String HIGH_VALUE = "HIGH";
    public static final String ANY_OTHER_VALUE = "Any other value";

    /**
    * Constructor of the FSMLStrategyNode class.
    *
    * @param nodeId      the unique id of the node.
    * @param parentId    the parent node id
    * @param name        the Name of the node.
    * @param level       the level number associated with the node.
    */

    public FSMLStrategyNode(int nodeId, int parentId, String name, int level)
    {
     this.nodeId                  = nodeId;
     this.parentId                = parentId;
     this.name                    = name;
     this.level                   = level;
     this.actionNode              = false;

     this.actionName              = null;
     this.actionId                = null;
     this.actionColor             = null;

     this.conditionVariable       = null;
     this.emptyCondition          = false;
     this.universalCondition      = false;

     // Default bounds are the LOW and HIGH markers, both inclusive, until a comparison replaces
     // one side.
     this.leftInclusive           = true;
     this.leftValue               = LOW_VALUE;
     this.rightInclusive          = true;
     this.rightValue              = HIGH_VALUE;

     this.discreteValues          = new Vector();
     this.excludedValues          = new Vector();

    }

    public int getNodeId()
    {
      return this.nodeId;
    }
    public int getParentId()
    {
      return this.parentId;
    }
    public String getName()
    {
      return this.name;
    }
    public int getLevel()
    {
      return this.level;
    }
    public boolean isActionNode()
    {
      return this.actionNode;
    }
    public String getActionName()
    {
      return this.actionName;
    }
    public String getActionId()
    {
      return this.actionId;
    }
    public String getActionColor()
    {
      return this.actionColor;
    }
    public boolean isEmptyCondition()
    {
      return this.emptyCondition;
    }

    public String getConditionVariable()
    {
      return this.conditionVariable;
    }
    public boolean isUniversalCondition()
    {
      return this.universalCondition;
    }

    public boolean isLeftInclusive()
    {
      return this.leftInclusive;
    }
    public String getLeftValue()
    {
      return this.leftValue;
    }
    public boolean isRightInclusive()
    {
      return this.rightInclusive;
    }
    public String getRightValue()
    {
      return this.rightValue;
    }
    public boolean hasDiscreteValue()
    {
       // True when at least one value has been added; duplicates are kept and each one counts.
       if (this.discreteValues.size() > 0)
       {
           return true;
       }
       return false;
    }
    public String[] getDiscreteValues()
    {
        String[] groups = new String[this.discreteValues.size()];
        // The returned array is a separate copy, so changing it does not affect this node.
        this.discreteValues.copyInto(groups);
        return groups;
    }
    public boolean hasExcludedValue()
    {
       if (this.excludedValues.size() > 0)
       {
           return true;
       }
       return false;
    }
    public  String[] getExcludedValues()
    {
        String[] groups = new String[this.excludedValues.size()];
        this.excludedValues.copyInto(groups);
        return groups;
    }

    protected void setLevel(int level)
    {
      this.level = level;
    }
    /**
     * Marks the node as an action node; no method clears the flag again.
     */
    protected void setAction(String actionName, String actionId, String actionColor)
    {
      this.actionNode = true;
      this.actionName = actionName;
      this.actionId = actionId;
      this.actionColor = actionColor;
    }
    protected void setIsEmptyCondition(boolean val)
    {
      this.emptyCondition = val;
      // Setting either flag to true clears the other, so at most one of them is true at a time.
      // The recursion stops after one step because the nested call passes false.
      if (val == true)
      {
         setIsUniversalCondition(false);
      }
    }
    protected void setConditionVariable(String val)
    {
      this.conditionVariable = val;
    }
    protected void setIsUniversalCondition(boolean val)
    {
       this.universalCondition = val;
       if (val == true)
       {
         setIsEmptyCondition(false);
       }
    }
    protected void setLeftInclusive(boolean val)
    {
       this.leftInclusive = val;
    }
    protected void setRightInclusive(boolean val)
    {
       this.rightInclusive = val;
    }
    /**
     * For example, a greater-than test against "5" sets leftInclusive to false and leftValue to
     * "5", giving the range from 5 exclusive up to HIGH inclusive.
     */
    protected void setLeftValue(String val)
    {
       this.leftValue = val;
    }
    protected void setRightValue(String val)
    {
       this.rightValue = val;
    }
    /**
     * Each call appends a value, so several equality tests on one node build a list rather than
     * overwrite each other.
     */
    protected void addDiscreteValue(String val)
    {
       this.discreteValues.addElement(val);
    }
    protected void addExcludedValue(String val)
    {
       this.excludedValues.addElement(val);
    }
}
