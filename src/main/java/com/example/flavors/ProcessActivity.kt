/*
 * Runs a document-capture screen. It reads text, color and size settings from nested Bundles in
 * the launching Intent, gets camera permission, and then builds a live capture view whose
 * page-detection events keep the latest detected tetragon and preview bitmap. On a capture, that
 * tetragon is scaled onto the full image, or a default inset crop is used, and the image appears
 * on a review screen; an image picked from the gallery takes the same review path. Next sends the
 * image and its crop to ImageProcessor, whose imageOut callback saves the result as a PNG on a
 * background task and returns the file's path as the Activity result.
 */
package com.example.flavors

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
import com.hthworldwide.GeoBlue.R
import com.cyvaren.kmc.ken.engines.ImageProcessor
import com.cyvaren.kmc.ken.engines.ImageProcessor.ImageOutEvent
import com.cyvaren.kmc.ken.engines.ImageProcessor.ImageOutListener
import com.cyvaren.kmc.ken.engines.data.BoundingTetragon
import com.cyvaren.kmc.ken.engines.data.Image
import com.cyvaren.kmc.ken.engines.processing.CropType
import com.cyvaren.kmc.ken.engines.processing.ImageProcessorConfiguration
import com.cyvaren.kmc.kui.uicontrols.CameraInitializationEvent
import com.cyvaren.kmc.kui.uicontrols.CameraInitializationListener
import com.cyvaren.kmc.kui.uicontrols.IImagesCaptured
import com.cyvaren.kmc.kui.uicontrols.ImageCaptureView
import com.cyvaren.kmc.kui.uicontrols.ImageCapturedEventListener
import com.cyvaren.kmc.kui.uicontrols.ImgReviewEditCntrl
import com.cyvaren.kmc.kui.uicontrols.PageDetectionEvent
import com.cyvaren.kmc.kui.uicontrols.PageDetectionListener
import com.cyvaren.kmc.kui.uicontrols.captureanimations.CaptureMessage
import com.cyvaren.kmc.kui.uicontrols.captureanimations.DocumentCaptureExperience
import com.cyvaren.kmc.kui.uicontrols.captureanimations.DocumentCaptureExperienceCriteriaHolder
import com.cyvaren.kmc.kui.uicontrols.data.Flash
import com.cyvaren.kmc.kut.utilities.AppContextProvider
import com.cyvaren.kmc.kut.utilities.Licensing
import com.cyvaren.kmc.kut.utilities.error.KmcException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ProcessActivity : Activity(), OnRequestPermissionsResultCallback, ImageOutListener {

    private var autoCaptureButton: ImageButton? = null
    private var toolbar: LinearLayout? = null
    private var bottomToolbar: LinearLayout? = null
    /**
     * The last flash state the user chose. onFlashClicked flips it after setting the camera, and
     * onCameraInitialized applies it again once the camera is ready.
     */
    private var flashOn = false
    /**
     * Starts true because initCaptureUi ends with takePictureContinually. onAutoCaptureClicked
     * flips it in step with stopCapture and takePictureContinually.
     */
    private var autoCaptureOn = true
    private var cameraInitListener: CameraInitializationListener? = null
    private var userInstructionMessage: CaptureMessage? = null
    /**
     * These strings and sizes are filled once in onCreate from the Intent extras and read by
     * initCaptureUi and the screen-switching methods. Each is null when its Bundle is absent; a
     * string is also null when its key is missing.
     */
    private var captureTitle: String? = null
    private var reviewTitle: String? = null
    private var captureGuidanceText: String? = null
    private var reviewGuidanceText: String? = null
    private var guidanceTextColor: String? = null
    private var barBgColor: String? = null
    private var barItemsColor: String? = null
    private var captureLeftNavTitle: String? = null
    private var reviewLeftNavTitle: String? = null
    private var rightNavTitle: String? = null
    private var targetFrameColor: String? = null
    private var autoCaptureEnabledColor: String? = null
    private var autoCaptureDisabledColor: String? = null
    private var autoCaptureText: String? = null
    /**
     * Read with Bundle.getDouble, so a missing key gives 0.0 and only a missing styleConfig gives
     * null. initCaptureUi applies !! to these values.
     */
    private var titleFontSize: Double? = null
    private var guidanceTextSize: Double? = null
    private var barItemsFontSize: Double? = null
    private var autoCaptureTextSize: Double? = null
    /**
     * onCreate overwrites this default with captureConfig?.getBoolean. That is null when
     * captureConfig is absent and false when the key is missing, and initCaptureUi applies !! to
     * it.
     */
    private var showGallery: Boolean? = true
    /**
     * The latest page-detection result, in preview-frame coordinates. applyCapturedImage consumes
     * it, and resetPreview and onDestroy clear it.
     */
    private var cropTetragon: BoundingTetragon? = null
    private var previewBitmap: Bitmap? = null
    /**
     * Assigned only in initCaptureUi. Any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageProcessor: ImageProcessor
    private lateinit var reviewEditControl: ImgReviewEditCntrl
    private lateinit var imageCaptureView: ImageCaptureView
    private lateinit var experience: DocumentCaptureExperience
    private lateinit var progressDialog: ProgressDialog
    /**
     * The capture and review containers. One is GONE while the other is VISIBLE;
     * applyCapturedImage, showPickedImage and resetPreview swap them.
     */
    private lateinit var takeImageView: View
    private lateinit var previewView: View
    private var screenTitle: TextView? = null
    private var autoCaptureTextView: TextView? = null
    private var backButton: TextView? = null
    private var nextButton: TextView? = null
    private var infoTextView: TextView? = null
    private var flashButton: ImageButton? = null

    private val permissionHelper = PermissionHelper(this)

    /**
     * Kept as fields so the same listener instances can be removed in onDestroy.
     */
    private val pageDetectionListener = PageDetectionListener { event ->
        onPageDetected(event)
    }

    private val imageCapturedListener = ImageCapturedEventListener { imagesCaptured ->
        handleImagesCaptured(imagesCaptured)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The context provider and the license are set first, so they are in place before
        // initCaptureUi constructs ImageProcessor and DocumentCaptureExperience.
        AppContextProvider.setContext (applicationContext)
        Licensing.setMobileSDKLicense("YOUR_MOBILE_SDK_LICENSE_KEY")

        super.onCreate(savedInstanceState)

        // The settings come in four nested Bundles. Missing extras, or a missing Bundle, leave
        // every field that Bundle supplies null.
        val data = intent.extras

        //initialize Bundles
        val appConfig: Bundle? = data?.getBundle("appConfig");
        appConfig?.getString("proccessingKey");

        val styleConfig: Bundle? = data?.getBundle("styleConfig")
        val captureConfig: Bundle? = data?.getBundle("captureConfig")
        val reviewConfig: Bundle? = data?.getBundle("reviewConfig")

        // start styling

        // start title
        captureTitle = captureConfig?.getString("title")
        reviewTitle = reviewConfig?.getString("title")
        titleFontSize = styleConfig?.getDouble("titleFontSize")


        captureGuidanceText = captureConfig?.getString("guidanceText");
        reviewGuidanceText = reviewConfig?.getString("guidanceText");


        // captureGuidance text color
        guidanceTextColor = styleConfig?.getString("guidanceTxtFontColor")
        guidanceTextSize = styleConfig?.getDouble("guidanceTxtfontSize")

        // styling bar
        barBgColor = styleConfig?.getString("barBgColor")
        barItemsColor = styleConfig?.getString("barItemsColor")
        barItemsFontSize = styleConfig?.getDouble("barItemsFontSize")

        captureLeftNavTitle = captureConfig?.getString("leftNavBtnTitle")
        reviewLeftNavTitle = reviewConfig?.getString("leftNavBtnTitle")
        rightNavTitle = reviewConfig?.getString("rightNavBtnTitle")
        showGallery = captureConfig?.getBoolean("showGallery");

        // start styling target frame
        targetFrameColor = styleConfig?.getString("targetFrameColor")

        //auto capture styling
        autoCaptureText = captureConfig?.getString("autoCaptureText")
        autoCaptureTextSize = styleConfig?.getDouble("autoCaptureTxtFontSize")
        autoCaptureEnabledColor = styleConfig?.getString("autoCaptreBtnEnabledFontColor")
        autoCaptureDisabledColor = styleConfig?.getString("autoCaptureBtnDisabledFontColor")

        // Check permissions and initialize camera and other modules.
        if (permissionHelper.hasPermissions(*cameraPermissions)) {
            // When camera permission is already held, the screen is built at once. Otherwise the
            // request's answer arrives in onRequestPermissionsResult, which either builds the
            // screen or closes it.
            initCaptureUi()
        } else {
            permissionHelper.requestPermissions(REQUEST_PERMISSION_CAMERA, *cameraPermissions)
        }
    }

    private fun onGalleryButtonClicked(view: View) {
        if (permissionHelper.hasPermissions(*storagePermissions)) {
            pickImageFromGallery()
        } else {
            permissionHelper.requestPermissions(REQUEST_GALLERY_PERMISSION, *storagePermissions)
        }
    }

    /**
     * The camera branch rechecks the permission instead of reading grantResults. Every other
     * request code falls to the storage branch, which opens the picker whenever storage permission
     * is held.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_PERMISSION_CAMERA -> {
                if (permissionHelper.hasPermissions(*cameraPermissions)) {
                    initCaptureUi()
                } else {
                    // Camera permission denied: show the rationale and close on OK
                    AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.capture_permissions_rationale)
                            .setPositiveButton(android.R.string.ok) {dialog, which ->  onPermissionRationaleOk(dialog, which) }
                            .setCancelable(false)
                            .show()
                }
            }
            else -> {
                if (permissionHelper.hasPermissions(*storagePermissions)) {
                    pickImageFromGallery()
                } else if (requestCode == REQUEST_GALLERY_PERMISSION && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE, ignoreCase = true)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickImageFromGallery()
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowPermissionRationale(permissions[0])) {
                        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                                .setTitle(R.string.GALLERY_PERMISSION_DENIED)
                                .setMessage(R.string.GALLERY_PERMISSION_ENABLE)
                                .setPositiveButton(R.string.NOT_NOW) { dialog, which -> showGalleryPermissionDenied(dialog,which) }
                                .setNegativeButton(R.string.SETTINGS) {dialog, which ->  onOpenSettingsClicked(dialog,which) }
                                .setCancelable(true)
                                .show()
                    }
                }
            }
        }
    }

    /**
     * Without camera permission the screen has nothing to show, so OK on the rationale closes it.
     */
    private fun onPermissionRationaleOk(dialog: DialogInterface, which: Int) {
        finish()
    }

    /**
     * An info-only follow-up dialog. Its null listener means OK just dismisses it.
     */
    private fun showGalleryPermissionDenied(dialog: DialogInterface, which: Int) {
        AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.GALLERY_PERMISSION_DENIED)
                .setMessage(R.string.GALLERY_PERMISSION_ALLOW)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true)
                .show()
    }

    private fun onOpenSettingsClicked(dialog: DialogInterface, which: Int) {
        openAppSettings()
    }

    /**
     * reviewEditControl, experience and imageCaptureView are lateinit and are assigned only in
     * initCaptureUi, so without it (camera refused) there is nothing to release.
     */
    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!::experience.isInitialized) return

        // Release objects which may referenced view.
        if (reviewEditControl.image != null) {
            reviewEditControl.clearImage()
        }
        experience.removeOnImageCapturedEventListener(imageCapturedListener)
        experience.removeOnImageCapturedEventListener(imageCapturedListener)
        experience.removePageDetectionListener(pageDetectionListener)
        imageCaptureView.removeCameraInitializationListener(cameraInitListener)
        // The listeners are detached first, and then the capture experience is destroyed.
        experience.destroy()

        // Drops the last detection so that its preview bitmap is no longer referenced.
        previewBitmap = null
        cropTetragon = null
    }

    private fun initCaptureUi() {
        setContentView(R.layout.activity_process)
        // Back can cancel the dialog, but a touch outside it cannot. processCurrentImage,
        // processImage and ImageSaveTask show it; imageOut, the processing error path and
        // onPostExecute dismiss it.
        progressDialog = ProgressDialog(this, R.style.AppCompatAlertDialogStyle)
        progressDialog.setMessage("Wait...")
        progressDialog.isIndeterminate = true
        progressDialog.setCancelable(true)
        progressDialog.setCanceledOnTouchOutside(false)
        // Any exception in this block skips the steps after the failing one, so it is shown and
        // the screen closes. The color strings must be parseable by Color.parseColor, which throws
        // on null.
        try {
            reviewEditControl = findViewById(R.id.cp_imageView)
            imageCaptureView = findViewById(R.id.view_capture)
            takeImageView = findViewById(R.id.view_take_image)
            previewView = findViewById(R.id.view_review_image)
            imageProcessor = ImageProcessor()
            val criteriaHolder = DocumentCaptureExperienceCriteriaHolder()
            // The experience wraps imageCaptureView and delivers both the captures and the
            // page-detection events handled by this activity.
            experience = DocumentCaptureExperience(imageCaptureView, criteriaHolder)
            experience.addOnImageCapturedEventListener(imageCapturedListener)
            experience.addPageDetectionListener(pageDetectionListener)

            screenTitle = findViewById(R.id.screen_title)

            backButton = findViewById(R.id.back_btn)
            nextButton = findViewById(R.id.next_btn)
            flashButton = findViewById(R.id.flash_btn)
            autoCaptureButton = findViewById<ImageButton>(R.id.auto_capture_btn)

            infoTextView = findViewById(R.id.info_text)

            toolbar = findViewById(R.id.toolbar)
            bottomToolbar = findViewById(R.id.bottom_toolbar)

            toolbar?.setBackgroundColor(Color.parseColor(barBgColor))
            bottomToolbar?.setBackgroundColor(Color.parseColor(barBgColor))

            screenTitle?.setText(captureTitle)

            // !! throws NullPointerException when styleConfig was absent. The catch below handles
            // it by closing the screen.
            screenTitle?.textSize = titleFontSize!!.toFloat()
            screenTitle?.setTextColor(Color.parseColor(barItemsColor))

            backButton?.setText(captureLeftNavTitle)
            backButton?.textSize = barItemsFontSize!!.toFloat()
            backButton?.setTextColor(Color.parseColor(barItemsColor))

            nextButton?.setText(rightNavTitle)
            nextButton?.textSize = barItemsFontSize!!.toFloat()
            nextButton?.setTextColor(Color.parseColor(barItemsColor))


            // The info text on the review page gets the review guidance. The capture guidance goes
            // instead into the overlay message built below.
            infoTextView?.setText(reviewGuidanceText)
            infoTextView?.setTextColor(Color.parseColor(guidanceTextColor))
            infoTextView?.textSize = guidanceTextSize!!.toFloat()

            autoCaptureTextView = findViewById(R.id.auto_capture_text)

            autoCaptureTextView?.setText(autoCaptureText)
            autoCaptureTextView?.textSize = autoCaptureTextSize!!.toFloat()
            autoCaptureTextView?.setTextColor(Color.parseColor(autoCaptureEnabledColor))

            experience.holdParallelMessage.setOrientation(CaptureMessage.KUIMessageOrientation.PORTRAIT)

            experience.holdSteadyMessage.setOrientation(CaptureMessage.KUIMessageOrientation.PORTRAIT)

            experience.capturedMessage.setOrientation(CaptureMessage.KUIMessageOrientation.PORTRAIT)

            userInstructionMessage = CaptureMessage()

            userInstructionMessage?.setMessage(captureGuidanceText)
            // The size is truncated to an Int, so 14.7 becomes 14.
            userInstructionMessage?.setTextSize(guidanceTextSize!!.toInt());

            experience.setUserInstructionMessage(userInstructionMessage);

            // The same color is used for both frames, so the frame keeps its color when the device
            // is held steady.
            experience.setGuidanceFrameColor(Color.parseColor(targetFrameColor));
            experience.setSteadyGuidanceFrameColor(Color.parseColor(targetFrameColor));

            val forceCaptureButton = findViewById<View>(R.id.button_force_capture)
            forceCaptureButton.setOnClickListener {
                onForceCaptureClicked(it)
            }

            autoCaptureTextView = findViewById(R.id.auto_capture_text)

            cameraInitListener = CameraInitializationListener { event -> onCameraInitialized(event) }
            imageCaptureView.addCameraInitializationListener(cameraInitListener)
            val galleryButton = findViewById<View>(R.id.button_gallery)
            galleryButton.setOnClickListener {
                onGalleryButtonClicked(it)
            }
            flashButton?.setOnClickListener {
                onFlashClicked(it)
            }
            autoCaptureButton?.setOnClickListener {
                onAutoCaptureClicked(it)
            }
            val galleryBtn : View = findViewById(R.id.button_gallery);



            // INVISIBLE hides the button but keeps its space in the layout.
            if (!showGallery!!) {
                galleryBtn.visibility = View.INVISIBLE
            }

            // galleryBtn is the same view as galleryButton, and setting a click listener replaces
            // the previous one, so onGalleryClicked is the handler that runs.
            galleryBtn.setOnClickListener {
                onGalleryClicked(it)
            }

            nextButton?.setOnClickListener {
                onNextClicked(it)
            }
            // Starts continuous capture, which matches the initial autoCaptureOn = true.
            experience.takePictureContinually()
        } catch (e: Exception) {
            // Reached by a failed color parse, a null !! value or a missing view. The steps after
            // the failure are skipped and the screen closes.
            Log.e(logTag, "Unable to set up the capture screen", e)
            Toast.makeText(this, "Unable to set up the capture screen", Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun onFlashClicked(view: View) {
        // The icon shows the new state. The camera is set before flashOn is flipped.
        var flash: Flash
        if (flashOn) {
            flashButton?.setImageResource(R.drawable.icon_photo_flash_off)
            flash = Flash.OFF
        } else {
            flashButton?.setImageResource(R.drawable.icon_photo_flash_on)
            flash = Flash.ON
        }
        imageCaptureView.setFlash(flash)
        flashOn = !flashOn
    }

    private fun onAutoCaptureClicked(view: View) {
        if (autoCaptureOn) {
            autoCaptureButton?.setImageResource(R.drawable.icon_autocaptureoff)
            // The auto-capture label's color follows the state, using the disabled and enabled
            // colors from styleConfig.
            autoCaptureTextView?.setTextColor(Color.parseColor(autoCaptureDisabledColor))
            experience.stopCapture()
        } else {
            autoCaptureButton?.setImageResource(R.drawable.icon_autocaptureon)
            autoCaptureTextView?.setTextColor(Color.parseColor(autoCaptureEnabledColor))
            experience.takePictureContinually()
        }
        autoCaptureOn = !autoCaptureOn
    }

    private fun onGalleryClicked(view: View) {

        if (permissionHelper.hasPermissions(*storagePermissions)) {
            pickImageFromGallery()
        } else {
            permissionHelper.requestPermissions(REQUEST_GALLERY_PERMISSION, *storagePermissions)
        }

    }

    private fun onNextClicked(view: View) {
        processCurrentImage()
    }

    private fun onForceCaptureClicked(view: View) {
        imageCaptureView.forceTakePicture()
    }

    /**
     * The callback is moved onto the UI thread before touching views. The flash button is hidden
     * when the camera has no flash, and the stored flashOn is applied again so that a toggle made
     * before initialization is kept.
     */
    private fun onCameraInitialized(event: CameraInitializationEvent) {
        runOnUiThread({
            run {
                if (!imageCaptureView.isFlashSupported(Flash.ON)) {
                    flashButton?.visibility = View.INVISIBLE
                }
                imageCaptureView.setFlash(if (flashOn) Flash.ON else Flash.OFF)
            }
        })
    }

    /**
     * Handles on image from camera captured event.
     *
     * @param imagesCaptured interface for captured images.
     */
    private fun handleImagesCaptured(imagesCaptured: IImagesCaptured) {
        // Capture callbacks are moved onto the UI thread because applyCapturedImage changes views.
        runOnUiThread { applyCapturedImage(imagesCaptured) }
    }

    private fun applyCapturedImage(capturedImage: IImagesCaptured) {
        runOnUiThread({
            run {
                try {
                    // The old image is cleared before the new capture replaces it on the review
                    // control.
                    if (reviewEditControl.image != null) {

                        reviewEditControl.clearImage()
                    }

                    reviewEditControl.image = capturedImage.primaryImage

                    //check whether the default crop is detected or not
                    if (previewBitmap != null) {


                        // A non-null preview means a page was detected since the last capture. The
                        // tetragon was found on the smaller preview frame, so each corner is
                        // multiplied by the width ratio, on both axes. For example, with a capture
                        // 3264 wide and a preview 816 wide, the scale is 4.0, so the corner (100,
                        // 60) becomes (400, 240), with the result truncated by toInt.
                        val previewImage = Image(previewBitmap!!)
                        val scale: Float = capturedImage.primaryImage.imageBitmapWidth.toFloat() / previewImage.imageBitmapWidth.toFloat()

                        val cropTetragon = BoundingTetragon()
                        cropTetragon.topLeft = Point((this.cropTetragon!!.topLeft.x * scale).toInt(), (this.cropTetragon!!.topLeft.y * scale).toInt())
                        cropTetragon.topRight = Point((this.cropTetragon!!.topRight.x * scale).toInt(), (this.cropTetragon!!.topRight.y * scale).toInt())
                        cropTetragon.bottomLeft = Point((this.cropTetragon!!.bottomLeft.x * scale).toInt(), (this.cropTetragon!!.bottomLeft.y * scale).toInt())
                        cropTetragon.bottomRight = Point((this.cropTetragon!!.bottomRight.x * scale).toInt(), (this.cropTetragon!!.bottomRight.y * scale).toInt())
                        reviewEditControl.cropTetragon = cropTetragon
                        // Clearing the preview means the next capture uses this detection only if
                        // a new event arrives. Otherwise it falls back to the default crop.
                        previewBitmap = null
                    } else {
                        Log.d(logTag, "if bitmap is null size after capture:" + capturedImage.primaryImage.imageBitmap.byteCount)
                        // With no detection, a crop inset from the image edges is used.
                        setDefaultCropTetragon(capturedImage.primaryImage)
                    }

                    reviewEditControl.showCropRectangle(true)

                } catch (e: KmcException) {
                    e.printStackTrace()
                }

                // Switches to the review page: the capture view is hidden, flash is hidden, the
                // review titles are shown and Next is shown.
                takeImageView.visibility = View.GONE
                previewView.visibility = View.VISIBLE

                flashButton?.visibility = View.INVISIBLE

                screenTitle?.setText(reviewTitle)
                backButton?.setText(reviewLeftNavTitle)
                nextButton?.visibility = View.VISIBLE
            }
        })
    }

    private fun onPageDetected(event: PageDetectionEvent) {
        run {
            Log.d(logTag, " pageDetection event")
            // Each event overwrites the previous one, so only the latest detection is kept.
            cropTetragon = event.bound
            previewBitmap = event.previewImage
        }
    }

    /**
     * @return true if the preview page was reset, false otherwise.
     */
    private fun resetPreview(): Boolean {
        // Returns false while capturing, so onBackPressed then leaves the screen. On the review
        // page it returns to capture and clears the image, the crop and the detection.
        if (previewView.visibility != View.VISIBLE) {
            return false
        }

        previewView.visibility = View.GONE
        takeImageView.visibility = View.VISIBLE

        previewBitmap = null
        cropTetragon = null

        reviewEditControl.clearImage()
        reviewEditControl.cropTetragon = null

        screenTitle?.setText(captureTitle)
        backButton?.setText(captureLeftNavTitle)
        nextButton?.visibility = View.GONE
        flashButton?.visibility = View.VISIBLE
        return true
    }

    private fun shouldShowPermissionRationale(permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
    }

    private fun pickImageFromGallery() {
        val photoPickerIntent = Intent(Intent.ACTION_PICK)
        // The picker is restricted to the image/png MIME type.
        photoPickerIntent.setType("image/png")
        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or a result without data, does nothing, and the screen stays as it
        // was.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val uri = data.data
                val image = Image(loadBitmapFromUri(uri))
                showPickedImage(image)
            }
        }
    }

    private fun loadBitmapFromUri(uri: Uri?): Bitmap {
        // uri!! throws when the result carries no data URI. The descriptor is opened read-only,
        // the full-size image is decoded, and the descriptor is then closed.
        val parcelFileDescriptor = contentResolver.openFileDescriptor(uri!!, "r")
        val fileDescriptor = parcelFileDescriptor?.fileDescriptor
        val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
        parcelFileDescriptor?.close()
        return image
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI with this app's package name opens this app's details page in Settings.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    private fun showPickedImage(image: Image) {
        try {
            // Gallery images have no page detection, so they always get the default crop before
            // the same switch to the review page.
            reviewEditControl.image = image
            setDefaultCropTetragon(image)
            reviewEditControl.showCropRectangle(true)
        } catch (e: KmcException) {
            Log.e(logTag, "Exception", e)
            Toast.makeText(this, "Unable to show the captured image", Toast.LENGTH_LONG).show()
        }
        takeImageView.visibility = View.GONE
        previewView.visibility = View.VISIBLE
        screenTitle?.text=reviewTitle
        backButton?.setText(reviewLeftNavTitle)
        nextButton?.visibility = View.VISIBLE
        flashButton?.visibility = View.INVISIBLE
    }

    private fun setDefaultCropTetragon(image: Image) {
        val cropTetragon = BoundingTetragon()
        // The corners are inset by this many pixels. For a 1000×800 image they are (50,50),
        // (950,50), (50,750) and (950,750); an image under 100 pixels on a side gives corners that
        // cross.
        val margin = 50
        cropTetragon.topLeft = Point(margin, margin)
        cropTetragon.topRight = Point(image.imageBitmapWidth - margin, margin)
        cropTetragon.bottomLeft = Point(margin, image.imageBitmapHeight - margin)
        cropTetragon.bottomRight = Point(image.imageBitmapWidth - margin, image.imageBitmapHeight - margin)
        reviewEditControl.cropTetragon = cropTetragon
    }

    private fun processCurrentImage() {
        // The review control's current image is sent, together with whatever crop the user has
        // left on it.
        progressDialog.show()
        processImage(reviewEditControl.image)
    }

    private fun processImage(image: Image) {
        // The listener is added for each call. It is removed either in imageOut or on the failure
        // path below.
        imageProcessor.addImageOutEventListener(this)
        try {
            // The configuration string is passed to the processor as it stands. The crop type is
            // then set to use the review control's tetragon.
            val imageProcessorConfiguration = ImageProcessorConfiguration("_DeviceType_2_DocDimLarge_11.0_DocDimSmall_8.5__DoSkewCorrectionPage__DoCropCorrection__DoBinarization__Do90DegreeRotation_4__LoadInlineSetting_[CSkewDetect.convert_to_gray.Bool=1]_LoadInlineSetting_[CSkewDetect.correct_illumination.Bool=0]")
            imageProcessorConfiguration.cropType = CropType.CROP_TETRAGON
            imageProcessorConfiguration.croppingTetragon = reviewEditControl.cropTetragon
            imageProcessor.processImage(image, imageProcessorConfiguration)

        } catch (e: KmcException) {
            Log.e(logTag, "Exception", e)
            Toast.makeText(this, "Unable to process the captured image", Toast.LENGTH_LONG).show()
            imageProcessor.removeImageOutEventListener(this)
            // On failure the dialog is dismissed and the review page stays, so the user can try
            // again.
            progressDialog.dismiss()
            return
        }
        progressDialog.show()
    }

    /**
     * Method to cancel and go back from review screen by back button click
     */
    fun bakBtnHandler(view: View) {
        // Behaves the same as the system back button.
        onBackPressed()
    }

    /**
     * implement onBackPressed
     */
    override fun onBackPressed() {
        // On the review page, back returns to capture instead of leaving the screen.
        if (resetPreview()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Called when the processed image is out.
     */
    override fun imageOut(imageOutEvent: ImageOutEvent) {
        // Once the image has been out, we no longer need this as an event handler
        imageProcessor.removeImageOutEventListener(this)
        //Clear the previous image being used and set the processed image to the display
        val imageToFree = reviewEditControl.image
        // The bitmap of the image under review is freed before the processed result replaces it.
        if (imageToFree != null) {
            // if the image is created from Bitmap, then the Bitmap needs to be freed
            imageToFree.imageClearBitmap()
        }
        try {
            reviewEditControl.image = imageOutEvent.image
            // The save runs on an AsyncTask: onPreExecute shows the dialog, and onPostExecute
            // returns the result or reports the failure.
            ImageSaveTask().execute(imageOutEvent.image.imageBitmap)
        } catch (e: KmcException) {
            Log.e(logTag, "Exception", e)
            Toast.makeText(this, "Unable to show the captured image", Toast.LENGTH_LONG).show()
        }
        progressDialog.dismiss()
    }

    /**
     * An inner class, so that it can reach applicationContext, progressDialog, setResult and
     * finish on the activity.
     */
    private inner class ImageSaveTask : AsyncTask<Bitmap?, Void?, File?>() {
        /**
         * Always writes to the same file, processedImg.png in the private "appdata" directory, so
         * each run overwrites the previous result. Gives null when the file can't be written.
         */
        protected override fun doInBackground(vararg bitmap: Bitmap?): File? {
            // Private app directory for the processed image.
            val cw = ContextWrapper(applicationContext)
            // getDir creates the private directory if it is missing, with its name prefixed by
            // app_.
            val directory = cw.getDir("appdata", MODE_PRIVATE)
            val path = File(directory, "processedImg.png")
            try {
                // An existing file is deleted and recreated, so each save replaces the last one.
                if (path.exists()) {
                    path.delete()
                    path.createNewFile()
                }
                // use closes the stream on every path, a failed flush included.
                FileOutputStream(path).use { fileOutputStream ->
                    // Compressing an image.
                    val quality = 90 // Setting image quality
                    val compressFormat = Bitmap.CompressFormat.PNG
                    // Only the first bitmap argument is written.
                    bitmap[0]!!.compress(compressFormat, quality, fileOutputStream)
                    fileOutputStream.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            return path
        }

        /**
         * Returns the saved file's absolute path as the "imagePath" extra with RESULT_OK, and
         * closes this screen; a file that could not be written is shown and the review stays.
         */
        override fun onPostExecute(path: File?) {
            progressDialog.dismiss()
            if (path == null) {
                Toast.makeText(this@ProcessActivity, "Unable to save the processed image", Toast.LENGTH_LONG).show()
                return
            }
            val resultIntent = Intent()
            resultIntent.putExtra("imagePath", path.getAbsolutePath())
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog stays up while the file is written, and onPostExecute dismisses it.
            progressDialog.show()
        }
    }

    companion object {
        /**
         * The three request codes are distinct, so onActivityResult and onRequestPermissionsResult
         * can tell the pick, the camera request and the gallery request apart.
         */
        private val REQUEST_PICK_IMAGE = 1
        private val REQUEST_PERMISSION_CAMERA = 2
        private val REQUEST_GALLERY_PERMISSION = 3
        private val logTag = ProcessActivity::class.java.simpleName
        /**
         * Each array holds a single permission. These arrays are passed to PermissionHelper both
         * to check and to request.
         */
        private val cameraPermissions = arrayOf<String>(Manifest.permission.CAMERA)
        private val storagePermissions = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE)
    }
}
