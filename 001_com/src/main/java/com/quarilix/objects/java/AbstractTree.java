package com.quarilix.objects.java;

import com.quarilix.util.NdBaseObject;

public abstract class AbstractTree extends NdBaseObject {
    private TreeNode root;
    private int size;
    private TreeNode found;
    private int cmp;

    /**
    The core method for trees.
    Called by insert(), find(), and delete().
    Walks from the root toward the key. If the key is in
    the table, found is the matching node and cmp is 0;
    else found is the node at the bottom of the search
    path, and -cmp gives the side on which the key belongs.
**/

    private void search (Object key) {
        // Callers must ensure root is non-null; an empty tree would throw NullPointerException on
        // the first compare.
        found = root;
        for (;;) {
            cmp = found.compareKey (key);
            if (cmp == 0) return;
            // A negative cmp means this node's key is smaller, so the key lies on the right side
            // (-cmp = 1).
            TreeNode child = found.getChild (-cmp);
            if (child == null) return;
            found = child;
        }
    }

    /** Factory function for constructing internal nodes. */
    public abstract TreeNode createNode (Object key, Object data);

    public TreeNode insert (Object key, Object data) {
        TreeNode ret = null;
        if (root == null) {
            root = createNode (key, data);
            size = 1;
            ret = root;
        }
        else {
            search (key);
            // A duplicate key keeps the existing node and ignores the new data; size is unchanged.
            if (cmp == 0) {
                ret = found;
            }
            else {
                TreeNode node = createNode (key, data);
                // Attaching on side -cmp lets the parent rebalance upward, which may move the
                // root.
                found.attach (this, node, -cmp);
                size++;
                ret = node;
            }
        }
        return ret;
    }
    
    public TreeNode find (Object key) {
        TreeNode ret = null;
        // an empty tree has nothing to search
        if (root == null) {
            ret = null;
        } else {
            search (key);
            ret = (cmp == 0) ? found : null;
        }
        return ret;
    }
    
    /**
     * A null node is ignored, so remove() of a missing key leaves size untouched.
     */
    public void deleteNode (TreeNode node) {
        if (node == null) return;
        node.detach (this);
        size--;
    }
    
    public TreeNode remove (Object key) {
        TreeNode node = find (key);
        deleteNode (node);
        return node;
    }
    
    /** Replaces the root node. */
    void setRoot (TreeNode root) {
        this.root = root;
    }
    void printTree() {
        trace ("*** " + size + " nodes ***");
        if (root != null) root.printTree();
    }
    void validate() {
        if (root != null) root.validate();
    }
    public int size() {
        return size;
    }
    /**
     * First and last are the extreme nodes in key order, or null when the tree is empty.
     */
    public final TreeNode first() {
        return (root == null) ? null : root.leftmost();
    }
    public final TreeNode last() {
        return (root == null) ? null : root.rightmost();
    }
}
