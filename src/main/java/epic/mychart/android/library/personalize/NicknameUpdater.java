/*
 * Validates a patient nickname, sends it to the server as an XML form post, and stores it locally
 * only after the server accepts it. It also stores a chosen color index locally and answers
 * permission questions for personalization. setNickname rejects input when editing isn't
 * permitted, when the text is blank, or when the patient isn't in the current user's list.
 * Otherwise it trims the text, caps it at 20 characters and passes it to sendDisplayNameRequest,
 * whose inner callback reads the response's Status element. On success the wrapper updates the
 * in-memory WPPatient and the stored key value, and only then reports back to the caller's
 * callback.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.WebServiceResult;
import epic.mychart.android.library.general.WPPatient;
import epic.mychart.android.library.general.WPUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseCallback;
import epic.mychart.android.library.utilities.ViewHelper;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

/**
 * Only static members and a private constructor, so it is never instantiated.
 */
public final class NicknameUpdater {
    private NicknameUpdater() {
    }

    //region Photo callbacks
    public interface PhotoUploadCallback {
    }
    //endregion

    //region Photo upload
    public static @Nullable AsyncTask getPhotoUploadTask(@NonNull Context context, @NonNull IWPPatient inputPatient, @NonNull Uri photo, @Nullable PhotoUploadCallback callback) {
        return null;
    }
    //endregion

    //region Nickname callbacks
    public interface NicknameUpdateCallback {
        void onSucceeded();
        void onFailure();
    }
    //endregion

