/*
 * Maps fragments of chosen-activity class names to readable share-target labels for
 * SharesheetReceiver. linkedMapOf keeps insertion order, so specific entries are checked before
 * broader prefixes.
 */
@file:JvmName("SharesheetReceiverKt")

package com.evvinex.caredroid.careapp.receiver

val simpleNamesMap = linkedMapOf(
        Pair("com.google.android.gm.ComposeActivityGmailExternal", "Email"),
        Pair("com.google.android.apps.messaging", "Message"),
        Pair("com.facebook.messenger", "Facebook Messenger"),
        Pair("com.facebook", "Facebook"),
        Pair("com.twitter", "Twitter"),
        Pair("com.whatsapp", "WhatsApp"),
        Pair("com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity", "Clipboard")
)
