package requests;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zero.support.common.component.RequestViewModel;

/** Asks for runtime permissions from the screen that a RequestViewModel belongs to. */
public class PermissionHelper {

    private PermissionHelper() {
    }

    /** The answer comes to that screen's onRequestPermissionsResult with requestCode. */
    public static void requestPermissions(RequestViewModel viewModel, int requestCode, String[] permissions) {
        // A fragment wins over its activity, so the answer goes to the fragment's
        // onRequestPermissionsResult.
        Fragment fragment = viewModel.getFragment();
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
            return;
        }
        FragmentActivity activity = viewModel.getActivity();
        // With neither a fragment nor an activity nothing is asked, and no answer ever comes.
        if (activity != null) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
