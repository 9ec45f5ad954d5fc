package com.quarilix.system;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>A listener which forwards each event to two other listeners.</p>
 *
 * <p>The listeners are called in sequence. (first listener is called and after its execution
 * the second listener is called.)</p>
 */
public class CompositeStringWriterListener
        implements NdStringWriterListener {

    /**
     *
     * Creates a new composite listener built from two listeners
     */
    private CompositeStringWriterListener(NdStringWriterListener first, NdStringWriterListener second) {
        // Both listeners are non-null; combine only builds a composite when neither is null.
        super();
        this.first = first;
        this.second = second;
    }

    /**
     * Create a composite listener built from two listeners
     *
     * @param first the first listener
     * @param second the second listener
     */
    public static NdStringWriterListener combine(NdStringWriterListener first, NdStringWriterListener second) {
        // null stands for no listener, so combining with null returns the other unchanged.
        if (first == null) return second;
        else if (second == null) return first;
        else return new CompositeStringWriterListener(first, second);
    }

    /**
     * To calculate <code>x - y</code> where <code>y</code> is a string listener.
     * <code>CompositeStringWriterListener</code>s are represented as binary trees whose
     * leaves are the non-composite listeners.  To remove a listener <code>y</code>
     * from a composite listener <code>x</code>, we search for <code>y</code> by
     * walking <code>x</code>'s tree, and construct a new tree without <code>y</code>.
     */
    protected static NdStringWriterListener minus(NdStringWriterListener x, NdStringWriterListener y) {
        // Removal compares by identity, not equals.
        if (x == y || x == null)
            return null;
        else if (x instanceof CompositeStringWriterListener)
            return ((CompositeStringWriterListener) x).withoutListener(y);
        else
            return x;
    }

    public static NdStringWriterListener remove(NdStringWriterListener x, NdStringWriterListener y) {
        return minus(x, y);
    }

    /**
     * Removes every occurrence of y found in the tree and returns this when nothing changed, so
     * callers can tell nothing was removed.
     */
    private NdStringWriterListener withoutListener(NdStringWriterListener y) {
        if (y == first) return second;
        else if (y == second) return first;
        else {
            NdStringWriterListener f = minus(first, y);
            NdStringWriterListener s = minus(second, y);
            if (f == first && s == second) return this;
            else return combine(f, s);
        }
    }

    /**
     * Calls <code>a.onFlush(ev)</code>, then <code>b.onFlush(ev)</code>
     *
     * @param ev the <code>NdStringWriterEvent</code> describing the flush
     */
    public void onFlush(NdStringWriterEvent ev) {
        (first).onFlush(ev);
        (second).onFlush(ev);
    }

    /**
     * Writes the given string followed by each serializable leaf listener of this tree.
     */
    protected void writeListeners(ObjectOutputStream out, String dispatcher) throws IOException {
        // Walks the tree depth-first, first before second, so listeners are written in call order.
        if (first instanceof CompositeStringWriterListener)
            ((CompositeStringWriterListener) first).writeListeners(out, dispatcher);
        else if (first instanceof Serializable) {
            // Each serializable listener is written as a pair: the dispatcher string, then the
            // listener. Non-serializable listeners are skipped.
            NdDotNETLib.writeObjectHelper(out, dispatcher);
            NdDotNETLib.writeObjectHelper(out, first);
        }
        if (second instanceof CompositeStringWriterListener)
            ((CompositeStringWriterListener) second).writeListeners(out, dispatcher);
        else if (second instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(out, dispatcher);
            NdDotNETLib.writeObjectHelper(out, second);
        }
    }

    /**
     * Entry point for a null, single or composite listener; null writes nothing.
     */
    protected static void writeListener(ObjectOutputStream out, String dispatcher, NdStringWriterListener listener) throws IOException {
        if (listener == null)
            return;
        else if (listener instanceof CompositeStringWriterListener)
            ((CompositeStringWriterListener) listener).writeListeners(out, dispatcher);
        else if (listener instanceof Serializable) {
            NdDotNETLib.writeObjectHelper(out, dispatcher);
            NdDotNETLib.writeObjectHelper(out, listener);
        }
    }

    private NdStringWriterListener first;
    private NdStringWriterListener second;
}
