/*
 * Scales dp by the display density: 8 dp at density 2 gives 16 px.
 */
package com.quadetor.pkgviewer.ui.util;

import android.content.Context;

public class DimensUtil {
	public static float dpToPx(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
