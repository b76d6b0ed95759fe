package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

/**
 * The presenter itself, seen as the emitter of its card configs.
 */
fun <T : CardConfigEmitter> T.getCardConfigEmitter(): T = this
