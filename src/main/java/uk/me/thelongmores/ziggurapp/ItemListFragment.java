package uk.me.thelongmores.ziggurapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import uk.me.thelongmores.minecraftrecipes.android.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;

/**
 * A list fragment representing a list of Items. This fragment also supports tablet devices by allowing list items to be given an 'activated' state upon selection. This helps indicate
 * which item is currently being viewed in a {@link ItemDetailFragment}.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class ItemListFragment extends ListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the activated item position. Only used on tablets.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The current activated item position. Only used on tablets.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * A callback interface that all activities containing this fragment must implement. This mechanism allows activities to be notified of item selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(
                final String id
                );
        
        /**
         * Get the item search filter, if any.
         * @return String: the item search filter.
         */
        String itemSearchFilter();
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        
    	@Override
        public void onItemSelected(
            		final String id
            		) {
        	// Do nothing
        }

		@Override
		public String itemSearchFilter() {
			// No search filter
			return "";
		}
    };
    
    /**
	 * For logging purposes report the class name.
	 */
	private final String tag = getClass().getSimpleName();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemListFragment() {
    }

    @Override
	public final void onCreate(
    		final Bundle savedInstanceState
    		) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Lets read the list of items from the database

        try {
            // Tell the list adapter about the items, so that it can show them
            DataStore dataStore = new DataStore(getActivity());
            // Runs in onCreate, after onAttach, so mCallbacks is the activity here, not the dummy.
            String itemSearch = mCallbacks.itemSearchFilter();
            Log.i(tag, "Get items matching: " + itemSearch);
            // The adapter relies on Item.toString for each row's text.
            List<Item> items = dataStore.getAllMatchingItems(itemSearch);
            // The activated row layout is what lets CHOICE_MODE_SINGLE highlight the chosen row in
            // two-pane mode.
            setListAdapter(new ArrayAdapter<Item>(getActivity(), android.R.layout.simple_list_item_activated_1, android.R.id.text1, items));
        } catch (Exception e) {
            // Report errors as Android dialogs.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // On failure no adapter is set and the list shows its empty state.
            builder.setMessage("Problem opening database: " + e);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    
    // Search known list of items for the matching item. If found, return the position in the list.
    public final int getItemLinkPosition(
    		final int itemLinkId
    		) {
    	
    	// Linear search over the adapter; returns INVALID_POSITION when no item has the given id,
    	// including when the list is empty.
    	int pos;
    	int returnPos = ListView.INVALID_POSITION;
    	for (pos = 0; pos < getListView().getAdapter().getCount(); pos++) {
    		// Items are cast back to Item, so this holds only while the adapter is the
    		// ArrayAdapter of Item set in onCreate.
    		Item item = (Item) getListView().getAdapter().getItem(pos);
    		if (item.getId() == itemLinkId) {
    			returnPos = pos;
    			break;
    		}
    	}
    	return returnPos;
    }

    // The following code is for the search button
    @Override
	public final void onCreateOptionsMenu(
    		final Menu menu,
    		final MenuInflater inflater
    		) {
        inflater.inflate(R.menu.options_menu, menu);
    }

	 @Override
	public final boolean onOptionsItemSelected(
				final MenuItem item
	    		) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_search:
	            // Starts the platform search UI, which can restart the activity with a search
	            // intent and its query.
	            getActivity().onSearchRequested();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

    @Override
	public final void onViewCreated(
    		final View view,
    		final Bundle savedInstanceState
    		) {
        super.onViewCreated(view, savedInstanceState);

        // Set up empty text, ready for when there are no items in list
        setEmptyText(getString(R.string.text_no_items));

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            // Restores the highlighted row after a configuration change; only present if a
            // position was saved.
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
	public final void onAttach(
    		final Activity activity
    		) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails fast, as the clicks and the search filter both go through the activity's
            // callbacks.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
	public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public final void onListItemClick(
            final ListView listView,
            final View view,
            final int position,
            final long id
    		) {
        super.onListItemClick(listView, view, position, id);

        // We are only interested in one part of the item, it's id
        Item clickedItem = (Item) listView.getItemAtPosition(position);
        Log.i(tag, "Clicked item id: " + clickedItem.getId());
        
        // Notify the active callbacks interface (the activity, if the fragment is attached to one)
        // that an item has been selected.
        mCallbacks.onItemSelected("" + clickedItem.getId());
    }

    @Override
	public void onSaveInstanceState(
    		final Bundle outState
    		) {
        super.onSaveInstanceState(outState);
        // INVALID_POSITION is never saved, so on restore a missing key means nothing was
        // activated.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(
    		final boolean activateOnItemClick
    		) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION clears the previously activated row instead of checking a new one.
     */
    private void setActivatedPosition(
    		final int position
    		) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        // This field is only assigned here, so it changes only on restore.
        mActivatedPosition = position;
    }
}
