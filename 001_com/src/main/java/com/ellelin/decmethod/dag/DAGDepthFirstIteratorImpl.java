/*
 * Walks a DAG depth-first from its root in pre-order and returns each node on every root-to-leaf
 * path. No visited set is kept, so a node reached by several paths is returned once per path. A
 * PathStack of PathEntry records holds the current path. next() either descends to the top node's
 * current successor or backtracks through popAndAdvance, while hasNext() answers the same question
 * read-only by moving the stack's cursor and then resetting it.
 */
package com.ellelin.decmethod.dag;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates a DAG depth-first. Used callback to initialize bindings context when pushing and clear
 * it when popping.
 * 
 * 
 */
class DAGDepthFirstIteratorImpl implements DAG.DFIterator
{
    /**
     * Root at index 0 and last returned node on top; empty until the first next().
     */
    PathStack pathStack = new PathStack();
    DAG.DFIteratorCallback callback;
    /**
     * Captured once in the constructor; next() starts from it whenever the stack is empty.
     */
    DAGNode rootNode;
    final DAG dag;

    /**
     * ArrayList used as a stack: top follows size() through push and pop, while cursor can be
     * lowered alone so hasNext can look down the path without removing entries.
     */
    private class PathStack extends ArrayList
    {
        private int top = 0;
        private int cursor = 0;

        PathStack()
        {
            super();
        }

        public Object push(Object item)
        {
            this.add(item);
            top++;
            cursor++;

            return item;
        }

        public synchronized Object pop()
        {
            if (isStackEmpty())
            {
                throw new EmptyStackException();
            }
            Object item;
            top--;
            cursor--;
            item = this.get(top);
            super.remove(top);
            return item;
        }

        /**
         * Moves only the cursor down and returns the entry it passes; throws EmptyStackException
         * once the cursor is at 0.
         */
        public synchronized Object popCursor()
        {
            if (isCursorAtBottom())
            {
                throw new EmptyStackException();
            }
            return this.get(--cursor);
        }

        public synchronized Object peek()
        {
            Object item;
            if (isStackEmpty())
            {
                throw new EmptyStackException();
            }

            item = this.get(top - 1);
            return item;
        }

        /**
         * Checks only that the stack is non-empty, so callers test isCursorAtBottom first, as
         * canAdvance does.
         */
        public synchronized Object peekCursor()
        {
            Object item;
            if (isStackEmpty())
            {
                throw new EmptyStackException();
            }

            item = this.get(cursor - 1);
            return item;
        }

        public boolean isCursorAtBottom()
        {
            return (cursor == 0);
        }

        public void resetCursor()
        {
            cursor = top;
        }

        public boolean isStackEmpty()
        {
            return (size() == 0);
        }

    }

    /**
     * One path step: the node, the index of its successor being explored, and the callback context
     * produced when the step was pushed.
     */
    private class PathEntry
    {
        final DAGNode node;
        int successorIndex;
        final DAG.DFIteratorContext context;
        final DAG dag;

        PathEntry(DAG.DFIteratorContext context, final DAG dag, DAGNode node, int successorIndex)
        {
            this.context = context;
            this.node = node;
            this.successorIndex = successorIndex;
            this.dag = dag;
        }

        public String toString()
        {
            return (node.toString() + ":" + successorIndex);
        }
    }

    public DAGDepthFirstIteratorImpl(final DAG.DFIteratorCallback callback,
            final DAG dag)
    {
        this.callback = callback;
        this.rootNode = dag.getRootNode();
        this.dag = dag;
    }

    /**
     * Copies the nodes root-first into a new list, so later next() calls do not alter the returned
     * list.
     */
    public List getPath()
    {
        List list = new ArrayList(pathStack.size());
        int size = pathStack.size();
        for (int i = 0; i < size; i++)
        {
            list.add(((PathEntry) pathStack.get(i)).node);
        }

        return list;
    }

