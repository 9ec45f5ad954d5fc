/*
 * Keeps a tree of nodes that subclasses create through createNode, and counts how many nodes it
 * holds. insert, find and remove all go through search. search leaves the last visited node and
 * its comparison result in shared fields, and the caller reads them right after it returns.
 * Linking and unlinking are left to the node's setChild and removeFrom, and both receive this
 * tree.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdBaseObject;

public abstract class BinarySearchTree extends NdBaseObject
{
  private TreeNode root;

  private int nodeCount;

  private TreeNode currentNode;

  private int comparisonResult;

  // Walks down from the root; leaves the last visited node and its comparison result behind.
  private void search(Object element)
  {
    // Assumes root is non-null; insert and find check this before calling.
    currentNode = root;

    do
    {
      if ((comparisonResult = currentNode.compareKey(element)) == 0)
      {
        return;
      }

      // The key comparison's sign is negated to choose which child to descend into. insert passes
      // the same negated value to setChild, so a new node is attached on the side where the search
      // stopped.
      TreeNode childNode = currentNode.getChild(-comparisonResult);

      if (childNode == null)
      {
        return;
      }

      currentNode = childNode;
    }
    while (true);
  }

  public abstract TreeNode createNode(Object key, Object element);

  public TreeNode insert(Object key, Object element)
  {
    TreeNode newNode = null;

    if (root == null)
    {
      newNode = root = createNode(key, element);
      nodeCount = 1;
    } else
    {
      search(key);
      // With a duplicate key, the existing node is returned unchanged: the new element is not
      // stored and nodeCount is not incremented.
      if (comparisonResult == 0)
      {
        return currentNode;
      }

      newNode = createNode(key, element);
      currentNode.setChild(this, newNode, -comparisonResult);
      ++nodeCount;
    }

    return newNode;
  }

  public TreeNode find(Object key)
  {
    TreeNode result = null;

    if (root != null)
    {
      search(key);
      if (comparisonResult == 0)
      {
        result = currentNode;
      }
    }

    return result;
  }

  public void removeNode(TreeNode node)
  {
    if (node == null)
    {
      return;
    }

    node.removeFrom(this);
    --nodeCount;
  }

  public TreeNode remove(Object key)
  {
    TreeNode node = find(key);

    // A missing key gives null here, which removeNode ignores, so the count stays unchanged.
    removeNode(node);

    return node;
  }

  void setRoot(TreeNode root)
  {
    this.root = root;
  }

  void dump()
  {
    trace("*** " + nodeCount + " nodes ***");

    if (root != null)
    {
      root.dump();
    }
  }

  void validate()
  {
    if (root != null)
    {
      root.validate();
    }
  }

  public int size()
  {
    return nodeCount;
  }

  public final TreeNode getMinNode()
  {
    return root == null ? null : root.getFirst();
  }

  public final TreeNode getMaxNode()
  {
    return root == null ? null : root.getLast();
  }
}
