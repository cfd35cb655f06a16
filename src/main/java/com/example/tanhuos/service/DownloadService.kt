/*
 * Downloads the APK for a requested version through the system DownloadManager into the app's
 * external Downloads folder, then opens it for installation. onHandleIntent builds and enqueues
 * the request, then polls that download's row until it succeeds, fails, is removed or stops for
 * good. On success, hasSameSignature compares the APK's signing certificates with those of the
 * installed app. Only a matching file is handed to the installer; any other file is deleted.
 */
package com.example.tanhuos.service

import android.app.DownloadManager
import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.File

/**
 * IntentService runs onHandleIntent on one worker thread and queues further intents, so one
 * download is handled at a time.
 */
class DownloadService : IntentService("DownloadService") {


    private val TAG = "DownloadService"
    private var mLocalBroadcastManager: LocalBroadcastManager? = null

    override fun onHandleIntent(intent: Intent?) {
        // The version extra is required; it sets both the server path and the local name, e.g.
        // "1.2" fetches .../1.2/app-release.apk and saves tanhuos_1.2.apk.
        val version = intent!!.getStringExtra("version")
        val url = "http://static.app-files.example/android_app/$version/app-release.apk"
        //获取下载管理器
        val systemService = getSystemService(Context.DOWNLOAD_SERVICE)
        val mDownloadManager: DownloadManager = systemService as DownloadManager

        //创建下载请求
        val request = DownloadManager.Request(Uri.parse(url))

        //允许在移动网络和WiFi下下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)

        //移动网络情况下是否允许漫游
        request.setAllowedOverRoaming(false)

        //在通知栏中显示，默认就是显示的
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

        //设置下载路径
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "tanhuos_$version.apk")
        request.setDestinationUri(Uri.fromFile(file))
        // The path is kept so the loop can check, delete or install this same file.
        val absolutePath = file.absolutePath

        //设置一些基本显示信息
        request.setTitle("下载")
        request.setDescription("应用正在下载")

        //将下载请求加入下载队列
        val downloadId: Long = mDownloadManager.enqueue(request)
        //加入下载队列后会给该任务返回一个long型的id，通过该id可以取消任务，重启任务等等
        var isDown = true
        val query = DownloadManager.Query()
        //setFilterById可以传多个id
        query.setFilterById(downloadId)
        //执行查询
        while (isDown) {
            try {
                val cursor: Cursor? = mDownloadManager.query(query)
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex: Int = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                    val status = cursor.getInt(columnIndex)
                    // A failed download ends the loop; the download manager has given up on it.
                    if (status == DownloadManager.STATUS_FAILED) isDown = false
                    // So does a pause that it does not lift by itself: none of its waits for a retry,
                    // a network or Wi-Fi.
                    val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                    // The three waiting reasons are consecutive constants (1 to 3), so
                    // PAUSED_UNKNOWN (4) falls outside the range and ends the wait.
                    if (status == DownloadManager.STATUS_PAUSED && reason !in DownloadManager.PAUSED_WAITING_TO_RETRY..DownloadManager.PAUSED_QUEUED_FOR_WIFI) isDown = false
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        isDown = false
                        if (!hasSameSignature(absolutePath)) {
                            File(absolutePath).delete()
                            // The cursor is closed here because continue skips the close below;
                            // isDown is already false, so the loop then exits.
                            cursor.close()
                            continue
                        }

                        mDownloadManager.getUriForDownloadedFile(downloadId)
                        val install = Intent(Intent.ACTION_VIEW)
                        // NEW_TASK is needed because the activity is started from a service, not
                        // from an activity.
                        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        //判断是否是AndroidN以及更高的版本
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val file = File(absolutePath)
                            val contentUri: Uri = FileProvider.getUriForFile(
                                this,
                                "com.example.tanhuos.myprovider",
                                file
                            )
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            install.setDataAndType(contentUri, "application/vnd.android.package-archive")
                        } else {
                            install.setDataAndType(
                                mDownloadManager.getUriForDownloadedFile(downloadId),
                                "application/vnd.android.package-archive"
                            )
                        }
                        startActivity(install)
                    }
                } else {
                    // The download was removed (cancelled from the notification): nothing to wait for.
                    isDown = false
                }
                cursor?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception from querying or installing ends the loop instead of retrying.
                isDown = false
            }
        }
    }

    /**
     * Compares the signature strings of the two packages as sets, so order and duplicates don't
     * matter. It returns false if the archive can't be parsed, if either side has no signatures,
     * or if the sets differ. For example, one matching certificate on each side gives true, while
     * an installed second certificate that the APK lacks gives false.
     */
    @Suppress("DEPRECATION")
    private fun hasSameSignature(apkPath: String): Boolean {
        val pm = packageManager
        val archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES) ?: return false
        val installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val archiveSigs = archive.signatures?.map { it.toCharsString() }?.toSet() ?: return false
        val installedSigs = installed.signatures?.map { it.toCharsString() }?.toSet() ?: return false
        return archiveSigs.isNotEmpty() && archiveSigs == installedSigs
    }

    companion object {

        const val BROADCAST_ACTION = "com.example.android.threadsample.BROADCAST"

        const val EXTENDED_DATA_STATUS = "com.example.android.threadsample.STATUS"
    }
}
