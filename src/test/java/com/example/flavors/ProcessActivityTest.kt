/*
 * Exercises ProcessActivity, the scan screen, by starting it from the intent MainActivity builds
 * for the scan call. The tests then click its views, answer its permission requests and dialogs,
 * and step the main looper. start resets the camera and storage permissions and sends the call. It
 * keeps the MainActivity, the pending call, the started intent and the controller in fields, so
 * every later helper and assertion works on the latest start. The capture view is pointed at a PNG
 * the test paints through a system property, which is cleared after each test. The last test
 * carries the processed image back to MainActivity to check the reply Dart gets.
 */
package com.example.flavors

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.cyvaren.kmc.ken.engines.ImageProcessor
import com.cyvaren.kmc.ken.engines.processing.CropType
import com.cyvaren.kmc.ken.engines.processing.ImageProcessorConfiguration
import com.cyvaren.kmc.kui.uicontrols.ImageCaptureView
import com.cyvaren.kmc.kui.uicontrols.ImgReviewEditCntrl
import com.cyvaren.kmc.kui.uicontrols.data.Flash
import com.cyvaren.mobile.sdk._internal.impl.view.CaptureMessageView
import com.hthworldwide.GeoBlue.R
import io.flutter.DartCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProcessActivityTest {
    /**
     * Each start sets these fields; a test that calls start again replaces all four, so the scan
     * getter reaches the newest activity.
     */
    private lateinit var main: MainActivity
    private lateinit var dart: DartCall
    private lateinit var started: Intent
    private lateinit var controller: ActivityController<ProcessActivity>
    private val scan get() = controller.get()

    @After
    fun forgetPicture() {
        // The picture property is JVM-wide, so a path left set would feed the next test's camera.
        System.clearProperty(ImageCaptureView.PICTURE_PROPERTY)
    }

    /** Starts the scan screen with the intent openCyvaren builds (src/test/resources/calls.txt), the given permissions granted. */
    private fun start(vararg granted: String, edit: (Intent) -> Unit = {}): ProcessActivity {
        // Both permissions are denied first, so a second start in the same test does not inherit
        // grants from the first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val args = AppStart.read(javaClass.getResource("/calls.txt")!!.readText()).first { it.second == "openCyvaren" }.third
        dart = AppStart.settle(DartCall("GeoblueCyvaren", "openCyvaren", args).send(main))
        // edit changes the intent before ProcessActivity is built from it; tests use it to drop a
        // style key or hide the gallery.
        started = shadowOf(main).nextStartedActivityForResult.intent.also(edit)
        controller = Robolectric.buildActivity(ProcessActivity::class.java, started).setup()
        // Runs tasks posted during setup before the test looks at the views.
        idle(0)
        return scan
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that come due; idle(0) runs only
     * those already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T : View> view(id: Int): T = scan.findViewById(id)!!

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** A dark picture with a white page over the given rectangle, saved as PNG. */
    private fun picture(width: Int, height: Int, left: Float, top: Float, right: Float, bottom: Float): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(40, 40, 40))
        Canvas(bitmap).drawRect(left, top, right, bottom, Paint().apply { color = Color.WHITE })
        return File.createTempFile("picture", ".png").apply {
            deleteOnExit()
            // PNG ignores the quality argument and is lossless, so the colours read back are the
            // ones painted.
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun message(dialog: AlertDialog) = shadowOf(dialog).message.toString()

    private fun click(button: Int) {
        // Clicking a dialog button can post further work, so the looper is run before anything is
        // checked.
        latestDialog().getButton(button).performClick()
        idle(0)
    }

    private fun string(id: Int) = scan.getString(id)

    /**
     * Gives the resource id the button's drawable was created from, which tells which flash icon
     * is shown.
     */
    private fun icon(button: Int) = shadowOf(view<ImageButton>(button).drawable).createdFromResId

    @Test
    fun captureScreenIsStyledFromTheConfigAndRefusedCameraOrBrokenStyleCloses() {
        // The expected title, sizes and colours follow the scan arguments read from calls.txt.
        start(Manifest.permission.CAMERA)
        assertEquals("Scan receipt" to 20f, text(R.id.screen_title) to view<TextView>(R.id.screen_title).textSize)
        assertEquals(Color.parseColor("#0D3B66"), (view<View>(R.id.toolbar).background as ColorDrawable).color)
        assertEquals("Cancel" to 16f, text(R.id.back_btn) to view<TextView>(R.id.back_btn).textSize)
        assertEquals(18f, view<TextView>(R.id.info_text).textSize)
        val autoText = view<TextView>(R.id.auto_capture_text)
        assertEquals(Triple("Auto capture", 14f, Color.parseColor("#2ECC71")), Triple(autoText.text.toString(), autoText.textSize, autoText.currentTextColor))
        assertEquals(View.VISIBLE, view<View>(R.id.button_gallery).visibility)
        // The guidance text is the capture message shown over the camera.
        val capture = view<ViewGroup>(R.id.view_take_image)
        val messages = (0 until capture.childCount).map { capture.getChildAt(it) }.filterIsInstance<CaptureMessageView>()
        assertEquals("Fit the receipt in the frame", messages.single().contentDescription)
        // Each start builds a new activity, so the previous one is destroyed first.
        controller.destroy()

        start(Manifest.permission.CAMERA) { it.getBundleExtra("captureConfig")!!.putBoolean("showGallery", false) }
        // The button is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, view<View>(R.id.button_gallery).visibility)
        controller.destroy()

        // Without the bar colour the style cannot be applied: the screen shows a toast and
        // finishes.
        start(Manifest.permission.CAMERA) { it.getBundleExtra("styleConfig")!!.remove("barBgColor") }
        assertEquals("Unable to set up the capture screen", ShadowToast.getTextOfLatestToast())
        assertTrue(scan.isFinishing)
        controller.destroy()

        // With nothing granted, the screen asks for the camera alone, not for storage.
        start()
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).lastRequestedPermission.requestedPermissions.single())
        // Request code 2 with grant result -1 (PERMISSION_DENIED) answers that request as refused;
        // the rationale dialog's positive button then closes the screen.
        scan.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(-1))
        assertEquals(string(R.string.capture_permissions_rationale), message(latestDialog()))
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(scan.isFinishing)
        controller.destroy()
    }

    @Test
    fun autoCaptureShowsThePageAndForceCaptureWorksWithAutoOff() {
        // A 400 × 300 picture with the page from (60, 40) to (340, 260); the camera returns this
        // picture when it captures.
        System.setProperty(ImageCaptureView.PICTURE_PROPERTY, picture(400, 300, 60f, 40f, 340f, 260f).path)
        start(Manifest.permission.CAMERA)
        view<View>(R.id.flash_btn).performClick()
        val camera = view<ImageCaptureView>(R.id.view_capture)
        assertEquals(Flash.ON to R.drawable.icon_photo_flash_on, camera.flash to icon(R.id.flash_btn))
        view<View>(R.id.flash_btn).performClick()
        assertEquals(Flash.OFF, camera.flash)

        // Two seconds of looper time are enough for auto capture to take the picture and open the
        // review.
        idle(2000)
        val review = view<ImgReviewEditCntrl>(R.id.cp_imageView)
        assertEquals(View.VISIBLE, view<View>(R.id.view_review_image).visibility)
        assertEquals("Review" to View.VISIBLE, text(R.id.screen_title) to view<View>(R.id.next_btn).visibility)
        assertEquals(400, review.image.imageBitmapWidth)
        // Found in the half-size preview and scaled back to the picture.
        val crop = review.cropTetragon
        // The white spans pixels 60 to 339 and 40 to 259. Halved, those ends fall on 169 and 129,
        // and doubled they give 338 and 258. So the right and bottom edges land two pixels short
        // of the drawn ones.
        assertEquals(listOf(Point(60, 40), Point(338, 40), Point(60, 258), Point(338, 258)),
            listOf(crop.topLeft, crop.topRight, crop.bottomLeft, crop.bottomRight))

        scan.onBackPressed()
        view<View>(R.id.auto_capture_btn).performClick()
        assertEquals(Color.parseColor("#9E9E9E"), view<TextView>(R.id.auto_capture_text).currentTextColor)
        // Three seconds pass with no capture, longer than the two that were enough with auto
        // capture on.
        idle(3000)
        assertEquals(View.GONE, view<View>(R.id.view_review_image).visibility)
        view<View>(R.id.button_force_capture).performClick()
        idle(0)
        assertEquals(View.VISIBLE, view<View>(R.id.view_review_image).visibility)
        // (50, 50) is not the page's corner (60, 40), so the forced shot's crop does not follow
        // the page; likewise the gallery test gets corners 50 pixels in from each edge.
        assertEquals(Point(50, 50), review.cropTetragon.topLeft)
    }

    @Test
    fun galleryLeadsToSettingsWhenRefusedAndPicksAPngWhenGranted() {
        start(Manifest.permission.CAMERA)
        view<View>(R.id.button_gallery).performClick()
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(storage.toList(), shadowOf(scan).lastRequestedPermission.requestedPermissions.toList())
        // Request code 3 answers the storage request as refused (-1, PERMISSION_DENIED), which
        // brings up the first gallery dialog.
        scan.onRequestPermissionsResult(3, storage, intArrayOf(-1))
        assertEquals(string(R.string.GALLERY_PERMISSION_ENABLE), message(latestDialog()))
        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(string(R.string.GALLERY_PERMISSION_ALLOW), message(latestDialog()))
        scan.onRequestPermissionsResult(3, storage, intArrayOf(-1))
        // After another refusal, the negative button of the latest dialog opens the app's details
        // page in Settings, addressed by a package: URI.
        click(DialogInterface.BUTTON_NEGATIVE)
        val settings = shadowOf(scan).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to Uri.parse("package:" + scan.packageName), settings.action to settings.data)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        view<View>(R.id.button_gallery).performClick()
        val picker = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK to "image/png", picker.intent.action to picker.intent.type)
        // All white, 300 × 200, so there is no page edge to find; the review's crop comes out 50
        // pixels in from each side, (50, 50) to (250, 150).
        val file = picture(300, 200, 0f, 0f, 300f, 200f)
        shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val crop = view<ImgReviewEditCntrl>(R.id.cp_imageView).cropTetragon
        assertEquals(View.VISIBLE, view<View>(R.id.view_review_image).visibility)
        assertEquals(listOf(Point(50, 50), Point(250, 150)), listOf(crop.topLeft, crop.bottomRight))
    }

    @Test
    fun backReturnsFromReviewToCaptureThenClosesWithNoResult() {
        System.setProperty(ImageCaptureView.PICTURE_PROPERTY, picture(400, 300, 60f, 40f, 340f, 260f).path)
        start(Manifest.permission.CAMERA)
        // A forced capture does not wait for auto capture; idle(0) then lets the review open.
        view<View>(R.id.button_force_capture).performClick()
        idle(0)
        assertEquals("Retake", text(R.id.back_btn))
        view<View>(R.id.back_btn).performClick()
        // Retake restores the capture layout: capture view shown, review gone, title and button
        // text reset, Next hidden, flash back and the review's image cleared.
        assertEquals(View.VISIBLE to View.GONE, view<View>(R.id.view_take_image).visibility to view<View>(R.id.view_review_image).visibility)
        assertEquals(listOf("Scan receipt", "Cancel"), listOf(text(R.id.screen_title), text(R.id.back_btn)))
        assertEquals(View.GONE to View.VISIBLE, view<View>(R.id.next_btn).visibility to view<View>(R.id.flash_btn).visibility)
        assertNull(view<ImgReviewEditCntrl>(R.id.cp_imageView).image)
        view<View>(R.id.back_btn).performClick()
        assertTrue(scan.isFinishing)
        // Leaving from the capture screen gives RESULT_CANCELED with no data, which MainActivity
        // answers with the CANCELLED reply.
        assertEquals(Activity.RESULT_CANCELED to null, shadowOf(scan).resultCode to shadowOf(scan).resultIntent)
        controller.destroy()
    }

    @Test
    fun nextIsRefusedWithoutLicenceAndAProcessedImageIsSavedAndReturned() {
        System.setProperty(ImageCaptureView.PICTURE_PROPERTY, picture(400, 300, 60f, 40f, 340f, 260f).path)
        start(Manifest.permission.CAMERA)
        view<View>(R.id.button_force_capture).performClick()
        idle(0)
        view<View>(R.id.next_btn).performClick()
        // Without a valid licence processing is refused, and Next only shows this toast.
        assertEquals("Unable to process the captured image", ShadowToast.getTextOfLatestToast())

        // Behind the licence: the processing step on the review's picture and crop, delivered to the activity.
        val review = view<ImgReviewEditCntrl>(R.id.cp_imageView)
        // Does the same work by hand: a perspective crop of the review's picture to its tetragon,
        // with no binarisation, since only crop correction is listed.
        val configuration = ImageProcessorConfiguration("_DoCropCorrection_").apply {
            cropType = CropType.CROP_TETRAGON
            croppingTetragon = review.cropTetragon
        }
        // The result goes straight to the activity's listener method, as processing would deliver
        // it on the main thread; the test itself is the event's source.
        scan.imageOut(ImageProcessor.ImageOutEvent(this, ImageProcessor.process(review.image, configuration)))
        // The test polls until the screen finishes, for at most five seconds of real time, running
        // main-looper tasks on each pass in case the finish is posted there.
        val end = System.currentTimeMillis() + 5000
        while (!scan.isFinishing && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle(0)
        }
        val path = shadowOf(scan).resultIntent.getStringExtra("imagePath")!!
        assertEquals(Activity.RESULT_OK to "processedImg.png", shadowOf(scan).resultCode to File(path).name)
        val saved = BitmapFactory.decodeFile(path)
        // 300 × 200 matches the forced capture's crop, 50 pixels in from each edge of the 400 ×
        // 300 picture, because crop sizes its output from the tetragon's side lengths.
        assertEquals(300 to 200, saved.width to saved.height)
        // Hands the scan's result to MainActivity against the intent it started, which answers the
        // pending call.
        shadowOf(main).receiveResult(started, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals(mapOf("filePath" to path, "status" to "Success"), dart.reply())
    }
}
