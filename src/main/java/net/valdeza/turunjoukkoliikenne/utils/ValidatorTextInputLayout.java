/*
 * Adds no behaviour to TextInputLayout; it only gives the validators a type of their own, and it
 * is built from layout attributes.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Text input layout that the field validators take as their argument. It reads its text through
 * getEditText and shows the validators' messages through setError.
 */
public class ValidatorTextInputLayout extends TextInputLayout {

    public ValidatorTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