    /**
     * Returns true if there are more elements to traverse in across the DAG iteree
     * 
     * @return boolean on successful complete traversal
     */
    public boolean hasNext()
    {
        boolean result;
        try
        {
            // An empty stack means nothing has been returned yet, so the root comes next. A top
            // node with successors can be extended because its index is still 0.
            if (pathStack.isEmpty())
            {
                result = true;
            }
            else if ((((PathEntry) pathStack.peek()).dag.getNodeSuccessorsCount(((PathEntry) pathStack
                    .peek()).node) > 0))
            {
                result = true;
            }
            else
            {
                result = canAdvance();
            }

        }
        catch (DAGException e)
        {
            throw new NoSuchElementException();
        }
        pathStack.resetCursor();
        return result;
    }

    /**
     * Read-only form of popAndAdvance's search: skip the top, then lower the cursor until an
     * entry's successorIndex is below its successor count minus one, which means at least one more
     * branch remains.
     */
    private boolean canAdvance() throws DAGException
    {
        boolean result = false;
        PathEntry last;
        // back up until we have some nodes with more successor nodes

        pathStack.popCursor();

        while (!pathStack.isCursorAtBottom())
        {
            last = ((PathEntry) pathStack.peekCursor());
            if (last.successorIndex
                    < last.dag.getNodeSuccessorsCount(last.node) - 1)
            {
                result = true;
                break;
            }
            pathStack.popCursor();
        }
        return result;
    }

    /**
     * Removes the exhausted top and reports it together with the context of the entry below. It
     * then pops further until an entry has another successor and advances that entry's index, or
     * returns false with the stack empty. Only the first removed entry is reported to the
     * callback.
     */
    private boolean popAndAdvance() throws DAGException
    {
        boolean result = false;
        PathEntry last;
        // back up until we have some nodes with more successor nodes

        last = ((PathEntry) pathStack.pop());
        if (callback != null)
        {
            // notify the callback
            callback.onPop(last.context,
                    ((PathEntry) pathStack.peek()).context);
        }

        while (!pathStack.isEmpty())
        {
            last = ((PathEntry) pathStack.peek());
            if (last.successorIndex
                    < last.dag.getNodeSuccessorsCount(last.node) - 1)
            {
                last.successorIndex++;
                result = true;
                break;
            }
            pathStack.pop();

        }
        return result;
    }

    /**
     * Gets the next {@link DAGNode} in the {@link DAG} iteree.
     * 
     * @return next DAGNode
     */
    public Object next()
    {
        // Example with root R whose successors are leaves A and B: the first call pushes and
        // returns R, and the second pushes A. The third finds A exhausted, so popAndAdvance pops A
        // and raises R's index to 1, and B is pushed. hasNext() is then false, so B gets onPop
        // before it is returned.
        try
        {
            PathEntry current;
            DAGNode nextNode;
            if (pathStack.isEmpty())
            // traverse to the first traversal point
            {
                pathStack.push(new PathEntry(callback.onPush(null, rootNode),
                        dag, rootNode, 0));
            }
            else
            // need to grab the next traversal folding point
            {
                current = ((PathEntry) pathStack.peek());
                if (current.successorIndex < current.dag
                        .getNodeSuccessorsCount(current.node))
                {
                    nextNode = current.dag.getNodeSuccessor(
                            current.node, current.successorIndex);
                    pathStack.push(new PathEntry(callback.onPush(
                            current.context, nextNode), dag, nextNode, 0));
                }
                else
                {
                    if (!popAndAdvance())
                    {
                        throw new NoSuchElementException();
                    }
                    current = ((PathEntry) pathStack.peek());
                    nextNode = current.dag.getNodeSuccessor(
                            current.node, current.successorIndex);
                    pathStack.push(new PathEntry(callback.onPush(
                            current.context, nextNode), dag, nextNode, 0));
                }
            }
            if (callback != null)
            {
                // For the final node the callback gets onPop now, with the entry below (or the
                // node's own entry when alone) as current context; the entry is pushed back so it
                // is still the one returned.
                if (!hasNext())
                // at the bottom notify the callback
                {
                    current = ((PathEntry) pathStack.pop());
                    PathEntry last = pathStack.isStackEmpty() ? current
                            : ((PathEntry) pathStack.peek());
                    callback.onPop(current.context, last.context);
                    pathStack.push(current);
                }
            }
        }
        catch (DAGException e)
        {
            throw new NoSuchElementException();
        }
        return ((PathEntry) pathStack.peek()).node;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }

}
