package com.quarilix.objects.java;

import com.quarilix.util.NdBaseObject;

public abstract class TreeNode extends NdBaseObject {

    private TreeNode left;
    private TreeNode right;
    private TreeNode parent;
    /**
     * Kept in -1..1 between operations; it reaches +-2 only briefly before rebalance().
     */
    private int balance;         // height of (right-subtree - left-subtree)

    // Clears all links and the balance so the node can be reused.
    public void reset() {
        left = null;
        right = null;
        parent = null;
        balance = 0;
    }

    /**
Compares this node's key with the given key; negative when
this node's key is the smaller one, zero when they match.
*/

    public abstract int compareKey (Object key);

    /**
Returns this node's key.
*/

    public abstract Object getKey();

    /**
Assert key order and verify parent links throughout the subtree.
 */

    private void checkOrder() {
        if (left!=null) {
            advAssert (compareKey(left.getKey()) > 0);  // left child < this
            advAssert (left.parent == this);       // left child has proper parent
            left.checkOrder();
        }
        if (right!=null) {
            advAssert (compareKey(right.getKey()) < 0);  // right child > this
            advAssert (right.parent == this);       // right child has proper parent
            right.checkOrder();
        }
    }

    /*
Verify consistency of height and balance.
Return the height of this subtree.
*/

    private int checkHeight() {
        // A missing child counts as height 0, so a leaf has height 1.
        int heightLeft  = (left==null) ? 0 : left.checkHeight();
        int heightRight = (right==null) ? 0 : right.checkHeight();
        if (heightLeft == heightRight) {
            advAssert (balance == 0);
            return heightLeft + 1;
        }
        if (heightLeft == heightRight + 1) {
            advAssert (balance == -1);
            return heightLeft + 1;
        }
        advAssert (heightRight == heightLeft+1);
        advAssert (balance == 1);
        return heightRight + 1;
    }

    /*
Dump tree structure. For testing.
Nodes are traced in key order, each line starting with prefix
and showing the node and its balance; descendants are indented
further.
*/

    private void dump (String prefix) {
        if (left!=null) left.dump (prefix+ "  ");
        trace (prefix + this + " (" + balance + ")");
        if (right!=null) right.dump (prefix+ "  ");
    }

    // LEFT = -1, RIGHT = 1, so the balance of a child subtree is both:
    // -- the factor for arithmetic backup to parent
    // -- the direction for child() and setChild()

    private final TreeNode child (int direction) {
        advAssert (direction == RIGHT || direction == LEFT);
        return (direction == LEFT) ? left : right;
    }

    private final void setChild (int direction, TreeNode x) {
        advAssert (direction == RIGHT || direction == LEFT);
        if (direction == LEFT)
            left = x;
        else
            right = x;
        if (x != null) x.parent = this;
    }

    /** Returns the direction of this node from its parent. */

    private int direction() {
        // Requires a parent; a root node throws NullPointerException here.
        return (this == parent.left) ? LEFT : RIGHT;
    }

    private void replaceInParent (AbstractTree tree, TreeNode replacement) {
        if (parent == null) {
            tree.setRoot (replacement);
        } else if (this==parent.left) {
            parent.left = replacement;
        } else {
            parent.right = replacement;
        }
        // Only the replacement's parent link is set; this node keeps its stale parent, which
        // detach() relies on afterwards.
        if (replacement != null) replacement.parent = parent;
    }

    private static final int LEFT = -1;
    private static final int RIGHT = 1;

    /**
Rotate between this node and this.child(direction).
The parent's child is updated (perhaps setting root).
Balance factors are left to the caller.
@param  direction - This node will rotate with its
left child when direction==LEFT, else with its right child.
@return The node that replaced this at the subtree root.
*/

    TreeNode rotate (AbstractTree tree, TreeNode k, int direction) {

        TreeNode tf = this;                // "this-forward" direction
        TreeNode tb = k;
        advAssert (tb == tf.child (direction));

        // Order matters: the inner grandchild moves under this node before tb takes its place and
        // adopts this node.
        tf.setChild (direction, tb.child (-direction));
        tf.replaceInParent (tree, tb);
        tb.setChild (-direction, tf);
        return tb;
    }

    /**
Restores balance when this node is off by two: a single rotation
with the heavy child, or a double rotation when that child leans
the other way. Returns the new subtree root.
*/
    private TreeNode rebalance (AbstractTree tree) {
        advAssert (balance==LEFT*2 || balance==RIGHT*2);
        // Balance of +-2 gives a direction of +-1, the heavy side.
        int direction = balance/2;

        //  this.child(direction) == k - the child on the long side

        TreeNode k = child (direction);

        // The heavy child leans inward, so a double rotation is needed. Example: direction 1,
        // k.balance -1; if x leaned right, this node ends at -1 and k at 0.
        if (k.balance == -direction) {
            TreeNode x = k.child (-direction);  // inner grandchild
            // These balances are set before the rotations because rotate() never touches them.
            k.balance = (x.balance==-direction) ? direction : 0;
            balance   = (x.balance== direction) ? -direction : 0;
            x.balance = 0;
            k.rotate (tree, x, -direction);
            return rotate (tree, x, direction);
        }
        else if (k.balance == direction) {
            balance = 0;
            k.balance = 0;
        } else {
            balance = direction;
            k.balance = -direction;
        }
        return rotate (tree, k, direction);
    }

