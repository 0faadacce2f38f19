/*
 * Lists the four operations the method handler dispatches to. Each answers through its Result, and
 * all but canSaveToDownloads also receive the current Activity.
 */
package filemanager

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

interface FileManagerService {

    fun selectDestination(activity: Activity, call: MethodCall, result: Result)

    fun saveFileToDownloads(activity: Activity, call: MethodCall, result: Result)

    fun canSaveToDownloads(call: MethodCall, result: Result)

    fun saveFileByUri(activity: Activity, call: MethodCall, result: Result)
}
