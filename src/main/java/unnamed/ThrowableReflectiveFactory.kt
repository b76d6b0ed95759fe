package unnamed

import java.lang.reflect.Constructor

// id selects which constructor shape is used to wrap the cause.
class ThrowableReflectiveFactory(@JvmField val id: Int, @JvmField val constructor: Any) : (Throwable) -> Throwable? {
    /**
     * Returns a new throwable of the constructor's class that carries cause, or null when
     * construction fails.
     */
    override fun invoke(cause: Throwable): Throwable? {
        // Ids outside 0..3 throw before the try, so they are never turned into null.
        if (id !in 0..3) throw NullPointerException()
        val constructor = this.constructor as Constructor<*>
        // Any failure while creating the throwable yields null.
        return try {
            when (id) {
                // Id 0 expects a (String, Throwable) constructor, 1 expects (Throwable), 2 expects
                // (String), and 3 expects no arguments.
                0 -> constructor.newInstance(cause.message, cause) as Throwable
                1 -> constructor.newInstance(cause) as Throwable
                // initCause throws if a cause is already set; the catch then turns this into null.
                2 -> (constructor.newInstance(cause.message) as Throwable).also { it.initCause(cause) }
                else -> (constructor.newInstance() as Throwable).also { it.initCause(cause) }
            }
        } catch (e: Throwable) {
            null
        }
    }
}
