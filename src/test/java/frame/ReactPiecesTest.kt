/*
 * Checks React Native support pieces under Robolectric: a frame scheduler, trace sections, soft
 * assertions gated by build flags, platform random selection, an error reporter with no handlers,
 * an animated-image adapter, and SVG filter prop delegates. ReactBuildConfig flags are static, so
 * tests that turn them on rely on the After method resetting both to false before the next test.
 * Timing checks advance the main looper rather than waiting on real time.
 */
package frame

import android.os.Looper
import android.view.Choreographer
import android.view.View
import animated.AnimatedDrawableAdapter
import app.errors.ErrorReporter
import app.svg.FeMergeDelegate
import app.svg.FeMergeManager
import app.svg.FeOffsetDelegate
import app.svg.FeOffsetManager
import app.svg.FilterPassThroughDelegate
import com.facebook.react.bridge.AssertionException
import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.build.ReactBuildConfig
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.imagepipeline.animated.base.AnimatedDrawableBackend
import java.time.Duration
import logging.LogLevel
import logging.SoftAssertions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowTrace
import platform.sdk.SdkGatedPolicy

@RunWith(RobolectricTestRunner::class)
class ReactPiecesTest {
    @After
    fun releaseBuild() {
        ReactBuildConfig.UNSTABLE_ENABLE_MINIFY_LEGACY_ARCHITECTURE = false
        ReactBuildConfig.IS_INTERNAL_BUILD = false
    }

    @Test
    fun frameCallbacksRunOnTheUiThreadUnlessRemoved() {
        val frames = mutableListOf<String>()
        // Created on the test thread, which Robolectric treats as the main thread.
        val scheduler = FrameSchedulerFactory.getInstance().createScheduler()
        val kept = Choreographer.FrameCallback { frames += "kept" }
        val removed = Choreographer.FrameCallback { frames += "removed" }
        scheduler.postFrameCallback(kept)
        scheduler.postFrameCallback(removed)
        // A callback removed before its frame runs never fires.
        scheduler.removeFrameCallback(removed)
        // 50 ms of looper time is enough for the posted frame to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertEquals(listOf("kept"), frames)

        var offThread: Throwable? = null
        // Creating a scheduler from a background thread fails with an AssertionError, which is
        // captured here and checked after join.
        Thread { offThread = runCatching { FrameSchedulerFactory.getInstance().createScheduler() }.exceptionOrNull() }
            .apply { start(); join() }
        assertTrue(offThread is AssertionError)
    }

    @Test
    fun traceSectionOpensAndCloses() {
        // Inside use the section is the innermost open trace section; closing ends it and moves it
        // to the previous sections.
        TraceSection("layout").use { assertEquals("layout", ShadowTrace.getCurrentSections().peekLast()) }
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
        assertTrue(ShadowTrace.getPreviousSections().contains("layout"))
    }

    @Test
    fun oldArchitectureIsReportedOnlyWhenBothFlagsAreOn() {
        // With neither flag set nothing is thrown, and the minify flag alone is not enough either.
        SoftAssertions.assertOldArchitecture("UIManager", LogLevel.ERROR)
        ReactBuildConfig.UNSTABLE_ENABLE_MINIFY_LEGACY_ARCHITECTURE = true
        SoftAssertions.assertOldArchitecture("UIManager", LogLevel.ERROR)
        ReactBuildConfig.IS_INTERNAL_BUILD = true
        // With both flags set, an ERROR-level report throws.
        assertThrows(AssertionException::class.java) { SoftAssertions.assertOldArchitecture("UIManager", LogLevel.ERROR) }
        // Mask bit 2 turns the error into a warning, which is only logged.
        SoftAssertions.assertOldArchitectureDefault("Bridge", LogLevel.ERROR, 2, null)
        // The warning is logged under the SoftAssertions tag with a throwable whose message begins
        // with the caller's name.
        val log = ShadowLog.getLogsForTag("SoftAssertions").single()
        assertTrue(log.throwable.message!!.startsWith("Bridge is being executed"))
    }

