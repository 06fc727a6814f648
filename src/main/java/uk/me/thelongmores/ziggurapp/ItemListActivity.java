package uk.me.thelongmores.ziggurapp;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ListView;

/**
 * An activity representing a list of Items. This activity has different presentations for handset and tablet-size devices. On handsets, the activity presents a list of
 * items, which when touched, lead to a {@link ItemDetailActivity} representing item details. On tablets, the activity presents the list of items and item details side-by-side using two vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a {@link ItemListFragment} and the item details (if present) is a {@link ItemDetailFragment}.
 * <p>
 * This activity also implements the required {@link ItemListFragment.Callbacks} interface to listen for item selections.
 */
public class ItemListActivity extends FragmentActivity implements ItemListFragment.Callbacks {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet device.
     */
    private boolean mTwoPane;
    
    /**
     * The item search filter, if an intent was used to start the app.
     */
    private String itemSearchFilter;
    
    /**
	 * For logging purposes report the class name.
	 */
	private final String tag = getClass().getSimpleName();

    @Override
	protected final void onCreate(
    		final Bundle savedInstanceState
    		) {
    	Log.i(tag, "Entering onCreate");
        super.onCreate(savedInstanceState);
        // Empty string means no filter; the list fragment reads this through itemSearchFilter when
        // it is created.
        this.itemSearchFilter = "";
        
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            this.itemSearchFilter = intent.getStringExtra(SearchManager.QUERY);
            Log.i(tag, "Search intent, for: " + itemSearchFilter);
        }

        Log.i(tag, "Setting content view");
        // The list fragment is created while inflating this layout and reads itemSearchFilter
        // then, so the filter must be set before this call.
        setContentView(R.layout.activity_item_list);
        Log.i(tag, "Getting list fragment");
        ItemListFragment listFragment = ((ItemListFragment) getSupportFragmentManager().findFragmentById(R.id.item_list));

        // Two-pane mode is decided solely by whether the layout has a detail container.
        if (findViewById(R.id.item_detail_container) != null) {
            // The detail container view will be present only in the large-screen layouts. If this view is present, then the activity should be
            // in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the 'activated' state when touched.
            listFragment.setActivateOnItemClick(true);
        }
        
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
        	Log.i(tag, "Link intent, url: " + intent.getDataString());
            // A view intent carries the item id as the "id" query parameter, as built by the
            // adapter's item links; a missing or non-numeric id throws NumberFormatException here.
            String idValue = intent.getData().getQueryParameter("id");
            Log.i(tag, "Link intent, id value: '" + idValue + "'");
            int itemLinkId = Integer.parseInt(idValue);
            Log.i(tag, "Link intent, id: " + itemLinkId);
            // Returns INVALID_POSITION if the id is not in the current, possibly filtered, list;
            // setItemChecked is then called with it.
            int itemLinkPosition = listFragment.getItemLinkPosition(itemLinkId);
            ListView listView = listFragment.getListView();
            listView.setItemChecked(itemLinkPosition, true);
            
            // The raw id string is passed on, matching the string form used by list clicks.
            onItemSelected(idValue);
        }
    }

    @Override
	public final void onItemSelected(
    		final String id
    		) {
        // Two-pane replaces the detail fragment in place; single-pane starts a new activity with
        // the same id extra.
        if (mTwoPane) {
        	
        	Log.i(tag, "Two pane mode, selected id " + id);
            // In two-pane mode, show the detail view in this activity by adding or replacing the detail fragment using a fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString(ItemDetailFragment.ARG_ITEM_ID, id);
            ItemDetailFragment fragment = new ItemDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.item_detail_container, fragment).commit();
        } else {
        	Log.i(tag, "Single pane mode, selected id " + id);
            // In single-pane mode, simply start the detail activity for the selected item ID.
            Intent detailIntent = new Intent(this, ItemDetailActivity.class);
            detailIntent.putExtra(ItemDetailFragment.ARG_ITEM_ID, id);
            startActivity(detailIntent);
        }
    }

	@Override
	public final String itemSearchFilter() {
		return this.itemSearchFilter;
	}
}
