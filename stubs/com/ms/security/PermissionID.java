// Stand-in for the Microsoft VM's com.ms.security.PermissionID, with only what Favorite uses.
package com.ms.security;

import java.security.AllPermission;
import java.security.Permission;

public class PermissionID {
   public static final PermissionID SYSTEM = new PermissionID(new AllPermission());

   final Permission permission;

   private PermissionID(Permission permission) {
      this.permission = permission;
   }
}
