package uk.me.thelongmores.ziggurapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity representing a single Item detail screen, used on handsets only. It holds an
 * {@link ItemDetailFragment} for the item id that {@link ItemListActivity} passes in.
 */
public class ItemDetailActivity extends FragmentActivity {

    @Override
    protected final void onCreate(
            final Bundle savedInstanceState
            ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The launch intent's item id is passed on as the fragment's arguments, under the same
            // key the list screen used.
            Bundle arguments = new Bundle();
            arguments.putString(ItemDetailFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(ItemDetailFragment.ARG_ITEM_ID));
            ItemDetailFragment fragment = new ItemDetailFragment();
            fragment.setArguments(arguments);
            // Runs only on a first creation, so a rotation never stacks a second detail fragment
            // in the container.
            getSupportFragmentManager().beginTransaction().add(R.id.item_detail_container, fragment).commit();
        }
    }
}
