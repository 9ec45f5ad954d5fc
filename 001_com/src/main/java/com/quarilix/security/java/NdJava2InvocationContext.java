/*
 * Keeps security state per thread: a map used as the set of pushed identities and two Boolean
 * flags, each held in its own ThreadLocal so one thread never sees another's values. runPrivileged
 * and runPrivilegedChecked each raise one flag while an action runs, restore it afterwards and
 * turn any failure into NdSecurityException. hasPrivilegedIdentity and isAuthenticated read those
 * two flags. pushIdentity and popIdentity add and remove keys in the calling thread's map, and
 * getIdentityStack copies those keys out. runPrivilegedAs always throws.
 */
package com.quarilix.security.java;

import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;
import com.quarilix.security.InvocationContext;
import com.quarilix.util.NdHashMap;

import java.security.PrivilegedActionException;
import java.util.Enumeration;

public class NdJava2InvocationContext implements InvocationContext {

  private MapThreadLocal threadObjects;
  private BooleanThreadLocal privilegedFlag;
  private BooleanThreadLocal authenticatedFlag;

  public NdJava2InvocationContext() {
    threadObjects = new MapThreadLocal();
    privilegedFlag = new BooleanThreadLocal();
    authenticatedFlag = new BooleanThreadLocal();
  }

  @Override
  public Object runPrivilegedAs(NdPrivilegedExceptionAction action, Object identity) throws NdSecurityException {
    throw new NdSecurityException(NdStrings.get("NeedJava5"));
  }

  @Override
  public synchronized void pushIdentity(Object identity) {
    // Each thread gets its own map from MapThreadLocal, so the identities form a per-thread set:
    // pushing the same identity twice keeps one key, and a single popIdentity removes it.
    NdHashMap map = (NdHashMap) threadObjects.get();

    map.put(identity, Boolean.TRUE);
  }

  @Override
  public synchronized void popIdentity(Object identity) {
    NdHashMap map = (NdHashMap) threadObjects.get();

    map.remove(identity);
  }

  @Override
  public synchronized Object[] getIdentityStack() {
    NdHashMap map = (NdHashMap) threadObjects.get();

    // The array is sized from the map and filled from its key enumeration, so element order is
    // whatever keys() yields; nothing here records push order.
    Object[] objects = new Object[map.size()];

    Enumeration elements = map.keys();

    for (int i = 0; i < objects.length; i++) {
      objects[i] = elements.nextElement();
    }

    return objects;
  }

  @Override
  public boolean isAuthenticated() {
    // This reads the flag that runPrivilegedChecked sets, while hasPrivilegedIdentity reads the
    // flag that runPrivileged sets.
    return authenticatedFlag.get() == Boolean.TRUE;
  }

  @Override
  public Object runPrivileged(NdPrivilegedExceptionAction action) throws NdSecurityException {
    Object oldValue = privilegedFlag.get();

    // Only a call that finds the flag FALSE raises it and lowers it again in finally. A nested
    // call finds TRUE and leaves it alone, so the flag stays TRUE until the outermost call ends.
    if (oldValue == Boolean.FALSE) {
      privilegedFlag.set(Boolean.TRUE);
    }

    try {
      return action.run();
    } catch (NdSecurityException e) {
      throw e;
    } catch (PrivilegedActionException e) {
      // The wrapped cause is passed on, not the PrivilegedActionException around it.
      throw new NdSecurityException(e.getException());
    } catch (Exception e) {
      throw new NdSecurityException(e);
    } finally {
      if (oldValue == Boolean.FALSE) {
        privilegedFlag.set(Boolean.FALSE);
      }
    }
  }

  @Override
  public boolean hasPrivilegedIdentity() {
    return privilegedFlag.get() == Boolean.TRUE;
  }

  @Override
  public Object runPrivilegedChecked(NdPrivilegedExceptionAction action) throws NdSecurityException {
    Object oldValue = authenticatedFlag.get();

    if (oldValue == Boolean.FALSE) {
      authenticatedFlag.set(Boolean.TRUE);
    }

    try {
      return action.run();
    } catch (NdSecurityException e) {
      throw e;
    } catch (PrivilegedActionException e) {
      throw new NdSecurityException(e.getException());
    } catch (Exception e) {
      throw new NdSecurityException(e);
    } finally {
      if (oldValue == Boolean.FALSE) {
        authenticatedFlag.set(Boolean.FALSE);
      }
    }
  }

  private static class MapThreadLocal extends ThreadLocal {
    @Override
    protected Object initialValue() {
      return new NdHashMap();
    }
  }

  private static class BooleanThreadLocal extends ThreadLocal {
    @Override
    protected Object initialValue() {
      return Boolean.FALSE;
    }
  }

}
