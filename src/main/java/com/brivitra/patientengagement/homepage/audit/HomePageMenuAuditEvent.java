// One audited use of the home page menu: what was done (opened, closed) and the search typed at the time.
package com.brivitra.patientengagement.homepage.audit;

public class HomePageMenuAuditEvent {

    public enum MenuActionType {
        MENU_OPEN,
        MENU_CLOSED
    }

    private final MenuActionType actionType;
    private final String search;

    public HomePageMenuAuditEvent(MenuActionType actionType, String search) {
        this.actionType = actionType;
        this.search = search;
    }

    public MenuActionType getActionType() {
        return actionType;
    }

    public String getSearch() {
        return search;
    }
}
