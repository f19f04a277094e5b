/*
 * Turns text into a WAV file in the app cache with the module's shared TextToSpeech engine, then
 * resolves with the file path and an estimated duration. Each job class does all its work in its
 * init block, so building one inside a Main-dispatcher block runs that step on the main thread.
 * Completion of the synthesis comes back through the module's pendingSpeech map, keyed by
 * utterance ID, to a deferred that speakTextTask awaits. Any exception ends in a SPEAK_TEXT_ERROR
 * rejection.
 */
package app.ftp

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import expo.modules.kotlin.Promise
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withContext

suspend fun speakTextTask(
  kookitModule: ReactNativeKookitModule,
  options: Map<String, Any?>,
  promise: Promise
) {
  try {
    val context = kookitModule.appContext.reactContext ?: throw Exception("React context is not available")
    // Missing or non-string text throws before the engine is touched. Pitch and rate fall back to
    // 1.0 unless they are given as Double.
    val text = options["text"] as? String ?: throw Exception("Text is required")
    val voiceId = options["voiceId"] as? String
    val language = options["language"] as? String ?: "en-US"
    val pitch = (options["pitch"] as? Double)?.toFloat() ?: 1.0f
    val rate = (options["rate"] as? Double)?.toFloat() ?: 1.0f

    // Initialize TTS if needed
    if (kookitModule.textToSpeech == null) {
      val deferred = kotlinx.coroutines.CompletableDeferred<Boolean>()
      withContext(kotlinx.coroutines.Dispatchers.Main) {
        InitTtsJob(kookitModule, context, deferred)
      }
      // Suspends until the init callback completes the deferred. A failed status makes await throw
      // into the catch below.
      deferred.await()
    }

    // Set language
    val parsedLocale = kookitModule.parseLocale(language)
    // The candidates are tried in order: the parsed locale, then the tag read by
    // Locale.forLanguageTag, then the bare language when the parsed locale has a country, and
    // finally the device default. Duplicates only cost an extra call.
    val tried = mutableListOf<java.util.Locale>()
    tried.add(parsedLocale)
    tried.add(java.util.Locale.forLanguageTag(language))
    if (parsedLocale.country.isNotEmpty()) {
      tried.add(java.util.Locale(parsedLocale.language))
    }
    tried.add(java.util.Locale.getDefault())

    var langResult = TextToSpeech.LANG_NOT_SUPPORTED
    for (candidate in tried) {
      langResult = kookitModule.textToSpeech?.setLanguage(candidate) ?: TextToSpeech.LANG_NOT_SUPPORTED
      // Stops at the first candidate the engine reports as neither missing data nor unsupported.
      // With no engine, every result counts as not supported.
      if (langResult != TextToSpeech.LANG_MISSING_DATA && langResult != TextToSpeech.LANG_NOT_SUPPORTED) {
        break
      }
    }

    // An unsupported language only logs a warning, and synthesis still runs.
    if (langResult == TextToSpeech.LANG_NOT_SUPPORTED || langResult == TextToSpeech.LANG_MISSING_DATA) {
      Log.w("ReactNativeKookit", "Language not supported by TTS engine: $language, proceeding anyway")
    }

    // Set voice if specified
    if (voiceId != null) {
      // The voice must match by exact name. An unknown ID leaves the current voice in place
      // without an error.
      val targetVoice = kookitModule.textToSpeech?.voices?.firstOrNull { it.name == voiceId }
      if (targetVoice != null) {
        kookitModule.textToSpeech?.setVoice(targetVoice)
      }
    }

    // Set pitch and rate
    kookitModule.textToSpeech?.setPitch(pitch)
    kookitModule.textToSpeech?.setSpeechRate(rate)

    // Create output file
    val cacheDir = File(context.cacheDir, "tts")
    if (!cacheDir.exists()) {
      cacheDir.mkdirs()
    }
    // The random UUID in the name keeps repeated or overlapping calls from writing the same file.
    val outputFile = File(cacheDir, "tts_${UUID.randomUUID()}.wav")

    // Generate unique utterance ID for tracking
    val utteranceId = java.util.UUID.randomUUID().toString()

    // Synthesize to file
    val synthesisDeferred = kotlinx.coroutines.CompletableDeferred<Unit>()
    withContext(kotlinx.coroutines.Dispatchers.Main) {
      SynthesizeToFileJob(kookitModule, text, outputFile, utteranceId, synthesisDeferred)
    }
    // The path is returned only after onDone completes this deferred. An error callback or a
    // refused start makes the await throw.
    synthesisDeferred.await()
    val result = outputFile.absolutePath

    // Calculate estimated reading time
    val estimatedTime = kookitModule.estimateReadingTime(text, rate)

    withContext(kotlinx.coroutines.Dispatchers.Main) {
      ResolveSynthesisJob(promise, result, estimatedTime)
    }

  } catch (e: Exception) {
    withContext(kotlinx.coroutines.Dispatchers.Main) {
      RejectSynthesisJob(promise, e)
    }
  }
}

