package unlock.model;

/**
 * Names the sign-in service and is passed to UnlockCallback.onSignUpSucceeded.
 */
public enum  AuthProvider {
    VK,
    GOOGLE
}
