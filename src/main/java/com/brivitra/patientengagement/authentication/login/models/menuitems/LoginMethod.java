/*
 * A way to log in other than username and password that the organization offers on the login
 * screen (for example a single sign-on link).
 */
package com.brivitra.patientengagement.authentication.login.models.menuitems;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;

public class LoginMethod extends LoginMenuItem {
    public LoginMethod() {
    }

    public LoginMethod(Feature feature, String language) {
        super(feature, language);
    }
}
