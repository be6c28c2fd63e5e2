// Stand-in for the Youdao translation SDK's lookup listener.
package com.youdao.sdk.ydtranslate;

import java.util.List;

public interface TranslateListener {
    void onResult(List<Translate> results, List<String> translations, List<TranslateErrorCode> errorCodes, String requestId);

    void onResult(Translate translate, String query, String requestId);

    void onError(TranslateErrorCode errorCode, String requestId);
}
