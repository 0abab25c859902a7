/*
 * Base for drawer sections: the title and id are read from the arguments, defaulting to an empty
 * string and 0 when none are set, and each subclass implements search filtering.
 */
package lt.brinoria.android.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public String getSectionTitle() {
        return getArguments() != null ? getArguments().getString("section_title") : "";
    }

    public int getSectionId() {
        return getArguments() != null ? getArguments().getInt("section_id") : 0;
    }

    // Filters the shown content by the search query
    public abstract void filter(String query);
}
