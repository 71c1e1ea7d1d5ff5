// Stand-in for the Complexify password-strength library (co.taltevio.complexify_android), not served here. Scores
// the password typed in an EditText on every change: its entropy in bits (length x log2 of the size of the character
// sets it draws from), capped at 100. A password is valid when it has the minimum length, is not a common password
// (per the ban mode) and reaches the required complexity (REQUIRED_COMPLEXITY x the strength scale factor).
package co.taltevio.complexify_android;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import co.taltevio.complexify.ComplexifyBanMode;
import co.taltevio.complexify.ComplexityListener;

public class Complexify {

    public static final int MINIMUM_CHARS = 8;
    public static final double REQUIRED_COMPLEXITY = 45;
    private static final String[] BANNED = {"password", "password1", "passw0rd", "contrase\u00f1a", "123456", "12345678",
            "123456789", "1234567890", "87654321", "11111111", "00000000", "qwerty", "qwertyuiop", "asdfghjk",
            "abc12345", "abcd1234", "iloveyou", "letmein", "welcome", "sunshine", "princess", "football",
            "baseball", "dragon", "monkey", "trustno1", "superman", "12341234", "aaaaaaaa", "qwerty123"};

    private final ComplexityListener listener;
    private double strengthScaleFactor = 1;
    private ComplexifyBanMode banMode = ComplexifyBanMode.STRICT;

    public Complexify(EditText editText, ComplexityListener listener) {
        this.listener = listener;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                evaluate(s.toString());
            }
        });
    }

    /** Scales the required complexity: 0 requires none beyond length and ban list, 2 twice the default. */
    public void setStrengthScaleFactor(double factor) {
        strengthScaleFactor = factor;
    }

    public void setBanMode(ComplexifyBanMode mode) {
        banMode = mode;
    }

    private void evaluate(String password) {
        double complexity = isBanned(password) ? 0 : complexity(password);
        boolean valid = password.length() >= MINIMUM_CHARS && !isBanned(password)
                && complexity >= REQUIRED_COMPLEXITY * strengthScaleFactor;
        listener.onSuccess(valid, complexity);
    }

    private static double complexity(String password) {
        boolean lower = false, upper = false, digit = false, symbol = false, other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= 'a' && c <= 'z') lower = true;
            else if (c >= 'A' && c <= 'Z') upper = true;
            else if (c >= '0' && c <= '9') digit = true;
            else if (c >= ' ' && c <= '~') symbol = true;
            else other = true;
        }
        int pool = (lower ? 26 : 0) + (upper ? 26 : 0) + (digit ? 10 : 0) + (symbol ? 33 : 0) + (other ? 100 : 0);
        if (pool == 0) return 0;
        double bits = password.length() * Math.log(pool) / Math.log(2);
        return Math.min(100, bits);
    }

    private boolean isBanned(String password) {
        String p = password.toLowerCase();
        if (p.isEmpty()) return false;
        for (String banned : BANNED) {
            if (banMode == ComplexifyBanMode.LOOSE ? banned.equals(p) : banned.contains(p)) return true;
        }
        return false;
    }
}
