/*
 * Keeps one process-wide store of organizations, users, patients and encounters in maps, and hands
 * out identifier-only contexts that are later resolved back to objects through the lookups here.
 * Users are keyed by organization identifier; patients by organization and user identifiers joined
 * with "|"; encounters by organization, user and patient identifiers joined the same way. Each
 * context-making method first registers the objects it gets, so the identifiers in the returned
 * context resolve afterwards. The session getters ask the Application component API for the
 * signed-in user and active patient, and otherwise fall back to the current organization stored
 * here. Every method that touches the maps is synchronized on the single instance.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The session store of the SDK: it keeps the organizations, users, patients and encounters the
 * application hands it, and makes the contexts (identifier-only handles) that the components pass
 * around and resolve back through it.
 */
public class ContextProvider {

    /**
     * Created eagerly; getInstance, get and getSafelyApi all return this same object.
     */
    private static final ContextProvider instance = new ContextProvider();

    /**
     * Entries are added by registration and never removed anywhere in this class.
     */
    private final Map<String, IPEOrganization> organizations = new HashMap<>();
    /**
     * The stored lists are copies made by setUsers or lists created by registerUser; getters hand
     * out copies.
     */
    private final Map<String, List<IPEUser>> users = new HashMap<>();
    /**
     * Keys come from key(organizationId, userId).
     */
    private final Map<String, List<IPEPatient>> patients = new HashMap<>();
    /**
     * Keys come from key(organizationId, userId, patientId).
     */
    private final Map<String, List<IPEEncounter>> encounters = new HashMap<>();
    /**
     * Null until setOrganization gets a non-null organization, and null again after
     * setOrganization(null).
     */
    private String currentOrganizationIdentifier;

    private ContextProvider() {}

    @NonNull
    public static ContextProvider getInstance() {
        return instance;
    }

    @NonNull
    public static ContextProvider get() {
        return instance;
    }

    @NonNull
    public static ContextProvider getSafelyApi() {
        return instance;
    }

    // region themes

    /**
     * @return the theme of the current organization, or null before one is chosen
     */
    @Nullable
    public static IPETheme getTheme() {
        // Read through the singleton, so the result follows the latest setOrganization call.
        IPEOrganization organization = instance.getCurrentOrganization();
        return organization == null ? null : organization.getTheme();
    }

    @Nullable
    public static IPETheme getCurrentTheme() {
        return getTheme();
    }

    @Nullable
    public static IPETheme getCachedTheme() {
        return getTheme();
    }

    public int getBrandedColor(Context context, IPETheme.BrandedColor color) {
        IPETheme theme = getTheme();
        // With no current organization this falls back to the Application component's theme; with
        // no theme from either source the color is 0.
        if (theme == null) {
            IApplicationComponentAPI api = getApplicationAPI();
            theme = api == null ? null : api.getCurrentTheme();
        }
        return theme == null ? 0 : theme.getBrandedColor(context, color);
    }

    // endregion

    // region current session

    @Nullable
    private static IApplicationComponentAPI getApplicationAPI() {
        // Callers treat a null result as "no application component" and fall back to the store
        // here.
        return ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
    }

    /**
     * @return the most specific context of the running session: the active patient, else the
     * signed-in user, else the chosen organization; null when none is set
     */
    @Nullable
    public static OrganizationContext getCurrentContext() {
        IApplicationComponentAPI api = getApplicationAPI();
        // Without an application API both signed-in checks are skipped, and only the organization
        // context can come back.
        if (api != null) {
            PatientContext patientContext = api.getPatientContext();
            // A patient context whose patient does not resolve is passed over, so the result falls
            // through to the user and then the organization.
            if (patientContext != null && patientContext.getPatient() != null) {
                return patientContext;
            }
            UserContext userContext = api.getUserContext();
            if (userContext != null && userContext.getUser() != null) {
                return userContext;
            }
        }
        return instance.getOrganizationContext();
    }

    @Nullable
    public OrganizationContext getContext() {
        return getCurrentContext();
    }

    @Nullable
    public OrganizationContext getSessionContext() {
        return getCurrentContext();
    }

    /**
     * @return the signed-in user's context, or null when nobody is signed in
     */
    @Nullable
    public UserContext getAuthenticatedSessionContext() {
        return getUserContext();
    }

