package uk.me.thelongmores.ziggurapp;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import uk.me.thelongmores.minecraftrecipes.android.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;

/**
 * A fragment representing a single Item detail screen. This fragment is either
 * contained in a {@link ItemListActivity} in two-pane mode (on tablets) or a
 * {@link ItemDetailActivity} on handsets.
 */
public class ItemDetailFragment extends Fragment {

    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * All of these stay null if the item id argument is missing or the database read fails;
     * onCreateView checks mItem for that.
     */
    private Item mItem;
    private Bitmap bitmap;
    private List<Recipe> recipesWhichMakeThis;
    private List<Recipe> recipesWhichThisCanMake;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemDetailFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null; this fragment is only created with an arguments
        // bundle.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            // Lets read the item from the database and store it for later
            try {
                DataStore dataStore = new DataStore(getActivity());

                String itemIdString = getArguments().getString(ARG_ITEM_ID);
                // The id travels as a string in the arguments; a non-numeric value throws and
                // lands in the catch below, leaving mItem null.
                int itemId = Integer.parseInt(itemIdString);

                mItem = dataStore.getItem(itemId);

                // Get image for item, if it exists
                byte[] byteArray = dataStore.getItemImage(itemId);

                if (byteArray != null) {
                    // Decode byte array into bitmap
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                } else {
                    // No image for item. Create blank 1x1 pixel image
                    int[] colors = new int[1];
                    // A one-pixel bitmap from a zero colour array, so the ImageView always has a
                    // bitmap to show instead of null.
                    bitmap = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.RGB_565);
                }

                // Get recipes which make this
                List<Integer> recipeIds = dataStore.getRecipeIdsWhichMakeItem(itemId);
                recipesWhichMakeThis = new ArrayList<Recipe>();
                // One getRecipe call per id, so an item with many recipes means many database
                // reads on this thread.
                for (Integer recipeId : recipeIds) {
                    Recipe recipe = dataStore.getRecipe(recipeId);
                    recipesWhichMakeThis.add(recipe);
                }

                // Get recipes which this can make
                recipeIds = dataStore.getRecipeIdsMadeFromItem(itemId);
                recipesWhichThisCanMake = new ArrayList<Recipe>();
                for (Integer recipeId : recipeIds) {
                    Recipe recipe = dataStore.getRecipe(recipeId);
                    recipesWhichThisCanMake.add(recipe);
                }
            } catch (Exception e) {
                // Any failure, including one part way through the loops, is reported as a database
                // problem; lists filled so far are kept.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Problem opening database: " + e);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_item_detail, container, false);

        // Show the item name in a text view.
        if (mItem != null) {
            // With mItem null the inflated layout is returned with no name, image, recipes or ads
            // filled in.
            TextView textView = ((TextView) rootView.findViewById(R.id.item_detail));
            textView.setText(mItem.getName());

            // Set image view
            ImageView imageView = ((ImageView) rootView.findViewById(R.id.item_image));
            imageView.setImageBitmap(bitmap);

            // Find the expandable list view
            ExpandableListView listView = ((ExpandableListView) rootView.findViewById(R.id.item_recipes));

            // Build a custom adapter that displays recipes in a fancy way
            RecipeListAdapter adapter = new RecipeListAdapter(getActivity(), recipesWhichMakeThis, recipesWhichThisCanMake);
            // Both lists are passed even if one is empty; the adapter decides how many groups to
            // show.
            listView.setAdapter(adapter);

            // Set up ads
            AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

            // Request test ads on the emulator
            AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build();

            // Test ads are only requested on the emulator device id; on other devices the request
            // is ordinary.
            mAdView.loadAd(adRequest);
        }
        return rootView;
    }
}
