/*
 * Sends one asynchronous login-ticket update request through CustomAsyncTask, and calls back into
 * SessionTimer only when a response arrives so it can clear its pending flag and restart its
 * timer. Which service name and namespace are used depends on whether the current user has the
 * 2018 logout feature.
 */
package epic.mychart.android.library.timer;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;

import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;

/**
 * A helper class to update the login ticket.
 */
final class TicketUpdater {

    private TicketUpdater() {
    }

    /**
     * Issue an asynchronous request to update the login ticket.
     */
    static void updateTicket(final SessionTimer.Callback callback) {
        CustomAsyncTask dataTask = new CustomAsyncTask(new ResponseCallback<String>() {
            @Override
            public void onFailure(WebServiceResult errors) {
                // Failures are ignored
            }

            @Override
            public void onResponse(String response) {
                // Only a successful response reaches the callback; onFailure leaves it uncalled,
                // so the caller hears nothing back on error.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });

        // The 2018 service is given the active user index, while the older 2010 service is passed
        // -1 in that position.
        if (WPUser.hasFeature(EpicServicesAvailable2018.LOGOUT)) {
            dataTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
            dataTask.getData("UpdateTicket", WPUser.getActiveIndex());
        } else {
            dataTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2010_Service);
            dataTask.getData("updateTicket", -1);
        }
    }

}
