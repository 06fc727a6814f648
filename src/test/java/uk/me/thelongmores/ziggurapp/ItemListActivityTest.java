package uk.me.thelongmores.ziggurapp;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

    @Test
    public void listShowsTheBundledItems() {
        ItemListActivity activity = Robolectric.setupActivity(ItemListActivity.class);
        ItemListFragment fragment = (ItemListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.item_list);
        ListView list = fragment.getListView();
        assertEquals(5, list.getAdapter().getCount());
    }
}
