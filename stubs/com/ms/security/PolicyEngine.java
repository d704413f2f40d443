// Stand-in for the Microsoft VM's com.ms.security.PolicyEngine: hands the check to Java's
// SecurityManager where one is installed, and allows it where none is.
package com.ms.security;

public class PolicyEngine {
   @SuppressWarnings("removal")
   public static void assertPermission(PermissionID id) {
      SecurityManager sm = System.getSecurityManager();
      if (sm != null) sm.checkPermission(id.permission);
   }
}
