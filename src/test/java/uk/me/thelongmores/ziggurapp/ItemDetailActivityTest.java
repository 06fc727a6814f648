/*
 * Runs ItemDetailActivity under Robolectric with an item id extra and checks what its views show
 * from the bundled data. Item 5 shows the name Torch and a 16-pixel-wide image. Item 4 shows two
 * recipe groups: a mining recipe, and a torch recipe whose products text carries an item link. A
 * second test checks that loading a detail and failing on an unknown recipe leave no Cursor among
 * the close-guard reports.
 */
package uk.me.thelongmores.ziggurapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import uk.me.thelongmores.minecraftrecipes.android.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.database.InvalidDataException;

/** One item's name, image and recipe groups, from the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {

    /**
     * setup() runs the activity through create, start and resume. Idling the main looper then runs
     * any posted work, so views read afterwards are already filled.
     */
    private static ItemDetailActivity start(final String itemId) {
        final ItemDetailActivity activity = Robolectric.buildActivity(ItemDetailActivity.class,
                new Intent().putExtra(ItemDetailFragment.ARG_ITEM_ID, itemId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A wrong id gives a null view, and the call then throws instead of returning text.
     */
    private static String text(final View view, final int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsNameImageAndBothRecipeGroupsWithItemLinks() {
        final ItemDetailActivity torch = start("5");
        assertEquals("Torch", text(torch.getWindow().getDecorView(), R.id.item_detail));
        final ImageView image = (ImageView) torch.findViewById(R.id.item_image);
        assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Item 4 is Coal, the first list entry, as the list test's click shows. Group 0 child 0 is
        // a recipe that makes it, and group 1 child 0 is the torch recipe that uses it.
        final ExpandableListView recipes = (ExpandableListView) start("4").findViewById(R.id.item_recipes);
        final ExpandableListAdapter adapter = recipes.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("What makes this?", text(adapter.getGroupView(0, true, null, recipes), android.R.id.text1));
        assertEquals("What can I make?", text(adapter.getGroupView(1, true, null, recipes), android.R.id.text1));
        assertEquals("Mining", text(adapter.getChildView(0, 0, false, null, recipes), R.id.recipe_method));

        // A null convertView makes the adapter build a new row instead of reusing one.
        final View torchRecipe = adapter.getChildView(1, 0, true, null, recipes);
        assertEquals("1 Coal, 1 Stick", text(torchRecipe, R.id.recipe_ingredients));
        assertEquals("4 Torch", text(torchRecipe, R.id.recipe_products));
        assertEquals("Details", text(torchRecipe, R.id.recipe_details_label));
        assertEquals("Coal above stick", text(torchRecipe, R.id.recipe_details));
        // The products text must be a Spanned. Its first URLSpan is expected to point to item 5,
        // Torch, so there must be at least one link, or links[0] throws.
        final Spanned products = (Spanned) ((TextView) torchRecipe.findViewById(R.id.recipe_products)).getText();
        final URLSpan[] links = products.getSpans(0, products.length(), URLSpan.class);
        // The link uses the same prefix that ItemListActivityTest sends to the list, so a product
        // link opens the list on that item.
        assertEquals(ItemListActivityTest.LINK + "5&Torch", links[0].getURL());
    }

    @Test
    public void loadedAndUnknownRecipesLeaveNoCursorOpen() throws Exception {
        start("4");
        // A separate DataStore on the application context. Recipe 99 must raise
        // InvalidDataException rather than return a value.
        final DataStore dataStore = new DataStore(RuntimeEnvironment.getApplication());
        assertThrows(InvalidDataException.class, () -> dataStore.getRecipe(99));
        // ShadowCloseGuard.getErrors holds the close-guard reports gathered so far. Any report
        // whose message names Cursor fails the test, and that message becomes the failure text.
        for (final Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        }
    }
}
