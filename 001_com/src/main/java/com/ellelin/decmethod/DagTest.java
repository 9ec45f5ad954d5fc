/*
 * Builds a small leveled DAG by hand and prints it with each traversal the DAG offers, once while
 * empty and once after it is populated. main creates one TypeContext and hands it to the
 * expression and range factories, so variables, constants and ranges share the same types; a
 * DoubleLinkedDAGFactory makes the DAG, its levels and its nodes. Each level is added before nodes
 * are placed on it, and each node is added to the DAG before connectNodes links it. iterateDag
 * walks the result linearly twice, with the flag true and then false, then depth first through a
 * callback that logs each push and pop.
 */
package com.ellelin.decmethod;

import com.ellelin.decmethod.dag.ActionNode;
import com.ellelin.decmethod.dag.DAG;
import com.ellelin.decmethod.dag.DAGException;
import com.ellelin.decmethod.dag.DAGFactory;
import com.ellelin.decmethod.dag.DAGNode;
import com.ellelin.decmethod.dag.DoubleLinkedDAGFactory;
import com.ellelin.decmethod.dag.Level;
import com.ellelin.decmethod.dag.LeveledDAG;
import com.ellelin.decmethod.dag.RangeConditionNode;
import com.ellelin.decmethod.dag.ValueAction;
import com.ellelin.decmethod.dag.ValueActionNode;
import com.ellelin.decmethod.expression.DecisionKey;
import com.ellelin.decmethod.expression.DefaultExpressionFactory;
import com.ellelin.decmethod.expression.ExpressionFactory;
import com.ellelin.decmethod.expression.Variable;
import com.ellelin.decmethod.range.AlphaNumericRange;
import com.ellelin.decmethod.range.DefaultRangeFactory;
import com.ellelin.decmethod.range.RangeFactory;
import com.ellelin.decmethod.type.AlphaNumericType;
import com.ellelin.decmethod.type.DefaultTypeContext;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.type.TypeException;
import com.ellelin.decmethod.util.Assert;

import java.util.Iterator;

