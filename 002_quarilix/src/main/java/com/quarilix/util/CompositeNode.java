/*
 * Joins ObjectReadListener instances into a binary tree, so one reference can pass each read event
 * to many listeners. add joins two listeners and returns the other one when either is null, so
 * every node it builds has two non-null children. remove and without rebuild only the branches
 * that held the removed listener. onRead visits the left child before the right. writeChild and
 * writeChildren flatten the tree into a stream of name/listener pairs and skip leaves that are not
 * Serializable.
 */
package com.quarilix.util;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// Combines ObjectReadListeners into one.
//
// Basic idea is to build a binary tree from simple object listeners,
// and encapsulate it as a single reference
public class CompositeNode implements ObjectReadListener
{
    // Private Variables

    private ObjectReadListener left;
    private ObjectReadListener right;


    // Private Constructor

    private CompositeNode(ObjectReadListener first, ObjectReadListener second)
    {
        left = first;
        right = second;
    }


    // Public Method - add()

    public static ObjectReadListener add(ObjectReadListener first, ObjectReadListener second)
    {
        if(first == null)
        {
            return second;
        }
        if(second == null)
        {
            return first;
        }
        else
        {
            return new CompositeNode(first, second);
        }
    }

    // Protected Method - remove()

    protected static ObjectReadListener remove(ObjectReadListener node, ObjectReadListener listener)
    {
        // Listeners are matched by identity with ==, not equals, so a null tree or a tree that is
        // exactly the listener gives back null.
        if(node == listener || node == null)
        {
            return null;
        }
        if(node instanceof CompositeNode)
        {
            return ((CompositeNode)node).without(listener);
        }
        else
        {
            return node;
        }
    }

    // Public Method - removeListener()

    public static ObjectReadListener removeListener(ObjectReadListener node, ObjectReadListener listener)
    {
        return remove(node, listener);
    }

    // Private Method - without()

    private ObjectReadListener without(ObjectReadListener listener)
    {
        // A direct child match returns its sibling, and only that first match is removed; a
        // duplicate deeper in the other branch stays.
        if(listener == left)
        {
            return right;
        }
        if(listener == right)
        {
            return left;
        }
        else
        {
            ObjectReadListener newLeft = remove(left, listener);
            ObjectReadListener newRight = remove(right, listener);
            // When neither branch changed, the same node is returned and no new node is built.
            if(newLeft == left && newRight == right)
            {
                return this;
            }
            else
            {
                // For example, removing B from ((A,B),C) makes newLeft A, so this returns
                // add(A,C); a branch that became null collapses into the other one.
                return add(newLeft, newRight);
            }
        }
    }

    // Public Method - onRead()

    public void onRead(ReaderEvent event)
    {
        // Both children are non-null because add builds every node, so no null check is needed
        // here.
        left.onRead(event);
        right.onRead(event);
    }


    // Protected Things to Support serialization


    // Protected Method - writeChildren()

    protected void writeChildren(ObjectOutputStream oosValue, String subStreamName) throws IOException
    {
        if(left instanceof CompositeNode)
        {
            ((CompositeNode)left).writeChildren(oosValue, subStreamName);
        }
        else if(left instanceof Serializable)
        {
            // Each serializable leaf is written as the stream name followed by the listener, so a
            // reader sees these values in alternating pairs.
            NdDotNETLib.writeObjectHelper(oosValue, subStreamName);
            NdDotNETLib.writeObjectHelper(oosValue, left);
        }
        if(right instanceof CompositeNode)
        {
            ((CompositeNode)right).writeChildren(oosValue, subStreamName);
        }
        else if(right instanceof Serializable)
        {
            NdDotNETLib.writeObjectHelper(oosValue, subStreamName);
            NdDotNETLib.writeObjectHelper(oosValue, right);
        }
    }


    // Protected Method - writeChild()

    protected static void writeChild(ObjectOutputStream oosValue, String subStreamName, ObjectReadListener listener) throws IOException
    {
        // A null tree has no listeners, so nothing is written to the stream.
        if(listener == null)
        {
            return;
        }
        if(listener instanceof CompositeNode)
        {
            ((CompositeNode)listener).writeChildren(oosValue, subStreamName);
        }
        else if(listener instanceof Serializable)
        {
            NdDotNETLib.writeObjectHelper(oosValue, subStreamName);
            NdDotNETLib.writeObjectHelper(oosValue, listener);
        }
    }
}