    @Nullable
    public UserContext getUserContext() {
        // Null when no application component API is available.
        IApplicationComponentAPI api = getApplicationAPI();
        return api == null ? null : api.getUserContext();
    }

    @Nullable
    public PatientContext getPatientContext() {
        IApplicationComponentAPI api = getApplicationAPI();
        return api == null ? null : api.getPatientContext();
    }

    // endregion

    // region organizations

    /**
     * Makes the organization the current one.
     */
    public synchronized void setOrganization(@Nullable IPEOrganization organization) {
        // Clearing only forgets which organization is current; the organization itself stays
        // registered.
        if (organization == null) {
            currentOrganizationIdentifier = null;
            return;
        }
        // Registering before storing the identifier lets getOrganization resolve it at once.
        registerOrganization(organization);
        currentOrganizationIdentifier = organization.getIdentifier();
    }

    private synchronized void registerOrganization(@NonNull IPEOrganization organization) {
        organizations.put(organization.getIdentifier(), organization);
    }

    @Nullable
    public synchronized IPEOrganization getOrganization(@Nullable String orgIdentifier) {
        return orgIdentifier == null ? null : organizations.get(orgIdentifier);
    }

    @Nullable
    public synchronized IPEOrganization getOrganization() {
        return getOrganization(currentOrganizationIdentifier);
    }

    @Nullable
    public IPEOrganization getCurrentOrganization() {
        return getOrganization();
    }

    /**
     * @return the context of the current organization, or null before one is chosen
     */
    @Nullable
    public synchronized OrganizationContext getOrganizationContext() {
        // A new object on each call, holding only the identifier.
        return currentOrganizationIdentifier == null ? null : new OrganizationContext(currentOrganizationIdentifier);
    }

    @Nullable
    public OrganizationContext getCurrentOrganizationContext() {
        return getOrganizationContext();
    }

    // endregion

    // region users

    /**
     * Replaces the users signed in to the organization.
     */
    public synchronized void setUsers(@NonNull IPEOrganization organization, @Nullable List<? extends IPEUser> orgUsers) {
        // The organization is registered too, so users are never stored under an unknown
        // organization. A null list stores an empty one. The list is copied, so later changes to
        // the caller's list do not reach the store.
        registerOrganization(organization);
        users.put(organization.getIdentifier(), orgUsers == null ? new ArrayList<>() : new ArrayList<>(orgUsers));
    }

    @NonNull
    public synchronized List<IPEUser> getUsers(@Nullable String orgIdentifier) {
        List<IPEUser> orgUsers = orgIdentifier == null ? null : users.get(orgIdentifier);
        // A fresh copy, empty when the organization is null or unknown, so callers may change it
        // freely.
        return orgUsers == null ? new ArrayList<>() : new ArrayList<>(orgUsers);
    }

    @Nullable
    public synchronized IPEUser getUser(@Nullable String orgIdentifier, @Nullable String userIdentifier) {
        // Scans a copy in order. Null users never match, and a null userIdentifier matches
        // nothing.
        for (IPEUser user : getUsers(orgIdentifier)) {
            if (user != null && userIdentifier != null && userIdentifier.equals(user.getIdentifier())) {
                return user;
            }
        }
        return null;
    }

    private synchronized void registerUser(@NonNull IPEOrganization organization, @NonNull IPEUser user) {
        registerOrganization(organization);
        List<IPEUser> orgUsers = users.get(organization.getIdentifier());
        if (orgUsers == null) {
            orgUsers = new ArrayList<>();
            users.put(organization.getIdentifier(), orgUsers);
        }
        // A user with the same identifier is replaced in place and keeps its position; otherwise
        // the user is appended. A user whose identifier is null never matches, so it is appended
        // each time.
        for (int i = 0; i < orgUsers.size(); i++) {
            if (orgUsers.get(i) != null && orgUsers.get(i).getIdentifier() != null
                    && orgUsers.get(i).getIdentifier().equals(user.getIdentifier())) {
                orgUsers.set(i, user);
                return;
            }
        }
        orgUsers.add(user);
    }

    /**
     * @return the context of the user in the organization (both are remembered), or null when
     * either is missing
     */
    @Nullable
    public UserContext getUserContext(@Nullable IPEOrganization organization, @Nullable IPEUser user) {
        // Both are registered before the context is built, so getUser can later resolve its
        // identifiers.
        if (organization == null || user == null) {
            return null;
        }
        registerUser(organization, user);
        return new UserContext(organization.getIdentifier(), user.getIdentifier());
    }

