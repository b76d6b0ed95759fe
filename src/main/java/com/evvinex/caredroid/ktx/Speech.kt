package com.evvinex.caredroid.ktx

import android.content.Context
import android.speech.SpeechRecognizer

/** Whether the device offers a speech recognition service (voice input). */
fun Context.isSpeechRecognitionSupported(): Boolean = SpeechRecognizer.isRecognitionAvailable(this)
