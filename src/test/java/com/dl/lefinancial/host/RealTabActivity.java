package com.dl.lefinancial.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host adjustment: Robolectric's fake getTabHost() is dropped, so TabActivity runs its real code. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
