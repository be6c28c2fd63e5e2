// Stand-in for the Youdao translation SDK's lookup parameters.
package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.app.Language;

public class TranslateParameters {
    public final String source;
    public final Language from, to;

    private TranslateParameters(Builder builder) {
        source = builder.source;
        from = builder.from;
        to = builder.to;
    }

    public static class Builder {
        private String source;
        private Language from, to;

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder from(Language from) {
            this.from = from;
            return this;
        }

        public Builder to(Language to) {
            this.to = to;
            return this;
        }

        public TranslateParameters build() {
            return new TranslateParameters(this);
        }
    }
}
