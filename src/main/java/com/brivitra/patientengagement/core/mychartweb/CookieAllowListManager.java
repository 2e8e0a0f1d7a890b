package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The cookies the host app asks to keep when a web page clears the site's cookies: one allow list
 * for the process, read by the web view when it expires the others.
 */
public final class CookieAllowListManager {

    private static final CookieAllowListManager sInstance = new CookieAllowListManager();

    private final Set<String> allowList = new LinkedHashSet<>();

    private CookieAllowListManager() {
    }

    @NonNull
    public static CookieAllowListManager getInstance() {
        return sInstance;
    }

    public synchronized void addDomain(String domain) {
        if (domain != null && !domain.isEmpty()) {
            allowList.add(domain);
        }
    }

    public synchronized void removeDomain(String domain) {
        allowList.remove(domain);
    }

    public synchronized void clear() {
        allowList.clear();
    }

    /** @return a copy of the allow list */
    @NonNull
    public synchronized Set<String> getDomains() {
        return new HashSet<>(allowList);
    }

    /** @return a copy of the allow list, as the cookie names to keep */
    @NonNull
    public synchronized Set<String> getAllowedCookies() {
        return getDomains();
    }
}
