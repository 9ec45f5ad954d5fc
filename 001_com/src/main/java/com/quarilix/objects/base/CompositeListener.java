/*
 * Builds a binary tree of class provider listeners so that one field can hold any number of them.
 * combine joins two listeners, and removeListener takes one out, rebuilding only the branches that
 * changed. Each event is delivered depth-first, first branch before second. writeListener walks
 * the same tree and writes every serializable leaf as a type and listener pair.
 */
package com.quarilix.objects.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;

/**
 * Chains two listeners into one, forwarding each event to both.
 */
public class CompositeListener implements ExternalClassProviderListener {

  /**
   * Both children are set only through combine, which never builds a node with a null child, so
   * the event methods call them without null checks.
   */
  private ExternalClassProviderListener firstListener;
  private ExternalClassProviderListener secondListener;

  private CompositeListener(ExternalClassProviderListener firstListener,
                            ExternalClassProviderListener secondListener) {
    this.firstListener = firstListener;
    this.secondListener = secondListener;
  }

  /**
   * A null side collapses to the other, so combining with null adds no node, and combine(null,
   * null) yields null.
   */
  public static ExternalClassProviderListener combine(ExternalClassProviderListener a, ExternalClassProviderListener b) {
    if(a == null) {
      return b;
    } else if(b == null) {
      return a;
    } else {
      return new CompositeListener(a, b);
    }
  }


  /**
   * Compares by reference: a leaf equal to oldl becomes null, other leaves stay, and nodes
   * delegate to removeFromChain.
   */
  protected static ExternalClassProviderListener removeInternal(ExternalClassProviderListener l, ExternalClassProviderListener oldl) {
    if(l == oldl || l == null) {
      return null;
    } else if(l instanceof CompositeListener) {
      return ((CompositeListener)l).removeFromChain(oldl);
    } else {
      return l;
    }
  }

  public static ExternalClassProviderListener removeListener(ExternalClassProviderListener l, ExternalClassProviderListener oldl) {
    return removeInternal(l, oldl);
  }

  /**
   * Only one match per level is removed. For the tree ((A,B),C), removing B finds no direct child,
   * gets A back from the left branch and C from the right, and because the left branch changed it
   * returns combine(A,C).
   */
  private ExternalClassProviderListener removeFromChain(ExternalClassProviderListener oldl) {
    if(oldl == firstListener) {
      return secondListener;
    } else if(oldl == secondListener) {
      return firstListener;
    } else {
      ExternalClassProviderListener a2 = removeInternal(firstListener, oldl);
      ExternalClassProviderListener b2 = removeInternal(secondListener, oldl);

      if(a2 == firstListener && b2 == secondListener) {
        //  no reconstruction necessary
        return this;
      } else {
        return combine(a2, b2);
      }
    }
  }

  @Override
  public void onClassProviderAdded(ExternalClassEvent e) {
    firstListener.onClassProviderAdded(e);
    secondListener.onClassProviderAdded(e);
  }//end onClassProviderAdded

  @Override
  public void onClassProviderChanged(ExternalClassEvent e) {
    firstListener.onClassProviderChanged(e);
    secondListener.onClassProviderChanged(e);
  }//end onClassProviderChanged

  @Override
  public void onClassProviderRemoved(ExternalClassEvent e) {
    firstListener.onClassProviderRemoved(e);
    secondListener.onClassProviderRemoved(e);
  }//end onClassProviderRemoved

  /**
   * Non-serializable leaves are skipped without notice, so the stream may hold fewer type and
   * listener pairs than the tree has listeners.
   */
  protected void writeListeners(ObjectOutputStream out, String type) throws IOException {

    if(firstListener instanceof CompositeListener) {
      ((CompositeListener)firstListener).writeListeners(out, type);
    } else if (firstListener instanceof Serializable) {
      NdDotNETLib.writeObjectHelper(out, type);
      NdDotNETLib.writeObjectHelper(out, firstListener);
    }

    if(secondListener instanceof CompositeListener) {
      ((CompositeListener)secondListener).writeListeners(out, type);
    } else if (secondListener instanceof Serializable) {
      NdDotNETLib.writeObjectHelper(out, type);
      NdDotNETLib.writeObjectHelper(out, secondListener);
    }
  }//end writeListeners

  public static void writeListener(ObjectOutputStream out, String type, EventListener l) throws IOException {
    if(l == null) {
      return;
    } else if(l instanceof CompositeListener) {
      ((CompositeListener)l).writeListeners(out, type);
    } else if(l instanceof Serializable) {
      NdDotNETLib.writeObjectHelper(out, type);
      NdDotNETLib.writeObjectHelper(out, l);
    }
  }//end writeListener

}//end CompositeListener
