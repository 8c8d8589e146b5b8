package app.coroutines.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl

/**
 * parent defaults to null, which gives a job with no parent.
 */
fun newJob(parent: Job? = null): CompletableJob = Job(parent)

fun <T> launchCoroutine(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    function: suspend CoroutineScope.() -> T
): Deferred<T> {
    // The lazy start mode builds a coroutine that waits to be started; every other mode starts it
    // with function in the scope's context plus context.
    return scope.async(context, start, function)
}

/**
 * When the context has no CoroutineExceptionHandler, the exception goes straight to the current
 * thread's uncaught exception handler.
 */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    try {
        context[CoroutineExceptionHandler]?.let {
            // The return is reached only if the handler finishes without throwing, so the thread's
            // handler is skipped in that case.
            it.handleException(context, exception)
            return
        }
    } catch (throwable: Throwable) {
        // keep the original exception attached when the handler itself fails
        val error = if (exception === throwable) exception
        else RuntimeException("Exception while trying to handle coroutine exception", throwable)
            .apply { addSuppressed(exception) }
        Thread.currentThread().let { it.uncaughtExceptionHandler?.uncaughtException(it, error) }
        return
    }
    Thread.currentThread().let { it.uncaughtExceptionHandler?.uncaughtException(it, exception) }
}

fun createLazyOrDefault(
    scope: CoroutineScope,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    function: suspend CoroutineScope.() -> Unit
): Job = scope.launch(context, start, function)

@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
fun <T> resumeWithMode(task: Deferred<T>, continuation: Continuation<in T>, mode: Int) {
    // A failed task carries its failure. Any other completed task is unwrapped to its value.
    val exception = task.getCompletionExceptionOrNull()
    val result: Result<T> =
        if (exception != null) Result.failure(exception) else Result.success(task.getCompleted())
    // Modes 0, 1 and 2 are accepted. Any other mode throws IllegalStateException.
    when (mode) {
        0 -> continuation.resumeWith(result)
        1 -> continuation.intercepted().resumeWith(result)
        2 -> {
            // resume here, undispatched, inside the thread context of the continuation
            val context = continuation.context
            @Suppress("UNCHECKED_CAST")
            val elements = context.fold(listOf<ThreadContextElement<Any?>>()) { list, element ->
                if (element is ThreadContextElement<*>) list + (element as ThreadContextElement<Any?>) else list }
            val countOrElement = elements.map { it.updateThreadContext(context) }
            try {
                continuation.resumeWith(result)
            } finally {
                elements.indices.reversed().forEach { elements[it].restoreThreadContext(context, countOrElement[it]) }
            }
        }
        else -> error("Invalid mode $mode")
    }
}

fun <T> runBlockingLoop(context: CoroutineContext = EmptyCoroutineContext, function: suspend CoroutineScope.() -> T): T =
    // Runs an event loop on this thread until the coroutine completes, then returns its result or
    // throws its failure. An interrupt of the waiting thread cancels the coroutine.
    runBlocking(context, function)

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

public fun coroutineScopeOf(context: CoroutineContext): CoroutineScope {
    // A job is added only when the context has none under Job. An existing one is kept.
    return CoroutineScope(
        if (context[Job]!=null) context
        else context + newJob()

    )
}

internal fun Any.classSimpleName(): String = javaClass.simpleName
/**
 * Uses the identity hash, so an overridden hashCode has no effect.
 */
internal fun Any.identityHexString(): String = Integer.toHexString(System.identityHashCode(this))

@OptIn(InternalCoroutinesApi::class)
fun Job.produceChannel(
    start: Boolean = false,
    atomic: Boolean = true,
    onCompletion: (Throwable?) -> Unit
): DisposableHandle = invokeOnCompletion(start, atomic, onCompletion)

internal fun isRunning(state: Int): Boolean = state == 1

/**
 * The comparison is case-sensitive, so "get" counts as non-idempotent, and so does every method
 * other than GET and HEAD.
 */
fun String.isNonIdempotentMethod(): Boolean = this != "GET" && this != "HEAD"

fun HttpUrl.urlWithQuery(): String {
    val path = encodedPath
    val extraQuery: String? = encodedQuery
    // For example, path "/a" with query "b=1" gives "/a?b=1".
    return if (extraQuery != null)
        "$path?$extraQuery"
    else
        path
}

/**
 * Failures from interception or dispatch go to continuation.
 */
internal fun Continuation<Unit>.resumeCancellableWith(
    continuation: Continuation<*>
) {
    try {
        val result = this.intercepted()
        result.resumeWith(Result.success(Unit))
    } catch (t: Throwable) {
        continuation.resumeWith(Result.failure(t))
    }
}

internal fun Continuation<*>.toStringSafe(): String {
    return runCatching { "$this@${identityHexString()}" }
        .getOrElse { "${javaClass.name}@${identityHexString()}" }
}


internal fun <T> Result<T>.toResultOrFailure(): Any? {
    val exception = exceptionOrNull()
    // A failure stays a Result holding it. A success holding null returns null, just as getOrNull does.
    return if (exception != null) Result.failure<T>(exception) else getOrNull()
}
