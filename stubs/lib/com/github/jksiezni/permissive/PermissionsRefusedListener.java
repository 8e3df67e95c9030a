/*
 * Stand-in for the Permissive library's listener (not served here).
 */
package com.github.jksiezni.permissive;

public interface PermissionsRefusedListener {
    void onPermissionsRefused(String[] permissions);
}