    @Nullable
    public UserContext createUserContext(@Nullable IPEOrganization organization, @Nullable IPEUser user) {
        return getUserContext(organization, user);
    }

    // endregion

    // region patients

    @NonNull
    private static String key(String... identifiers) {
        // For example, key("org1", "u7") gives "org1|u7".
        return String.join("|", identifiers);
    }

    @Nullable
    public synchronized List<IPEPatient> getPatients(@Nullable IPEOrganization organization, @Nullable IPEUser user) {
        // Unlike getUsers, this returns null when the organization or user is null, and an empty
        // copy when the pair has no stored patients.
        if (organization == null || user == null) {
            return null;
        }
        List<IPEPatient> userPatients = patients.get(key(organization.getIdentifier(), user.getIdentifier()));
        return userPatients == null ? new ArrayList<>() : new ArrayList<>(userPatients);
    }

    /**
     * Replaces the patients the user has access to.
     */
    public synchronized void updatePatients(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                            @Nullable List<? extends IPEPatient> userPatients) {
        // A missing organization or user makes this a silent no-op.
        if (organization == null || user == null) {
            return;
        }
        // The user and its organization are registered before the list is stored under their key.
        registerUser(organization, user);
        patients.put(key(organization.getIdentifier(), user.getIdentifier()),
                userPatients == null ? new ArrayList<>() : new ArrayList<>(userPatients));
    }

    public void updatePatientList(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                  @Nullable List<? extends IPEPatient> userPatients) {
        updatePatients(organization, user, userPatients);
    }

    @Nullable
    public synchronized IPEPatient getPatient(@Nullable String orgIdentifier, @Nullable String userIdentifier,
                                              @Nullable String patientIdentifier) {
        if (patientIdentifier == null) {
            return null;
        }
        // The user's own patient is checked first, through getUser, so that match only works for a
        // registered user; only then is the stored list scanned.
        IPEUser user = getUser(orgIdentifier, userIdentifier);
        if (user != null && user.getPatient() != null && patientIdentifier.equals(user.getPatient().getIdentifier())) {
            return user.getPatient();
        }
        List<IPEPatient> userPatients = patients.get(key(orgIdentifier, userIdentifier));
        if (userPatients != null) {
            for (IPEPatient patient : userPatients) {
                if (patient != null && patientIdentifier.equals(patient.getIdentifier())) {
                    return patient;
                }
            }
        }
        return null;
    }

    /**
     * Remembers the patient (if not yet known) among the user's patients.
     */
    private synchronized void registerPatient(@NonNull IPEOrganization organization, @NonNull IPEUser user,
                                              @NonNull IPEPatient patient) {
        registerUser(organization, user);
        // The patient is added only when getPatient finds no match, so repeats are not duplicated
        // and an existing entry is not replaced. A patient whose identifier is null is never
        // found, so it is added each time.
        if (getPatient(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier()) == null) {
            String key = key(organization.getIdentifier(), user.getIdentifier());
            List<IPEPatient> userPatients = patients.get(key);
            if (userPatients == null) {
                userPatients = new ArrayList<>();
                patients.put(key, userPatients);
            }
            userPatients.add(patient);
        }
    }

