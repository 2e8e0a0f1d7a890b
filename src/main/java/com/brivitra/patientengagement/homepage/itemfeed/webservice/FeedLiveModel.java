/*
 * Loads the home page feed as a list of Subject entries, each holding one person's feed items,
 * through a pluggable FeedLoader and publishes it through a FeedLiveData. observeFeed registers
 * two broadcast receivers and then calls getFeed, which creates the live data and starts the first
 * load. Later broadcasts reload at once if the live data has active observers. Otherwise they
 * record a pending refresh, which onFeedLiveDataActive runs once observation resumes. Success and
 * failure both end in updateFeed, which orders subjects by the selected person and filters them
 * against the current user context. A CANCELED loading status makes each pending load callback
 * drop its result.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.header.ObjectUtil;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreAuditor;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Model for the home page feed. The loaded feed is exposed through a FeedLiveData.
 * If the model load is canceled, an error feed is shown.
 */
public class FeedLiveModel extends LiveModel implements FeedLiveData.FeedLiveDataListener {

    /**
     * Created lazily by getFeed or updateFeed and null before either runs; the refresh paths check
     * it, so a broadcast that arrives before anything observes the feed only defers.
     */
    private FeedLiveData feedLiveData;

    /**
     * Set by deferLoad and cleared when loadFeed starts a load; onFeedLiveDataActive reloads only
     * while it is true.
     */
    private boolean hasPendingRefresh;
    /**
     * When true, the next access-change broadcast that arrives while the feed is observed reloads
     * at once instead of deferring; refreshOnAccessChange resets it afterwards.
     */
    private boolean skipNextRefresh = false;

    /**
     * Context saved by deferLoad for the deferred reload and cleared by loadFeed; parameters named
     * pendingUserContext in the receiver factory and refreshOrDefer are separate values, not this
     * field.
     */
    private UserContext pendingUserContext;

    /**
     * Each receiver is created once and reused; observeFeed registers it only while the field is
     * null, and the unregister methods null it again.
     */
    private BroadcastReceiver feedInvalidatedReceiver;
    private BroadcastReceiver accessesUpdatedReceiver;

    /**
     * Organization info list last reported through the secondary callback, not the Subject list;
     * it decides whether stale is cleared.
     */
    private List feedSubjects;
    /**
     * Set by setPeople; drives subject ordering, the explore-more audit and the feature load
     * status checks.
     */
    private IPEPerson currentPerson;
    private List currentPeople;

    /**
     * Set only through markStale; the secondary callback can clear it but never sets it.
     */
    private boolean stale = false;
    /**
     * Set when an access change is deferred while the feed is observed, and cleared by every load
     * response that is not ignored.
     */
    private boolean hasDeferredUpdate = false;

    /**
     * Instantiates a new Model.
     *
     * @param application Application that is using the model.
     */
    public FeedLiveModel(Application application) {
        super(application);
    }

    /**
     * Orders the first person in the list first, then the rest by nickname.
     */
    private static int comparePeople(List people, IPEPerson person1, IPEPerson person2) {
        // Only the element at index 0 of people is special; Objects.equals tolerates null
        // identifiers. With people [A, B, C], compare(A, B) gives -1 and compare(B, A) gives 1, so
        // A sorts first.
        if (Objects.equals(person1.getIdentifier(), ((IPEPerson)people.get(0)).getIdentifier())) {
            return -1;
        } else if (Objects.equals(person2.getIdentifier(), ((IPEPerson)people.get(0)).getIdentifier())) {
            return 1;
        }

        String personNickName1 = person1.getNickname();
        String personNickName2 = person2.getNickname();

        // The rest sort by nickname ignoring case, with the empty string passed as the fallback
        // for a missing nickname, so "ann" sorts before "Bob".
        return ((String) ObjectUtil.firstNonNull(personNickName1, "")).compareToIgnoreCase((String) ObjectUtil.firstNonNull(personNickName2, ""));
    }

