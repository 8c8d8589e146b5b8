package app.coroutines.util

import d.a.a.e
import d.a.a0
import d.a.b0
import d.a.b1
import d.a.b_2
import d.a.d_2
import d.a.e1
import d.a.f0
import d.a.g0
import d.a.h1
import d.a.i0
import d.a.i1
import d.a.j0
import d.a.j1
import d.a.k0
import d.a.l0
import d.a.m0
import d.a.p0
import d.a.q
import d.a.q1
import d.a.r
import d.a.s1
import d.a.w
import d.a.w0
import d.a.z
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CoroutineExceptionHandler
import java.util.concurrent.locks.LockSupport

/**
 * parent defaults to null, which gives a job with no parent.
 */
fun newJob(parent: b1? = null): q = e1(parent)

fun <T> launchCoroutine(
    scope: a0,
    context: CoroutineContext = EmptyCoroutineContext,
    start: b0 = b0.DEFAULT,
    function: suspend a0.() -> T
): f0<T> {
    val newContext = w.a(scope, context)
    // The lazy start mode builds a different class from every other mode. Both are then started
    // through P with the same start value.
    val coroutine = if (start == b0.LAZY) i1(newContext, function) else g0<T>(newContext, true)
    coroutine.P(start, coroutine, function)
    return coroutine
}

/**
 * When the context has no CoroutineExceptionHandler, the exception goes straight to z.a.
 */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    try {
        context[CoroutineExceptionHandler]?.let {
            // The return is reached only if the handler finishes without throwing, so z.a is
            // skipped in that case.
            it.handleException(context, exception)
            return
        }
    } catch (throwable: Throwable) {
        // keep the original exception attached when the handler itself fails
        val error = if (exception === throwable) exception
        else RuntimeException("Exception while trying to handle coroutine exception", throwable)
            .apply { addSuppressed(exception) }
        z.a(context, error)
        return
    }
    z.a(context, exception)
}

fun createLazyOrDefault(
    scope: a0,
    context: CoroutineContext = EmptyCoroutineContext,
    start: b0 = b0.DEFAULT,
    function: suspend a0.() -> Unit
): b1 {
    val newContext = w.a(scope, context)
    val coroutine = if (start == b0.LAZY) j1(newContext, function) else q1(newContext, true)
    coroutine.P(start, coroutine, function)
    return coroutine
}

fun <T> resumeWithMode(task: k0<in T>, continuation: Continuation<in T>, mode: Int) {
    val state = task.f()
    // A state of type r carries the failure in its field a. Any other state is unwrapped through
    // d.
    val exception = (state as? r)?.a
    val result: Result<T> =
        if (exception != null) Result.failure(exception) else Result.success(task.d<T>(state))
    // Modes 0, 1 and 2 are accepted. Any other mode throws IllegalStateException.
    when (mode) {
        0 -> continuation.resumeWith(result)
        1 -> j0.a(continuation, result)
        2 -> {
            // resume inside the thread context of the dispatched continuation
            @Suppress("UNCHECKED_CAST")
            val dispatched = continuation as i0<T>
            val context = dispatched.context
            val countOrElement = d.a.a.a.b(context, dispatched.i)
            try {
                dispatched.k.resumeWith(result)
            } finally {
                d.a.a.a.a(context, countOrElement)
            }
        }
        else -> error("Invalid mode $mode")
    }
}

fun <T> runBlockingLoop(context: CoroutineContext = EmptyCoroutineContext, function: suspend a0.() -> T): T {
    val currentThread = Thread.currentThread()
    val contextInterceptor = context[ContinuationInterceptor]
    val eventLoop: p0?
    var newContext: CoroutineContext
    if (contextInterceptor == null) {
        // create or use private event loop if no dispatcher is specified
        eventLoop = s1.a()
        newContext = EmptyCoroutineContext + (context + eventLoop)
        if (newContext !== l0.a && newContext[ContinuationInterceptor] == null) {
            newContext += l0.a
        }
    } else {
        // take an existing thread-local event loop if present, but don't create one
        eventLoop = s1.a.get()
        newContext = EmptyCoroutineContext + context
        if (newContext !== l0.a && newContext[ContinuationInterceptor] == null) {
            newContext += l0.a
        }
    }
    val coroutine = d_2<T>(newContext, currentThread, eventLoop)
    coroutine.P(b0.DEFAULT, coroutine, function)
    coroutine.h?.I(false)
    try {
        while (true) {
            // The interrupt is handed to the coroutine and then rethrown, which ends the loop.
            if (Thread.interrupted()) throw InterruptedException().also { coroutine.j(it) }
            // With no event loop, the thread parks with no timeout until it is unparked.
            val parkNanos: Long = coroutine.h?.K() ?: Long.MAX_VALUE
            // note: coroutine could have already completed by now, so check before parking
            if (coroutine.u() !is w0) break
            LockSupport.parkNanos(coroutine, parkNanos)
        }
    } finally {
        // Always paired with the I(false) call made before the loop, even when the loop throws.
        coroutine.h?.D(false)
    }
    // now return result state of this coroutine
    val state = h1.a(coroutine.u())
    (state as? r)?.let { throw it.a }
    @Suppress("UNCHECKED_CAST")
    return state as T
}

