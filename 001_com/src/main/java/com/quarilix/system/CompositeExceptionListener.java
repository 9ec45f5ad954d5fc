/*
 * Builds a binary tree of exception listeners. combine joins two listeners into a node, and
 * onException delivers each event depth-first, first branch before second. removeListener rebuilds
 * the tree without one listener, matched by identity, and writeListener flattens the tree into key
 * and listener pairs for each Serializable leaf. A null reference stands for no listener
 * throughout.
 */
package com.quarilix.system;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Chains two exception listeners, forwarding each event to both.
 */

public class CompositeExceptionListener implements NdExceptionListener
{
   // Class Methods
   public static NdExceptionListener combine(NdExceptionListener a,
                                             NdExceptionListener b)
   {
      // A null side means no node is created: combine(null, L) returns L itself, and combine(null,
      // null) returns null.
      if(a == null)
         return(b);

      if(b == null)
         return(a);

      return(new CompositeExceptionListener(a, b));
   }

   public static NdExceptionListener remove(NdExceptionListener et,
                                            NdExceptionListener listener)
   {
      return(removeListener(et, listener));
   }

   // Public Instance Methods (NdExceptionListener)
   public void onException(NdExceptionEvent event)
   {
      // The first branch is notified before the second; if a listener in the first branch throws,
      // the second branch never sees the event.
      first.onException(event);
      second.onException(event);
   }

   // Protected Class Methods
   protected static void writeListener( ObjectOutputStream ostream,
                                        String             key,
                                        NdExceptionListener et)
      throws IOException
   {
       // An absent listener writes nothing, so a reader may find no key and listener pairs at all.
       if(et == null)
          return;

       // Composite nodes are never written themselves, only their leaves, and a leaf that is not
       // Serializable is skipped without any error.
       if(et instanceof CompositeExceptionListener)
          ((CompositeExceptionListener) et).writeChildren(ostream, key);
       else if(et instanceof Serializable)
       {
          ostream.writeObject(key);
          ostream.writeObject(et);
       }
   }

   protected static NdExceptionListener removeListener( NdExceptionListener et,
                                                        NdExceptionListener listener )
   {
      // Matching is by identity, not equals, and removing the whole tree or removing from null
      // both give null.
      if((et == listener) ||
         (et == null))
         return null;

      if(et instanceof CompositeExceptionListener)
         return( ((CompositeExceptionListener) et).removeFromChain(listener) );
      else
         return et;
   }

   // Protected Instance Methods
   protected void writeChildren(ObjectOutputStream ostream, String key)
      throws IOException
   {
      if(first instanceof CompositeExceptionListener)
         ((CompositeExceptionListener) first).writeChildren(ostream, key);

      else if(first instanceof Serializable)
      {
         ostream.writeObject(key);
         ostream.writeObject(first);
      }

      if(second instanceof CompositeExceptionListener)
         ((CompositeExceptionListener) second).writeChildren(ostream, key);

      else if(second instanceof Serializable)
      {
         ostream.writeObject(key);
         ostream.writeObject(second);
      }
   }

   // Private Constructors
   private CompositeExceptionListener ( NdExceptionListener a,
                                        NdExceptionListener b )
   {
      first = a;
      second = b;
   }

   // Private Instance Methods
   private NdExceptionListener removeFromChain(NdExceptionListener et)
   {
      // Only one occurrence is removed: for combine(L, L), removing L returns L, because the first
      // match returns the other side at once.
      if(et == first) return second;
      if(et == second) return first;

      NdExceptionListener a = removeListener(first, et);
      NdExceptionListener b = removeListener(second, et);

      // If nothing changed, the same node is returned. Otherwise combine collapses empty sides:
      // removing A from ((A,B),C) rebuilds the tree as combine(B, C).
      if((a == first) && (b == second))
         return this;
      else
         return combine(a, b);
   }

   // Private Instance Variables
   private NdExceptionListener first;
   private NdExceptionListener second;
}
