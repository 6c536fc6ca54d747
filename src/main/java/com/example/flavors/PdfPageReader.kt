package com.example.flavors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Reads the PDF at a file path for the pdf_viewer channel: its page count, and one page drawn by
 * the platform's PdfRenderer as PNG bytes at the screen's density.
 */
class PdfPageReader {
    fun getNumberOfPages(filePath: String?, context: Context): Int =
        open(filePath).use { it.pageCount }

    /** pageNumber is 1-based, as the Dart side counts pages. */
    fun getPage(filePath: String?, pageNumber: Int?, context: Context): ByteArray =
        open(filePath).use { renderer ->
            renderer.openPage(pageNumber!! - 1).use { page ->
                val density = context.resources.displayMetrics.density
                val bitmap = Bitmap.createBitmap(
                    (page.width * density).toInt(), (page.height * density).toInt(), Bitmap.Config.ARGB_8888
                )
                // The renderer draws only the page's content, so the paper is painted first.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                val png = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
                bitmap.recycle()
                png.toByteArray()
            }
        }

    private fun open(filePath: String?) =
        PdfRenderer(ParcelFileDescriptor.open(File(filePath!!), ParcelFileDescriptor.MODE_READ_ONLY))
}
