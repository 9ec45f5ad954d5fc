/*
 * Lets one field hold any number of ClassProviderChangeListener instances by nesting them in a
 * binary tree of chain nodes. combine builds a node only when both sides are non-null, and
 * removeListener rebuilds the tree without one listener, matched by reference. Each event goes to
 * the first subtree, then to the second. writeListener walks the tree and writes a key followed by
 * the listener for each serializable leaf.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;

/**
 * Chains two listeners so that multiple listeners can be held in one
 * field; events are forwarded to both.
 */
public class ChainedEventListener
        implements ClassProviderChangeListener {

  private ClassProviderChangeListener first;
  private ClassProviderChangeListener second;

  private ChainedEventListener(ClassProviderChangeListener first, ClassProviderChangeListener second) {
    this.first = first;
    this.second = second;
  } // ChainedEventListener


  /**
   * When combining, if either of the arguments are null, then returns the
   * other listener (or null, if both are null).
   */
  public static ClassProviderChangeListener combine(ClassProviderChangeListener first, ClassProviderChangeListener second) {
    // Because a node is only built from two non-null listeners, the forwarding methods can call
    // both fields without null checks.
    if (first == null) {
      return second;
    } else if (second == null) {
      return first;
    }
    return new ChainedEventListener(first, second);
  } // combine


  protected static ClassProviderChangeListener withoutListener(ClassProviderChangeListener l, ClassProviderChangeListener oldl) {
    // Listeners are matched by reference, not equals; removing the only listener yields null.
    if ((l == oldl) || (l == null)) {
      return null;
    }
    if (l instanceof ChainedEventListener) {
      return ((ChainedEventListener) l).removeListenerFromChain(oldl);
    }
    return l;
  } // withoutListener


  public static ClassProviderChangeListener removeListener(ClassProviderChangeListener l, ClassProviderChangeListener oldl) {
    return withoutListener(l, oldl);
  } // removeListener


  private ClassProviderChangeListener removeListenerFromChain(ClassProviderChangeListener oldl) {
    // Removing a direct child collapses the node, so removing A from chain (A,B) returns B itself.
    if (oldl == first) {
      return second;
    }
    if (oldl == second) {
      return first;
    }
    // When oldl is not a direct child, both subtrees are searched, and combine rejoins the
    // results, dropping a side that became null.
    ClassProviderChangeListener a = withoutListener(first, oldl);
    ClassProviderChangeListener b = withoutListener(second, oldl);
    // Unchanged subtrees mean oldl was absent, so the existing node is returned instead of
    // allocating a new one.
    if (a == first && b == second) {
      return this;                     // it isn't here...
    }
    return combine(a, b);
  } // removeListenerFromChain


  public void classAdded(ClassProviderChangeEvent e) {
    // If the first listener throws, the second one does not receive the event.
    first.classAdded(e);
    second.classAdded(e);
  } // classAdded


  public void classRemoved(ClassProviderChangeEvent e) {
    first.classRemoved(e);
    second.classRemoved(e);
  } // classRemoved


  public void classRemoveAll(ClassProviderChangeEvent e) {
    first.classRemoveAll(e);
    second.classRemoveAll(e);
  } // classRemoveAll


  /**
   * Nested chains are flattened, so the stream holds only a flat run of key/listener pairs.
   */
  protected void writeChildren(ObjectOutputStream s, String k) throws IOException {
    if (first instanceof ChainedEventListener) {
      ((ChainedEventListener) first).writeChildren(s, k);
    } else if (first instanceof Serializable) {
      NdDotNETLib.writeObjectHelper(s, k);
      NdDotNETLib.writeObjectHelper(s, first);
    }
    if (second instanceof ChainedEventListener) {
      ((ChainedEventListener) second).writeChildren(s, k);
    } else if (second instanceof Serializable) {
      NdDotNETLib.writeObjectHelper(s, k);
      NdDotNETLib.writeObjectHelper(s, second);
    }
  } // writeChildren


  /**
   * A null listener writes nothing, and leaves that are not Serializable are skipped without
   * notice.
   */
  public static void writeListener(ObjectOutputStream s, String k, EventListener l) throws IOException {
    if (l == null) {
      return;
    }
    if (l instanceof ChainedEventListener) {
      ((ChainedEventListener) l).writeChildren(s, k);
    } else if (l instanceof Serializable) {
      NdDotNETLib.writeObjectHelper(s, k);
      NdDotNETLib.writeObjectHelper(s, l);
    }
  } // writeListener

} // ChainedEventListener
