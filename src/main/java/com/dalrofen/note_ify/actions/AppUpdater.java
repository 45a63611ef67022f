package com.dalrofen.note_ify.actions;

import android.app.Activity;
import android.view.View;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.dalrofen.note_ify.R;

/**
 * Runs the in-app update flow for one activity. The snackbar needs a view with id container in
 * that activity's layout.
 */
public class AppUpdater {

    private final Activity activity;
    private final AppUpdateManager updateManager;
    private InstallStateUpdatedListener installStateListener;


    public AppUpdater(Activity activity) {
        this.activity = activity;
        updateManager = AppUpdateManagerFactory.create(activity);
    }


    /**
     * Checks for an available update.
     */

    public void checkForUpdate() {

        // Request the update info and check it once it arrives.

        updateManager.getAppUpdateInfo().addOnSuccessListener(this::startFlexibleUpdate);
    }

    // If an update is available and FLEXIBLE update is allowed, start the download.
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // Only this exact pair of checks starts an update; any other result is ignored without
        // notice.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                // Listen monitor install state
                installStateListener = this::onInstallStateUpdate;
                // Registered before the request, so state changes that follow the request are not
                // missed.
                updateManager.registerListener(installStateListener);

                // Request the flexible update.
                updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity,11);
            } catch (Exception e) {
                // Errors are logged, and the listener registered above is removed again.
                updateManager.unregisterListener(installStateListener);
                e.printStackTrace();
            }
        }
    }

    // Called when the install state changes.
    private void onInstallStateUpdate(InstallState state) {
        int status = state.installStatus();
        // Once the flow reaches a final state, the listener is no longer needed.
        if (status == InstallStatus.DOWNLOADED || status == InstallStatus.INSTALLED
                || status == InstallStatus.FAILED || status == InstallStatus.CANCELED) {
            updateManager.unregisterListener(installStateListener);
        }
        // Every other state is ignored. DOWNLOADED is the same status resumeDownloadedUpdate checks, so
        // both paths end in the same snackbar.
        if (status == InstallStatus.DOWNLOADED) {
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the application.
            showRestartSnackbar();
        }
    }

    /**
     * Displays the snackbar notification and call to action.
     * Needed only for Flexible app update
     */
    private void showRestartSnackbar() {
        // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or it is dismissed,
        // so the restart offer stays visible.
        Snackbar snackbar =
                Snackbar.make(
                        activity.findViewById(R.id.container),
                        activity.getResources().getString(R.string.update_downloaded),
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(activity.getResources().getString(R.string.update_restart), this::onRestartClicked);
        snackbar.show();
    }

    /**
     * After installation of the update app need to be restarted
     * (This method is used in the listener)
     * @param view the snackbar view
     */
    private void onRestartClicked(View view) {
        updateManager.completeUpdate();
    }

    /**
     * Checks if the update was already downloaded, but not installed,
     * and if it is, show the notification to the user to install it.
     */
    public void completeDownloadedUpdateCheck() {
        updateManager.getAppUpdateInfo().addOnSuccessListener(this::resumeDownloadedUpdate);
    }

    /**
     * Reads the state from freshly fetched update info, so it works without the install state
     * listener.
     */
    private void resumeDownloadedUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED)
            showRestartSnackbar();
    }
}
