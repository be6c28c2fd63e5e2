/*
 * Builds the JSON for a box component of a flex message. A caller gets a Builder from newBuilder
 * with the required layout and contents, sets any of spacing, margin, action and flex, and calls
 * build, which copies the builder's fields into a new component. toJsonObject starts from the
 * parent's JSON and adds each field, writing flex only when it differs from the -1 the builder
 * starts with.
 */
package com.linecorp.linesdk.message.flex.component;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linesdk.message.flex.action.Action;
import com.linecorp.linesdk.utils.JSONUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlexBoxComponent extends FlexMessageComponent {

    @NonNull
    private Layout layout;

    @Nullable
    private Margin spacing;

    @Nullable
    private Margin margin;

    @NonNull
    private List<FlexMessageComponent> contents;

    @Nullable
    private Action action;

    @Nullable
    private int flex;

    private FlexBoxComponent() {
        super(Type.BOX);
    }

    private FlexBoxComponent(@NonNull Builder builder) {
        this();
        this.layout = builder.layout;
        // The contents list is stored as passed to newBuilder, not copied, so later changes to
        // that list show up in the JSON.
        this.contents = builder.contents;
        this.flex = builder.flex;
        this.spacing = builder.spacing;
        this.margin = builder.margin;
        this.action = builder.action;
    }

    public static Builder newBuilder(@NonNull Layout layout, @NonNull List<FlexMessageComponent> contents) {
        return new Builder(layout, contents);
    }

    @NonNull
    @Override
    public JSONObject toJsonObject() throws JSONException {
        // Starting from the parent's JSON keeps its fields, including the BOX type the private
        // constructor passes up.
        final JSONObject result = super.toJsonObject();
        JSONUtils.put(result, "layout", layout);
        // Contents are written as an array, so the box's children are serialized in list order.
        JSONUtils.putArray(result, "contents", contents);
        JSONUtils.put(result, "spacing", spacing);
        JSONUtils.put(result, "margin", margin);
        JSONUtils.put(result, "action", action);

        // -1 means flex was never set
        if(flex != -1)
            result.put("flex",flex);

        return result;
    }

    public static final class Builder {


        @NonNull
        private Layout layout;

        @NonNull
        private List<FlexMessageComponent> contents;

        @Nullable
        private Margin spacing;

        @Nullable
        private Margin margin;

        @Nullable
        private Action action;

        /**
         * Starts at -1 so an unset flex is left out of the JSON; setFlex(-1) has the same effect,
         * while setFlex(0) writes "flex": 0.
         */
        private int flex = -1;

        private Builder(@NonNull Layout layout, @NonNull List<FlexMessageComponent> contents) {
            this.layout = layout;
            this.contents = contents;
        }

        public Builder setFlex(int flex) {
            this.flex = flex;
            return this;
        }

        public Builder setSpacing(@Nullable Margin spacing) {
            this.spacing = spacing;
            return this;
        }

        public Builder setMargin(@Nullable Margin margin) {
            this.margin = margin;
            return this;
        }

        public Builder setAction(@Nullable Action action) {
            this.action = action;
            return this;
        }

        public FlexBoxComponent build() {
            return new FlexBoxComponent(this);
        }
    }
}