    @Test
    fun platformRandomAndErrorReporterWithoutHandlers() {
        // Only the class name of the chosen random source is checked.
        assertEquals("PlatformThreadLocalRandom", SdkGatedPolicy().defaultPlatformRandom().javaClass.simpleName)
        val error = IllegalStateException("x")
        // With no handlers registered, every reporting entry point must return without throwing;
        // the test asserts nothing else.
        ErrorReporter.report(error)
        ErrorReporter.reportCurrent()
        ErrorReporter.reportWithFlag(error, true)
        ErrorReporter.reportMessage("m", 1)
        ErrorReporter.reportChecked(error, false)
        ErrorReporter.reportNamed("n", "m", 2)
        ErrorReporter.reportError(error)
        ErrorReporter.reportHandler(null)
        ErrorReporter.reportFailure(error)
        ErrorReporter.reportSource(null, "m", 3)
        ErrorReporter.reportException(error)
        ErrorReporter.reportEvent(null)
    }

    @Test
    fun animationInformationComesFromTheBackend() {
        val backend = object : AnimatedDrawableBackend {
            override fun getDurationMs() = 900
            override fun getFrameCount() = 3
            override fun getLoopCount() = 2
            override fun getWidth() = 40
            override fun getHeight() = 30
            override fun getDurationMsForFrame(frameNumber: Int) = 100 * (frameNumber + 1)
        }
        val info = AnimatedDrawableAdapter(backend)
        // getFrameDurationMs(2) asks the backend for frame 2, which this backend answers with 100
        // * (2 + 1) = 300.
        assertEquals(
            listOf(3, 900, 2, 40, 30, 300),
            listOf(info.frameCount, info.loopDurationMs, info.loopCount, info.width, info.height, info.getFrameDurationMs(2)))
    }

    /**
     * Records each setter call as name=value text, so one list comparison checks which props
     * reached the manager and in what order.
     */
    class FilterManager : BaseViewManager<View, Any>(), FeOffsetManager, FeMergeManager {
        val props = mutableListOf<String>()
        override fun getName() = "RNSVGFilter"
        override fun createViewInstance(reactContext: ThemedReactContext) = View(reactContext)
        override fun setIn1(view: View, value: String?) { props += "in1=$value" }
        override fun setDx(view: View, value: Dynamic) { props += "dx=${value.asDouble()}" }
        override fun setDy(view: View, value: Dynamic) { props += "dy=${value.asString()}" }
        override fun setResult(view: View, value: String?) { props += "result=$value" }
        override fun setNodes(view: View, value: ReadableArray?) { props += "nodes=${value!!.size()}" }
        override fun setX(view: View, value: Dynamic) { props += "x=${value.asDouble()}" }
        /**
         * y records isNull, so a null prop shows up as y=true.
         */
        override fun setY(view: View, value: Dynamic) { props += "y=${value.isNull}" }
        override fun setWidth(view: View, value: Dynamic) { props += "width=${value.asString()}" }
        override fun setHeight(view: View, value: Dynamic) { props += "height=${value.asDouble()}" }
    }

    @Test
    fun filterDelegatesRoutePropsToTheManagerAndIgnoreUnknownOnes() {
        val manager = FilterManager()
        val view = View(RuntimeEnvironment.getApplication())
        // Unknown names such as bogus are ignored, while opacity is not a filter prop and reaches
        // the base manager, which sets the view's alpha to 0.5.
        FeOffsetDelegate(manager).apply {
            setProperty(view, "in1", "SourceGraphic")
            setProperty(view, "dx", 4.0)
            setProperty(view, "dy", "10%")
            setProperty(view, "bogus", 1.0)
            setProperty(view, "opacity", 0.5)
        }
        FeMergeDelegate(manager).apply {
            setProperty(view, "nodes", JavaOnlyArray.from(listOf("a", "b")))
            setProperty(view, "result", null)
            setProperty(view, "y", null)
            setProperty(view, "width", "50%")
        }
        // The pass-through delegate does not forward x, so no x entry appears in the recorded
        // list.
        FilterPassThroughDelegate(manager).setProperty(view, "x", 1.0)
        assertEquals(listOf("in1=SourceGraphic", "dx=4.0", "dy=10%", "nodes=2", "result=null", "y=true", "width=50%"), manager.props)
        assertEquals(0.5f, view.alpha)
    }
}
