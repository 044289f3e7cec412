package registry;

import android.app.Activity;

import com.zero.support.common.component.CommonViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The view models attached to each live screen (register/unregister), and those whose request view
 * model is bound (bind, until release).
 */
public class ViewModelRegistry {

    /**
     * Keyed weakly, so a screen's entry goes once nothing else holds that screen strongly.
     */
    private static final Map<Activity, List<CommonViewModel>> BY_ACTIVITY = new WeakHashMap<>();
    private static final List<CommonViewModel> BOUND = new ArrayList<>();

    private ViewModelRegistry() {
    }

    public static synchronized void register(CommonViewModel viewModel, Activity activity) {
        // A null screen registers nothing.
        if (activity == null) {
            return;
        }
        List<CommonViewModel> list = BY_ACTIVITY.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            BY_ACTIVITY.put(activity, list);
        }
        // Duplicates are skipped, so one unregister fully removes a view model from a screen.
        if (!list.contains(viewModel)) {
            list.add(viewModel);
        }
    }

    public static synchronized void unregister(CommonViewModel viewModel, Activity activity) {
        List<CommonViewModel> list = activity == null ? null : BY_ACTIVITY.get(activity);
        if (list != null) {
            list.remove(viewModel);
            // An emptied list is dropped together with its key.
            if (list.isEmpty()) {
                BY_ACTIVITY.remove(activity);
            }
        }
    }

    public static synchronized void bind(CommonViewModel viewModel) {
        if (!BOUND.contains(viewModel)) {
            BOUND.add(viewModel);
        }
    }

    public static synchronized void release(CommonViewModel viewModel) {
        BOUND.remove(viewModel);
        // Also takes the view model off every screen's list, but leaves emptied lists in the map.
        for (List<CommonViewModel> list : BY_ACTIVITY.values()) {
            list.remove(viewModel);
        }
    }
}