public class DagTest {
    public static void main(String[] args)
    {
        TypeContext typeContext = new DefaultTypeContext();
        ExpressionFactory expressionFactory = new DefaultExpressionFactory(typeContext);
        RangeFactory rangeFactory = new DefaultRangeFactory(typeContext, expressionFactory);
        DAGFactory dagFactory = new DoubleLinkedDAGFactory();
        LeveledDAG dag = dagFactory.newLeveledDAG();

        // Prints the count and traversals of the freshly created DAG, before any level or node is
        // added, so the output shows whatever the factory puts there at the start.
        System.out.println("created DAG with " + dag.getNodesNumber() + " nodes");
        iterateDag(dag);

        // A TypeException or DAGException from any factory or DAG call stops population at that
        // step; the catch blocks print the message, and the final count and traversals are then
        // skipped.
        try {
            // create a level
            Variable x = expressionFactory.getVariable (typeContext.getIntegerType(), "X");
            // The decision key wraps variable X; the same key goes to the level and to each X
            // node, so they all test the same variable.
            DecisionKey xDecisionKey = expressionFactory.getDecisionKey(x, "X", "");
            Level x1Level =  dagFactory.newConditionLevel (xDecisionKey, "X1");
            dag.addLevel(x1Level);

            // create nodes
            RangeConditionNode node_x1_less5 =  dagFactory.newConditionNode ("node x1", xDecisionKey,
                    rangeFactory.getIntegerRange ('(', typeContext.getIntegerType().getDomainMin(),
                            expressionFactory.getIntegerConstant(5), ']', false));
            dag.addNode(x1Level, node_x1_less5);
            // Linking from getRootNode makes the three X nodes the first branch; the bracket
            // characters of each range ('(' or '[' and ']' or ')') set whether each end is
            // included, and the integer type's domain min and max serve as the outer bounds for
            // the below-5 and from-10 ranges.
            dag.connectNodes(dag.getRootNode(), node_x1_less5);

            RangeConditionNode node_x2_between5_10 =  dagFactory.newConditionNode ("node x2", xDecisionKey,
                    rangeFactory.getIntegerRange ('[', expressionFactory.getIntegerConstant(5),
                            expressionFactory.getIntegerConstant(10), ')', false));
            dag.addNode(x1Level, node_x2_between5_10);
            dag.connectNodes(dag.getRootNode(), node_x2_between5_10);

            RangeConditionNode node_x3_more10 =  dagFactory.newConditionNode ("node x3", xDecisionKey,
                    rangeFactory.getIntegerRange ('[', expressionFactory.getIntegerConstant(10), typeContext.getIntegerType().getDomainMax(), ')', false));
            dag.addNode(x1Level, node_x3_more10);
            dag.connectNodes(dag.getRootNode(), node_x3_more10);

            // Defines a custom alphanumeric type bounded by the strings AAA and ZZZ, used for the
            // second decision variable a1.
            AlphaNumericType alphaType = typeContext.newAlphaNumericType ("AlphaNumericType1", "AAA", "ZZZ");
            Variable a1 = expressionFactory.getVariable(alphaType, "a1");
            DecisionKey a1DecKey = expressionFactory.getDecisionKey(a1, a1.getName(), "");
            Level alpha1Level = dagFactory.newConditionLevel(a1DecKey, "Alpha1");
            dag.addLevel(alpha1Level);

            // The range and both of its bound constants are built from the same alphaType.
            AlphaNumericRange alpha1Range = rangeFactory.getAlphaNumericRange(alphaType,
                    '[', expressionFactory.getAlphaNumericConstant(alphaType, "AAA"),
                    expressionFactory.getAlphaNumericConstant(alphaType, "BBB"),
                    ')');
            RangeConditionNode node_alpha_1 = dagFactory.newConditionNode("node alpha1", a1DecKey, alpha1Range);
            dag.addNode(alpha1Level, node_alpha_1);
            // Only the below-5 node leads to the alpha level; the other two X nodes do not pass
            // through it.
            dag.connectNodes(node_x1_less5, node_alpha_1);

            Variable action = expressionFactory.getVariable (typeContext.getIntegerType(), "action");
            DecisionKey actionDecKey = expressionFactory.getDecisionKey(action, action.getName(), "");
            // Nodes on this level are made with newValueActionNode, each carrying a ValueAction
            // with a name, a description and a constant value.
            Level actionLevel = dagFactory.newActionLevel(actionDecKey, "A1");
            dag.addLevel(actionLevel);

            ActionNode actionNode = dagFactory.newValueActionNode(actionDecKey, dagFactory.newValueAction ("a1", "action 1",
                    expressionFactory.getIntegerConstant(1)));
            dag.addNode(actionLevel, actionNode);
            dag.connectNodes(node_alpha_1, actionNode);
            // Checks that looking a node up by its id returns the very instance just added.
            Assert.assertTrue(dag.getNode(actionNode.getId()) == actionNode);
            
            ActionNode actionNode2 = dagFactory.newValueActionNode(actionDecKey, dagFactory.newValueAction ("a2", "action 2",
                    expressionFactory.getIntegerConstant(2)));
            dag.addNode(actionLevel, actionNode2);
            // The below-5 node now has two children on different levels: the alpha node and action
            // a2.
            dag.connectNodes(node_x1_less5, actionNode2);

            // Action a3 carries a JSON text as its value, built with getJsonStringConstant instead
            // of an integer constant.
            ActionNode actionNode3 = dagFactory.newValueActionNode(actionDecKey, dagFactory.newValueAction ("a3", "action 3",
                    expressionFactory.getJsonStringConstant("{\"rootGroup\":{\"exprs\":[{\"valueType\":\"boolean\",\"elements\":[{\"valueType\":\"string\",\"name\":\"customerName\",\"fqName\":\"account1.customerName\",\"externalType\":\"string\",\"__meta_klass\":\"PropertyOperand\"},{\"opValue\":\"contains text\",\"__meta_klass\":\"Operator\"},{\"valueType\":\"string\",\"elements\":[{\"valueType\":\"string\",\"value\":\"Ed\",\"instValue\":\"Ed\",\"__meta_klass\":\"LiteralOperand\"},{\"opValue\":\"+\",\"__meta_klass\":\"Operator\"},{\"valueType\":\"string\",\"value\":\"text\",\"instValue\":\"text\",\"__meta_klass\":\"LiteralOperand\"}],\"exprType\":0,\"__meta_klass\":\"Expr\"}],\"exprType\":0,\"__meta_klass\":\"CompExpr\"}],\"subGroups\":[],\"operator\":\"and\",\"__meta_klass\":\"ConditionGroup\"},\"isVisible\":true,\"__meta_klass\":\"ConditionBuilderViewModel\",\"__meta_version\":\"2.0\"}")));
            dag.addNode(actionLevel, actionNode3);
            // Node x3 leads straight to a3, while node x2 is given no child at all.
            dag.connectNodes(node_x3_more10, actionNode3);

            // unconnected nodes
            RangeConditionNode unConnnected1 = dagFactory.newConditionNode ("disconnected node1",
                    a1DecKey, alpha1Range);
            // These two alpha nodes sit on a level but are never connected, so no path from the
            // root reaches them; they make the two linear passes differ.
            dag.addNode(alpha1Level, unConnnected1);

            RangeConditionNode unConnnected2 = dagFactory.newConditionNode ("disconnected node2",
                    a1DecKey, alpha1Range);
            dag.addNode(alpha1Level, unConnnected2);

            System.out.println("populated DAG with " + dag.getNodesNumber() + " nodes");
            iterateDag(dag);
        } catch (TypeException e) {
            System.out.println("Exception " + e.getMessage());
        } catch (DAGException e) {
            System.out.println("Exception " + e.getMessage());
        }
    }
    
