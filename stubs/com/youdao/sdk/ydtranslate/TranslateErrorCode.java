// Stand-in for the Youdao translation SDK's error codes: the ones this stand-in gives.
package com.youdao.sdk.ydtranslate;

public enum TranslateErrorCode {
    /** The languages differ, and no translation server is reachable here. */
    NO_SERVER,
    /** The text to translate is empty. */
    INPUT_EMPTY
}
