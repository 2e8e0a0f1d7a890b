/*
 * Declares a single call that turns a user context and menu options into an IWebService for the
 * home page menus.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * The home page menu request (see GeneratedMenuWebServiceAPI).
 */
public interface IMenuWebServiceAPI {
    /**
     * supportedApplications is a raw List, so the compiler does not check its element type.
     */
    IWebService getMenus(UserContext usercontext, int totalShortcutButtons, List supportedApplications,
                         boolean isDynamicPatientAccessListActive);
}