    /**
     * Prints three traversals of the given DAG; the depth-first one also logs each push and pop
     * through the callback.
     */
    static void iterateDag(DAG dag)
    {
        System.out.println("iterate DAG linearly");
        // Linear pass with the flag true; the heading of the false pass says disconnected nodes
        // are left out there, so this pass is the one meant to list them too.
        Iterator it = dag.getLinearIterator(true);
        while(it.hasNext()) {
            DAGNode node = (DAGNode)it.next();
            System.out.println(node.toString() + " " + node.getName());
        }

        System.out.println("iterate DAG linearly excluding disconnected nodes");
        it = dag.getLinearIterator(false);
        while(it.hasNext()) {
            DAGNode node = (DAGNode)it.next();
            System.out.println(node);
        }

        System.out.println("iterate DAG in depth");
        // Local context type that only records which node a depth-first frame belongs to, so onPop
        // can name both ends of a step back.
        class MyContext implements DAG.DFIteratorContext
        {
            final DAGNode node;
            MyContext(DAGNode n) { node = n; }
        }
        it = dag.getDepthFirstIterator(new DAG.DFIteratorCallback()
        {
            // Called as the traversal descends to a node; the context returned here is what onPop
            // later receives.
            public DAG.DFIteratorContext onPush(DAG.DFIteratorContext context, DAGNode node)
            {
                System.out.println("push " + node.toString());
                return new MyContext(node);
            }

            public void onPop(DAG.DFIteratorContext fromContext, DAG.DFIteratorContext toContext)
            {
                // The casts assume every context reaching onPop was made by onPush above; a
                // context of any other type would throw ClassCastException.
                System.out.println("pop " + ((MyContext)fromContext).node +"=>" +((MyContext)toContext).node);
                System.out.println("\t" + ((MyContext)fromContext).node.getName() +"=>" +((MyContext)toContext).node.getName());
            }
        });
        while(it.hasNext()) {
            DAGNode node = (DAGNode)it.next();
            // Action nodes are cast to ValueActionNode, which matches every action node this
            // program creates through newValueActionNode.
            if (node.isActionNode())
            {
                // Reads the element at index 1 of the node's action list, cast to ValueAction, and
                // prints its value next to the node.
                ValueAction a = (ValueAction)((ValueActionNode)node).getActions().get(1);
                System.out.println(node.toString() + " " + node.getName()
                        +" value = [" +a.getValue() +"]");
            }
            else
                System.out.println(node.toString() + " " + node.getName());
        }
    }
}
