/*
 * Client-side proxy that forwards each NdRmiRPCChannel call to a remote object over RMI. Every
 * method follows the same steps: it opens a call through the inherited remote reference, passing
 * its own index into the operations table and the interface hash. It then writes its arguments in
 * declared order, invokes the call, reads back the result if the method returns one, and releases
 * the call with done. Runtime exceptions, RemoteExceptions and the method's declared checked
 * exceptions are rethrown unchanged. Any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdRPCMessage;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.system.NdSelectorFlagID;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class NdRmiRPCChannelImpl_Stub extends RemoteStub
                                            implements NdRmiRPCChannel, Remote
{
   // Constructors
   public NdRmiRPCChannelImpl_Stub()
   {
      super();
   }

   public NdRmiRPCChannelImpl_Stub(RemoteRef ref)
   {
      // The RemoteRef kept by the superclass is the ref field every method below uses to open,
      // invoke and release calls.
      super(ref);
   }

   // Public Instance Methods
   public void close()
       throws NdNamingException, NdRemoteException,
              java.rmi.RemoteException
   {
      try
      {
         // Index 0 selects the "void close()" entry of operations; each method's index must match
         // the position of its own signature in that array.
         RemoteCall call = ref.newCall( this,
                                        operations, 0,
                                        interfaceHash );
         ref.invoke(call);
         // close returns nothing, so no result stream is read and the call is released as soon as
         // invoke returns.
         ref.done(call);
      }
      catch(RuntimeException e)
      {
         // Rethrowing RuntimeException first keeps it from reaching the final catch, where it
         // would be wrapped as unexpected.
         throw e;
      }
      catch(java.rmi.RemoteException e)
      {
         throw e;
      }
      catch(NdNamingException e)
      {
         // Only close declares NdNamingException, so only close passes it through; in the other
         // methods it would fall to the final catch and be wrapped.
         throw e;
      }
      catch(NdRemoteException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         // Any checked exception the method does not declare ends up here, so callers see only
         // declared types or an UnexpectedException holding the cause.
         throw new java.rmi.UnexpectedException( "undeclared checked exception",
                                                 ex );
      }
   }

   public void notifySetSelectorFlag(NdSelectorFlagID flagID)
      throws NdRemoteException, java.rmi.RemoteException
   {
      try
      {
         RemoteCall call = ref.newCall( this,
                                        operations, 1,
                                        interfaceHash );
         try
         {
            ObjectOutput out = call.getOutputStream();
            // The flag is serialized with writeObject, so a non-serializable NdSelectorFlagID
            // fails here with an IOException and becomes a MarshalException.
            out.writeObject(flagID);
         }
         catch(IOException ioe)
         {
            // MarshalException is a RemoteException, so the outer RemoteException catch rethrows
            // it unchanged rather than wrapping it.
            throw new java.rmi.MarshalException( "error marshalling arguments",
                                                 ioe );
         }
         ref.invoke(call);
         ref.done(call);
      }
      catch(RuntimeException e)
      {
         throw e;
      }
      catch(java.rmi.RemoteException e)
      {
         throw e;
      }
      catch(NdRemoteException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         throw new java.rmi.UnexpectedException( "undeclared checked exception",
                                                 ex );
      }
   }

   public NdRPCMessage receiveMessage()
      throws NdRemoteException, java.rmi.RemoteException
   {
      try
      {
         RemoteCall call = ref.newCall( this,
                                        operations, 2,
                                        interfaceHash );
         // The result stream can be read only after invoke returns, so the read comes after invoke
         // and not before it.
         ref.invoke(call);
         try
         {
            ObjectInput in = call.getInputStream();
            // If the remote side returns an object that is not an NdRPCMessage, the cast throws
            // ClassCastException, which the RuntimeException catch passes through as is.
            return (NdRPCMessage) in.readObject();
         }
         catch(IOException ioe)
         {
            // Both read failures, broken I/O and a result class missing locally, are reported as
            // UnmarshalException, which is also a RemoteException.
            throw new UnmarshalException("error unmarshalling return", ioe);
         }
         catch(ClassNotFoundException cnfe)
         {
            throw new UnmarshalException("error unmarshalling return", cnfe);
         }
         finally
         {
            // done runs in finally, so the call is released whether the result was read or the
            // read failed.
            ref.done(call);
         }
      }
      catch(RuntimeException e)
      {
         throw e;
      }
      catch(java.rmi.RemoteException e)
      {
         throw e;
      }
      catch(NdRemoteException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         throw new java.rmi.UnexpectedException( "undeclared checked exception",
                                                 ex );
      }
   }

   public NdRPCMessage receiveMessage(long timeout)
       throws NdRemoteException, java.rmi.RemoteException
   {
      try
      {
         RemoteCall call = ref.newCall( this,
                                        operations, 3,
                                        interfaceHash );
         try
         {
            ObjectOutput out = call.getOutputStream();
            // The timeout goes out as a primitive long with writeLong, not as an object, so the
            // receiving side must read a long at this position.
            out.writeLong(timeout);
         }
         catch(IOException ioe)
         {
            throw new java.rmi.MarshalException( "error marshalling arguments",
                                                 ioe );
         }
         ref.invoke(call);
         try
         {
            ObjectInput in = call.getInputStream();
            return (NdRPCMessage) in.readObject();
         }
         catch(IOException ioe)
         {
            throw new UnmarshalException("error unmarshalling return", ioe);
         }
         catch(ClassNotFoundException cnfe)
         {
            throw new UnmarshalException("error unmarshalling return", cnfe);
         }
         finally
         {
            ref.done(call);
         }
      }
      catch(RuntimeException e)
      {
         throw e;
      }
      catch(java.rmi.RemoteException e)
      {
         throw e;
      }
      catch(NdRemoteException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         throw new java.rmi.UnexpectedException( "undeclared checked exception",
                                                 ex );
      }
   }

   public NdRPCMessage receiveMessage(NdSelectorFlagID[] flags)
       throws NdRemoteException, java.rmi.RemoteException
   {
      try
      {
         RemoteCall call = ref.newCall( this,
                                        operations, 4,
                                        interfaceHash );
         try
         {
            ObjectOutput out = call.getOutputStream();
            // The whole array is written as one object; a null or empty array is sent as it is,
            // with no check made here.
            out.writeObject(flags);
         }
         catch(IOException ioe)
         {
            throw new java.rmi.MarshalException( "error marshalling arguments",
                                                 ioe );
         }
         ref.invoke(call);
         try
         {
            ObjectInput in = call.getInputStream();
            return (NdRPCMessage) in.readObject();
         }
         catch(IOException ioe)
         {
            throw new UnmarshalException("error unmarshalling return", ioe);
         }
         catch(ClassNotFoundException cnfe)
         {
            throw new UnmarshalException("error unmarshalling return", cnfe);
         }
         finally
         {
            ref.done(call);
         }
      }
      catch(RuntimeException e)
      {
         throw e;
      }
      catch(java.rmi.RemoteException e)
      {
         throw e;
      }
      catch(NdRemoteException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         throw new java.rmi.UnexpectedException( "undeclared checked exception",
                                                 ex );
      }
   }

   public NdRPCMessage receiveMessage( NdSelectorFlagID[] flags,
                                       long               timeout )
       throws NdRemoteException, java.rmi.RemoteException
   {
      try
      {
         RemoteCall call = ref.newCall( this,
                                        operations, 5,
                                        interfaceHash );
         try
         {
            ObjectOutput out = call.getOutputStream();
            // Flags are written before the timeout, matching the parameter order in the signature
            // "receiveMessage(NdSelectorFlagID[], long)".
            out.writeObject(flags);
            out.writeLong(timeout);
         }
         catch(IOException ioe)
         {
            throw new java.rmi.MarshalException( "error marshalling arguments",
                                                 ioe );
         }
         ref.invoke(call);
         try
         {
            ObjectInput in = call.getInputStream();
            return (NdRPCMessage) in.readObject();
         }
         catch(IOException ioe)
         {
            throw new UnmarshalException("error unmarshalling return", ioe);
         }
         catch(ClassNotFoundException cnfe)
         {
            throw new UnmarshalException("error unmarshalling return", cnfe);
         }
         finally
         {
            ref.done(call);
         }
      }
      catch(RuntimeException e)
      {
         throw e;
      }
      catch(java.rmi.RemoteException e)
      {
         throw e;
      }
      catch(NdRemoteException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         throw new java.rmi.UnexpectedException( "undeclared checked exception",
                                                 ex );
      }
   }

   public void sendMessage(NdRPCMessage msg)
       throws NdRemoteException, java.rmi.RemoteException
   {
      try
      {
         RemoteCall call = ref.newCall( this,
                                        operations, 6,
                                        interfaceHash );
         try
         {
            ObjectOutput out = call.getOutputStream();
            // The message is serialized in full with writeObject; a failure here stops the call
            // before invoke is reached.
            out.writeObject(msg);
         }
         catch(IOException ioe)
         {
            throw new java.rmi.MarshalException( "error marshalling arguments",
                                                 ioe );
         }
         ref.invoke(call);
         ref.done(call);
      }
      catch(RuntimeException e)
      {
         throw e;
      }
      catch(java.rmi.RemoteException e)
      {
         throw e;
      }
      catch(NdRemoteException e)
      {
         throw e;
      }
      catch(Exception ex)
      {
         throw new java.rmi.UnexpectedException( "undeclared checked exception",
                                                 ex );
      }
   }

   // Private Class Variables
   private static final Operation[] operations =
   {
      new Operation("void close()"),
      new Operation("void notifySetSelectorFlag(com.quarilix.system.NdSelectorFlagID)"),
      new Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage()"),
      new Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(long)"),
      new Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(com.quarilix.system.NdSelectorFlagID[])"),
      new Operation("com.quarilix.proxy.rpc.NdRPCMessage receiveMessage(com.quarilix.system.NdSelectorFlagID[], long)"),
      new Operation("void sendMessage(com.quarilix.proxy.rpc.NdRPCMessage)")
   };

   /**
    * Sent with every call together with the operation index. The operations array is positional:
    * index 0 is close and index 6 is sendMessage, so inserting or reordering entries shifts every
    * index used above.
    */
   private static final long interfaceHash = 5361486885723052119L;
}
