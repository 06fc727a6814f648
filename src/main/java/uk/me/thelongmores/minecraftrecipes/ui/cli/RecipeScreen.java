/*
 * Runs the console menu for recipes. It prints numbered choices, reads one line and runs the
 * matching list, add, modify or delete action, returning false only for "0" so a caller can loop
 * until then. Adding saves a starter recipe built from the first stored method and first item,
 * then passes its new ID to the same edit-screen loop that modify uses. Every action, and each
 * edit screen it creates, works on the one DataStore given to the constructor.
 */
package uk.me.thelongmores.minecraftrecipes.ui.cli;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.database.InvalidDataException;
import uk.me.thelongmores.minecraftrecipes.model.InvalidStateException;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

class RecipeScreen {

	private DataStore dataStore;

	RecipeScreen(final DataStore theDataStore) {
		dataStore = theDataStore;
	}

	/**
	 * Returns whether the caller should show this menu again; exceptions thrown by the actions are
	 * not caught here and pass to the caller.
	 */
	boolean showOptionsAndProcess() throws Exception {
		System.out.println("Recipes: What would you like to do?");
		System.out.println("1 List Recipes");
		System.out.println("2 Add Recipe");
		System.out.println("3 Modify Recipe");
		System.out.println("4 Delete Recipe");
		System.out.println("0 Back");
		System.out.println("");
		String choice = CLIUtils.readLine();
		return processChoice(choice);
	}

	private boolean processChoice(final String choice) throws Exception {
		// Matching is exact, so " 1" or "1 " is not a choice; a null choice would throw
		// NullPointerException from the String switch.
		switch (choice) {
		case "0":
			return false;
		case "1":
			listRecipes();
			return true;
		case "2":
			addRecipe();
			return true;
		case "3":
			modifyRecipe();
			return true;
		case "4":
			deleteRecipe();
			return true;
		}
		// Any unmatched input, including an empty line, lands here and still returns true, so the
		// menu is shown again.
		System.out.println("Huh?");
		return true;
	}

	private void listRecipes() throws Exception {
		System.out.println("List Recipes...");
		final List<Recipe> recipes = dataStore.getAllRecipes();
		System.out.println("Number of recipes: " + recipes.size());
		for (final Recipe recipe : recipes) {
			System.out.println(Formatter.format(recipe));
		}
	}

	private void addRecipe() throws Exception {
		System.out.println("Add Recipe...");
		final List<RecipeMethod> recipeMethods = dataStore.getAllRecipeMethods();
		// Methods are checked before items, so with neither stored only the method message is
		// printed.
		if (recipeMethods.isEmpty()) {
			System.out.println("You'll need to add a Method first, sorry");
		} else {
			final List<Item> possibleProducts = dataStore.getAllItems();
			if (possibleProducts.isEmpty()) {
				System.out.println("You'll need to add an Item first, sorry");
			} else {
				// Have enough data to make a recipe, create a starter one
				final List<RecipeLine> ingredientLines = new ArrayList<>();
				final RecipeMethod recipeMethod = recipeMethods.get(0);
				final List<RecipeLine> productLines = new ArrayList<>();
				// The starter recipe has no ingredients, the first method and one product line of
				// quantity 1 of the first item; the user changes these in the edit screen.
				final RecipeLine starterLine = new RecipeLine(1, possibleProducts.get(0));
				productLines.add(starterLine);
				final String extraDetails = null;
				final Recipe recipe;
				try {
					// If the Recipe constructor rejects this state, the error is printed and
					// nothing is saved.
					recipe = new Recipe(0, ingredientLines, recipeMethod, productLines, extraDetails);
				} catch (final InvalidStateException e) {
					System.out.println(e);
					return;
				}

				// Save the starter recipe
				final int recipeId;
				try {
					// The editor is opened with the ID returned here, not the 0 passed to the
					// constructor.
					recipeId = dataStore.addRecipe(recipe);
				} catch (final InvalidDataException e) {
					System.out.println(e);
					return;
				}

				// Send them to edit the recipe specifically
				manageRecipeEdit(recipeId);
			}
		}
	}

	private void modifyRecipe() throws Exception {
		System.out.println("Modify Recipe...");
		System.out.println("What's the recipe ID?");
		final int id;
		try {
			// Only IOException is caught; any other exception from reading passes to the caller.
			id = CLIUtils.readInt();
		} catch (IOException e) {
			System.out.println("Err, that's supposed to be an integer.");
			return;
		}
		manageRecipeEdit(id);
	}

	private void deleteRecipe() throws Exception {
		System.out.println("Delete Recipe...");
		System.out.println("What's the recipe ID?");
		final int id;
		try {
			id = CLIUtils.readInt();
		} catch (IOException e) {
			System.out.println("Yoda says, an integer that should be, hmmm?");
			return;
		}
		dataStore.deleteRecipe(id);
	}

	/**
	 * Keeps showing the edit screen, with a blank line between rounds, until it returns false.
	 */
	private void manageRecipeEdit(final int recipeId) throws Exception {
		final RecipeEditScreen recipeEditScreen = new RecipeEditScreen(dataStore, recipeId);
		while (recipeEditScreen.showOptionsAndProcess()) {
			System.out.println("");
		}
	}

}
