/*
 * Neither class declares an Implementation method.
 */
package com.torrivo.mycar;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in that lets the real TabHost and TabSpec run in place of Robolectric's shadows, which
 * only record the tabs: no indicators and no switching.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