/**
 * A property that is missing or unreadable because of a SecurityException yields default, and
 * default is not range-checked. A value that is non-numeric or outside min..max throws
 * IllegalStateException.
 */
fun readSystemLong(key: String, default: Long, min: Long, max: Long): Long {
    val value = readSystemProperty(key) ?: return default
    val parsed = value.toLongOrNull() ?: error("System property '$key' has unrecognized value '$value'")
    if (parsed !in min..max) error("System property '$key' should be in range $min..$max, but is '$parsed'")
    return parsed
}

fun readSystemProperty(key: String): String? =
    try { System.getProperty(key) } catch(e: SecurityException){ null }

/**
 * The range check runs before toInt and uses Int bounds, so the conversion can't overflow. With
 * the default min of 1, the value "0" throws.
 */
internal fun systemIntProp(propertyName: String, defaultValue: Int, minValue: Int = 1, maxValue: Int = Int.MAX_VALUE): Int =
    readSystemLong(propertyName, defaultValue.toLong(), minValue.toLong(), maxValue.toLong()).toInt()

internal fun systemLongProp(propertyName: String, defaultValue: Long, minValue: Long = 1, maxValue: Long = Long.MAX_VALUE): Long =
    readSystemLong(propertyName, defaultValue, minValue, maxValue)

public fun coroutineScopeOf(context: CoroutineContext): a0 {
    // A job is added only when the context has none under b1.c. An existing one is kept.
    return e(
        if (context[b1.c]!=null) context
        else context + newJob()

    )
}

internal fun Any.classSimpleName(): String = javaClass.simpleName
/**
 * Uses the identity hash, so an overridden hashCode has no effect.
 */
internal fun Any.identityHexString(): String = Integer.toHexString(System.identityHashCode(this))

fun b1.produceChannel(
    start: Boolean = false,
    atomic: Boolean = true,
    onCompletion: (Throwable?) -> Unit
): m0 = h(start, atomic, onCompletion)

internal fun isRunning(state: Int): Boolean = state == 1

/**
 * The comparison is case-sensitive, so "get" counts as non-idempotent, and so does every method
 * other than GET and HEAD.
 */
fun String.isNonIdempotentMethod(): Boolean = this != "GET" && this != "HEAD"

fun j.r.urlWithQuery(): String {
    val path = e()
    val extraQuery: String? = g()
    // For example, path "/a" with query "b=1" gives "/a?b=1".
    return if (extraQuery != null)
        "$path?$extraQuery"
    else
        path
}

/**
 * Failures from interception or dispatch go to continuation, which must be a b_2 or the cast
 * throws.
 */
internal fun Continuation<Unit>.resumeCancellableWith(
    continuation: Continuation<*>
) {
    try {
        val result = this.intercepted()
        j0.a(result, Result.success(Unit))
    } catch (t: Throwable) {
        (continuation as b_2<*>).resumeWith(Result.failure(t))
    }
}

internal fun Continuation<*>.toStringSafe(): String {
    return when(this) {
        is i0<*> -> toString()
        else -> runCatching { "$this@${identityHexString()}" }
            .getOrElse { "${javaClass.name}@${identityHexString()}" }
    }
}


internal fun <T> Result<T>.toResultOrFailure(): Any? {
    val exception = exceptionOrNull()
    // A success holding null returns null, just as getOrNull does.
    return if (exception != null) r(exception, false) else getOrNull()
}
