/*
 * Process-wide singleton, created lazily, that carries the org id chosen while handling a push
 * notification to the login flow. NotificationActivity sets it; the id starts as "", and
 * clearOrgId resets it to "".
 */
package epic.mychart.android.library.pushnotifications;

/*
This is a helper class to hold the orgId during the push notification process.
 */
public final class PushNotificationOrgHolder {

    private static PushNotificationOrgHolder instance;

    private String orgId = "";
    private boolean pending = false;
    private boolean enabled = false;

    private PushNotificationOrgHolder(){
    }

    public static PushNotificationOrgHolder getInstance(){
        if(instance == null){
            instance = new PushNotificationOrgHolder();
        }
        return instance;
    }

    public void clearOrgId(){
        orgId = "";
    }

    /**
     * Stored as given with no resolving; callers such as NotificationActivity pass an id already
     * mapped by resolveOrgId.
     */
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgId() {
        return orgId;
    }

}
