package com.valvinor.texas.component.webview;

import android.view.ViewGroup;
import android.widget.LinearLayout;

public class WebViewLayoutParamsFactory {
	// pads the layout by (x, y); a width or height of 0 takes the screen's
	public static ViewGroup.LayoutParams getNewWebViewLayoutParams(LinearLayout layout, int x, int y, int width, int height, int screenWidth, int screenHeight) {
		layout.setPadding(x, y, 0, 0);
		return new LinearLayout.LayoutParams(width > 0 ? width : screenWidth, height > 0 ? height : screenHeight);
	}
}