    /**
     * @return the context of the patient seen by the user, or null when any of them is missing
     */
    @Nullable
    public PatientContext getPatientContext(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                            @Nullable IPEPatient patient) {
        if (organization == null || user == null || patient == null) {
            return null;
        }
        // Registering first makes the returned identifiers resolvable through getPatient.
        registerPatient(organization, user, patient);
        return new PatientContext(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
    }

    @Nullable
    public PatientContext createPatientContext(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                               @Nullable IPEPatient patient) {
        return getPatientContext(organization, user, patient);
    }

    @Nullable
    public PatientContext getContext(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                     @Nullable IPEPatient patient) {
        return getPatientContext(organization, user, patient);
    }

    // endregion

    // region encounters

    @Nullable
    public synchronized List<IPEEncounter> getEncounters(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                                         @Nullable IPEPatient patient) {
        if (organization == null || user == null || patient == null) {
            return null;
        }
        List<IPEEncounter> patientEncounters = encounters.get(
                key(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier()));
        // An empty copy when the patient has no stored encounters.
        return patientEncounters == null ? new ArrayList<>() : new ArrayList<>(patientEncounters);
    }

    @Nullable
    public synchronized IPEEncounter getEncounter(@Nullable String orgIdentifier, @Nullable String userIdentifier,
                                                  @Nullable String patientIdentifier, @Nullable String encounterIdentifier) {
        List<IPEEncounter> patientEncounters = encounters.get(key(orgIdentifier, userIdentifier, patientIdentifier));
        // Returns null when the identifier triple has no list, or when the encounter identifier is
        // null.
        if (patientEncounters == null || encounterIdentifier == null) {
            return null;
        }
        for (IPEEncounter encounter : patientEncounters) {
            if (encounter != null && encounterIdentifier.equals(encounter.getIdentifier())) {
                return encounter;
            }
        }
        return null;
    }

    /**
     * Replaces the patient's encounters.
     */
    public synchronized void updateEncounters(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                              @Nullable IPEPatient patient,
                                              @Nullable List<? extends IPEEncounter> patientEncounters) {
        if (organization == null || user == null || patient == null) {
            return;
        }
        // The whole chain (organization, user, patient) is registered before the list is stored
        // under their joined key.
        registerPatient(organization, user, patient);
        encounters.put(key(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier()),
                patientEncounters == null ? new ArrayList<>() : new ArrayList<>(patientEncounters));
    }

    public void registerEncounters(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                   @Nullable IPEPatient patient, @Nullable List<? extends IPEEncounter> patientEncounters) {
        updateEncounters(organization, user, patient, patientEncounters);
    }

    public void reloadEncounterContexts(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                        @Nullable IPEPatient patient, @Nullable List<? extends IPEEncounter> patientEncounters) {
        updateEncounters(organization, user, patient, patientEncounters);
    }

    /**
     * Adds encounters to the patient's, replacing those with the same identifier.
     */
    public synchronized void addEncounters(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                           @Nullable IPEPatient patient, @Nullable List<? extends IPEEncounter> newEncounters) {
        // Works on a copy from getEncounters. Null there means the organization, user or patient
        // is missing, and nothing changes.
        List<IPEEncounter> merged = getEncounters(organization, user, patient);
        if (merged == null || newEncounters == null) {
            return;
        }
        for (IPEEncounter encounter : newEncounters) {
            if (encounter == null) {
                continue;
            }
            // Walks backwards so removals do not shift indexes still to be visited. Every earlier
            // entry with the same identifier is dropped, then the new one is appended. Example:
            // stored [a, b] plus new [a'] gives [b, a']. A new encounter whose identifier is null
            // is appended without removing anything.
            for (int i = merged.size() - 1; i >= 0; i--) {
                if (merged.get(i) != null && merged.get(i).getIdentifier() != null
                        && merged.get(i).getIdentifier().equals(encounter.getIdentifier())) {
                    merged.remove(i);
                }
            }
            merged.add(encounter);
        }
        // Written back through updateEncounters, which registers the patient again and stores a
        // copy of the merged list.
        updateEncounters(organization, user, patient, merged);
    }

    /**
     * @return the context of the encounter (remembered among the patient's encounters), or null
     * when any part is missing
     */
    @Nullable
    public BedsideContext getBedsideContext(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                            @Nullable IPEPatient patient, @Nullable IPEEncounter encounter) {
        if (organization == null || user == null || patient == null || encounter == null) {
            return null;
        }
        // An encounter already stored under the same identifier is left as it is, not replaced by
        // the given object.
        if (getEncounter(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier(),
                encounter.getIdentifier()) == null) {
            List<IPEEncounter> single = new ArrayList<>();
            single.add(encounter);
            addEncounters(organization, user, patient, single);
        }
        // The context holds only identifiers; getEncounter resolves them back to the stored
        // encounter.
        return new BedsideContext(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier(),
                encounter.getIdentifier());
    }

    @Nullable
    public EncounterContext getEncounterContext(@Nullable IPEOrganization organization, @Nullable IPEUser user,
                                                @Nullable IPEPatient patient, @Nullable IPEEncounter encounter) {
        // Same result as getBedsideContext, typed as the parent class.
        return getBedsideContext(organization, user, patient, encounter);
    }

    // endregion
}
