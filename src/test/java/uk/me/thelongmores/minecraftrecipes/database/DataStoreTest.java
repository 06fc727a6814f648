/*
 * Checks the rules that the model classes and the DataStore enforce, each test on a fresh database
 * file in its own temporary folder. setUp builds a small chain: Coal is mined from nothing, and
 * the torch recipe crafts 1 Coal into 4 Torch. So when each test starts, Coal appears on both
 * sides of recipes and both methods are in use. Each test expects an exception where a change
 * would break that chain, then checks that the stored data was left as it was.
 */
package uk.me.thelongmores.minecraftrecipes.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.me.thelongmores.minecraftrecipes.model.InvalidStateException;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/** The rules every front end rests on: the model's checks and the store's refusals. */
public class DataStoreTest {

    /**
     * Each test gets an empty folder of its own, so the database file never holds rows from an
     * earlier test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DataStore dataStore;
    /**
     * The ids that addRecipe returned are kept here, so the tests do not depend on how recipes are
     * numbered.
     */
    private int coalRecipe;
    private int torchRecipe;

    @Before
    public void setUp() throws Exception {
        dataStore = new DataStore(new File(folder.getRoot(), "recipes.db").getPath());
        // Id 0 leaves the choice of id to the store. The tests rely on a new file handing out ids
        // from 1 in insertion order: Coal is item 1 and Torch item 2; Mining is method 1 and
        // Crafting method 2.
        dataStore.addItem(new Item(0, "Coal"));
        dataStore.addItem(new Item(0, "Torch"));
        dataStore.addRecipeMethod(new RecipeMethod(0, "Mining"));
        dataStore.addRecipeMethod(new RecipeMethod(0, "Crafting"));
        // The torch recipe below needs Coal, and this is the only recipe that produces it. It has
        // no ingredients but one product line, which the model accepts.
        coalRecipe = dataStore.addRecipe(new Recipe(0, new ArrayList<RecipeLine>(), dataStore.getRecipeMethod(1),
                Collections.singletonList(new RecipeLine(1, dataStore.getItem(1))), null));
        // 1 Coal crafted into 4 Torch, which makes Coal an ingredient that only coalRecipe
        // supplies.
        torchRecipe = dataStore.addRecipe(new Recipe(0,
                Collections.singletonList(new RecipeLine(1, dataStore.getItem(1))), dataStore.getRecipeMethod(2),
                Collections.singletonList(new RecipeLine(4, dataStore.getItem(2))), "Coal above stick"));
    }

    @Test
    public void modelRefusesBlankNamesEmptyRecipesAndAnItemOnBothSides() throws Exception {
        // A name that is only spaces must be refused just like an empty one.
        for (final String name : new String[] {"", "   "}) {
            try {
                new Item(0, name);
                fail("item named '" + name + "'");
            } catch (InvalidStateException expected) {
            }
            try {
                new RecipeMethod(0, name);
                fail("method named '" + name + "'");
            } catch (InvalidStateException expected) {
            }
        }
        final Recipe recipe = dataStore.getRecipe(torchRecipe);
        try {
            // Both sides empty is refused, although an empty ingredient side on its own is
            // allowed, as the coal recipe in setUp shows.
            new Recipe(0, new ArrayList<RecipeLine>(), recipe.getRecipeMethod(), new ArrayList<RecipeLine>(), null);
            fail("recipe with no lines");
        } catch (InvalidStateException expected) {
        }
        try {
            // Coal is already an ingredient of this recipe, so adding it as a product must throw.
            recipe.addProductLine(new RecipeLine(1, dataStore.getItem(1)));
            fail("Coal on both sides");
        } catch (InvalidStateException expected) {
        }
        // The product list still reads [4 Torch], so the refused add left the recipe untouched. A
        // line prints as its quantity and then its name.
        assertEquals("[4 Torch]", recipe.getProductLines().toString());
    }

    @Test
    public void itemsAndMethodsInUseAreNotDeleted() throws Exception {
        try {
            // The store refuses with an SQLException rather than a model exception.
            dataStore.deleteItem(1);
            fail("Coal is in use");
        } catch (SQLException expected) {
        }
        try {
            // Method 2 is Crafting, which the torch recipe uses.
            dataStore.deleteRecipeMethod(2);
            fail("Crafting is in use");
        } catch (SQLException expected) {
        }
        // The counts show that the refused deletes removed nothing.
        assertEquals(2, dataStore.getAllItems().size());
        assertEquals(2, dataStore.getAllRecipeMethods().size());
    }

    @Test
    public void deletingTheOnlyRecipeThatMakesAnIngredientIsRolledBack() throws Exception {
        try {
            // Without this recipe, nothing would make the Coal that the torch recipe needs, so the
            // store throws InvalidDataException.
            dataStore.deleteRecipe(coalRecipe);
            fail("Coal is needed by the torch recipe");
        } catch (InvalidDataException expected) {
        }
        // The recipe still reads back whole, so the failed delete was not partly applied.
        assertEquals("[1 Coal]", dataStore.getRecipe(coalRecipe).getProductLines().toString());
        // Once the torch recipe is gone, nothing needs Coal, so in this order both deletes
        // succeed.
        dataStore.deleteRecipe(torchRecipe);
        dataStore.deleteRecipe(coalRecipe);
        assertEquals(0, dataStore.getAllRecipes().size());
    }
}
