/*
 * Drives MainActivity under Robolectric by sending it channel calls as Dart would, then checking
 * the replies and the activities it starts. The call helper builds each call, sends it to the one
 * lazily created activity and settles it. Tests that open a picker or the scan screen then feed a
 * result back through the activity's shadow and read the reply the pending call was given. Calls
 * that work on files use real data: a PDF written with PDFBox, and bytes served by the shadow
 * content resolver.
 */
package com.example.flavors

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.OpenableColumns
import com.google.android.play.core.appupdate.AppUpdateManager
import io.flutter.DartCall
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Built on first use, so anything a test sets before touching activity, such as the font scale
     * below, is already in force when the activity is created and set up.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * Every call passes through AppStart.settle, and tests read its result with reply() or
     * replies; args defaults to null for methods that take none.
     */
    private fun call(channel: String, method: String, args: Map<String, Any?>? = null) =
        AppStart.settle(DartCall(channel, method, args).send(activity))

    @Test
    fun startsWithTheFontScalePinned() {
        // This is set before the lazy activity exists, so reading back 1.0 shows the activity
        // replacing the 1.5 the configuration was given.
        RuntimeEnvironment.setFontScale(1.5f)
        assertEquals(1.0f, activity.resources.configuration.fontScale)
    }

    @Test
    fun sendToBackgroundRepliesTrue() {
        assertEquals(true, call("com.hthworldwide.GeoBlue.appRetain", "sendToBackground").reply())
    }

    @Test
    fun updateAvailabilityComesFromTheStore() {
        val channel = "com.hthworldwide.GeoBlue.isAppUpdateAvailable"
        try {
            // The store's version code is read from this JVM-wide property: version code 2 must
            // report an update and version code 1 must not.
            System.setProperty(AppUpdateManager.STORE_VERSION_CODE, "2")
            assertEquals(true, call(channel, "isAppUpdateAvailable").reply())
            System.setProperty(AppUpdateManager.STORE_VERSION_CODE, "1")
            assertEquals(false, call(channel, "isAppUpdateAvailable").reply())
            // With no store version at all, the reply is an error whose code is checked, not a
            // plain false.
            System.clearProperty(AppUpdateManager.STORE_VERSION_CODE)
            assertEquals("INITIALIZATION_FAILURE", (call(channel, "isAppUpdateAvailable").reply() as DartCall.Error).code)
        } finally {
            // System properties outlive the test, so the property is cleared here even when an
            // assertion fails.
            System.clearProperty(AppUpdateManager.STORE_VERSION_CODE)
        }
    }

    @Test
    fun pickedPdfIsCopiedIntoTheAppDataAndACancelledPickIsAnswered() {
        val pick = mapOf("openPDFConfig" to mapOf("mimeType" to "application/pdf"))
        // The call stays pending until the picker's result arrives, so its reply is read only
        // after receiveResult.
        val cancelled = call("eClaimPDFPicker", "selectPDF", pick)
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        // The picker must be the system document opener, filtered to PDFs.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT to "application/pdf", picker.action to picker.type)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null)
        assertEquals(mapOf("filePath" to null, "status" to "CANCELLED"), cancelled.reply())

        // A document provider without the DATA column
        val dart = call("eClaimPDFPicker", "selectPDF", pick)
        val uri = Uri.parse("content://com.example.documents/document/7")
        // 2500 bytes counting 0 to 255 and wrapping, so a truncated or reordered copy fails the
        // byte-for-byte check below.
        val bytes = ByteArray(2500) { it.toByte() }
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // The cursor offers only the display name, so the content must be copied from the
        // registered stream rather than read from a path.
        shadowOf(activity.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME))
            setResults(arrayOf(arrayOf<Any>("claim.pdf")))
        })
        // The first pick's intent delivers this result too; the newer call is the one that gets
        // answered.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        // Exactly one reply is expected, a map holding the status and the copy's path.
        val reply = AppStart.settle(dart).replies.single() as Map<*, *>
        assertEquals("SUCCESS", reply["status"])
        assertArrayEquals(bytes, File(reply["filePath"] as String).readBytes())
    }

    @Test
    fun scanResultOrItsCancelGoesBackToFlutter() {
        val calls = AppStart.read(javaClass.getResource("/calls.txt")!!.readText())
        // Takes the scan arguments from the first calls.txt entry whose method is the scan call.
        val open = calls.first { it.second == "openCyvaren" }.third
        val cancelled = call("GeoblueCyvaren", "openCyvaren", open)
        val scan = shadowOf(activity).nextStartedActivityForResult
        // The scan runs in ProcessActivity, and the style config's font size reaches it as a
        // double, 18.0.
        assertEquals(ProcessActivity::class.java.name, scan.intent.component!!.className)
        assertEquals(18.0, scan.intent.getBundleExtra("styleConfig")!!.getDouble("guidanceTxtfontSize"), 0.0)
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null)
        assertEquals(mapOf("filePath" to null, "status" to "CANCELLED"), cancelled.reply())

        val dart = call("GeoblueCyvaren", "openCyvaren", open)
        // A successful scan hands back its path under imagePath; the reply repeats it with status
        // "Success", spelt differently from the picker's "SUCCESS".
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("imagePath", "/x/processedImg.png"))
        assertEquals(mapOf("filePath" to "/x/processedImg.png", "status" to "Success"), dart.replies.single())
    }

    @Test
    fun pdfPagesAreCountedAndDrawn() {
        // Builds two pages of 200 × 100 points; only the second gets a filled square over its left
        // half, from x 0 to 100 across the full height.
        val file = File(activity.filesDir, "two.pdf")
        PDDocument().use { document ->
            val second = PDPage(PDRectangle(200f, 100f))
            document.addPage(PDPage(PDRectangle(200f, 100f)))
            document.addPage(second)
            // The content stream's default fill colour is black, so the square is black with no
            // colour set.
            PDPageContentStream(document, second).use { it.addRect(0f, 0f, 100f, 100f); it.fill() }
            document.save(file)
        }
        assertEquals(2, call("pdf_viewer", "getNumberOfPages", mapOf("filePath" to file.path)).reply())
        // pageNumber counts from 1, so 2 asks for the page with the square; the reply is encoded
        // image bytes.
        val png = call("pdf_viewer", "getPage", mapOf("filePath" to file.path, "pageNumber" to 2)).reply() as ByteArray
        val page = BitmapFactory.decodeByteArray(png, 0, png.size)
        // The image is 200 × 100 pixels, one per point, so pixel (50, 50) lies inside the black
        // square and (150, 50) on the white rest of the page.
        assertEquals(200 to 100, page.width to page.height)
        assertEquals(Color.BLACK to Color.WHITE, page.getPixel(50, 50) to page.getPixel(150, 50))
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        // A method the channel does not handle is answered with DartCall.NOT_IMPLEMENTED.
        assertEquals(DartCall.NOT_IMPLEMENTED, call("pdf_viewer", "getPageSize").reply())
    }
}
