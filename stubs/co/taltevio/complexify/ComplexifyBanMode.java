// Stand-in for the Complexify password-strength library (co.taltevio.complexify), not served here: how a password
// is matched against the list of common passwords.
package co.taltevio.complexify;

public enum ComplexifyBanMode {
    /** Bans a password that is a common password or any part of one. */
    STRICT,
    /** Bans only a password that is exactly a common password. */
    LOOSE
}
