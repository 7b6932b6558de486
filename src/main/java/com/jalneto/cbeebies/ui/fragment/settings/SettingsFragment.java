/*
 * Builds the settings screen from the settings XML, then adds a language category and a legal
 * category in code. Each entry built in code only carries an Intent with a custom action string,
 * so whichever activity handles that action does the work when the entry is tapped. Language
 * entries also carry a region number under "extra_region". The pair of languages offered depends
 * on the stored region. In onCreate the locale call comes first, then the XML is inflated and its
 * first entry may be removed, and only then are the code-built categories appended.
 */
package com.jalneto.cbeebies.ui.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;
import com.jalneto.cbeebies.utils.LanguageUtils;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Both the action and the region number travel in the Intent. For example, tapping English in
     * the region 1/2 group sends the English action with extra_region 2.
     */
    private Intent buildRegionIntent(String action, int region) {
        return new Intent(action).putExtra("extra_region",
                                           region);
    }

    private void addLanguageSection() {
        PreferenceCategory category =
                new PreferenceCategory(getActivity());
        category.setKey("language");
        category.setTitle(R.string.settings_language);

        // The category is attached to the screen before any children are added, so the children
        // join a group that is already part of the screen's hierarchy.
        getPreferenceScreen().addPreference(category);

        // A null result, for a region outside 1 to 6, leaves the category on screen with only its
        // title and no entries.
        Preference[] preferences = buildLanguagePreferences();
        if (preferences != null) {
            for (Preference preference : preferences) {
                category.addPreference(preference);
            }
        }
    }

    private Preference[] buildLanguagePreferences() {
        Preference language1 = new Preference(getActivity());
        Preference language2 = new Preference(getActivity());
        // Regions are paired: 1 or 2 gives Spanish (1) and English (2), 3 or 4 gives Spanish (3)
        // and Portuguese (4), and 5 or 6 gives Portuguese (5) and English (6). For example, stored
        // region 4 yields Spanish carrying 3 and Portuguese carrying 4.
        switch (UserPreferencesManager.getRegion(getActivity())) {
            case 1:
            case 2:
                language1.setTitle(R.string.settings_language_spanish);
                language1.setIntent(buildRegionIntent(
                        "com.jalneto.cbeebies.settings.language.spanish",
                        1)
                );
                language2.setTitle(R.string.settings_language_english);
                language2.setIntent(buildRegionIntent(
                        "com.jalneto.cbeebies.settings.language.english",
                        2)
                );
                return new Preference[] {language1, language2};

            case 3:
            case 4:
                language1.setTitle(R.string.settings_language_spanish);
                language1.setIntent(buildRegionIntent(
                        "com.jalneto.cbeebies.settings.language.spanish",
                        3)
                );
                language2.setTitle(R.string.settings_language_portuguese);
                language2.setIntent(buildRegionIntent(
                        "com.jalneto.cbeebies.settings.language.portuguese",
                        4)
                );
                return new Preference[] {language1, language2};

            case 5:
            case 6:
                language1.setTitle(R.string.settings_language_portuguese);
                language1.setIntent(buildRegionIntent(
                        "com.jalneto.cbeebies.settings.language.portuguese",
                        5)
                );
                language2.setTitle(R.string.settings_language_english);
                language2.setIntent(buildRegionIntent(
                        "com.jalneto.cbeebies.settings.language.english",
                        6)
                );
                return new Preference[] {language1, language2};
        }

        // Any other region value, such as 0, falls through to here.
        return null;
    }

    private void addLegalSection() {
        PreferenceCategory category =
                new PreferenceCategory(getActivity());
        category.setKey("legal");
        category.setTitle(R.string.settings_legal);

        getPreferenceScreen().addPreference(category);

        // Neither legal entry has a key; they act only by starting their action Intents.
        Preference termsOfUse = new Preference(getActivity());
        termsOfUse.setTitle(R.string.settings_legal_terms_of_use);
        termsOfUse.setIntent(
                new Intent("com.jalneto.cbeebies.settings.termsofuse")
        );
        Preference privacyPolice = new Preference(getActivity());
        privacyPolice.setTitle(R.string.settings_legal_privacy_police);
        privacyPolice.setIntent(
                new Intent("com.jalneto.cbeebies.settings.privacypolice")
        );

        category.addPreference(termsOfUse);
        category.addPreference(privacyPolice);
    }

    @SuppressWarnings("deprecation")
    private void removeFirstPreference() {
        // This relies on the XML screen's first item being a PreferenceCategory with at least one
        // child. A different first item makes the cast throw, and an empty category has no child
        // 0.
        PreferenceCategory preferenceCategory = (PreferenceCategory)
                getPreferenceScreen().getPreference(0);
        preferenceCategory.removePreference(
                preferenceCategory.getPreference(0)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the XML is inflated and before any title is set in code.
        LanguageUtils.applyLocale(getActivity());

        addPreferencesFromResource(R.xml.settings);

        // The stored user flag alone decides whether the first XML entry is dropped.
        if (UserPreferencesManager.isFirstSettingHidden(getActivity())) {
            removeFirstPreference();
        }

        addLanguageSection();
        addLegalSection();
    }

}
