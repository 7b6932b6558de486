package com.jalneto.cbeebies.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jalneto.cbeebies.R;
import com.jalneto.cbeebies.preferences.UserPreferencesManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app language: English (en), Spanish (es) or Portuguese (pt), stored with the region number
 * that goes with it, and what follows the language (locale, web pages, timer images).
 */
public class LanguageUtils {

    private static final String ENGLISH = "en";
    private static final String SPANISH = "es";
    private static final String PORTUGUESE = "pt";

    public static void setEnglish(Context context, int region) {
        setLanguage(context, ENGLISH, region);
    }

    public static void setSpanish(Context context, int region) {
        setLanguage(context, SPANISH, region);
    }

    public static void setPortuguese(Context context, int region) {
        setLanguage(context, PORTUGUESE, region);
    }

    private static void setLanguage(Context context, String language, int region) {
        UserPreferencesManager.setLanguage(context, language, region);
        applyLocale(context);
    }

    /**
     * Returns the stored language code, or the language of the context's locale when none is
     * stored yet.
     */
    public static String getLanguage(Context context) {
        String language = UserPreferencesManager.getLanguage(context);
        return language != null ? language : context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Applies the stored language, in the stored country, as the locale of the context's
     * resources. Nothing changes while no language is stored or without a context.
     */
    public static void applyLocale(Context context) {
        if (context == null) {
            return;
        }
        String language = UserPreferencesManager.getLanguage(context);
        if (language == null) {
            return;
        }
        String country = UserPreferencesManager.getCountryCode(context);
        Locale locale = new Locale(language, country != null ? country : "");
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Returns the English name of the country with the given ISO 3166 code, null for an unknown
     * code.
     */
    public static String getCountryName(Context context, String countryCode) {
        if (countryCode == null || !Arrays.asList(Locale.getISOCountries()).contains(countryCode)) {
            return null;
        }
        return new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);
    }

    public static String getAboutUrl(Context context) {
        return "https://app.example/" + getPagePrefix(context) + "-about";
    }

    public static String getArticlesUrl(Context context) {
        return "https://app.example/" + getPagePrefix(context) + "-articles";
    }

    /**
     * The web pages come per language, named like the "us-terms" page for English.
     */
    private static String getPagePrefix(Context context) {
        switch (getLanguage(context)) {
            case SPANISH:
                return "es";
            case PORTUGUESE:
                return "pt";
            default:
                return "us";
        }
    }

    public static int getSleepTimerImage(Context context) {
        switch (getLanguage(context)) {
            case SPANISH:
                return R.drawable.img_timer_sleep_es;
            case PORTUGUESE:
                return R.drawable.img_timer_sleep_pt;
            default:
                return R.drawable.img_timer_sleep_en;
        }
    }

    public static int getEatTimerImage(Context context) {
        switch (getLanguage(context)) {
            case SPANISH:
                return R.drawable.img_timer_eat_es;
            case PORTUGUESE:
                return R.drawable.img_timer_eat_pt;
            default:
                return R.drawable.img_timer_eat_en;
        }
    }

    public static int getStudyTimerImage(Context context) {
        switch (getLanguage(context)) {
            case SPANISH:
                return R.drawable.img_timer_study_es;
            case PORTUGUESE:
                return R.drawable.img_timer_study_pt;
            default:
                return R.drawable.img_timer_study_en;
        }
    }
}