/** Creates the module's engine (on the main thread); the deferred completes when the engine reports its start. */
class InitTtsJob(module: ReactNativeKookitModule, context: Context, deferred: CompletableDeferred<Boolean>) {
  init {
    // Any status other than SUCCESS fails the deferred, so speakTextTask rejects.
    module.textToSpeech = TextToSpeech(context) { status ->
      if (status == TextToSpeech.SUCCESS) deferred.complete(true)
      else deferred.completeExceptionally(Exception("TTS initialization failed"))
    }
  }
}

/** Starts writing the text to the file; the deferred completes when the utterance is done. */
class SynthesizeToFileJob(
  module: ReactNativeKookitModule,
  text: String,
  outputFile: File,
  utteranceId: String,
  deferred: CompletableDeferred<Unit>
) {
  init {
    val tts = module.textToSpeech ?: throw Exception("TTS is not initialized")
    // The deferred is registered before synthesis starts, so an early callback still finds it by
    // ID.
    module.pendingSpeech[utteranceId] = deferred
    // This listener replaces any earlier one on the shared engine. Because it completes entries
    // through pendingSpeech by ID, deferreds of earlier utterances still get settled.
    tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
      override fun onStart(id: String?) {}

      override fun onDone(id: String?) {
        // Removing an ID that is not in the map returns null, so stray callbacks do nothing.
        module.pendingSpeech.remove(id)?.complete(Unit)
      }

      override fun onError(id: String?) {
        module.pendingSpeech.remove(id)?.completeExceptionally(Exception("TTS synthesis failed"))
      }

      override fun onError(id: String?, errorCode: Int) {
        module.pendingSpeech.remove(id)?.completeExceptionally(Exception("TTS synthesis failed with code: $errorCode"))
      }
    })
    // If the engine refuses the request, the entry is dropped and the deferred fails at once, so
    // the awaiting task does not hang on it.
    if (tts.synthesizeToFile(text, Bundle(), outputFile, utteranceId) != TextToSpeech.SUCCESS) {
      module.pendingSpeech.remove(utteranceId)
      deferred.completeExceptionally(Exception("TTS synthesis could not start"))
    }
  }
}

/** Resolves speakText with the audio file and its estimated length in seconds. */
class ResolveSynthesisJob(promise: Promise, filePath: String, estimatedTime: Double) {
  init {
    promise.resolve(mapOf("filePath" to filePath, "estimatedDuration" to estimatedTime))
  }
}

/**
 * Rejects speakText with SPEAK_TEXT_ERROR, passing on the exception's message and the exception
 * itself.
 */
class RejectSynthesisJob(promise: Promise, e: Exception) {
  init {
    promise.reject("SPEAK_TEXT_ERROR", e.message, e)
  }
}
