// Stand-in for the LINE SDK's flex-message component base (the LINE SDK is not served here):
// the component's type, and the layout and margin values that boxes use.
package com.linecorp.linesdk.message.flex.component;

import com.linecorp.linesdk.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FlexMessageComponent implements JSONUtils.Jsonable {

    public enum Type { BOX }

    public enum Layout { VERTICAL, HORIZONTAL, BASELINE }

    public enum Margin { NONE, XS, SM, MD, LG, XL, XXL }

    private final Type type;

    protected FlexMessageComponent(Type type) {
        this.type = type;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        final JSONObject result = new JSONObject();
        JSONUtils.put(result, "type", type);
        return result;
    }
}
