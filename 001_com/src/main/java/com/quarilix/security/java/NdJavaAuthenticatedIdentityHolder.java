/*
 * Wraps a JAAS Subject. populate stores the subject and, inside doPrivileged, attaches a two-entry
 * map holding a copy of the privileged tokens and the encryption keys as a private credential,
 * then makes the subject read-only. The getters read principal names straight from the subject and
 * find the credential map again by its shape. A SecurityException raised while reading private
 * credentials becomes NdAccessDeniedException. populate must run before any getter, since subject
 * starts out null.
 */
package com.quarilix.security.java;

import com.quarilix.security.NdAccessDeniedException;
import com.quarilix.security.NdAuthenticatedIdentityHolder;
import com.quarilix.security.NdSecurityException;
import com.quarilix.util.NdHashMap;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

public class NdJavaAuthenticatedIdentityHolder implements NdAuthenticatedIdentityHolder {

  private static final String TOKENS_KEY = "tokens";
  private static final String KEYS_KEY = "keys";

  private Subject subject;

  public NdJavaAuthenticatedIdentityHolder() {
  }

  @Override
  public Object getIdentity() {
    return subject;
  }

  @Override
  public String[] getAuthenticatedIdentityTokens() {
    Set principals = subject.getPrincipals();

    String[] tokens = new String[principals.size()];

    Iterator iterator = principals.iterator();

    int i = 0;
    while (iterator.hasNext()) {
      tokens[i++] = ((Principal) iterator.next()).getName();
    }

    return tokens;
  }

  @Override
  public Object getEncryptionKeys() throws NdSecurityException {
    try {
      NdHashMap map = getCredentialMap();

      return map != null ? map.get(KEYS_KEY) : null;
    } catch (SecurityException e) {
      throw new NdAccessDeniedException(NdStrings.get("EncryptionKeyAccessDenied"));
    }
  }

  @Override
  public String[] getPrivilegedIdentityTokens() throws NdSecurityException {
    try {
      NdHashMap map = getCredentialMap();

      // With no matching credential map the result is a new empty array. Otherwise the stored
      // array is copied, so callers cannot change what the credential holds.
      String[] result = map != null ? (String[]) map.get(TOKENS_KEY) : new String[0];

      String[] copy = new String[result.length];
      System.arraycopy(result, 0, copy, 0, result.length);

      return copy;
    } catch (SecurityException e) {
      throw new NdAccessDeniedException(NdStrings.get("PrivilegedIdentityAccessDenied"));
    }
  }

  @Override
  public final void populate(Object identity, final String[] privilegedTokens, final Object encryptionKeys) {
    subject = (Subject) identity;

    AccessController.doPrivileged(new PrivilegedAction() {
      @Override
      public Object run() {
        // put to a hashtable even if size is 0
        NdHashMap hashtable = new NdHashMap(2, 1.0F);

        String[] copyTokens = new String[privilegedTokens.length];
        // The caller's array is copied so later changes to it do not reach the stored tokens. A
        // null privilegedTokens throws NullPointerException here.
        System.arraycopy(privilegedTokens, 0, copyTokens, 0, copyTokens.length);

        hashtable.put(TOKENS_KEY, copyTokens);
        hashtable.put(KEYS_KEY, encryptionKeys);

        // store tokens and keys as a private credential of the subject
        subject.getPrivateCredentials().add(hashtable);

        // Read-only is set only after the credential is added, because a read-only Subject rejects
        // changes to its credential sets.
        subject.setReadOnly();

        return null;
      }
    });
  }

  private NdHashMap getCredentialMap() {
    Set maps = subject.getPrivateCredentials(NdHashMap.class);

    Iterator iterator = maps.iterator();

    while (iterator.hasNext()) {
      NdHashMap map = (NdHashMap) iterator.next();

      // The map is recognised by shape: exactly two entries containing both keys. Other NdHashMap
      // credentials on the subject are skipped, and null means none matched.
      if (map.size() == 2 && map.containsKey(TOKENS_KEY) && map.containsKey(KEYS_KEY)) {
        return map;
      }
    }

    return null;
  }

}
