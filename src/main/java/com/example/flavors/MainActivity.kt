/*
 * Hosts the Flutter UI and answers its platform-channel calls: moving the app to the background,
 * asking Play Core whether an update is available, picking a PDF, launching the Cyvaren scan
 * through ProcessActivity, and passing page requests to PdfPageReader. The PDF pick and the scan
 * reply later rather than at once. Their handlers store the MethodChannel.Result in pendingResult
 * and start an activity for a result. onActivityResult then answers with a map of filePath and
 * status; for a picked document, it first hands off to CopyFileTask, which copies the file into
 * the app's data directory. Font scale is pinned to 1.0 when the base context is attached.
 */
package com.example.flavors

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class MainActivity : FlutterActivity() {
    private val cyvarenChannelName = "GeoblueCyvaren"
    /**
     * Request codes route onActivityResult: this one (0) marks the scan and must differ from
     * documentPickerRequestCode.
     */
    private var cyvarenRequestCode = 0
    private val pdfViewerChannelName = "pdf_viewer"

    /**
     * One slot shared by selectPDF and openCyvaren, so a new call of either replaces a result
     * still waiting, and only the latest request gets answered.
     */
    private var pendingResult: MethodChannel.Result? = null // Store pending result for callback
    private val documentPickerRequestCode = 1 // Request code for document picker

    /**
     * Runs the copy off the main thread. onPostExecute runs on the main thread and reports status
     * SUCCESS with the copy's path, or FAILED with a null filePath when the copy failed.
     */
    private inner class CopyFileTask : AsyncTask<Uri, Void, String?>() {
        /**
         * Empty params yield null, which onPostExecute reports as FAILED.
         */
        override fun doInBackground(vararg params: Uri): String? {
            Log.i("FileCopyTask", "doInBackground() called...")
            if (params.isNotEmpty()) {
                var copiedFilePath: String? = null
                var errorMessage: String? = null

                // Any exception from the copy, including one from the path lookup, is caught here
                // so the task still finishes with null instead of failing on the worker thread.
                try {
                    copiedFilePath = copySelectedFileIntoAppDocs(params[0], "document.pdf")
                } catch (e: Exception) {
                    e.printStackTrace()
                    errorMessage = e.message
                }

                Log.i("FileCopyTask", "doInBackground() copiedFilePath: $copiedFilePath, Error Message: $errorMessage")
                return copiedFilePath
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            Log.i("FileCopyTask", "onPostExecute() called...")

            // Nothing is sent when pendingResult is null.
            pendingResult?.success(
                mapOf(
                    "filePath" to result,
                    "status" to if (result != null) "SUCCESS" else "FAILED",
                )
            )
        }
    }

    /**
     * Streams the URI's bytes into <dataDir>/destFileName and returns that path. Each call with
     * the same name overwrites the same file, so with "document.pdf" every pick replaces the
     * previous copy. Exceptions are logged and rethrown to CopyFileTask.
     */
    private fun copySelectedFileIntoAppDocs(contentUri: Uri, destFileName: String): String {
        Log.i("FilesChooserModule", "=====> copySelectedFileIntoAppDocs() File URI: $contentUri, DestFileName: $destFileName")

        try {
            val selectedFilePath = getFilePathFromUri(contentUri)
            val selectedFile = File(selectedFilePath)

            val selectedFileName = contentUri.lastPathSegment
            val externalFileDestPath: String = applicationContext.applicationInfo.dataDir + "/" + destFileName

            val targetFile = File(externalFileDestPath)
            val fout = FileOutputStream(targetFile)
            val out: OutputStream = BufferedOutputStream(fout)
            // Bytes are read through the content resolver, which works for any URI the provider
            // can open as a stream.
            val inputStream = applicationContext.contentResolver.openInputStream(contentUri)

            //Copy the bits from input stream to output stream
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at end of stream; continue in a do-while jumps to the condition,
            // which then ends the loop. A 2500-byte file reads 1024, 1024, 452, then -1.
            do {
                len = inputStream!!.read(buf)
                if (len <= 0) continue
                out.write(buf, 0, len)
            } while (len > 0)
            // Closing the buffered stream flushes its last partial buffer before the length is
            // logged and the path returned.
            out.close()
            inputStream.close()

            Log.d("Length of the selected file", "::: ${targetFile.length()}")

            return targetFile.path
        } catch (ex: Exception) {
            ex.printStackTrace()
            throw ex
        }
    }

    /**
     * Asks the provider for the DATA column and falls back to the URI's own path when there is no
     * cursor, no such column, no row or no non-empty value.
     */
    private fun getFilePathFromUri(uri: Uri): String {
        val typeFileRequestData = arrayOf(MediaStore.Files.FileColumns.DATA)
        val cursor = contentResolver.query(uri, typeFileRequestData, null, null, null)
        val selectedPath = if (cursor == null) {
            uri.path
        } else {
            val hasRow = cursor.moveToFirst()
            // getColumnIndex gives -1 when the provider does not expose the DATA column.
            val typeFileIndex = cursor.getColumnIndex(
                typeFileRequestData[0]
            )
            // hasRow guards the empty-cursor case, where getString would throw.
            val path = if (hasRow && typeFileIndex >= 0) cursor.getString(typeFileIndex) else null
            cursor.close()
            path
        }
        // Fall back to the URI path when no usable path was found
        return if (selectedPath.isNullOrEmpty()) uri.path!! else selectedPath
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Channel for sending app to background
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.hthworldwide.GeoBlue.appRetain"
        ).setMethodCallHandler { call, result ->
            if (call.method == "sendToBackground") {
                // true lets the task move back even when this activity is not its root; the
                // activity is not finished.
                moveTaskToBack(true)
                result.success(true)
            }
        }

        // =================================================================

        // Channel for checking app update availability
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.hthworldwide.GeoBlue.isAppUpdateAvailable"
        ).setMethodCallHandler { call, result ->
            if (call.method == "isAppUpdateAvailable") {

                // A new manager is made per call; the reply comes from exactly one of the two
                // listeners, since the task either succeeds or fails.
                val appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

                val appUpdateInfoTask = appUpdateManager.appUpdateInfo
                appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                    var isUpdateAvailable = false
                    // Only UPDATE_AVAILABLE counts; states such as UPDATE_NOT_AVAILABLE or
                    // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS give false.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        Log.i("=== Android appUpdateInfo.updateAvailability", "======== UpdateAvailability.UPDATE_AVAILABLE")
                        Log.e("Android appUpdateInfo.updateAvailability **** ", "In Success  ");
                        isUpdateAvailable = true
                    }
                    result.success(isUpdateAvailable) // Sending the result back to Flutter
                }

                // Add a listener to handle failures
                appUpdateInfoTask.addOnFailureListener { exception ->
                    Log.i("=== addOnFailureListener", "======== addOnFailureListener $exception")
                    // Dart sees a PlatformException with code INITIALIZATION_FAILURE; the
                    // exception itself is only logged.
                    result.error("INITIALIZATION_FAILURE", "Failed to get appUpdateInfoTask", null)
                }
            }
        }

        // =================================================================

        //Channel for eClaim PDF Picker
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "eClaimPDFPicker")
            .setMethodCallHandler { call, result ->
                if (call.method == "selectPDF") {

                    val openPDFConfig = call.argument<Map<String, Any>>("openPDFConfig")

                    // Stored before launching so onActivityResult or CopyFileTask can reply later.
                    pendingResult = result // Store the result for later
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        // OPENABLE limits choices to documents that openInputStream can read,
                        // which the copy relies on.
                        addCategory(Intent.CATEGORY_OPENABLE)
                        // Precondition: openPDFConfig holds a String mimeType such as
                        // "application/pdf"; a missing map or value makes the cast throw.
                        type = openPDFConfig?.get("mimeType") as String
                    }
                    startActivityForResult(intent, documentPickerRequestCode)
                }
        }

        // =================================================================

        //Channel for Cyvaren Scan
        // Get a channel for Cyvaren
        val cyvarenChannel: MethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, cyvarenChannelName)
        // Set a handler for method calls on the channel
        cyvarenChannel.setMethodCallHandler { call, result ->

            if (call.method == "openCyvaren") {

                // Stored before the scan starts; answered in onActivityResult.
                pendingResult = result

                val cyvarenConfig = call.argument<Map<String, Any>>("cyvarenConfig")

                // Create the intent and add AppConfig data
                startCyvarenScan(cyvarenConfig)

            } else {
                result.notImplemented()
            }
        }

        // =================================================================

        //Channel for pdf Viewer
        val pdfChannel: MethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, pdfViewerChannelName)
        pdfChannel.setMethodCallHandler { call, result ->

            if (call.method == "getNumberOfPages") {
                val filePath: String? = call.argument("filePath")
                // A new PdfPageReader is made per call; its return value goes back to Dart
                // unchanged, and filePath is passed as received, possibly null.
                val pages = PdfPageReader()
                val numberOfPages = pages.getNumberOfPages(filePath, applicationContext)
                result.success(numberOfPages)
            } else if (call.method == "getPage") {
                val filePath: String? = call.argument("filePath")
                val pageNumber: Int? = call.argument("pageNumber")
                val pages = PdfPageReader()
                val pageBytes = pages.getPage(filePath, pageNumber, applicationContext)
                result.success(pageBytes)
            }
            else {
                result.notImplemented()
            }
        }
    }

    /**
     * A cancelled scan or a pick with no data is answered with status CANCELLED and no filePath.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //Cyvaren Scan
        if (requestCode == cyvarenRequestCode) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the returned intent must be present; a missing imagePath extra goes
                // back as a null filePath. Status here is "Success", not the copy's "SUCCESS", so
                // Dart must compare each string exactly.
                val imagePath: String? = data!!.getStringExtra("imagePath")

                pendingResult?.success(
                    mapOf(
                        "filePath" to imagePath,
                        "status" to "Success"
                    )
                )
            } else {
                pendingResult?.success(mapOf("filePath" to null, "status" to "CANCELLED"))
            }
            return
        }

        //Logic for eClaim PDF Picker
        if (requestCode == documentPickerRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                val fileUri: Uri? = data.data
                // The reply is deferred to CopyFileTask.onPostExecute; the return skips the
                // CANCELLED reply so the call is answered once.
                CopyFileTask().execute(fileUri)
                return
            }
            pendingResult?.success(mapOf("filePath" to null, "status" to "CANCELLED"))
        }
    }

    /**
     * Initializes and opens Cyvaren document scanning activity.
     *
     *
     * Upon completion, the response will be handled in onActivityResult().
     */
    private fun startCyvarenScan(cyvarenConfig: Map<String, Any>?) {
        val cyvarenActivity = Intent(this, ProcessActivity::class.java)

        //App Configuration
        val proccessingKey = cyvarenConfig?.get("proccessingKey") as String
        val appConfig = Bundle().apply {
            putString("proccessingKey", proccessingKey)
        }
        cyvarenActivity.putExtra("appConfig", appConfig)

        //Style Configuration
        val styleConfig = cyvarenConfig!!.get("globalStyle") as Map<String, Any>
        val styleConfigBundle = Bundle().apply {
            putString("barBgColor", styleConfig["barBgColor"] as String)
            putString("barItemsColor", styleConfig["barItemsColor"] as String)
            // Sizes must arrive as Double: the standard codec turns Dart 14.0 into a Double but
            // Dart 14 into an Integer, and as Double then throws ClassCastException.
            putDouble("barItemsFontSize", styleConfig["barItemsFontSize"] as Double)
            putDouble("titleFontSize", styleConfig["titleFontSize"] as Double)
            putString("guidanceTxtFontColor", styleConfig["guidanceTxtFontColor"] as String)
            // Bundle key guidanceTxtfontSize takes the value of map key guidanceTxtFontSize; the
            // two spellings differ.
            putDouble(
                "guidanceTxtfontSize", styleConfig["guidanceTxtFontSize"] as Double
            )
            putString("targetFrameColor", styleConfig["targetFrameColor"] as String)
            putDouble(
                "autoCaptureTxtFontSize", styleConfig["autoCaptureTxtFontSize"] as Double
            )
            // autoCaptreBtnEnabledFontColor is used verbatim as both the map key and the bundle
            // key.
            putString(
                "autoCaptreBtnEnabledFontColor",
                styleConfig["autoCaptreBtnEnabledFontColor"] as String
            )
            putString(
                "autoCaptureBtnDisabledFontColor",
                styleConfig["autoCaptureBtnDisabledFontColor"] as String
            )

        }
        cyvarenActivity.putExtra("styleConfig", styleConfigBundle)

        // Capture Configuration
        val captureConfig = cyvarenConfig.get("captureProps") as Map<String, Any>
        val captureBundle = Bundle().apply {
            // showGallery must be sent as a Dart bool, or the cast throws.
            putBoolean("showGallery", captureConfig["showGallery"] as Boolean)
            putString("title", captureConfig["title"] as String)
            putString("guidanceText", captureConfig["guidanceText"] as String)
            putString("leftNavBtnTitle", captureConfig["leftNavBtnTitle"] as String)
            putString("autoCaptureText", captureConfig["autoCaptureText"] as String)

        }
        cyvarenActivity.putExtra("captureConfig", captureBundle)

        // Review Configuration.
        val reveiwConfig = cyvarenConfig.get("reviewProps") as Map<String, Any>
        // Review keys repeat capture key names but go into a separate extra, so they do not
        // collide.
        val reviewBundle = Bundle().apply {
            putString("title", reveiwConfig["title"] as String)
            putString("guidanceText", reveiwConfig["guidanceText"] as String)
            putString("leftNavBtnTitle", reveiwConfig["leftNavBtnTitle"] as String)
            putString("rightNavBtnTitle", reveiwConfig["rightNavBtnTitle"] as String)
        }
        cyvarenActivity.putExtra("reviewConfig", reviewBundle)

        // The reply is sent from onActivityResult under cyvarenRequestCode.
        startActivityForResult(cyvarenActivity, cyvarenRequestCode)
    }

    /**
     * To change the app scale independent of the user's fontScale:
     */
    override fun attachBaseContext(newBase: Context?) {
        val overrideConfiguration =
            Configuration(newBase?.resources?.configuration)  // Get global configuration from passed context
        // 1.0 keeps text sizes independent of the user's system font size setting.
        overrideConfiguration.fontScale = 1.0f  // Set required font scale
        // ContextThemeWrapper accepts this only once and only before the activity's resources are
        // first created; otherwise it throws IllegalStateException.
        applyOverrideConfiguration(overrideConfiguration)
        super.attachBaseContext(newBase)
    }
}
