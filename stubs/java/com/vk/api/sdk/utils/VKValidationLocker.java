// Stand-in for the VK SDK's VKValidationLocker: an API call waiting for a captcha or confirmation
// answer waits on it; signal() releases it once the prompt has its answer.
package com.vk.api.sdk.utils;

public final class VKValidationLocker {
    private static final Object LOCK = new Object();

    private VKValidationLocker() {}

    public static void signal() {
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }
}
