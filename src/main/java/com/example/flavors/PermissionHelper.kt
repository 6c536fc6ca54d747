/*
 * Checks and requests runtime permissions for one activity through ContextCompat and
 * ActivityCompat. hasPermissions is true only when every listed permission is granted, and true
 * for an empty list. requestPermissions asks only for those not yet granted, and the user's answer
 * arrives in the activity's onRequestPermissionsResult with the given requestCode.
 */
package com.example.flavors

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.ArrayList

class PermissionHelper(private val mActivity: Activity) {

    fun hasPermissions(vararg permissions: String): Boolean {
        // Stops at the first permission not granted.
        permissions.forEach { permission ->
            if (!isPermissionGranted(permission)) {
                return false
            }
        }
        return true
    }

    /**
     * Keeps the caller's order, dropping granted entries.
     */
    private fun getMissingPermissions(permissions: Array<out String>): Array<String> {
        val list = ArrayList<String>(permissions.size)

        permissions.forEach { permission ->
            if (!isPermissionGranted(permission)) {
                list.add(permission)
            }
        }

        return list.toTypedArray()
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            mActivity,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions(requestCode: Int, vararg permissions: String) {
        val permissionsArray = getMissingPermissions(permissions)
        ActivityCompat.requestPermissions(mActivity, permissionsArray, requestCode)
    }

}
