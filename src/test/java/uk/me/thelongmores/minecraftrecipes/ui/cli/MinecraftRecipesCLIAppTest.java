/*
 * Runs the command-line program end to end. Each test seeds a fresh database, then starts the
 * program in a separate JVM whose working directory is the temporary folder. It writes a script of
 * menu answers to the program's standard input, then checks the captured console text and what the
 * database holds afterwards. The test relies on the program reading assets/recipes.db under its
 * working directory, which is the file setUp opens. A script that leaves the program waiting for
 * input fails run's 30-second wait.
 */
package uk.me.thelongmores.minecraftrecipes.ui.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/** Runs the text-menu program as a process in a folder of its own, with its input piped in. */
public class MinecraftRecipesCLIAppTest {

    /**
     * The folder is also the child process's working directory, so each run sees only the database
     * of its own test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DataStore dataStore;

    @Before
    public void setUp() throws Exception {
        // The assets folder must exist before the DataStore creates its file in it.
        new File(folder.getRoot(), "assets").mkdir();
        dataStore = new DataStore(new File(folder.getRoot(), "assets/recipes.db").getPath());
    }

    private String run(final String input) throws Exception {
        final File out = folder.newFile();
        // The child reuses this JVM's classpath, so it finds the program and the same libraries.
        final Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                MinecraftRecipesCLIApp.class.getName())
                .directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
        // Closing the stream after writing the script ends the child's input.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // This is false when the program is still running after 30 seconds.
        final boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        // The process is killed and reaped whether or not it ended, before the assertion can fail,
        // so a hung child never outlives the test.
        process.destroyForcibly().waitFor();
        assertTrue("the program ends", ended);
        // The file is read only after the process is gone, so all of its output is there.
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    private static List<RecipeLine> lines(final Integer quantity, final Item item) {
        // A one-line mutable list, used for the ingredients or products of a Recipe.
        final List<RecipeLine> lines = new ArrayList<>();
        lines.add(new RecipeLine(quantity, item));
        return lines;
    }

    private int addRecipe(final List<RecipeLine> ingredients, final int methodId, final List<RecipeLine> products)
            throws Exception {
        // Id 0 lets the store choose the recipe's id, which is returned. The method is looked up
        // by its id, and the note is null.
        return dataStore.addRecipe(new Recipe(0, ingredients, dataStore.getRecipeMethod(methodId), products, null));
    }

    @Test
    public void startsWithTheMainMenuAndQuitsOnZero() throws Exception {
        // A single 0 at the main menu quits straight away.
        final String output = run("0\n");
        assertTrue(output.contains("# Welcome to MinecraftRecipes! #"));
        assertTrue(output.contains("What would you like to do?\n1 Items\n2 Methods\n3 Recipes\n0 Quit"));
        assertTrue(output.contains("#  Farewell, brave and noble   #"));
    }

    @Test
    public void itemsAreAddedListedRenamedAndDeleted() throws Exception {
        // Items menu, add Stick, add Coal, rename item 1 to Twig, delete item 2, list, then 0
        // twice to back out and quit.
        final String output = run("1\n2\nStick\n2\nCoal\n3\n1\nTwig\n4\n2\n1\n0\n0\n");
        assertTrue(output.contains("Number of items: 1\n    1: Twig\n"));
        assertEquals("Twig", dataStore.getAllItems().get(0).getName());
    }

    @Test
    public void emptyItemNamesAndNonIntegerIdsAreRefused() throws Exception {
        dataStore.addItem(new Item(0, "Stick"));
        // An empty name for add; the id "one" for rename; item 1 renamed to spaces; the id "x" for
        // delete. The two bad ids are expected to draw both of the integer messages asserted
        // below.
        final String output = run("1\n2\n\n3\none\n3\n1\n   \n4\nx\n0\n0\n");
        assertTrue(output.contains("All items must have a name!"));
        assertTrue(output.contains("Err, that's supposed to be an integer."));
        assertTrue(output.contains("Yoda says, an integer that should be, hmmm?"));
        // Every input was refused, so the one item still exists under its old name.
        assertEquals(1, dataStore.getAllItems().size());
        assertEquals("Stick", dataStore.getItem(1).getName());
    }

    @Test
    public void methodsAreAddedListedRenamedAndDeleted() throws Exception {
        // Methods menu, add Crafting and Smelting, try an empty name, rename method 2 to Furnace,
        // list, delete method 1, list again.
        final String output = run("2\n2\nCrafting\n2\nSmelting\n2\n\n3\n2\nFurnace\n1\n4\n1\n1\n0\n0\n");
        assertTrue(output.contains("All methods must have a name!"));
        assertTrue(output.contains("Number of Methods: 2\n    1: Crafting\n    2: Furnace\n"));
        // Furnace keeps id 2 after method 1 is deleted, so ids are not renumbered.
        assertTrue(output.contains("Number of Methods: 1\n    2: Furnace\n"));
    }

    @Test
    public void recipesAreAddedListedModifiedAndDeleted() throws Exception {
        dataStore.addItem(new Item(0, "Coal"));
        dataStore.addRecipeMethod(new RecipeMethod(0, "Mining"));
        // The script adds a recipe, uses option 8 of recipe 1's editor to set the note, lists,
        // deletes recipe 1 and lists again.
        final String output = run("3\n2\n0\n1\n3\n1\n8\nDeep down\n0\n1\n4\n1\n1\n0\n0\n");
        // A recipe with no ingredients prints [None], and a null note prints as nothing.
        assertTrue(output.contains("Number of recipes: 1\n    1: Ingredients    [None]\n"
                + "       Method         Mining\n       Products       1 Coal\n       Note           \n"));
        assertTrue(output.contains("       Note           Deep down\n"));
        assertTrue(output.contains("Number of recipes: 0\n"));
        // The delete reached the database, not only the printed list.
        assertTrue(dataStore.getAllRecipes().isEmpty());
    }

    @Test
    public void recipeEditorChangesEveryPartOfARecipeThenDeletesIt() throws Exception {
        for (final String name : new String[] {"Coal", "Stick", "Torch"}) {
            dataStore.addItem(new Item(0, name));
        }
        dataStore.addRecipeMethod(new RecipeMethod(0, "Crafting"));
        dataStore.addRecipeMethod(new RecipeMethod(0, "Mining"));
        // Coal and Stick are each mined from nothing, so both have a recipe that makes them.
        // Crafting is method 1 and Mining method 2.
        addRecipe(new ArrayList<>(), 2, lines(1, dataStore.getItem(1)));
        addRecipe(new ArrayList<>(), 2, lines(1, dataStore.getItem(2)));
        // 1 Coal crafted into 4 Torch; the returned id is what the script's modify option is
        // given.
        final int torch = addRecipe(lines(1, dataStore.getItem(1)), 1, lines(4, dataStore.getItem(3)));
        // The order matters. Coal is taken off the ingredients at step 3 before it is added as a
        // product at step 5, so it is never on both sides. Stick may be added because recipe 2
        // makes it.
        final String output = run("3\n3\n" + torch + "\n"
                + "1\n2\n1\n" // add 1 Stick
                + "2\n2\n5\n" // Stick quantity 5
                + "3\n1\n" // remove Coal
                + "4\n2\n" // method Mining
                + "5\n1\n2\n" // add 2 Coal as a product
                + "6\n3\n8\n" // Torch quantity 8
                + "7\n1\n" // remove Coal
                + "8\nKeep dry\n"
                + "9\n0\n0\n");
        // The recipe as it stands after every change.
        assertTrue(output.contains("    3: Ingredients    5 Stick\n       Method         Mining\n"
                + "       Products       8 Torch\n       Note           Keep dry\n"));
        // The product line printed after step 5, before step 6 changes Torch from 4 to 8.
        assertTrue(output.contains("       Products       2 Coal, 4 Torch\n"));
        // Three recipes were seeded, so one is gone by the end of the script.
        assertEquals(2, dataStore.getAllRecipes().size());
        // Reaching the farewell means the program quit normally.
        assertTrue(output.contains("Farewell"));
    }

    @Test
    public void anIngredientThatNoOtherRecipeMakesEndsTheProgramAndLeavesTheRecipeUnchanged() throws Exception {
        for (final String name : new String[] {"Coal", "Gem", "Torch"}) {
            dataStore.addItem(new Item(0, name));
        }
        dataStore.addRecipeMethod(new RecipeMethod(0, "Mining"));
        final int coal = addRecipe(new ArrayList<>(), 1, lines(1, dataStore.getItem(1)));
        // Gem is item 2, and no recipe makes it.
        addRecipe(new ArrayList<>(), 1, lines(1, dataStore.getItem(3)));
        // Modify the coal recipe, option 1 to add an ingredient, item 2 (Gem), quantity 1. No
        // recipe makes Gem, so the exception ends the program and the trailing 0s are never read.
        final String output = run("3\n3\n" + coal + "\n1\n2\n1\n0\n0\n0\n");
        assertTrue(output.contains("Oops, that wasn't supposed to happen:"));
        assertTrue(output.contains("InvalidDataException"));
        // There is no farewell, because the program stopped on the exception.
        assertFalse(output.contains("Farewell"));
        final Recipe recipe = dataStore.getRecipe(coal);
        // The stored recipe still has no ingredients and its one product, so the failed change was
        // not saved.
        assertTrue(recipe.getIngredientLines().isEmpty());
        assertEquals("[1 Coal]", recipe.getProductLines().toString());
    }
}
