/*
 * Runs a caller's action behind a runtime permission check. When the permission is already held
 * the action runs at once on the calling thread; otherwise a view-less fragment is attached, asks
 * for it, and its result callback chooses run() or permissionDenied().
 */
package com.obbetra.pensieriparolemadreteresa.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Esegue un'azione che richiede un permesso: subito se è già concesso, altrimenti dopo averlo
 * chiesto all'utente. La risposta arriva a un piccolo Fragment senza vista, così l'activity non
 * deve inoltrare onRequestPermissionsResult.
 */
public class PermissionManager {

    private static final String TAG_FRAGMENT = "PermissionManager";
    private static final int REQUEST_CODE = 1;

    private Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public void execPermissionAction(PermissionRequestRunnable runnable, String permission) {
        if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            runnable.run();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.runnable = runnable;
        // commitNow attaches the fragment synchronously; requestPermissions on a fragment not yet
        // attached to an activity throws IllegalStateException.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG_FRAGMENT).commitNow();
        fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    public static class PermissionFragment extends Fragment {

        private PermissionRequestRunnable runnable;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before calling back; an empty grantResults, as when the
            // request is cancelled, counts as a denial.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                runnable.run();
            } else {
                runnable.permissionDenied();
            }
        }
    }
}
