package com.prirara.finger.gp.utils;

import android.content.Context;
import android.widget.Toast;

import com.prirara.finger.gp.R;

import java.util.regex.Pattern;

/**
 * Checks a mobile number before an SMS code is asked for it: eleven digits starting with 1.
 */
public class PhoneValidator {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * True for a valid number; otherwise tells the user why and returns false.
     */
    public static boolean checkPhoneNumber(Context context, String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            Toast.makeText(context, R.string.user_system_telnumber_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!MOBILE.matcher(phone.trim()).matches()) {
            Toast.makeText(context, R.string.user_system_telnumber_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
