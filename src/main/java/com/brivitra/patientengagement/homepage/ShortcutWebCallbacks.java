// Web view callbacks of the home page's shortcut personalization page (HomePageComponentAPI.createWebViewFragment); it keeps the default web view behaviour.
package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class ShortcutWebCallbacks extends MyChartWebViewFragmentManager {
}
