package com.evvinex.caredroid

/**
 * Holder for the [CareDroidApplication] instance
 */
object ContextHolder {
    /**
     * Volatile so a value assigned on one thread is seen by readers on other threads.
     */
    @Volatile
    lateinit var application: CareDroidApplication
}
