// Stand-in for the Complexify password-strength library (co.taltevio.complexify), not served here.
package co.taltevio.complexify;

public interface ComplexityListener {
    /** After each change of the password: whether it is acceptable, and its complexity from 0 to 100. */
    void onSuccess(boolean valid, double complexity);
}