    /**
     * Get or create a BroadcastReceiver to monitor the home page feed invalidated message.
     *
     * @return BroadcastReceiver instance
     */
    private synchronized BroadcastReceiver getFeedInvalidatedReceiver(final UserContext pendingUserContext) {
        // The receiver captures the context from the first call only; later calls return the same
        // receiver and their argument is not used.
        if (feedInvalidatedReceiver == null) {
            feedInvalidatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Intents without an action are ignored, and so is any action other than feed
                    // invalidation.
                    if (action == null) {
                        return;
                    } else if (action.equals("com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED")) {
                        refreshOrDefer(context, pendingUserContext);
                    }
                }
            };
        }

        return feedInvalidatedReceiver;
    }

    /**
     * Creates a callback for the secondary loading status
     *
     * @return A subject callback to be used by a feed loader
     */
    private SubjectsCallback createSecondaryCallback() {
        // WebServiceFeedLoader calls this with the response's organization info list before the
        // complete listener runs, so feedSubjects and stale are updated before the feed is
        // applied.
        return new SubjectsCallback() {
            @Override
            public void onSubjectsLoaded(List subjectsReceived) {
                // After cancelLoading, late results leave feedSubjects and stale untouched.
                if (getLoadingStatus() == LoadingStatus.CANCELED) {
                    return;
                }
                // stale is cleared when a received organization ID is missing from the previous
                // list, or when either list is null. Example: previous [org1, org2] and received
                // [org2, org3] clears it because of org3, while received [org1] leaves it as it
                // was.
                if (subjectsReceived != null && feedSubjects != null) {
                    for (Object subject : subjectsReceived) {
                        if (!containsOrganization(((PEOrganizationInfo) subject).getOrganizationID())) {
                            stale = false;
                            break;
                        }
                    }
                } else {
                    stale = false;
                }
                // The received list replaces the previous one in every case, including null.
                feedSubjects = subjectsReceived;
            }

            // A linear scan that calls equals on the stored IDs, so each stored organization ID
            // must be non-null.
            private boolean containsOrganization(String organizationID) {
                for (Object subject : feedSubjects) {
                    if (((PEOrganizationInfo) subject).getOrganizationID().equals(organizationID)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Returns subjects unchanged when person or people is null. Otherwise it sorts people in place
     * and builds a new list that takes, for each person, the first subject whose person identifier
     * matches case-insensitively. Matched entries are removed from the input list and the
     * leftovers are appended.
     */
    public static List orderSubjects (IPEPerson person, List people, List subjects){
        if (person == null || people == null){
            //Could not re-order, Person or People list not found
            return subjects;
        }

        // Sorts the caller's list itself, so currentPeople keeps the new order after this call.
        people.sort((Comparator<IPEPerson>) (person1, person2) -> comparePeople(people, person1, person2)
        );

        List orderedSubjects = new ArrayList<Subject>();

        // Each person claims at most one subject; the break also stops the inner loop right after
        // the remove, before that list is iterated again.
        for (IPEPerson listedPerson: (List<IPEPerson>) people){
            for (Subject subject: (List<Subject>) subjects){
                if (subject.getPersonIdentifier() != null && subject.getPersonIdentifier().equalsIgnoreCase(listedPerson.getIdentifier())){
                    orderedSubjects.add(subject);
                    subjects.remove(subject);
                    break;
                }
            }
        }

        // Leftover subjects, those without a person identifier or matching nobody, keep their
        // original relative order at the end.
        if (subjects.size() > 0){
            //put any non-proxy data at the end of the list
            orderedSubjects.addAll(subjects);
        }

        //re-order to display current patient data at top
        int selectedIndex = -1;
        // Finds the first subject that belongs to the selected person.
        for (int i = 0; i < orderedSubjects.size(); i++){
            if (((Subject)orderedSubjects.get(i)).getPersonIdentifier() != null &&((Subject)orderedSubjects.get(i)).getPersonIdentifier().equalsIgnoreCase(person.getIdentifier())) {
                selectedIndex = i;
                break;
            }
        }
        // Index 0 is already on top and -1 means no match; both cases are left alone. Example:
        // [P1, P2, P3] with P3 selected gives index 2 and the result [P3, P1, P2].
        if (selectedIndex > 0){
            Subject selectedOriginalIndex = (Subject) orderedSubjects.get(selectedIndex);
            orderedSubjects.remove(selectedIndex);
            orderedSubjects.add(0,selectedOriginalIndex);
        }

        return orderedSubjects;
    }

    /**
     * If the feed is being observed, refresh it; otherwise, defer the refresh until it's observed again.
     */
    private void refreshOrDefer(Context context, UserContext pendingUserContext) {
        // Broadcast-driven loads pass retryOnMismatch true, so they get one retry on a count
        // mismatch.
        if (feedLiveData != null && feedLiveData.hasActiveObservers()) {
            loadFeed(context, pendingUserContext, new WebServiceFeedLoader(), true);
        } else {
            deferLoad(context, pendingUserContext);
        }
    }

    /**
     * A call made while a load is in flight is dropped, not deferred. Starting a load clears any
     * pending refresh, because this load replaces it.
     */
    private void loadFeed(Context context, final UserContext userContext, final FeedLoader feedLoader, final boolean retryOnMismatch) {
        if (getLoadingStatus() == LoadingStatus.LOADING) {
            return;
        }

        hasPendingRefresh = false;
        pendingUserContext = null;

        // The LOADING status is also the guard checked above.
        setLoadingStatus(LoadingStatus.LOADING);

        // Clear the feed while loading.
        feedLiveData.setValue(new LinkedList<Subject>());

        // The request is built at call time, so it reflects current component and power state.
        feedLoader.loadFeedPage(
                userContext,
                buildFeedRequest(context, userContext),
                new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                    @Override
                    public void onWebServiceComplete(GetMixedItemFeedResponse response) {
                        // A response that arrives after cancelLoading is ignored.
                        if (getLoadingStatus() == LoadingStatus.CANCELED) {
                            return;
                        }
                        setLoadingStatus(LoadingStatus.SUCCESS);
                        List itemSubjects = response.getSubjects();
                        if (itemSubjects != null) {
                            // Iterates backwards so removing by index never shifts entries not yet
                            // visited. Null subjects are dropped, and so are null feed items
                            // inside each remaining subject, whose item list is expected to be
                            // non-null.
                            for (int i = itemSubjects.size() - 1; i >= 0; i--) {
                                if (itemSubjects.get(i) == null) {
                                    itemSubjects.remove(i);
                                } else {
                                    for (int j = ((Subject)itemSubjects.get(i)).getFeedItems().size() - 1; j >= 0 ; j--) {
                                        if (((Subject)itemSubjects.get(i)).getFeedItems().get(j) == null) {
                                            ((Subject)itemSubjects.get(i)).getFeedItems().remove(j);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A missing subject list is treated as empty, so filtering and
                            // updateFeed still run and the feed is replaced.
                            itemSubjects = new ArrayList();
                        }

                        hasDeferredUpdate = false;

                        if (userContext != null) {
                            List people = userContext.getPersonList();
                            // Drops subjects whose person identifier is set and matches no person
                            // in the request's context. Subjects without a person identifier
                            // always stay, and nothing is dropped when the person list is null.
                            itemSubjects.removeIf((Predicate<Subject>) subject -> (people != null && userContext.getPersonList().stream().noneMatch(person -> matchesSubject(subject, person))));
                            // After filtering, the subject count must equal the people count.
                            // Example: three people and two subjects makes the first call, with
                            // retryOnMismatch true, reload once with false; a second mismatch
                            // cancels and shows the error feed. The reload passes the guard
                            // because the status is already SUCCESS.
                            if (people != null && itemSubjects.size() != people.size()) {
                                if(retryOnMismatch){
                                    loadFeed(context, userContext, feedLoader, false);
                                } else{
                                    cancelLoading();
                                }
                                return;
                            }


                        }
                        // updateFeed orders and filters again against the current user context.
                        updateFeed(itemSubjects);

                    }
                },
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // Errors that arrive after cancelLoading are ignored too.
                        if (getLoadingStatus() == LoadingStatus.CANCELED) {
                            return;
                        }
                        setLoadingStatus(LoadingStatus.FAILURE);
                        // The exception is only printed; the user sees the error feed.
                        if (e != null && e.getUnderlyingException() != null) {
                            e.getUnderlyingException().printStackTrace();
                        }
                        showErrorFeed();
                    }
                }, createSecondaryCallback());
    }

    /**
     * Some topic ids are handled only locally through the component API, and only topic 74 and the
     * default case reach the server. Each local step is skipped when the component API is not
     * available.
     */
    private void performFeedItemAction(IPEPerson person, FeedItem feedItem, String url, FeedLoader feedLoader) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultProvider()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        switch (feedItem.getTopicId()) {
            case 15:
                // Topic 15 acts only for a NotificationPreferencesFeedItem with this one confirm
                // URL; url is non-null here because removeFeedItem calls this only for a non-blank
                // url.
                if (myChartRefComponentAPI != null && feedItem instanceof NotificationPreferencesFeedItem && url.equals("epichttp://notificationPreferences/confirmAction")) {
                    NotificationPreferencesFeedItem notificationFeedItem = (NotificationPreferencesFeedItem) feedItem;
                    myChartRefComponentAPI.startDownloadTask(notificationFeedItem.getEmail(), notificationFeedItem.getPhone());
                }
                break;
            case 43:
                if (myChartRefComponentAPI != null) {

                    myChartRefComponentAPI.setLocationEnabled(true);
                }
                break;
            case 701:
                if (myChartRefComponentAPI != null) {
                    myChartRefComponentAPI.clearAllData();
                }
                break;
            // Topic 74 falls through, so its local flag is set before the default server call.
            case 74:
                if (myChartRefComponentAPI != null) {
                    myChartRefComponentAPI.setTopicActionTaken(true);
                }
                // Falls through so the action is also sent to the server.
            default:
                // Completion and errors are both ignored; the item has already been removed from
                // the feed.
                feedLoader.performFeedItemAction(person, url, new OnWebServiceCompleteListener<EmptyResponse>() {
                    @Override
                    public void onWebServiceComplete(EmptyResponse response) {

                    }
                }, new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // Do Nothing.
                    }
                }, feedItem);
                break;
        }
    }

    /**
     * True only when a person list exists and no person in it matches.
     */
    private static boolean shouldRemoveSubject(UserContext userContext, Subject subject) {
        return userContext.getPersonList() != null && userContext.getPersonList().stream().noneMatch(person -> matchesSubject(subject, person));
    }

    private static boolean matchesSubject(Subject subject, IPEPerson person) {
        // A subject with no person identifier matches every person, so it is never filtered out.
        return subject.getPersonIdentifier() == null || Objects.equals(person.getIdentifier(), subject.getPersonIdentifier());
    }

    /**
     * Like the feed-invalidated receiver, it is created once and keeps the context from the first
     * call.
     */
    private synchronized BroadcastReceiver getAccessChangeReceiver(final UserContext userContext) {
        if (accessesUpdatedReceiver == null) {
            accessesUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    } else if (action.equals("patientAccessesUpdated")) {
                        refreshOnAccessChange(context, userContext);
                    }
                }
            };
        }
        return accessesUpdatedReceiver;
    }

    /**
     * Each component API is looked up from the default provider, and a missing one leaves its
     * defaults: no secondary logins, a null passcode hint, health connect off with UNKNOWN status,
     * an empty device label and empty activities.
     */
    private GetItemFeedRequest buildFeedRequest(Context context, UserContext userContext) {
        List<IMyChartRefComponentAPI.SecondaryLoginMethod> secondaryLogins = new ArrayList<>();
        String passcodeHint = null;
        boolean isHealthConnectEnabled = false;
        IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus healthConnectStatus =
                IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.UNKNOWN;
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api != null) {
            secondaryLogins = api.getSupportedSecondaryLoginMethods(context);
            passcodeHint = api.getPasscodeHint(context);
            isHealthConnectEnabled = api.isHealthConnectEnabled();

            // The background access status is computed only when isBackgroundSyncEnabled is false. GRANTED is
            // changed to POWER_SAVER_MODE when power save mode is on and the app is not exempt
            // from battery optimizations.
            if (!api.isBackgroundSyncEnabled()) {
                healthConnectStatus = api.getHealthConnectStatus();
                if (healthConnectStatus == IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.GRANTED) {
                    // getSystemService can return null, so the downgrade is skipped without a
                    // PowerManager.
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null &&
                            powerManager.isPowerSaveMode() &&
                            !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                        healthConnectStatus = IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus.POWER_SAVER_MODE;
                    }
                }
            }
        }

        String deviceLabel = null;
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            deviceLabel = applicationComponentAPI.getDeviceLabel(context);
        }else{
            deviceLabel = "";
        }

        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // Activities are joined with commas, so ["a", "b"] becomes "a,b".
        String enabledActivitiesString = myChartNowComponentAPI == null ?
                "" : TextUtils.join(",", myChartNowComponentAPI.getActivities());

        String organizationWebsiteName = userContext != null && userContext.getOrganization() != null ?
                userContext.getOrganization().getWebsiteName() : "";

        IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getDefaultProvider().getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        boolean messagingTestResultsInaccessible = false;
        PatientContext ctx = null;
        if (userContext != null) {
            // Only the first patient decides messaging access. The flag is true only when the
            // messaging API and the patient context both exist and access is not ACCESS_ALLOWED.
            if ((userContext.getPatients() != null) && (userContext.getPatients().size() > 0)) {
                IPEPatient patient = (IPEPatient) userContext.getPatients().get(0);
                ctx = ContextProvider.getInstance().getPatientContext(userContext.getOrganization(),
                        userContext.getUser(), patient);
                messagingTestResultsInaccessible = (messagingComponentAPI != null) && (ctx != null) && (messagingComponentAPI.getMessagingAccess(ctx) != ComponentAccessResult.ACCESS_ALLOWED);
            }
        }
        // The passcode and biometric flags come from membership in the supported secondary login
        // list.
        return new GetItemFeedRequest(context,
                secondaryLogins.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE),
                secondaryLogins.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC),
                enabledActivitiesString,
                organizationWebsiteName,
                passcodeHint,
                isHealthConnectEnabled,
                messagingTestResultsInaccessible,
                deviceLabel,
                healthConnectStatus);
    }

    /**
     * Only records the request; a later call overwrites the saved context, so the most recent one
     * wins.
     */
    private void deferLoad(Context context, UserContext userContext) {
        hasPendingRefresh = true;
        pendingUserContext = userContext;
    }

    /**
     * While observed, this reloads at once only when skipNextRefresh is set or the current
     * person's feature load failed. Otherwise it defers and flags hasDeferredUpdate. Reaching the
     * status check expects setPeople to have set currentPerson.
     */
    private void refreshOnAccessChange(Context context, UserContext userContext) {
        if (feedLiveData != null && feedLiveData.hasActiveObservers()) {
            // Refresh now only when asked to or when the feature load failed; otherwise defer it
            if(skipNextRefresh || currentPerson.getFeatureLoadStatus().equals(IAuthenticationComponentAPI.FeatureLoadStatus.FAILED)){
                loadFeed(context, userContext, new WebServiceFeedLoader(), false);
                // The flag is reset even when loadFeed returned early because a load was already
                // running.
                skipNextRefresh = false;
            } else {
                deferLoad(context, userContext);
                // The deferred reload runs from onFeedLiveDataActive, which needs the live data to
                // become active again.
                hasDeferredUpdate = true;
            }
        } else {
            deferLoad(context, userContext);
        }
    }

    /**
     * Uses the first user of the organization context; returns null when the context, its
     * organization or its users are missing or empty.
     */
    private UserContext getCurrentUserContext() {
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext != null) {
            IPEOrganization organization = organizationContext.getOrganization();
            List<IPEUser> pendingUserContexts = organizationContext.getUsers();

            if (organization != null && pendingUserContexts != null && pendingUserContexts.size() > 0) {
                return ContextProvider.getInstance().getUserContext(organization,
                        pendingUserContexts.get(0));
            }
        }

        return null;
    }

    /**
     * Unregister the feed invalidated broadcast receiver.
     */
    private synchronized void unregisterFeedInvalidatedReceiver() {
        // Nulling the field lets observeFeed register a new receiver later.
        if (feedInvalidatedReceiver != null) {
            BroadcastManager.unregisterReceiver(getApplication(), feedInvalidatedReceiver);
            feedInvalidatedReceiver = null;
        }
    }

    /**
     * Unregister the access change broadcast receiver.
     */
    private synchronized void unregisterAccessChangeReceiver() {
        // Nulling the field lets observeFeed register a new receiver later.
        if (accessesUpdatedReceiver != null) {
            BroadcastManager.unregisterReceiver(getApplication(), accessesUpdatedReceiver);
            accessesUpdatedReceiver = null;
        }
    }

    /**
     * Inserts an error-only feed in the case of a general loading failure
     */
    private void showErrorFeed() {
        // A single subject with a null person identifier holds the error item; because it matches
        // every person, the filtering in updateFeed keeps it.
        List<FeedItem> feedItems = new ArrayList<>();
        feedItems.add(new ErrorFeedItem(ErrorFeedItem.ErrorType.feedFailure));
        Subject subject = new Subject(null, feedItems);
        List subjects = new ArrayList();
        subjects.add(subject);

        updateFeed(subjects);
    }

    /**
     * Only the first call creates the live data and starts a load, with retryOnMismatch false.
     * Later calls return the same instance and their arguments are not used. If updateFeed created
     * the live data first, no load starts here.
     */
    public LiveData getFeed(Context context, UserContext userContext, FeedLoader feedLoader) {
        if (this.feedLiveData == null) {
            this.feedLiveData = new FeedLiveData(this);
            loadFeed(context, userContext, feedLoader, false);
        }

        return this.feedLiveData;
    }

    /**
     * Runs a deferred refresh, if one is pending.
     */
    @Override
    public void onFeedLiveDataActive() {
        // When loadFeed returns early because a load is running, the flag stays set, so the next
        // activation tries again.
        if (hasPendingRefresh) {
            loadFeed(getApplication(), pendingUserContext, new WebServiceFeedLoader(), false);
        }
    }

    /**
     * Cancel loading.  This sets the status to CANCELED so that any further loading results are ignored,
     * and shows the error feed.
     */
    public void cancelLoading() {
        // CANCELED stays until the next loadFeed sets LOADING; every load callback arriving before
        // then is dropped.
        setLoadingStatus(LoadingStatus.CANCELED);
        showErrorFeed();
    }

    /**
     * Sets the people and re-applies them to the current feed, if any.
     *
     * @param person The currently selected person
     * @param people The people list
     */
    public void setPeople(IPEPerson person, List people) {
        // When both persons are non-null and getIdentifier returns the same reference, the call
        // returns here, and a new people list passed with it is not stored.
        if (currentPerson != null && person != null && currentPerson.getIdentifier() == person.getIdentifier()) {
            return;
        }
        currentPerson = person;
        currentPeople = people;
        if (feedLiveData != null && feedLiveData.getValue() != null) {
            // Reorders the current value; orderSubjects edits the list it is given.
            updateFeed((List) feedLiveData.getValue());
        }
    }

    /**
     * Remove an item from the feed and notify the observers.
     * If a url is given, the item's action is performed.
     *
     * @param feedItem The item to remove
     * @param url      The action url
     */
    public void removeFeedItem(FeedItem feedItem, String url) {
        // Without an item or a loaded feed there is nothing to remove.
        if (feedItem == null || feedLiveData == null || feedLiveData.getValue() == null) {
            return;
        }

        // Only the first subject containing the item is changed. The removal edits the current
        // value in place, so observers are told through onFeedChanged instead of setValue.
        for (Subject subject : (List<Subject>)feedLiveData.getValue()) {
            List feedItemList = subject.getFeedItems();
            if (feedItemList == null) {
                continue;
            }

            if (feedItemList.remove(feedItem)) {
                // Observers are held weakly, and collected ones are skipped; each live one is cast
                // to FeedObserver, so every registered observer must implement it.
                for (WeakReference observerWeakReference : (List<WeakReference>) feedLiveData.getObservers()) {
                    FeedObserver observer = (FeedObserver) observerWeakReference.get();
                    if (observer != null) {
                        observer.onFeedChanged(feedLiveData.getValue(), feedItem);
                    }
                }
                ContextProvider provider = ContextProvider.getInstance();
                OrganizationContext organizationContext = provider.getOrganizationContext();
                UserContext exploreMoreUserContext;
                // An action is sent only for a non-blank url. The first user of the organization
                // context resolves the subject's person, so an organization context with users
                // must exist here.
                if (!StringUtils.isBlank(url)) {
                    exploreMoreUserContext = provider.getUserContext(organizationContext.getOrganization(), (IPEUser) organizationContext.getUsers().get(0));
                    IPEPerson explorePerson = subject.getPerson(exploreMoreUserContext);
                    performFeedItemAction(explorePerson, feedItem, url, new WebServiceFeedLoader());
                }
                break;
            }
        }
    }

    /**
     * Any updates on the feed data get sent through here, parsed and eventually applied to feedLiveData
     *
     * @param feedData - Raw feed data
     */
    public void updateFeed(List feedData) {
        // Lazy creation lets feed data be applied before getFeed has been called.
        if (feedLiveData == null) {
            feedLiveData = new FeedLiveData(this);
        }
        // orderSubjects may edit feedData and returns it unchanged when person or people is null.
        Collection subjectCollection = orderSubjects(currentPerson, currentPeople, feedData);
        UserContext userContext = getCurrentUserContext();
        if (userContext != null) {
            // This second filter uses the current user context, which may differ from the one the
            // request used.
            subjectCollection.removeIf((Predicate<Subject>) subject -> shouldRemoveSubject(userContext, subject));
        }

        feedLiveData.setValue(subjectCollection);
        // The explore-more audit runs only for a non-empty feed after a successful load, when the
        // current person is partially or fully loaded. It reads the explore-more group of the
        // first subject, which is the selected person's subject after ordering.
        if(feedLiveData.getValue() != null &&
                !((List<Subject>)feedLiveData.getValue()).isEmpty() &&
                getLoadingStatus() == LoadingStatus.SUCCESS &&
                (currentPerson.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.PARTIALLY_LOADED ||
                    currentPerson.getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED)
                ){
            new WebServiceFeedLoader().auditExploreMore(currentPerson, ((Subject) (((List<Subject>)feedLiveData.getValue()).get(0))).getExploreMoreGroupItem());
        }
    }

    /**
     * The secondary callback can clear the value set here when new organizations arrive.
     */
    public void markStale(boolean isStale) {
        stale = isStale;
    }

    /**
     * Each receiver is registered at most once until onCleared, and it keeps the user context from
     * this first call.
     */
    public LiveData observeFeed(Context context, final UserContext userContext) {
        if (feedInvalidatedReceiver == null) {
            BroadcastManager.registerReceiver(getApplication(), getFeedInvalidatedReceiver(userContext), "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
        }
        if (accessesUpdatedReceiver == null) {
            BroadcastManager.registerReceiver(getApplication(), getAccessChangeReceiver(userContext), "patientAccessesUpdated");
        }

        return getFeed(context, userContext, new WebServiceFeedLoader());
    }

    /**
     * Consumed by refreshOnAccessChange, which resets it after an immediate reload.
     */
    public void setSkipNextRefresh(boolean skipNextRefresh){
        this.skipNextRefresh = skipNextRefresh;
    }

    @Override
    protected void onCleared() {
        // Both receivers are unregistered when the model is cleared, so broadcasts no longer reach
        // it.
        super.onCleared();
        unregisterFeedInvalidatedReceiver();
        unregisterAccessChangeReceiver();
    }

    /**
     * Observer notified when an item is removed from the feed.
     */
    public interface FeedObserver extends Observer {
        /**
         * Method fired on FeedChanged
         * @param data - The current feed data
         * @param itemRemovedEvent - The feed item removed
         */
        void onFeedChanged(Object data, Object itemRemovedEvent);
    }

    /**
     * Interface callback for subject loading
     */
    public interface SubjectsCallback {
        void onSubjectsLoaded(List subjects);
    }

    /**
     * loadFeed and performFeedItemAction go through this interface; getFeed accepts any
     * implementation, but refreshes and item actions always use WebServiceFeedLoader.
     */
    public interface FeedLoader {
        /**
         * Loads the feed.
         *
         * @param requestContext   The UserContext of the current active user
         * @param feedRequest      The GetItemFeedRequest for this UserContext
         * @param completeListener Fired when the web service has completed
         * @param errorListener    Fired when the web service returns with an error
         * @param callback         Receives the organizations reported by the web service
         */
        void loadFeedPage(UserContext requestContext, GetItemFeedRequest feedRequest, OnWebServiceCompleteListener completeListener, OnWebServiceErrorListener errorListener, SubjectsCallback callback);

        /**
         * Performs the action on the feed item in question
         *
         * @param person               The person being targeted for the queried action
         * @param url                  The action url
         * @param onWebServiceComplete Fired when the web service has completed
         * @param errorListener        Fired when an error event occurs
         * @param association          The feed item the action belongs to
         */
        void performFeedItemAction(IPEPerson person, String url, OnWebServiceCompleteListener onWebServiceComplete, OnWebServiceErrorListener errorListener, FeedItem association);
    }

    /**
     * Feed loader backed by the feed web services
     */
    private class WebServiceFeedLoader implements FeedLoader {
        /**
         * Reports an error with a null exception when the organization is missing or lacks the
         * home page feature; loadFeed's error listener accepts null and shows the error feed.
         * requestContext must be non-null. On success the subjects callback runs before the
         * complete listener.
         */
        @Override
        public void loadFeedPage(final UserContext requestContext,
                                 final GetItemFeedRequest feedRequest,
                                 final OnWebServiceCompleteListener onServiceComplete,
                                 final OnWebServiceErrorListener errorListener,
                                 final SubjectsCallback subjectsCallback) {
            if ((requestContext.getOrganization() == null) ||
                    !requestContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                errorListener.onWebServiceError(null);
                return;
            }
            final WebService webservice =
                    (WebService) FeedWebServiceFactory.getInstance().createItemFeedWebService(requestContext, feedRequest);
            webservice
                    .setCompleteListener(new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                        @Override
                        public void onWebServiceComplete(GetMixedItemFeedResponse response) {
                            subjectsCallback.onSubjectsLoaded(response.getOrganizationInfoList());
                            onServiceComplete.onWebServiceComplete(response);
                        }
                    })
                    .setErrorListener(errorListener)
                    .run();
        }

        /**
         * Returns without calling either listener when the organization context, the user context
         * or the home page feature is missing. It starts from the first user's context and
         * switches to a patient context when the person is a patient.
         */
        @Override
        public void performFeedItemAction(IPEPerson person, String url, OnWebServiceCompleteListener
                onWebServiceComplete, OnWebServiceErrorListener errorListener, FeedItem association) {
            ContextProvider contextProvider = ContextProvider.getInstance();
            OrganizationContext organizationContext = contextProvider.getOrganizationContext();
            List<IPEUser> pendingUserContexts;
            if (organizationContext != null && organizationContext.getUsers() != null) {
                IPEOrganization organization = organizationContext.getOrganization();
                pendingUserContexts = organizationContext.getUsers();
                UserContext associatedUserContext = contextProvider.getUserContext(organization, pendingUserContexts.get(0));

                IPEOrganization pendingOrg = null;
                if (associatedUserContext != null) {
                    pendingOrg = associatedUserContext.getOrganization();
                }

                if (pendingOrg == null || !pendingOrg.isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                    return;
                }
                if (person instanceof IPEPatient) {
                    associatedUserContext = contextProvider.getPatientContext(associatedUserContext.getOrganization(),
                            associatedUserContext.getUser(), (IPEPatient) person);
                }
                // The seen id is the url with its 11-character scheme prefix removed, so that
                // prefix followed by abc gives abc; any other url gives an empty string.
                final String urlSeenId = url.startsWith("epichttp://") ? url.substring(11) : "";
                // Without that information on the item, the action is sent as not external with an
                // empty organization id.
                boolean isExternal = association.getCareEverywhereInformation() != null &&
                        association.getCareEverywhereInformation().isExternal();
                String organizationId = association.getCareEverywhereInformation() != null ?
                        association.getCareEverywhereInformation().getOrganizationID() : "";
                WebService webService = (WebService) FeedWebServiceFactory.getInstance().createFeedItemActionWebService(associatedUserContext, urlSeenId, isExternal, organizationId);
                webService
                        .setCompleteListener(onWebServiceComplete)
                        .setErrorListener(errorListener)
                        .run();
            }
        }

        /**
         * Needs the explore-more auditing feature and collects the non-blank seen ids of the
         * group's items, whose list must be non-null. A person that is an IPEUser is audited as a
         * user; any other person is cast to IPEPatient and audited through a patient context.
         */
        public void auditExploreMore(IPEPerson person,
                                     ExploreMoreGroupItem exploreMoreGroupItem) {
            if (person == null || exploreMoreGroupItem == null) {
                return;
            }
            ContextProvider contextProvider = ContextProvider.getInstance();
            OrganizationContext organizationContext = contextProvider.getOrganizationContext();
            UserContext userContext;
            if (organizationContext != null
                    && organizationContext.getOrganization() != null
                    && organizationContext.getUsers() != null
                    && organizationContext.getUsers().size() > 0) {
                userContext = contextProvider.getUserContext(organizationContext.getOrganization(),
                        (IPEUser) organizationContext.getUsers().get(0));

                if (userContext == null
                        || userContext.getOrganization() == null
                        || !userContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPLORE_MORE_AUDITING)) {
                    return;
                }
                ArrayList<String> seenIds = new ArrayList<>();
                List<ExploreMoreItem> suppressionInfos = (List<ExploreMoreItem>) exploreMoreGroupItem.getItems();
                for(ExploreMoreItem item : suppressionInfos){
                    if (!StringUtils.isBlank(item.getSeenId())) {
                        seenIds.add(item.getSeenId());
                    }
                }

                AuditExploreMoreViewRequest auditExploreMoreViewRequest = new AuditExploreMoreViewRequest(seenIds);
                if (person instanceof IPEUser) {
                    ExploreMoreAuditor.getInstance().auditUserExploreMoreView(userContext, auditExploreMoreViewRequest).run();
                } else {
                    PatientContext patientContext = contextProvider.getPatientContext(organizationContext.getOrganization(),
                            userContext.getUser(), (IPEPatient) person);
                    ExploreMoreAuditor.getInstance().auditPatientExploreMoreView(patientContext, auditExploreMoreViewRequest).run();
                }
            }
        }
    }

    /**
     * Return true if the current model instance is stale.
     */
    public boolean isStale() {
        // Reflects markStale and any clearing by the secondary callback.
        return stale;
    }

    /**
     * @return the feed subjects
     */
    public List getSubjects() {
        // Returns the organization info list from the latest secondary callback, not the Subject
        // list held by the live data.
        return feedSubjects;
    }
    /**
     * @return the currently selected person
     */
    public IPEPerson getCurrentPerson() {
        return currentPerson;
    }

    /**
     * True while an access change that arrived during observation is still deferred.
     */
    public boolean hasDeferredUpdateFlag(){
        return hasDeferredUpdate;
    }
}
