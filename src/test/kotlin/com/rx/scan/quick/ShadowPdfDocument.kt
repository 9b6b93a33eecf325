/*
 * Stands in for PdfDocument under Robolectric. startPage gives the app a Canvas over a fresh white
 * ARGB bitmap, and finishPage keeps that bitmap. writeTo turns the kept bitmaps, in order, into a
 * minimal PDF 1.4 with one full-page JPEG image per page. finishPage ignores its argument and
 * stores whatever bitmap startPage made last, so each finishPage must follow its own startPage.
 */
package com.rx.scan.quick

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.OutputStream

/**
 * The host has no native PDF writer (PdfDocument is "closed" at once): this shadow draws each page into a bitmap
 * and writes the pages as JPEG images of a plain PDF. Use with @Config(shadows = [ShadowPdfDocument::class]).
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /**
     * Pages in finishing order; writeTo emits them in this order, and a bitmap finished twice
     * appears twice.
     */
    private val pages = ArrayList<Bitmap>()
    /**
     * Bitmap of the page started last; finishPage throws a NullPointerException if no page was
     * ever started.
     */
    private var current: Bitmap? = null

    @Implementation
    protected fun __constructor__() {
    }

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val bmp = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        current = bmp
        // Page's constructor is not public, so it is built reflectively with a Canvas drawing
        // straight into the page bitmap.
        return ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bmp)), ClassParameter.from(PdfDocument.PageInfo::class.java, info))
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages.add(current!!)
    }

    @Implementation
    fun close() {
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val body = ByteArrayOutputStream()
        val offsets = ArrayList<Int>()
        // Appends one object and records its byte offset for the xref table; the object number is
        // the count after recording, so the first call yields object 1.
        fun add(dict: String, stream: ByteArray? = null) {
            offsets.add(body.size())
            body.write("${offsets.size} 0 obj\n$dict\n".toByteArray())
            if (stream != null) body.write("stream\n".toByteArray() + stream + "\nendstream\n".toByteArray())
            body.write("endobj\n".toByteArray())
        }
        body.write("%PDF-1.4\n".toByteArray())
        add("<< /Type /Catalog /Pages 2 0 R >>")
        // Each page takes three objects from 3 on: the page n, its image n+1 and its content
        // stream n+2; two pages give Kids [3 0 R 6 0 R] and objects up to 8.
        add("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${3 + it * 3} 0 R" }}] /Count ${pages.size} >>")
        pages.forEachIndexed { i, b ->
            val n = 3 + i * 3
            val jpg = ByteArrayOutputStream().also { b.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            // Scales the unit image square to the whole page, so one bitmap pixel maps to one PDF
            // point.
            val draw = "q ${b.width} 0 0 ${b.height} 0 0 cm /Im Do Q".toByteArray()
            add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${b.width} ${b.height}] " +
                "/Resources << /XObject << /Im ${n + 1} 0 R >> >> /Contents ${n + 2} 0 R >>")
            add("<< /Type /XObject /Subtype /Image /Width ${b.width} /Height ${b.height} /ColorSpace /DeviceRGB " +
                "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpg.size} >>", jpg)
            add("<< /Length ${draw.size} >>", draw)
        }
        // startxref must point at the byte offset of the xref keyword, so it is taken before that
        // is written.
        val xref = body.size()
        // Counts the objects plus the required free entry 0; every entry, like the formatted ones
        // below, is exactly 20 bytes (10-digit offset, space, 5 digits, space, letter, space,
        // newline).
        body.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { body.write("%010d 00000 n \n".format(it).toByteArray()) }
        body.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        out.write(body.toByteArray())
    }
}