    //region Nickname update
    public static @Nullable AsyncTask setNickname(@NonNull final IWPPatient patient, @NonNull String tmpNickname, @Nullable final NicknameUpdateCallback callback) {
        // Each early exit below calls onFailure when a callback is given and returns null, so a
        // null return means no request was posted.
        if (!canEditNickname()) {
            if (callback != null) {
                callback.onFailure();
            }
            return null;
        }
        // Reject blank nicknames.
        if (StringUtils.isBlank(tmpNickname)) {
            if (callback != null) {
                callback.onFailure();
            }
            return null;
        }

        //Trim excess nickname length.
        tmpNickname = tmpNickname.trim();
        // The text is trimmed first and trimmed again after the cut, because the cut can end on a
        // space. For example, "Aunt Mary Elizabeth Jones" is 25 characters, is cut to "Aunt Mary
        // Elizabeth " and ends as the 19-character "Aunt Mary Elizabeth". The 20 here is the same
        // limit the nickname field's LengthFilter applies.
        if (tmpNickname.length() > 20) {
            tmpNickname = tmpNickname.substring(0, 20).trim();
        }

        // A final copy lets the anonymous callback below capture the cleaned nickname.
        final String nickname = tmpNickname;

        //Check patient index, if negative patient could not be found in user patients.
        int patientIndex = WPPatient.indexInUserPatients(patient);
        // The index is the patient's position in the current user's patient list, and the request
        // sends it as PatientIndex.
        if (patientIndex < 0) {
            if (callback != null) {
                callback.onFailure();
            }
            return null;
        }

        // Local state changes only inside onSucceeded, after the server accepts. If the local
        // store fails, the caller still gets onFailure even though the server already saved the
        // name.
        return sendDisplayNameRequest(patientIndex, nickname, new NicknameUpdateCallback() {
            @Override
            public void onSucceeded() {
                // Only a concrete WPPatient has its in-memory nickname updated; any other
                // IWPPatient gets just the stored key value.
                if(patient instanceof WPPatient) {
                    ((WPPatient)patient).updateNickname(nickname);
                }
                boolean storeKeyValueSuccessful = ViewHelper.storeKeyValue(nickname, patient.getAccountId());
                if (callback != null) {
                    if(storeKeyValueSuccessful) {
                        callback.onSucceeded();
                    } else {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onFailure(){
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
    //endregion

    //region Color index update
    public interface ColorUpdateCallback {
        void onSucceeded();
        void onFailure();
    }

    /**
     * Makes no server call. The color index is stored through ViewHelper under the patient's
     * account ID, and the callback runs synchronously with that store's result.
     */
    public static void setColorIndex(@NonNull IWPPatient patient, int colorIndex, @Nullable ColorUpdateCallback callback) {
        if (!isEditAllowed()) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        boolean storeKeyValueSuccessful = ViewHelper.storeColor(colorIndex, patient.getAccountId());
        if (callback != null) {
            if(storeKeyValueSuccessful) {
                callback.onSucceeded();
            } else {
                callback.onFailure();
            }
        }
    }
    //endregion

    public static boolean isEditAllowed() {
        // Returns the constant true, so the permission branch in setColorIndex is never taken.
        return true;
    }

    /**
     * Checks whether the user can edit a patient's nickname. Will only return true if user has
     * access to the preferences edit feature and if the user has access to the personalize
     * security point.
     * @return If the user can edit a patient's nickname.
     */
    public static boolean canEditNickname() {
        boolean hasService = hasEditPreferencesService();
        boolean hasSecurityPoint = WPUser.hasSecurityPointForUser("PERSONALIZE", WPUser.getCurrentUser());
        return hasService && hasSecurityPoint;
    }

    /**
     * Checks whether to display the picture belonging to a patient. The user will have access if
     * they have the personalize security point, or if the Provider Photos feature is unavailable.
     * @return If the user can view a patient's photos.
     */
    public static boolean canShowPhoto() {
        return WPUser.hasSecurityPointForUser("PERSONALIZE", WPUser.getCurrentUser()) || !WPUser.hasFeature(EpicServicesAvailable2016.PROVIDER_PHOTOS);
    }

    /**
     * Nickname editing depends on this feature flag together with the PERSONALIZE security point
     * checked in canEditNickname.
     */
    public static boolean hasEditPreferencesService() {
        return WPUser.hasFeature(EpicServicesAvailable2016.PREFERENCES_EDIT);
    }

    /**
     * Writes an XML document in the MyChart 2016 service namespace with a
     * SetPatientDisplayNameRequest root holding PatientIndex and DisplayName. The start and end
     * calls must stay paired in this order. Any IOException propagates to sendDisplayNameRequest.
     */
    private static String buildDisplayNameRequest(int patientIndex, @NonNull String nickname) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);

        writer.startDefaultDocument();
        writer.startTag("SetPatientDisplayNameRequest");

        writer.writeDefaultElementNonNil("PatientIndex", Integer.toString(patientIndex));
        writer.writeDefaultElementNonNil("DisplayName", nickname);

        writer.endTag("SetPatientDisplayNameRequest");
        writer.endDocument();
        return writer.toString();
    }

    /**
     * Builds the request body, posts it to the preferences/setPatientDisplayName route, and
     * translates the server outcome into onSucceeded or onFailure.
     */
    private static AsyncTask sendDisplayNameRequest(int index, String nickname, @Nullable final NicknameUpdateCallback callback) {
        ResponseCallback innerCallback = new ResponseCallback() {
            @Override
            public void onError(WebServiceResult result) {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Object response) {
                // The response is cast to a String before the null-callback check, and nothing is
                // parsed when no callback is given.
                String responseString = (String)response;
                if (callback == null) {
                    return;
                }

                String status = XmlUtils.getElementValue(responseString, "Status");
                // Only a Status of "0" counts as failure; any other status value is treated as
                // success.
                if (status.equals("0")) {
                    callback.onFailure();
                } else {
                    callback.onSucceeded();
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(innerCallback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        try {
            // When building the body throws, the callback gets onFailure and the task is returned
            // without having been posted.
            task.postForm("preferences/setPatientDisplayName", buildDisplayNameRequest(index, nickname));
        } catch (IOException e) {
            if (callback != null){
                callback.onFailure();
            }
        }
        return task;
    }
}
