// Stand-in for the VK SDK's VKScheduler: the executor its network work runs on.
package com.vk.api.sdk

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object VKScheduler {
    val networkExecutor: ExecutorService by lazy { Executors.newCachedThreadPool() }
}
