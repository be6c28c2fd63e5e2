// Stand-in for the Youdao translation SDK's languages: only those its caller names.
package com.youdao.sdk.app;

public enum Language {
    AUTO("自动"), CHINESE("中文");

    final String name;

    Language(String name) {
        this.name = name;
    }
}
