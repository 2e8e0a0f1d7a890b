package com.brivitra.patientengagement.education.book;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServices;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles updating of the completion status for {@link EducationElement}s efficiently
 */
class StatusUpdateBatcher {
    private final EncounterContext encounterContext;

    /**
     * Keyed by element id, valued by status code. An id sits in pendingUpdates while waiting to be
     * sent, moves to inFlightUpdates while a request is out, and ends in serverStatuses once the
     * server confirms it.
     */
    private Map<String,String> pendingUpdates = new HashMap<String, String>();
    private Map<String,String> inFlightUpdates = new HashMap<String, String>();
    /**
     * Holds the last status the server confirmed for each id. recordStatus compares against it so
     * that setting an element back to its confirmed status drops the pending change instead of
     * sending it again.
     */
    private Map<String,String> serverStatuses = new HashMap<String, String>();

    // The Timer and TimerTask enable the debouncing necessary to reduce unnecessary updates
    private Timer timer = new Timer();
    /**
     * Null whenever no delayed flush is scheduled. cancelFlush resets it to null, so at most one
     * task is ever kept here.
     */
    private TimerTask flushTask;

    /**
     * Creates a StatusUpdateBatcher
     * @param encounterContext the encounter that this batcher will be used for
     */
    StatusUpdateBatcher(EncounterContext encounterContext) {
        this.encounterContext = encounterContext;
    }

    /**
     * Cancels any scheduled flush and sends the pending updates.  If an update is already in progress,
     * a new flush is scheduled instead when retry is set.
     */
    private synchronized void flush(final boolean retry) {
        // Cancelling first means a flush that goes ahead cannot be followed by a second
        // timer-driven flush of the same pending entries.
        cancelFlush();
        // if there is an update already in progress, don't issue another update
        if (!inFlightUpdates.isEmpty()) {
            // Only one request is in flight at a time. With retry set, the pending entries are
            // tried again after the five second delay. Without it, they wait for the next
            // recordStatus or flush call.
            if (retry) scheduleFlush();
            return;
        }
        // only issue updates if we have something
        if (pendingUpdates.isEmpty()) {
            return;
        }

        // send the batch on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The pending map is read only when this runnable runs, not when it is posted.
                // Anything recorded in between is sent in the same batch.
                sendBatch(retry);
            }
        });
    }

    /** Sends the batch of pending status changes to the web server. */
    private synchronized void sendBatch(final boolean retry) {
        // With no encounter, the entries stay in pendingUpdates and are sent by a later flush.
        if (encounterContext.getEncounter() == null) {
            return;
        }

        // Every pending entry moves to inFlightUpdates before the request starts. A recordStatus
        // call made during the request then compares against the sent value rather than the
        // confirmed one.
        List<EducationStatusUpdate> updates = new ArrayList<>();
        for (Map.Entry<String, String> statusUpdate : pendingUpdates.entrySet()) {
            updates.add(new EducationStatusUpdate(statusUpdate.getKey(), statusUpdate.getValue()));
            inFlightUpdates.put(statusUpdate.getKey(), statusUpdate.getValue());
        }
        pendingUpdates.clear();

        // The batch carries only the latest status per element id, because pendingUpdates keeps
        // one value per key.
        IWebService wsMarkDone = EducationServices.getWebServices().updateStatuses(updates, encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getSecondaryIdentifier());
        wsMarkDone.setOnCompleteListener(new OnWebServiceCompleteListener<Void>() {

            @Override
            public void onWebServiceComplete(Void ignored) {
                synchronized (StatusUpdateBatcher.this) {
                // when the update finishes, move all of the in flight updates to the
                // list of successful responses from the webserver
                for (Map.Entry<String,String> inFlightUpdate : inFlightUpdates.entrySet()) {
                    // A confirmed value replaces any older confirmed value for the same id.
                    serverStatuses.put(inFlightUpdate.getKey(), inFlightUpdate.getValue());
                }
                inFlightUpdates.clear();
                }
            }
        });
        wsMarkDone.setOnErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                synchronized (StatusUpdateBatcher.this) {
                // if there was an error communicating with the server, move the in flight
                // values back to the pending updates so that they can be tried again
                for (Map.Entry<String,String> inFlightUpdate : inFlightUpdates.entrySet()) {
                    // don't bring any values back over if we have a new value for that key pending
                    // this way, any status is only changed to the most recent change
                    if (!pendingUpdates.containsKey(inFlightUpdate.getKey())) {
                        // A key already in pendingUpdates holds a newer status recorded during the
                        // request. Keeping that value stops the failed, older value from
                        // overwriting it. For example, if "Done" fails but "Question" was recorded
                        // meanwhile, "Question" is what gets retried.
                        pendingUpdates.put(inFlightUpdate.getKey(), inFlightUpdate.getValue());
                    }
                }
                inFlightUpdates.clear();
                // Retries repeat on every failure, each one five seconds later. They only happen
                // when the batch was started with retry set.
                if (retry) scheduleFlush();
                }
            }
        });
        wsMarkDone.run();
    }

    /**
     * Schedules a flush to be sent.  If a flush is already scheduled, the old flush will be cancelled.
     */
    private void scheduleFlush() {
        // Remove any old task from running
        cancelFlush();
        // Create a new task that flushes the pending updates
        flushTask = new TimerTask() {
            @Override
            public void run() {
                flush(false);
            }
        };
        // Schedule the flush task.  The parameter represents the delay in milliseconds
        timer.schedule(flushTask, 5 * 1000);
    }

    /**
     * Cancels the previously scheduled flush
     */
    private void cancelFlush() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
    }

    /**
     * Attempt to flush any pending updates immediately
     */
    void requestFlush() {
        // Without retry, a request already in flight means nothing is sent and nothing is
        // rescheduled here.
        flush(false);
    }

    /**
     * Records the status of a particular element, batches the update together with other recent updates, and flushes them if necessary.
     * @param status the updated completion status for the element
     * @param element the EducationElement whose status has changed
     */
    synchronized void recordStatus(EducationStatusEnum status, EducationElement element) {
        // Statuses are compared ignoring case, against both the in-flight value and the confirmed
        // value.
        String newStatus = EducationStatusEnum.getStatusCode(status);

        // We record the last update sent to the server, along with the last update confirmed by the server.  If they are out of sync, we add the element to our pending update list.
        if (inFlightUpdates.containsKey(element.getElementId())) {
            // The in-flight value is checked before the confirmed value, because it is the status
            // the server will hold once the current request succeeds.
            if (!inFlightUpdates.get(element.getElementId()).equalsIgnoreCase(newStatus)) {
                pendingUpdates.put(element.getElementId(), newStatus);
            } else {
                // Returning to the value already being sent cancels any newer pending change for
                // this id.
                pendingUpdates.remove(element.getElementId());
            }
        } else if (serverStatuses.containsKey(element.getElementId())) {
            if (!serverStatuses.get(element.getElementId()).equalsIgnoreCase(newStatus)) {
                pendingUpdates.put(element.getElementId(), newStatus);
            } else {
                pendingUpdates.remove(element.getElementId());
            }
        } else {
            // An id never sent before is always queued, even if the server might already hold the
            // same status.
            pendingUpdates.put(element.getElementId(), newStatus);
        }

        // If we have enough pending updates, flush and retry if necessary.
        if (pendingUpdates.size() > 20) {
            flush(true);
            return;
        }

        // Otherwise schedule a delayed flush
        scheduleFlush();
    }

    /**
     * Trigger a flush immediately
     */
    void flushNow() {
        flush(true);
    }
}
