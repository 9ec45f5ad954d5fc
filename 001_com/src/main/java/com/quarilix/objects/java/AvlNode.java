package com.quarilix.objects.java;

import com.quarilix.util.NdBaseObject;

/**
 * Balance is right height minus left height, kept in -1..1 between operations; LEFT is -1 and
 * RIGHT is +1.
 */
public abstract class AvlNode extends NdBaseObject
//-------------------------------------------------------------------------------------------
	{
	private AvlNode left;
	private AvlNode right;
	private AvlNode parent;
	private int balance;
	
	public void reset()
		{
		left = right = parent = null;
		balance = 0;
		}
	
	public abstract int compareKey(Object key);
	
	public abstract Object getKey();
	
	private void verifyOrder()
	//  Check that all of the keys are in order.
		{
		if (left != null)
			{
			// Parent links are checked along with order, since unlink and successor walk them.
			advAssert(compareKey(left.getKey()) > 0);
			advAssert(left.parent == this);
			left.verifyOrder();
			}
		
		if (right != null)
			{
			advAssert(compareKey(right.getKey()) < 0);
			advAssert(right.parent == this);
			right.verifyOrder();
			}
		
		}
	
	private int verifyHeight()
	//  Verify that the balances all make sense, and return the
	//  height of the tree.
		{
		//  Find the height of the two subtrees.
		int leftHeight = left == null ? 0 : left.verifyHeight();
		int rightHeight = right == null ? 0 : right.verifyHeight();
		
		//  See if our height is the same.
		if (leftHeight == rightHeight)
			{
			advAssert(balance == 0);
			return leftHeight + 1;
			}
		
		//  Now that we know they're different, try one subtree as
		//  being one level higher than the other.
		if (leftHeight == rightHeight + 1)
			{
			advAssert(balance == -1);
			return leftHeight + 1;
			}
		
		advAssert(rightHeight == leftHeight + 1);
		advAssert(balance == 1);
		return rightHeight + 1;
		}
	
	private void dumpNode(String indent)
		{
		if (left != null)
			left.dumpNode(indent + "  ");
		
		trace(indent + this + " (" + balance + ")");
		
		if (right != null)
			right.dumpNode(indent + "  ");
		}
	
	private static final int LEFT     = -1;
	private static final int RIGHT    = +1;
	
	private final AvlNode getChild(int dir)
	//  Get the node on a given side.
		{
		advAssert((dir == AvlNode.RIGHT) || (dir == AvlNode.LEFT));
		if (dir == LEFT)
			return left;
		else
			return right;
		}
	
	private final void setChild(int dir, AvlNode child)
	//  Set the child on a given side.
		{
		advAssert((dir == AvlNode.RIGHT) || (dir == AvlNode.LEFT));
		if (dir == AvlNode.LEFT)
			left = child;
		else
			right = child;
		
		if (child != null)
			child.parent = this;
		}
	
	private int sideOfParent()
	{
		if (this == parent.left)
			return LEFT;
		else
			return RIGHT;
	}
	
	private void replaceInParent(AvlTree owner, AvlNode replacement)
	//  Set the child of the node's parent. If there is
	//  no parent, then we update the root.
		{
		if (parent == null)
			{
			owner.setRoot(replacement);
			}
		else
			{
			if (this == parent.left)
				parent.left = replacement;
			else
				parent.right = replacement;
			}
		
		if (replacement != null)
			replacement.parent = parent;
		}
	
	/**
	 * The parameter named left is whichever child sits on side dir; after the call it occupies
	 * this node's position and this node becomes its child on side -dir.
	 */
	AvlNode rotate(AvlTree owner, AvlNode left, int dir)
	//  Rotate the given child on side dir up into this node's place.
		{
		advAssert(left == getChild(dir));
		this.setChild(dir, left.getChild(-dir));
		this.replaceInParent(owner, left);
		left.setChild(-dir, this);
		return left;
		}
	
	private AvlNode rebalance(AvlTree owner)
	//  I'm way out of balance. Are the grand-children too big?
		{
		//  Balance is -2 if we're out of whack to the left, +2 for right.
		advAssert( (balance == -2) || (balance == +2) );
		
		// Balance -2 gives dir -1 and +2 gives dir +1, the heavy side.
		int dir = balance / 2;
		//  Decide who is to become the new root:
		//  If my child and I are both the same lump, I'll be demoted.
		//  Otherwise, their heavy child will be promoted.
		AvlNode child = this.getChild(dir);
		// Zig-zag case: the child leans the other way, so the grandchild is rotated up twice.
		// Example with dir +1: if the grandchild's balance was +1, this node ends at -1 and the
		// child at 0.
		if (child.balance == -dir)
			{
			AvlNode grandchild = child.getChild(-dir);
			child.balance = grandchild.balance == -dir ? dir : 0;
			balance = grandchild.balance == dir ? -dir : 0;
			grandchild.balance = 0;
			child.rotate(owner, grandchild, -dir);
			return this.rotate(owner, grandchild, dir);
			}
		else
			{
			if (child.balance == dir)
				{
				balance	= 0;
				child.balance = 0;
				}
			  else
				{
				balance	= dir;
				child.balance = -dir;
				}
			
			return this.rotate(owner, child, dir);
			}
		
		}
	
	private void adjustBalance(AvlTree owner, int side, int inc)
	//  Update the balance on this node and any ancestors. That means incrementing
	//  if we got heavier, decrementing if we got lighter.
		{
		advAssert( (inc == -1) || (inc == 1) );
		
		// On insert, growth from 0 propagates upward; on delete, going from 0 to ±1 keeps the
		// height, so propagation stops.
		if (balance == 0)
			{
			//  Now that there's a new weight to one side, there's no way
			//  this node is out of balance, but we need to complain to
			//  the parent.
			balance = side * inc;
			if ((parent != null) && (inc > 0))
				parent.adjustBalance(owner, sideOfParent(), inc);
			}
		  else
			{
			//  We had a weight before, so apply the change to it.
			balance = balance + side * inc;
			//  See if we're now overweight.
			AvlNode node;
			if (balance != 0)
				node = this.rebalance(owner);
			else
				node = this;
			
			// After a delete the subtree shrank only if it ends at balance 0, so only then is the
			// parent told. On insert a rebalance always restores the old height.
			if ((node.balance == 0)
							&& (node.parent != null)
							&& (inc < 0))
				node.parent.adjustBalance(owner, node.sideOfParent(), inc);
			}
		
		}
	
	/**
	 * Moves this node down through in-order neighbours until it is a leaf; each swap keeps key
	 * order apart from this node itself.
	 */
	private void unlinkChain(AvlTree owner, AvlNode end, int dir)
	//  Unlink a chain of nodes. The end of the chain below me is swapped
	//  with me, and then we continue with the chain below my new position.
		{
		//  If I have nothing (now), then there's nothing to do.
		//  This is both the recursive bottom, and the sanity check.
		if (end == null)
			return;
		
		//  Run down the chain in the given direction, ending at that node.
		AvlNode next;
		while ((next = end.getChildOf(dir)) != null)
			end = next;
		
		//  Swap that one place with me.
		swapPositions(owner, end);
		//  And proceed to the child in the opposite direction.
		unlinkChain(owner, this.getChildOf(-dir), dir);
		}
	
	/**
	 * Fields are swapped, not keys, so outside references to nodes stay valid. Adjacent nodes need
	 * the self-parent fix below.
	 */
	private void swapPositions(AvlTree owner, AvlNode other)
	//  Swap my position in the tree with another node below me.
		{
		//  Swap track of the important nodes around me.
		AvlNode p = this.parent;
		AvlNode l = this.left;
		AvlNode r = this.right;
		int b = this.balance;
		this.parent = other.parent;
		this.left = other.left;
		this.right = other.right;
		this.balance = other.balance;
		other.parent = p;
		other.left = l;
		other.right = r;
		other.balance = b;
		
		//  Deal with the case where I was directly above it.
		if (this.parent == this)
			this.parent = other;
		
		//  Fix up the pointer to me from my new parent.
		if (this.parent.left == other)
			this.parent.left = this;
		  else
			{
			advAssert(this.parent.right == other);
			this.parent.right = this;
			}
		
		//  Fix up point to my kids, if any
		if (this.left != null)
			this.left.parent = this;
		
		if (this.right != null)
			this.right.parent = this;
		
		//  Fix up point to other's kids, if any.
		if (other.left != null)
			other.left.parent = other;
		
		if (other.right != null)
			other.right.parent = other;
		
		//  Fix up the pointer to other from its new parent, or the root.
		if (other.parent == null)
			owner.setRoot(other);
		  else if (other.parent.left == this)
			other.parent.left = other;
		  else
			{
			advAssert(other.parent.right == this);
			other.parent.right = other;
			}
		
		}
	
	void unlink(AvlTree owner)
	//  Unlink me from the tree.
	//  -
	//  I am swapped down with in-order neighbours until I have no children,
	//  then removed, and the balances of my former ancestors are adjusted.
		{
		//  Swap with the rightmost node of the left subtree if there is one,
		//  otherwise with the leftmost node of the right subtree.
		if (left != null)
			{
			unlinkChain(owner, left, RIGHT);
			}
		  else
			unlinkChain(owner, right, LEFT);
		
		advAssert((left == null) && (right == null));
		// The side is recorded before replaceInParent, though the parent link itself is kept for
		// the balance walk that follows.
		int side = parent != null ? sideOfParent() : 0;
		this.replaceInParent(owner, null);
		
		//  Now purely handle the balance. See if we need to adjust anything.
		if (parent != null)
			parent.adjustBalance(owner, side, -1);
		}
	
	private static int sign(int i)
		{
		advAssert(i != 0);
		if (i < 0)
			return -1;
		  else
			return +1;
		
		}
	
	void attach(AvlTree owner, AvlNode newNode, int dir)
	//  Insert the new node as my child on the given side.
		{
		//  Put the new node in the child stub.
		int sign = sign(dir);
		this.setChild(sign, newNode);
		// inc of 1 marks growth and may trigger a rebalance on the way up.
		adjustBalance(owner, sign, 1);
		}
	
	/**
	 * Accepts any nonzero int; zero fails the assertion in sign.
	 */
	final AvlNode getChildOf(int dir)
		{return getChild(sign(dir));}
	
	void verifyTree()
		{
		verifyOrder();
		verifyHeight();
		}
	
	void dumpTree()
		{dumpNode("");}
	
	AvlNode leftmost()
	//  Return the leftmost node of this subtree.
		{
		if (left == null)
			return this;
		else
			return left.leftmost();
		}
	
	AvlNode rightmost()
	//  Return the rightmost node of this subtree.
		{
		if (right == null)
			return this;
		else
			return right.rightmost();
		}
	
	final public AvlNode successor()
	//  Return the successor in the tree.
		{
		if (right != null)
			//  Find the leftmost node in my right subtree.
			return right.leftmost();
		  else
			{
			//  Walk up, as long as I am this parent's right child.
			AvlNode self = this;
			// Walks up until the node reached is a left child; that parent is the next larger key.
			while (self.parent != null)
				{
				if (self == self.parent.left)
					return self.parent;
				
				self = self.parent;
				}
			
			//  There is no successor.
			return null;
			}
		
		}
	
	final public AvlNode predecessor()
	//  Return the predecessor in the tree.
		{
		if (left != null)
			return left.rightmost();
		  else
			{
			AvlNode self = this;
			while (self.parent != null)
				{
				if (self == self.parent.right)
					return self.parent;
				
				self = self.parent;
				}
			
			//  There is no predecessor.
			return null;
			}
		
		}
	
	}
