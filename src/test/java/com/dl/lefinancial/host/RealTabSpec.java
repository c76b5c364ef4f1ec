package com.dl.lefinancial.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host adjustment: the real TabHost.TabSpec instead of Robolectric's fake one. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
