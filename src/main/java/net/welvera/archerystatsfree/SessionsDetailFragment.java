package net.welvera.archerystatsfree;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment representing a single item detail screen. This fragment is either
 * contained in a {@link SessionsListActivity} in two-pane mode (on tablets) or
 * a {@link SessionsDetailActivity} on handsets.
 */
public class SessionsDetailFragment extends Fragment {
	/**
	 * all the arguments for the fragment
	 */
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * These are the keys for the values passed in the fragment's argument bundle.
	 */
	public static final String ARG_DESCRIPTION = "description";
	public static final String ARG_DATE = "date";
	public static final String ARG_TYPE = "type";
	public static final String ARG_FIELD = "field";
	public static final String ARG_BOW = "bow";
	public static final String ARG_RANGE = "range";
	public static final String ARG_PLACE = "place";

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public SessionsDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() returns null when no bundle was set, so this fragment must be created
		// with arguments.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
		}
	}
}
