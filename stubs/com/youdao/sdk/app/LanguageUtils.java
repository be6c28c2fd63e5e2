// Stand-in for the Youdao translation SDK's language lookup by display name.
package com.youdao.sdk.app;

public class LanguageUtils {

    /** The language with that display name, null when there is none. */
    public static Language getLangByName(String name) {
        for (Language language : Language.values()) {
            if (language.name.equals(name)) return language;
        }
        return null;
    }
}
