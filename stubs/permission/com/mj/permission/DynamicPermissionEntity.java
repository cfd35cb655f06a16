// Stand-in for com.mj.permission's DynamicPermissionEntity (the library is not available here):
// one permission and whether Android granted it.
package com.mj.permission;

public class DynamicPermissionEntity {
    public DynamicPermissionEntity(String permissionName, boolean granted) {
    }
}
