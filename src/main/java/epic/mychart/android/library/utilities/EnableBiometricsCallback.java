/*
 * Turns AccountSettingsManager's biometric-setup callbacks into the onboarding listener's two
 * outcomes. A server error or a failed save ends in onFailed, and a completed save ends in
 * onSucceeded. MyChartRefComponentAPI creates one for each enrollment request, passing itself and
 * the caller's listener.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;

import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.customobjects.WebServiceResult;

class EnableBiometricsCallback
    implements AccountSettingsManager.BiometricSetupListener {
  final MyChartRefComponentAPI owner;
  final IOnboardingComponentAPI.IOnEnableBiometricsListener listener;

  EnableBiometricsCallback(MyChartRefComponentAPI owner, IOnboardingComponentAPI.IOnEnableBiometricsListener listener) {
    this.owner = owner;
    this.listener = listener;
  }

  @Override
  public void OnServerError(WebServiceResult error) {
    listener.onFailed();
  }

  @Override
  public void onFailSave() {
    listener.onFailed();
  }

  @Override
  public void onSave() {
    listener.onSucceeded();
  }

}
