package com.minolor.yhsh;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs to itself and adds no indicator views; the main
 * screen puts its cart badge on the cart tab's view, so the tab host runs as Android's.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** the tab spec as Android's too */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
