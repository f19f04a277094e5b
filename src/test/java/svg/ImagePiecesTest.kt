/*
 * Robolectric tests for the project's SVG decoder and drawable transcoder, its fixed-size Glide
 * target, and the header-parser helpers in ImageParserUtils, with native graphics so drawn pixels
 * can be read back. The SVG tests pass text through decode, hand the resource to
 * SvgDrawableTranscoder, then draw into a bitmap to check size and tint. The header test puts a
 * parser that reads ahead and never knows in front of DefaultImageHeaderParser, so a right answer
 * shows each parser gets the data from its start. Every test builds its own objects, so nothing is
 * shared between tests.
 */
package svg

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.ParcelFileDescriptor
import app.target.BaseTarget
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.ImageParserUtils
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.request.transition.Transition
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePiecesTest {
    /**
     * Decodes SVG text at a requested width and height with empty Options, building a new
     * SvgDecoder on every call.
     */
    private fun decode(text: String, width: Int, height: Int) =
        SvgDecoder().decode(text.byteInputStream(), width, height, Options())

    @Test
    fun svgIsScaledToTheRequestAndDrawnInTheTint() {
        // Red as an attribute, a style attribute and a style sheet, and a stroked shape without fill.
        val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="100" height="50"><style>.s { fill: red }</style>
            <rect width="40" height="40" fill="red"/><rect x="40" width="30" height="40" style="fill:red"/>
            <rect x="70" width="30" height="40" class="s"/><rect y="42" width="100" height="6" fill="none" stroke="red"/></svg>"""
        // Width 200 and height 0: the test expects the 100 by 50 document to come back at 200 by
        // 100, doubled with the 2:1 ratio kept.
        val resource = decode(svg, 200, 0)
        val document = resource.get() as SVG
        assertEquals(200f, document.documentWidth)
        assertEquals(100f, document.documentHeight)

        val options = Options().set(SvgOptions.TINT_COLOR, Color.BLUE)
        val drawable = SvgDrawableTranscoder(RuntimeEnvironment.getApplication())
            .transcode(resource, options)!!.get() as SvgPictureDrawable
        // The drawable is expected to report the SVG's own 100 by 50, not the decoded 200 by 100;
        // setBounds below sets the drawn size.
        assertEquals(100, drawable.svgWidth)
        assertEquals(50, drawable.svgHeight)
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, 200, 100)
        drawable.draw(Canvas(bitmap))
        // At scale 2, (40,40), (110,40) and (170,40) fall at (20,20), (55,20) and (85,20), one in
        // each rect, with red from an attribute, a style attribute and the style sheet; (100,84)
        // is (50,42), on the stroke; (100,92) is (50,46), inside the unfilled rect between its
        // edges at 42 and 48, so it must stay transparent.
        assertEquals(listOf(Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.TRANSPARENT),
            listOf(40 to 40, 110 to 40, 170 to 40, 100 to 84, 100 to 92).map { (x, y) -> bitmap.getPixel(x, y) })
    }

    @Test
    fun svgWithoutSizeIs512AndBadInputIsAnIOException() {
        // No width, height or viewBox and a 0 by 0 request, so neither the document nor the
        // request gives a size; 512 by 512 is the expected fallback.
        val resource = decode("""<svg xmlns="http://www.w3.org/2000/svg"><rect width="5" height="5"/></svg>""", 0, 0)
        val drawable = SvgDrawableTranscoder(RuntimeEnvironment.getApplication())
            .transcode(resource, Options())!!.get() as SvgPictureDrawable
        assertEquals(512, drawable.svgWidth)
        assertEquals(512, drawable.svgHeight)
        // Glide decoders report failure with IOException, so the SVGParseException is expected as
        // its cause, not thrown bare.
        val error = assertThrows(IOException::class.java) { decode("not an image", 10, 10) }
        assertTrue(error.cause is SVGParseException)
    }

    /**
     * Empty callbacks, so only the size handling of BaseTarget is tested; the first two varargs
     * are width and height.
     */
    private fun target(vararg size: Int) = object : BaseTarget<Any>(size[0], size[1]) {
        override fun onResourceReady(resource: Any, transition: Transition<*>?) {}
        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    @Test
    fun targetAnswersItsFixedSizeAndRefusesInvalidOnes() {
        var answer: Pair<Int, Int>? = null
        // The callback must run before getSize returns, since answer is checked at once.
        target(100, 50).getSize { w, h -> answer = w to h }
        assertEquals(100 to 50, answer)
        // Int.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so this must not throw, while a width of
        // 0 must.
        target(Int.MIN_VALUE, Int.MIN_VALUE)
        assertThrows(IllegalArgumentException::class.java) { target(0, 50) }
    }

    // A parser that reads a little and never knows the answer.
    private object Blind : ImageHeaderParser {
        /**
         * Every method consumes input before answering, so unless the helpers move back, the next
         * parser starts past the JPEG start marker.
         */
        override fun getType(s: InputStream) = ImageType.UNKNOWN.also { s.read(ByteArray(3)) }
        override fun getType(b: ByteBuffer) = ImageType.UNKNOWN.also { b.get() }
        override fun getOrientation(s: InputStream, p: ArrayPool) = -1.also { s.read(ByteArray(3)) }
        override fun getOrientation(b: ByteBuffer, p: ArrayPool) = -1.also { b.get() }
        override fun hasJpegMpf(s: InputStream, p: ArrayPool) = false.also { s.read() }
        override fun hasJpegMpf(b: ByteBuffer, p: ArrayPool) = false.also { b.get() }
    }

    /**
     * Takes Ints so values above 127 such as 0xFF can be written; toByte keeps the low eight bits.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    // A JPEG header with an EXIF orientation of 6 (rotate 90) and an MPF segment.
    private val jpeg = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0, 34) + "Exif".toByteArray() + bytes(0, 0) +
        "MM".toByteArray() + bytes(0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0) +
        bytes(0xFF, 0xE2, 0, 8) + "MPF".toByteArray() + bytes(0, 0, 0, 0xFF, 0xD9)

    @Test
    fun headerParsingAsksEachParserFromTheStartUntilOneKnows() {
        val parsers = listOf(Blind, DefaultImageHeaderParser())
        val pool = LruArrayPool()
        // With markSupported false the helper cannot mark and reset this stream itself, yet must
        // get back to byte 0 for the second parser.
        val stream = object : FilterInputStream(ByteArrayInputStream(jpeg)) {
            override fun markSupported() = false
        }
        // Blind has already read 3 bytes and answered unknown, so 6 shows DefaultImageHeaderParser
        // read from the start.
        assertEquals(6, ImageParserUtils.getOrientationFromStream(parsers, stream, pool))
        assertEquals(ImageType.JPEG, ImageParserUtils.getImageTypeFromBuffer(parsers, ByteBuffer.wrap(jpeg)))
        assertTrue(ImageParserUtils.hasJpegMpfFromBuffer(parsers, ByteBuffer.wrap(jpeg), pool))
        // A null stream is expected to give -1, the unknown orientation, and not to throw.
        assertEquals(-1, ImageParserUtils.getOrientationFromStream(parsers, null, pool))
        // With Blind alone no parser knows, so the answer is false although the data has an MPF
        // segment.
        assertFalse(ImageParserUtils.hasJpegMpfFromStream(listOf(Blind), ByteArrayInputStream(jpeg), pool))

        val file = File.createTempFile("header", ".jpg").apply { writeBytes(jpeg) }
        val rewinder = ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        // One parser and one call: Robolectric's Os.lseek does not move the descriptor back.
        assertEquals(6, ImageParserUtils.getOrientationFromFd(listOf(DefaultImageHeaderParser()), rewinder, pool))
    }
}
