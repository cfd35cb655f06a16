// Stand-in for com.mj.permission's DynamicPermissionEntity (the library is not available here):
// one permission and whether Android granted it.
package com.mj.permission;

public class DynamicPermissionEntity {
    private final String permissionName;
    private final boolean granted;

    public DynamicPermissionEntity(String permissionName, boolean granted) {
        this.permissionName = permissionName;
        this.granted = granted;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public boolean isGranted() {
        return granted;
    }
}
