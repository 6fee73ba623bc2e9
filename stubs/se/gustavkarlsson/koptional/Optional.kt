// Stand-in for koptional (se.gustavkarlsson:koptional), which no registry here serves: the
// Optional type with the members this app calls.
package se.gustavkarlsson.koptional

sealed class Optional<out T : Any> {
    abstract val value: T?

    val isPresent: Boolean get() = this is Present

    open operator fun component1(): T? = value

    inline fun ifPresent(block: (T) -> Unit): Optional<T> {
        value?.let(block)
        return this
    }

    inline fun ifAbsent(block: () -> Unit): Optional<T> {
        if (value == null) block()
        return this
    }
}

data class Present<out T : Any>(override val value: T) : Optional<T>()

object Absent : Optional<Nothing>() {
    override val value: Nothing? = null

    override fun toString() = "Absent"
}

fun <T : Any> optionalOf(value: T?): Optional<T> = if (value == null) Absent else Present(value)

fun <T : Any> T?.toOptional(): Optional<T> = optionalOf(this)
