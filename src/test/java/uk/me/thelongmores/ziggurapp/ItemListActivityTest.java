/*
 * Runs ItemListActivity under Robolectric against the bundled database. It checks the listed
 * names, a search filter, how clicks and item-link URIs reach the detail, the two-pane sw600dp
 * layout, and the dialog for a corrupt database file. Helpers read the list through
 * ItemListFragment's ListView and the detail through the fragment in item_detail_container. In the
 * default configuration, a click or link starts ItemDetailActivity with the item id. With sw600dp,
 * the detail fragment is replaced in place and no activity starts. List positions 0, 1 and 4 map
 * to ids 4, 1 and 5.
 */
package uk.me.thelongmores.ziggurapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The item list from the bundled database: search, clicks and item links, on a handset and a tablet. */
@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

    /**
     * Prefix of item-link URIs, followed by the id, an ampersand and the item name, as in
     * "5&Torch". It is package-private so ItemDetailActivityTest can match recipe links against
     * it.
     */
    static final String LINK = "uk.me.thelongmores.minecraftrecipes://itemlink?id=";

    private static ItemListActivity start(final Intent intent) {
        return Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
    }

    private static ListView list(final ItemListActivity activity) {
        return ((ItemListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView();
    }

    /**
     * The list is read by position through the adapter, so names come back in display order.
     */
    private static List<String> shown(final ItemListActivity activity) {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            names.add(list(activity).getAdapter().getItem(i).toString());
        }
        return names;
    }

    /**
     * Idling first applies any pending fragment transaction. The id is then read from the
     * arguments of whichever fragment now fills the container.
     */
    private static String detailShown(final ItemListActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        final ItemDetailFragment detail = (ItemDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.item_detail_container);
        return detail.getArguments().getString(ItemDetailFragment.ARG_ITEM_ID);
    }

    /**
     * Resolves the intent through the package manager. It is true only when ItemListActivity is
     * the chosen activity, which shows the manifest sends this kind of intent to the list.
     */
    private static boolean handledByTheList(final Intent intent) {
        return ItemListActivity.class.getName().equals(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void listShowsTheBundledItemsAndASearchFiltersThem() {
        final ItemListActivity all = start(new Intent(Intent.ACTION_MAIN));
        assertEquals("[Coal, Log, Plank, Stick, Torch]", shown(all).toString());

        assertTrue("the search item is handled", shadowOf(all).clickMenuItem(R.id.action_search));
        // "ST" in capitals still matches Stick, so the filter ignores case; no other bundled name
        // contains "st".
        final Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ST");
        assertTrue(handledByTheList(search));
        assertEquals("[Stick]", shown(start(search)).toString());
    }

    @Test
    public void onAHandsetAClickOrALinkStartsTheDetailActivity() {
        final ItemListActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Position 0 is Coal, and the started intent carries its id, "4".
        shadowOf(list(activity)).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4", started.getStringExtra(ItemDetailFragment.ARG_ITEM_ID));

        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "5&Torch"));
        assertTrue(handledByTheList(link));
        // Starting the list with the link forwards it straight on to ItemDetailActivity with id
        // "5".
        started = shadowOf(start(link)).getNextStartedActivity();
        assertEquals("5", started.getStringExtra(ItemDetailFragment.ARG_ITEM_ID));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheDetailIsShownBesideTheListAndReplacedInPlace() {
        // On a tablet the same link checks position 4, Torch, in the list and shows id 5 beside
        // it.
        final ItemListActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "5&Torch")));
        assertEquals(4, list(activity).getCheckedItemPosition());
        assertEquals("5", detailShown(activity));

        // Clicking position 1, Log, swaps the detail to id "1", and no new activity is started.
        shadowOf(list(activity)).performItemClick(1);
        assertEquals("1", detailShown(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFileThatIsNotADatabaseIsReported() throws Exception {
        // Text is written over the recipes_v2.db path before start, so opening it fails. The
        // latest dialog message must then begin "Problem opening database". mkdirs creates the
        // database folder, which may not exist yet.
        final File db = RuntimeEnvironment.getApplication().getDatabasePath("recipes_v2.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        start(new Intent(Intent.ACTION_MAIN));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Problem opening database"));
    }
}
