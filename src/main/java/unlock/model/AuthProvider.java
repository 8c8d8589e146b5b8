package unlock.model;

/**
 * Names the sign-in service and is passed to UnlockCallback.onUnlockAttempt.
 */
public enum  AuthProvider {
    VK,
    GOOGLE
}
