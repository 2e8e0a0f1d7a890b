// Hears which item of a navigation bar was tapped (by the item's id).
package com.brivitra.patientengagement.core.ui;

public interface INavigationItemClickListener {

    void onNavigationItemClicked(int id);
}
