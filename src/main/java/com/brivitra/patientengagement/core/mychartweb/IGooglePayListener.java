// Told whether the device can pay with Google Pay (a web page's digital wallet check).
package com.brivitra.patientengagement.core.mychartweb;

public interface IGooglePayListener {

    void onDigitalWalletSupportChecked(boolean supported);
}
