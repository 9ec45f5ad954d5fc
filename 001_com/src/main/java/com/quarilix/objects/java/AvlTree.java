package com.quarilix.objects.java;

import com.quarilix.util.NdBaseObject;

/**
 * Subclasses supply node creation; keys are unique, since insert returns the existing node on a
 * duplicate.
 */
public abstract class AvlTree extends NdBaseObject
//-------------------------------------------------------------------------------------------
	{
	private AvlNode root;
	private int		size;
	/*
		This is the result of the locate() routine, the node where
		the method stops and the comparison result. If it stops at the
		key, the comparison is zero.
	 */
	private AvlNode cursor;
	private int		comparison;
	
	/**
	 * Precondition: root is not null. Leaves cursor on the match, or on the last node visited,
	 * with comparison giving the side to attach.
	 */
	private void locate(Object key)
		{
		cursor = root;
		while (true)
			{
			comparison = cursor.compareKey(key);
			if (comparison == 0)
				break;
			
			// compareKey returns the node's key relative to the argument, so it is negated to get
			// the direction to descend.
			AvlNode next = cursor.getChildOf(-comparison);
			if (next == null)
				break;
			
			cursor = next;
			}
		
		}
	
	public abstract AvlNode createNode(Object key, Object value);
	
	public AvlNode insert(Object key, Object value)
		{
		if (root == null)
			{
			root = createNode(key, value);
			size = 1;
			return root;
			}
		
		locate(key);
		
		if (comparison == 0)
			//  This key is already in the table.
			return cursor;
		
		AvlNode node = createNode(key, value);
		cursor.attach(this, node, -comparison);
		size++;
		return node;
		}
	
	public AvlNode find(Object key)
	//  Try to find the key in the tree. Returns the node if found, null otherwise.
		{
		if (root == null)
			//  If the tree is empty, we can return immediately.
			return null;
		
		locate(key);
		
		if (comparison == 0)
			return cursor;
		
		return null;
		}
	
	public void unlinkNode(AvlNode which)
		{
		//  If there is no node, there's nothing to remove.
		if (which == null)
			return;
		
		//  OK, unlink that node from the tree.
		which.unlink(this);
		// Size is decremented only for a non-null node, so removing a missing key leaves it
		// unchanged.
		size--;
		}
	
	public AvlNode remove(Object key)
	//  Try to find the key in the tree. If found, the node is unlinked.
		{
		AvlNode node = find(key);
		unlinkNode(node);
		return node;
		}
	
	void setRoot(AvlNode root)
		{ this.root = root; }
	
	void dump()
		{
		trace("*** " + size + " nodes ***");
		if (root != null)
			root.dumpTree();
		}
	
	void verify()
		{
		if (root != null)
			root.verifyTree();
		}
	
	public int size()
	//  Return current tree size.
		{return size;}
	
	final public AvlNode first()
	//  Return the leftmost node in the tree.
		{
		if (root == null)
			return null;
		else
			return root.leftmost();
		}
	
	final public AvlNode last()
	//  Return the rightmost node in the tree.
		{
		if (root == null)
			return null;
		else
			return root.rightmost();
		}
}
