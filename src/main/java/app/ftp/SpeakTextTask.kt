package app.ftp

import android.speech.tts.TextToSpeech
import android.util.Log
import expo.modules.kotlin.Promise
import java.io.File
import java.util.UUID
import kotlinx.coroutines.withContext

/**
 * Numeric options arrive as Double and are narrowed to Float; a missing or non-numeric pitch or
 * rate falls back to 1.0.
 */
private suspend fun speakTextTask(
  kookitModule: KookitModule,
  options: Map<String, Any?>,
  promise: Promise
) {
  try {
    val context = kookitModule.appContext.reactContext ?: throw Exception("React context is not available")
    val text = options["text"] as? String ?: throw Exception("Text is required")
    val voiceId = options["voiceId"] as? String
    val language = options["language"] as? String ?: "en-US"
    val pitch = (options["pitch"] as? Double)?.toFloat() ?: 1.0f
    val rate = (options["rate"] as? Double)?.toFloat() ?: 1.0f

    // Initialize TTS if needed
    if (kookitModule.textToSpeech == null) {
      // Completion is awaited off Main, so the language and voice setup below runs only after
      // InitTtsJob signals the deferred.
      val deferred = kotlinx.coroutines.CompletableDeferred<Boolean>()
      withContext(kotlinx.coroutines.Dispatchers.Main) {
        InitTtsJob(kookitModule, context, deferred)
      }
      deferred.await()
    }

    // Set language
    val datLocale = kookitModule.parseLocaleStatic(language)
    // Fallback order: parsed locale, raw tag, language-only when a country exists, then device
    // default; "en-US" tries en_US, en-US, en, default.
    val tried = mutableListOf<java.util.Locale>()
    tried.add(datLocale)
    tried.add(java.util.Locale.forLanguageTag(language))
    if (datLocale.country.isNotEmpty()) {
      tried.add(java.util.Locale(datLocale.language))
    }
    tried.add(java.util.Locale.getDefault())

    var langResult = TextToSpeech.LANG_NOT_SUPPORTED
    for (candidate in tried) {
      langResult = kookitModule.textToSpeech?.setLanguage(candidate) ?: TextToSpeech.LANG_NOT_SUPPORTED
      // Stops at the first candidate not reported missing or unsupported; otherwise langResult
      // keeps the last candidate's code.
      if (langResult != TextToSpeech.LANG_MISSING_DATA && langResult != TextToSpeech.LANG_NOT_SUPPORTED) {
        break
      }
    }

    // An unsupported language is only logged; synthesis still goes ahead.
    if (langResult == TextToSpeech.LANG_NOT_SUPPORTED || langResult == TextToSpeech.LANG_MISSING_DATA) {
      Log.w("ReactNativeKookit", "Language not supported by TTS engine: $language, proceeding anyway")
    }

    // Set voice if specified
    if (voiceId != null) {
      // A voiceId matching no voice name is ignored, leaving the current voice.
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
    // A random name keeps concurrent calls from writing the same file.
    val outputFile = File(cacheDir, "tts_${UUID.randomUUID()}.wav")

    // Generate unique utterance ID for tracking
    val utteranceId = java.util.UUID.randomUUID().toString()

    // Synthesize to file
    val synthesisDeferred = kotlinx.coroutines.CompletableDeferred<String>()
    withContext(kotlinx.coroutines.Dispatchers.Main) {
      SynthesizeToFileJob(kookitModule, text, outputFile, utteranceId, synthesisDeferred)
    }
    val result = synthesisDeferred.await()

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
