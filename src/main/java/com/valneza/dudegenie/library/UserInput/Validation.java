package com.valneza.dudegenie.library.UserInput;

import android.widget.EditText;

/**
 * Checks on what the user typed into a form field.
 */
public class Validation {

    private static final String REQUIRED_MSG = "required";

    /**
     * False, with an error shown on the field, when the field is empty or only spaces.
     */
    public static boolean hasText(EditText editText) {
        editText.setError(null);
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
