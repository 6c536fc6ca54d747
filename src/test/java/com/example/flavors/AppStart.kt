package com.example.flavors

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import io.flutter.DartCall
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric and plays the Dart side: sends each call of the file named by
 * -Dcalls (one a line: channel, method, JSON arguments), printing each reply as it arrives and each
 * activity a call starts; the scan screen is started and saved as scan-screen.png in -Dout, and the
 * document picker is answered with the file named by -Dpick, as the system's picker would. A relative
 * filePath in a call's arguments is taken in the app's data folder.
 * mvn -q test -Dtest=AppStart -Dcalls=src/test/resources/calls.txt -Dpick=some.pdf
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val out = File(System.getProperty("out", ".")).apply { mkdirs() }
        for ((channel, method, given) in read(File(System.getProperty("calls", "src/test/resources/calls.txt")).readText())) {
            // A relative filePath names a file in the app's data folder, where the app keeps its copy of a picked PDF.
            val args = given?.mapValues { (key, value) ->
                if (key == "filePath" && value is String && !File(value).isAbsolute) File(main.applicationInfo.dataDir, value).path else value
            }
            println("-> $channel $method ${args ?: ""}")
            val dart = settle(object : DartCall(channel, method, args) {
                override fun reply(reply: Any?) {
                    super.reply(reply)
                    println("<- $channel $method: " + if (reply is ByteArray) "PNG of ${reply.size} bytes" else reply)
                }
            }.send(main))
            val started = shadowOf(main).nextStartedActivityForResult ?: continue
            println("started (request ${started.requestCode}): ${started.intent} ${started.intent.extras ?: ""}")
            val pick = System.getProperty("pick")
            if (started.intent.action == Intent.ACTION_OPEN_DOCUMENT && pick != null) {
                shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(pick).absoluteFile)))
                settle(dart)
            }
            if (started.intent.component?.className == ProcessActivity::class.java.name) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
                val scan = Robolectric.buildActivity(ProcessActivity::class.java, started.intent).setup().get()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the camera's first preview frames
                val screen = scan.window.decorView
                val png = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
                screen.draw(Canvas(png))
                val file = File(out, "scan-screen.png")
                file.outputStream().use { png.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("scan screen saved: ${file.absolutePath}")
                if (scan.isFinishing) {
                    shadowOf(main).receiveResult(started.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
                }
            }
        }
    }

    companion object {
        /** Runs the main looper until the call has a reply or a second passed (work in the background included). */
        fun settle(dart: DartCall): DartCall {
            val end = System.currentTimeMillis() + 1000
            shadowOf(Looper.getMainLooper()).idle()
            while (dart.replies.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            return dart
        }

        /** The calls of a calls file; JSON objects become maps, as Flutter's codec delivers them. */
        @Suppress("UNCHECKED_CAST")
        fun read(text: String) = text.lines().filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
            val parts = line.split(",", limit = 3).map { it.trim() }
            Triple(parts[0], parts[1], parts.getOrNull(2)?.let { plain(JSONObject(it)) as Map<String, Any?> })
        }

        private fun plain(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
            is JSONArray -> List(value.length()) { plain(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}
