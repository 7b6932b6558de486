/*
 * Applies the locale through LanguageUtils every time a subclass activity is created, right after
 * the superclass onCreate has run.
 */
package com.jalneto.cbeebies.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalneto.cbeebies.utils.LanguageUtils;

class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update the default language
        LanguageUtils.applyLocale(this);
    }
}
