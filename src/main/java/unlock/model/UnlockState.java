/*
 * Of the three states, the gallery click listeners route only REWARDED_AD differently.
 */
package unlock.model;

public enum UnlockState {
    REWARDED_AD,
    PREMIUM,
    NOT_LOCKED
}