    /**
Recursively update balance after the subtree on side i
grew (direction==1) or shrank (direction==-1).
Node insertion stops this sequence once a subtree keeps its
height; node deletion continues it while the height drops.
*/

    private void updateBalance (AbstractTree tree, int i, int direction) {
        advAssert (direction==-1 || direction==1);
        
        if (balance == 0) {
            // On growth the height rose, so the walk continues upward; on shrinkage from 0 the
            // height is unchanged, so it stops.
            balance = i*direction;
            if (parent!=null && direction>0)
                parent.updateBalance(tree, direction(), direction);
        }
        else { // balance != 0
            balance += i*direction;
            // After a rebalance the subtree root changed, so the walk continues from the new
            // anchor.
            TreeNode anchor = (balance != 0) ? rebalance(tree) : this;
            // On deletion, a balance of 0 means the subtree got shorter, so the parent must be
            // told.
            if (anchor.balance == 0 && anchor.parent != null && direction<0)
              anchor.parent.updateBalance(tree, anchor.direction(), direction);
        }
    }

    // Swaps this node with the outermost node in direction i of subtree t,
    // repeating until this node has no children.

    private void deleteSubtree(AbstractTree tree, TreeNode t, int i) {
        if (t == null) return;	
        // Finds the outermost node toward i: the in-order neighbour of the node being removed.
        for (TreeNode x; (x = t.getChild (i)) != null; t = x);	
        swapWith (tree, t);
        // After the swap this node sits where the neighbour was and may still have one child on
        // side -i.
        deleteSubtree (tree, this.getChild(-i), i);
    }

    private void swapWith (AbstractTree tree, TreeNode y) {
        TreeNode parent = this.parent;
        TreeNode left = this.left;
        TreeNode right = this.right;
        int balance = this.balance;

        this.parent = y.parent;
        this.left = y.left;
        this.right = y.right;
        this.balance = y.balance;

        y.parent = parent;
        y.left = left;
        y.right = right;
        y.balance = balance;
        // Handles y being this node's direct child; without it the node would become its own
        // parent.
        if (this.parent==this) this.parent = y;
        if (this.parent.left == y) this.parent.left = this;
        else {
            advAssert (this.parent.right == y);
            this.parent.right = this;
        }
        if (this.left!=null) this.left.parent = this;
        if (this.right!=null) this.right.parent=this;

        if (y.left !=null) y.left.parent = y;
        if (y.right!=null) y.right.parent = y;

        if (y.parent == null) {
            tree.setRoot (y);
        }
        else if (y.parent.left == this) {
            y.parent.left = y;
        }
        else {
            advAssert (y.parent.right == this);
            y.parent.right = y;
        }
    }
   
    /** Disconnect this node from the tree and rebalance.
  * After call, this may be reused, but is not linked
  * into the tree any more. */
  
    void detach (AbstractTree tree) {
        // The node is swapped down until it is a leaf, so unlinking it never leaves an orphaned
        // subtree.
        if (left!=null) {
            deleteSubtree (tree, left, 1);
        } else {
            deleteSubtree (tree, this.right, -1);
        }
        // this node is now a leaf
        advAssert (left == null && right == null);
        // The side must be read before replaceInParent() clears the parent's link to this node.
        int direction = (parent == null) ? 0 : direction();
        replaceInParent (tree, null);
        if (parent != null) parent.updateBalance (tree, direction, -1);
    }

    private static int sign (int x) {
        advAssert (x != 0);
        return (x < 0) ? LEFT : RIGHT;
    }

    void attach (AbstractTree tree, TreeNode node, int direction) {
        // Any nonzero value is reduced to LEFT or RIGHT; zero fails the assertion.
        direction = sign (direction);
        setChild (direction, node);
        updateBalance (tree, direction, 1);
    }

    final TreeNode getChild (int direction) {
        return child (sign (direction));
    }

    /** All invariants are verified.
 */

    void validate() {
        checkOrder();
        checkHeight();
    }

    void printTree() {
        dump("");
    }

    /** Return first (leftmost) node in subtree. */

    TreeNode leftmost() {
        return (left==null) ? this : left.leftmost();
    }

    /** Return last (rightmost) node in subtree. */

    TreeNode rightmost() {
        return (right==null) ? this : right.rightmost();
    }

    /** Return successor. */

    public final TreeNode next() {
        // The successor is the leftmost node of the right subtree; otherwise it is the first
        // ancestor reached from a left child.
        if (right!=null) return right.leftmost();
        TreeNode node = this;
        for (;;) {
            if (node.parent == null) return null;
            if (node == node.parent.left) break;
            node = node.parent;
        }
        return node.parent;
    }

    /** Return predecessor. */

    public final TreeNode previous() {
        if (left!=null) return left.rightmost();
        TreeNode node = this;
        for (;;) {
            if (node.parent == null) return null;
            if (node == node.parent.right) break;
            node = node.parent;
        }
        return node.parent;
    }
}
