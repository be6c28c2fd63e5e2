/*
 * Robolectric tests for SDK helpers. One checks the exact JSON that a nested flex box builder
 * emits. The other round-trips a date and an enum, each followed by a null, through one Parcel,
 * then checks the null-default helper.
 */
package com.linecorp.linesdk;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.linecorp.linesdk.message.flex.component.FlexBoxComponent;
import com.linecorp.linesdk.message.flex.component.FlexMessageComponent.Layout;
import com.linecorp.linesdk.message.flex.component.FlexMessageComponent.Margin;
import com.linecorp.linesdk.utils.ObjectUtils;
import com.linecorp.linesdk.utils.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineHelpersTest {

    @Test
    public void flexBoxJson() throws Exception {
        FlexBoxComponent inner = FlexBoxComponent.newBuilder(Layout.HORIZONTAL, new ArrayList<>()).build();
        // The expected string fixes the key order as type, layout, contents, spacing, flex; the
        // inner box set neither spacing nor flex, so those keys are absent there, and Margin.MD
        // serializes as "md".
        assertEquals("{\"type\":\"box\",\"layout\":\"vertical\",\"contents\":[{\"type\":\"box\",\"layout\":\"horizontal\",\"contents\":[]}],\"spacing\":\"md\",\"flex\":2}",
                FlexBoxComponent.newBuilder(Layout.VERTICAL, Arrays.asList(inner)).setSpacing(Margin.MD).setFlex(2).build().toJsonObject().toString());
    }

    @Test
    public void parcelAndObjectHelpers() {
        Parcel p = Parcel.obtain();
        Date d = new Date(1234567890L);
        // A Parcel is one sequential buffer, so the reads below must match these writes in kind
        // and order; the null writes check that absence comes back as null.
        ParcelUtils.writeDate(p, d);
        ParcelUtils.writeDate(p, null);
        ParcelUtils.writeEnum(p, TimeUnit.SECONDS);
        ParcelUtils.writeEnum(p, null);
        // Rewinds to the start so the reads see the four values in write order.
        p.setDataPosition(0);
        assertEquals(d, ParcelUtils.readDate(p));
        assertNull(ParcelUtils.readDate(p));
        assertEquals(TimeUnit.SECONDS, ParcelUtils.readEnum(p, TimeUnit.class));
        assertNull(ParcelUtils.readEnum(p, TimeUnit.class));
        // After recycle the parcel returns to the pool and must not be touched again.
        p.recycle();
        // defaultIfNull gives its first argument unless that is null, then the second.
        assertEquals("a", ObjectUtils.defaultIfNull("a", "b"));
        assertEquals("b", ObjectUtils.defaultIfNull(null, "b"));
    }
}
