/*
 * A marker interface with no members that tags fragments to remove after MyChart login.
 */
package com.ixlato.lib.login.ui

interface RemoveFragmentPostMyChartLogin
