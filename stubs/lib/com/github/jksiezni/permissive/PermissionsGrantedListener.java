/*
 * Stand-in for the Permissive library's listener (not served here).
 */
package com.github.jksiezni.permissive;

public interface PermissionsGrantedListener {
    void onPermissionsGranted(String[] permissions);
}
