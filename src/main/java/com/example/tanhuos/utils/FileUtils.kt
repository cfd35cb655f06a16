/*
 * Uploads every listed file to an OSS bucket while the object is being constructed, then sends the
 * post parameters to a notes endpoint or a release_trans endpoint, chosen by isProduct. The shared
 * counter mCount starts at the number of files, and each upload success lowers it under the
 * instance lock. The success that brings it to zero makes the single submission. With no files,
 * the submission happens straight away in the constructor. Whether dynamic_id is present chooses
 * PUT to save an existing entry or POST to publish a new one; getUrl separately maps a file path
 * URI to a media store content URI.
 */
package com.example.tanhuos.utils

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.example.tanhuos.MainApplication
import com.example.tanhuos.api.HttpHelps
import com.valratra.library.core.EasyClient

class FileUtils(postParams: HashMap<String, Any>, files: List<HashMap<String, String>>, isProduct: Boolean = false) {
    private var dataParams = HashMap<String, Any>()
    /**
     * Uploads still outstanding; it is set to files.size before any task starts, so an early
     * callback cannot see zero too soon.
     */
    private var mCount = 0
    /**
     * One handle per started upload, added in the same order as files.
     */
    private val mTasks = java.util.ArrayList<OSSAsyncTask<*>>()

    companion object {
        // Builds the object exactly as the constructor does, so the uploads are already running
        // when this returns.
        fun createPublishNote(postParams: HashMap<String, Any>, files: List<HashMap<String, String>>,isProduct: Boolean = false): FileUtils {
            return FileUtils(postParams,files,isProduct)
        }
    }

    init {
        mCount = files!!.size
        this.dataParams = postParams
        val credentialProvider = OSSStsTokenCredentialProvider("YOUR_ACCESS_KEY_ID",
                "YOUR_ACCESS_KEY_SECRET","")
        // Redirected (the backend setting), the stand-in is reached as an HTTP proxy: OSS keeps its
        // own host names, which tell the stand-in the bucket.
        val backend = EasyClient.backend()
        // With no backend the client talks HTTPS to the endpoint directly; otherwise it uses plain
        // HTTP through a proxy at the backend's host and port.
        val oss = if (backend == null) OSSClient(MainApplication.instance().applicationContext
                , "https://oss-cn-shenzhen.aliyuncs.com", credentialProvider)
        else OSSClient(MainApplication.instance().applicationContext, "http://oss-cn-shenzhen.aliyuncs.com", credentialProvider,
                ClientConfiguration().apply { proxyHost = backend.host; proxyPort = backend.port })
        files.forEachIndexed { index, map ->
            var filePath = map.get("filePath")
            // Each map must have a "path" entry or this throws; filePath becomes the object key in
            // the bucket.
            var path = map.get("path")!!
            // Local storage paths are turned into file URIs for the upload
            if (path.startsWith("/storage")) {
                path = "file:////" + path
            }
            val task = oss.asyncPutObject(PutObjectRequest("scout-server", filePath, Uri.parse(path)), object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                    // Submit the data once the last upload has finished
                    // Callbacks come on OSS threads, so the count is lowered under a lock
                    if (synchronized(this@FileUtils) { --mCount } <= 0) {
                        // With three files, the successes leave 2, then 1, then 0, so only the
                        // third one submits.
                        if (isProduct) {
                            postProduct()
                        } else {
                            postNote()
                        }
                    }
                }

                override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                    // OSS calls back on its own thread; a toast needs the main one.
                    Handler(Looper.getMainLooper()).post { ToolUtil.makeToast(MainApplication.instance(), "图片上传失败").show() }
                }
            })
            mTasks.add(task)
        }
        // No tasks were started, so no callback will ever reach zero; the submission is made here
        // instead.
        if (files.isEmpty()) {
            if (isProduct) {
                postProduct()
            } else {
                postNote()
            }
        }
    }


    private fun postNote() {
        // A dynamic_id marks an existing note, which is updated with PUT; without one, POST
        // creates a new note.
        if (dataParams.containsKey("dynamic_id")) {
            HttpHelps.get().putJsonObject("/dynamics/notes", dataParams).success {
                EventBusUtils.post(EventCode.FINISHED_PUBLISH)
                ToolUtil.makeToast(MainApplication.instance().applicationContext, "保存成功").show()
            }.error {

            }
        } else {
            HttpHelps.get().postJsonObject("/dynamics/notes", dataParams).success {
                EventBusUtils.post(EventCode.FINISHED_PUBLISH)
                ToolUtil.makeToast(MainApplication.instance().applicationContext, "发布成功").show()
            }.error {
                Log.i("fdsf", it.message)
            }
        }

    }

    private fun postProduct() {
        if (dataParams.containsKey("dynamic_id")) {
            HttpHelps.get().putJsonObject("/dynamics/release_trans", dataParams).success {
                // Only the update path passes the id along with the event; the cast requires
                // dynamic_id to hold a String.
                EventBusUtils.post(EventCode.FINISHED_PUBLISH,dataParams["dynamic_id"] as String)
                ToolUtil.makeToast(MainApplication.instance().applicationContext, "保存成功").show()
            }.error {

            }
        } else {
            HttpHelps.get().postJsonObject("/dynamics/release_trans", dataParams).success {
                EventBusUtils.post(EventCode.FINISHED_PUBLISH)
                ToolUtil.makeToast(MainApplication.instance().applicationContext, "发布成功").show()
            }.error {
                Log.i("fdsf", it.message)
            }
        }

    }

    @SuppressLint("Recycle")
    fun getUrl(uri: Uri): Uri? {
        // A URI with no encoded path yields null.
        var path: String? = uri.encodedPath ?: return null
        val uriString: String = uri.toString()
        // Content URIs are already in the wanted form and are returned as they are.
        if (uriString.startsWith("content://")) {
            return uri
        }
        path = Uri.decode(path)
        // Looks up image rows whose DATA column equals the decoded path.
        val cursor = MainApplication.instance().contentResolver!!.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.ImageColumns._ID), "(" + MediaStore.Images.ImageColumns.DATA + "=?)", arrayOf(path), null)
        cursor?.moveToFirst()
        var id = 0
        // When several rows match, the last one's id is kept.
        while (cursor != null && !cursor.isAfterLast) {
            id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.moveToNext()
        }
        cursor?.close()
        // An id of 0 means no row matched.
        if (id == 0) {
            return null
        }
        return Uri.parse("content://media/external/images/media/$id") ?: return null
    }

}
