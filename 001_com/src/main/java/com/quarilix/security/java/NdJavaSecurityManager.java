/*
 * Singleton that installs a SignedCodePolicy wrapping the current policy and, when no security
 * manager exists yet, a default SecurityManager, all inside doPrivileged. install calls are
 * counted: only the first one installs, and only the matching last uninstall restores the saved
 * policy and clears the manager it added. registerPrivilegedIdentities checks
 * SetPrivilegedIdentitiesPermission and then adds names to the installed policy. uninstall and
 * registerPrivilegedIdentities expect an earlier install, since they use installedPolicy directly.
 */
package com.quarilix.security.java;

import com.quarilix.security.NdSecurityException;
import com.quarilix.security.NdSecurityManager;
import com.quarilix.security.NdSecurityManagerConfig;
import com.quarilix.security.InvocationContextHolder;
import com.quarilix.util.NdSystemProperties;

import java.security.AccessController;
import java.security.Policy;
import java.security.PrivilegedAction;

import javax.security.auth.PrivateCredentialPermission;

public class NdJavaSecurityManager implements NdSecurityManager {

  private static NdSecurityManager securityManager;

  private SecurityManager previousSecurityManager;
  private Policy previousPolicy;
  private SignedCodePolicy installedPolicy;

  private int installCount = 0;

  static {
    securityManager = new NdJavaSecurityManager();
  }

  public static NdSecurityManager getSecurityManager() {
    return securityManager;
  }

  private NdJavaSecurityManager() {
  }

  @Override
  public final synchronized void install(NdSecurityManagerConfig config) throws NdSecurityException {
    // Post-increment means the first call sees 0 and installs, while later calls only count. For
    // example, two installs then two uninstalls take the count to 2, then 1, then 0, and only the
    // last call restores.
    if (installCount++ != 0) {
      return;
    }

    if (NdSystemProperties.getBooleanSystemProperty(
        "nd.enableCircularClassloaderWorkaround")) {
      // constructed only to have the permission class loaded up front
      new PrivateCredentialPermission("* * \"*\"", "read");
    }

    try {
      AccessController.doPrivileged(new PrivilegedAction() {
        @Override
        public Object run() {
          doInstall();

          return null;
        }
      });
    } catch (SecurityException e) {
      // A failed first install sets the count back to 0, so a later call tries again.
      installCount--;
      throw new NdSecurityException(e);
    }
  }

  private void doInstall() {
    boolean policySet = false;
    try {
      previousSecurityManager = System.getSecurityManager();
      // The earlier policy is saved only when a manager already existed. Otherwise null is wrapped
      // here and null is set back on uninstall.
      previousPolicy = previousSecurityManager != null ? Policy.getPolicy() : null;

      installedPolicy = new SignedCodePolicy(previousPolicy, InvocationContextHolder.getInvocationContext());

      Policy.setPolicy(installedPolicy);
      policySet = true;

      if (previousSecurityManager == null) {
        System.setSecurityManager(new SecurityManager());
      }
    } catch (SecurityException e) {
      // not permitted to install; left as it was
      if (policySet) {
        // Undo the policy change, clear the saved state and rethrow, so install sees the failure
        // and restores the count.
        Policy.setPolicy(previousPolicy);
      }
      installedPolicy = null;
      previousSecurityManager = null;
      previousPolicy = null;
      throw e;
    }
  }

  @Override
  public final synchronized void uninstall(NdSecurityManagerConfig config) throws NdSecurityException {
    // The config is removed on every uninstall call, nested ones included, before the count
    // decides whether to restore anything.
    installedPolicy.removeConfig(config);

    if (--installCount != 0) {
      return;
    }

    try {
      AccessController.doPrivileged(new PrivilegedAction() {
        @Override
        public Object run() {
          doUninstall();

          return null;
        }
      });
    } catch (SecurityException e) {
      throw new NdSecurityException(e);
    }
  }

  private void doUninstall() {
    // Mirrors doInstall: the manager is cleared only when none existed before install.
    if (previousSecurityManager == null) {
      System.setSecurityManager(null);
    }

    Policy.setPolicy(previousPolicy);

    installedPolicy = null;

    previousSecurityManager = null;
    previousPolicy = null;
  }

  @Override
  public final void registerPrivilegedIdentities(NdSecurityManagerConfig config, String[] identities) throws NdSecurityException {
    try {
      // The caller must hold SetPrivilegedIdentitiesPermission under the current manager before
      // any names reach the installed policy.
      System.getSecurityManager().
        checkPermission(SetPrivilegedIdentitiesPermission.create());

      installedPolicy.addAllowedNames(config, identities);
    } catch (SecurityException e) {
      throw new NdSecurityException(e);
    }
  }

}
