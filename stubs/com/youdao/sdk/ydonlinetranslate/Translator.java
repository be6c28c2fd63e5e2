// Stand-in for the Youdao SDK's online translator. No translation server is here: an empty text gets
// an error; a lookup whose source and target language are the same answers with the text itself,
// any other gets an error.
package com.youdao.sdk.ydonlinetranslate;

import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;
import com.youdao.sdk.ydtranslate.TranslateParameters;

import java.util.Collections;

public class Translator {
    private final TranslateParameters parameters;

    private Translator(TranslateParameters parameters) {
        this.parameters = parameters;
    }

    public static Translator getInstance(TranslateParameters parameters) {
        return new Translator(parameters);
    }

    public void lookup(String input, String requestId, TranslateListener listener) {
        if (input == null || input.isEmpty()) {
            listener.onError(TranslateErrorCode.INPUT_EMPTY, requestId);
        } else if (parameters.from == parameters.to) {
            listener.onResult(new Translate(Collections.singletonList(input)), input, requestId);
        } else {
            listener.onError(TranslateErrorCode.NO_SERVER, requestId);
        }
    }
}
