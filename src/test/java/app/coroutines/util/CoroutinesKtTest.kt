/*
 * Tests the coroutine helpers of app.coroutines.util directly, without Android. It covers scope
 * and job builders, the routing of exceptions to a handler or the thread, resuming a continuation
 * with a deferred's outcome in a given mode, reading bounded longs from system properties, and two
 * HTTP helpers. Each test checks returned values, run order, and which exception objects arrive
 * where.
 */
package app.coroutines.util

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CoroutinesKtTest {
    @Test
    fun buildersRunInScopeAndReturnResults() {
        // A scope built from an empty context still gets a Job, which serves as the parent below.
        val scope = coroutineScopeOf(EmptyCoroutineContext)
        val parent = scope.coroutineContext[Job]!!
        val ran = mutableListOf<String>()
        // Lazy start: the coroutine is not active until awaited, yet it is already a child of the
        // parent.
        val lazy = launchCoroutine(scope, start = CoroutineStart.LAZY) { ran += "lazy"; 7 }
        assertFalse(lazy.isActive)
        val job = createLazyOrDefault(scope) { ran += "launched" }
        assertTrue(lazy in parent.children.toList())
        // join runs the default-started job first. await then starts the lazy one, so the order is
        // launched then lazy, and 7 times 6 gives 42.
        assertEquals(42, runBlockingLoop { job.join(); lazy.await() * 6 })
        assertEquals(listOf("launched", "lazy"), ran)
        // a job already in the context is kept
        assertSame(parent, coroutineScopeOf(parent).coroutineContext[Job])
        // runBlockingLoop rethrows the exception its block threw.
        val failure = runCatching { runBlockingLoop<Int> { throw IllegalStateException("boom") } }
        assertEquals("boom", failure.exceptionOrNull()!!.message)
        var cause: Throwable? = null
        // The callback given to produceChannel receives the very exception the job completes with.
        newJob(parent).apply { produceChannel { cause = it }; completeExceptionally(failure.exceptionOrNull()!!) }
        assertSame(failure.exceptionOrNull(), cause)
    }

    @Test
    fun exceptionsGoToTheHandlerOrTheThread() {
        val seen = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val saved = thread.uncaughtExceptionHandler
        // The thread's handler is swapped for a collector and restored in finally, so later tests
        // keep the original.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen += e }
        try {
            val boom = RuntimeException("boom")
            // With a handler in the context, boom goes to that handler. The wrapper here lets the
            // assert tell this route apart.
            handleCoroutineException(CoroutineExceptionHandler { _, e -> seen += IllegalStateException(e) }, boom)
            // With no handler, boom reaches the thread's uncaught-exception handler unchanged.
            handleCoroutineException(EmptyCoroutineContext, boom)
            // When the handler itself throws, the thread gets a throwable whose cause is that
            // ArithmeticException, with boom attached as suppressed.
            handleCoroutineException(CoroutineExceptionHandler { _, _ -> throw ArithmeticException() }, boom)
            assertSame(boom, seen[0].cause)
            assertSame(boom, seen[1])
            assertTrue(seen[2].cause is ArithmeticException && seen[2].suppressed.single() === boom)
        } finally {
            thread.uncaughtExceptionHandler = saved
        }
    }

    @Test
    fun resumeWithModeResumesWithTheTaskResult() {
        val results = mutableListOf<Result<Int>>()
        val threadValue = ThreadLocal<String>()
        // While the continuation runs, the element sets the thread value to "in". It returns the
        // old value, which restore puts back.
        val element = object : ThreadContextElement<String?> {
            override val key = object : CoroutineContext.Key<ThreadContextElement<String?>> {}
            override fun updateThreadContext(context: CoroutineContext) = threadValue.get().also { threadValue.set("in") }
            override fun restoreThreadContext(context: CoroutineContext, oldState: String?) = threadValue.set(oldState)
        }
        val continuation = Continuation<Int>(element) { results += it; assertEquals("in", threadValue.get()) }
        // Mode 2 resumes with the value 5 under the element's thread context. Afterwards the
        // thread value is null again.
        resumeWithMode(CompletableDeferred(5), continuation, 2)
        assertEquals(null, threadValue.get())
        val failed = CompletableDeferred<Int>().apply { completeExceptionally(ArithmeticException()) }
        // A failed deferred resumes the continuation with a failure Result in mode 0.
        resumeWithMode(failed, Continuation<Int>(EmptyCoroutineContext) { results += it }, 0)
        assertEquals(5, results[0].getOrNull())
        assertTrue(results[1].exceptionOrNull() is ArithmeticException)
        // Mode 3 is rejected with the message "Invalid mode 3".
        assertEquals("Invalid mode 3", runCatching { resumeWithMode(failed, continuation, 3) }.exceptionOrNull()!!.message)
    }

    @Test
    fun systemPropertiesUrlsAndMethods() {
        System.setProperty("parts.test.n", "12")
        // The value 12 lies within 1..20, so it is returned. A missing property gives the default
        // 3, even though 3 is below the minimum of 5.
        assertEquals(12L, readSystemLong("parts.test.n", 3, 1, 20))
        assertEquals(3L, readSystemLong("parts.test.missing", 3, 5, 20))
        // A value above the maximum, or one that is not a number, throws IllegalStateException.
        assertTrue(runCatching { readSystemLong("parts.test.n", 3, 1, 10) }.exceptionOrNull() is IllegalStateException)
        System.setProperty("parts.test.n", "x")
        assertTrue(runCatching { readSystemLong("parts.test.n", 3, 1, 10) }.exceptionOrNull() is IllegalStateException)
        // urlWithQuery keeps only the path and the encoded query: the space becomes %20, and with
        // no query only the path remains.
        assertEquals("/a/b?c=1%202", "http://127.0.0.1/a/b?c=1 2".toHttpUrl().urlWithQuery())
        assertEquals("/a", "http://127.0.0.1/a".toHttpUrl().urlWithQuery())
        // The check is case-sensitive: only uppercase GET and HEAD count as idempotent, so
        // lowercase "get" is treated as non-idempotent.
        assertEquals(listOf(false, false, true, true), listOf("GET", "HEAD", "get", "POST").map { it.isNonIdempotentMethod() })
    }
}
