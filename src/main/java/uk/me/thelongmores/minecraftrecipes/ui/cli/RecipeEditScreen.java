package uk.me.thelongmores.minecraftrecipes.ui.cli;

import java.io.IOException;
import java.util.List;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/** A helper class to handle user input for modifying an existing Recipe.
 * 
 */
class RecipeEditScreen {
    
    private DataStore dataStore;
    /**
     * Only the ID is kept; the recipe is reloaded from the store each time, so edits always work
     * on the stored copy.
     */
    private int recipeId; // The ID of the recipe being edited.
    
    
    /** The Recipe editor.
     */
    RecipeEditScreen(DataStore theDataStore, int theRecipeId) {
        this.dataStore = theDataStore;
        this.recipeId = theRecipeId;
    }
    
    
    
    
    /** Renders the full choice of options, detects the choice and then carries out any operations.
     */
    boolean showOptionsAndProcess() throws Exception {
        // The recipe is fetched again each time the menu is drawn, so the display shows changes
        // made by the last option.
        Recipe recipe = dataStore.getRecipe(recipeId);
        
        // Display the current recipe to the user.
        System.out.println(Formatter.format(recipe));
        
        // Now display the options available.
        System.out.println("Update recipe: What would you like to do?");
        System.out.println("1 Add Ingredient");
        System.out.println("2 Modify Ingredient Quantity");
        System.out.println("3 Remove Ingredient");
        System.out.println("4 Set Recipe Method");
        System.out.println("5 Add Product");
        System.out.println("6 Modify Product Quantity");
        System.out.println("7 Remove Product");
        System.out.println("8 Set Extra Details");
        System.out.println("9 Delete This Recipe");
        System.out.println("0 Back");
        System.out.println("");
        // Detect the user's choice and call the relevant processing method.
        String choice = CLIUtils.readLine();
        return processChoice(choice);
    }
    
    
    
    
    /**
     * 
     * @param choice A string representing the choice that the user has selected.
     * @return true if the user is to stay in this menu, or false if they are to be returned to the caller.
     * @throws Exception 
     */
    private boolean processChoice(String choice) throws Exception {
        switch (choice) {
            case ("0"):
                return false;
            case ("1"):
                addIngredient();
                return true;
            case ("2"):
                modifyIngredientQuantity();
                return true;
            case ("3"):
                removeIngredient();
                return true;
            case ("4"):
                setRecipeMethod();
                return true;
            case ("5"):
                addProduct();
                return true;
            case ("6"):
                modifyProductQuantity();
                return true;
            case ("7"):
                removeProduct();
                return true;
            case ("8"):
                setExtraDetails();
                return true;
            case ("9"):
                deleteRecipe();
                // Staying here after the delete would reload a recipe that no longer exists, so
                // control goes back to the caller.
                return false; // The recipe is now gone! Throw the user back to the recipe management loop.
            default:
                System.out.println("Huh?");
                return true;
        }
    }
    
    
    
    
    /** Deletes the recipe in question.
     */
    private void deleteRecipe() throws Exception {
        dataStore.deleteRecipe(recipeId);
    }
    
    
    
    
    /** Adds an ingredient to the recipe. 
     * 
     * Lists out the available ingredients, then asks which one/how many will be added.
     */
    private void addIngredient() throws Exception {
        // The store picks which items are offered; this method only displays its list.
        List<Item> ingredients = dataStore.getPotentialIngredients(recipeId);
        // When the list is empty the user is never asked for an ID.
        if (!ingredients.isEmpty()) {
            for (Item item : ingredients) {             // Loop through all the ingredients
                System.out.println(Formatter.format(item));     // Display the item
            }
            System.out.println("What's the item ID?");
            int itemId;
            try {
                itemId = CLIUtils.readInt();
            } catch (IOException ex) {
                System.out.println("Err, that's supposed to be an integer.");
                return;
            }
            System.out.println("What's the quantity?");
            Integer quantity;
            try {
                // A non-numeric quantity is not an error here; it is stored as null, meaning
                // unknown, which Formatter leaves out.
                quantity = CLIUtils.readInt();
            } catch (IOException ex) {
                System.out.println("Let's say that's unknown.");
                quantity = null;
            }
            // The ID typed in is not checked against the list shown, so any item ID is passed to
            // getItem.
            Item ingredient = dataStore.getItem(itemId);
            RecipeLine ingredientLine = new RecipeLine(quantity, ingredient);
            // The recipe is loaded after all input is read, so it is the latest stored version
            // when it is changed and saved.
            Recipe recipe = dataStore.getRecipe(recipeId);
            recipe.addIngredientLine(ingredientLine);
            dataStore.modifyRecipe(recipe);
        } else {
            System.out.println("Sorry, no available ingredients.");
        }
    }
    
    
    
    
    /** Modifies the quantity of a given ingredient. 
     * 
     * Identifies all the ingredients, chooses one.
     */
    private void modifyIngredientQuantity() throws Exception {
        Recipe recipe = dataStore.getRecipe(recipeId);
        int itemId;
        
        if (!recipe.getIngredientLines().isEmpty()) {
            
            for (RecipeLine recipeLine : recipe.getIngredientLines()) { // Loop through RecipeLines
                System.out.println(Formatter.format(recipeLine));
            }
            // With a single ingredient there is nothing to choose, so its ID is used without
            // asking.
            if (recipe.getIngredientLines().size() == 1) {
                itemId = recipe.getIngredientLines().get(0).getItem().getId();
            } else {
                System.out.println("What's the item ID?");
                try {
                    itemId = CLIUtils.readInt();
                } catch (IOException ex) {
                    System.out.println("Err, that's supposed to be an integer.");
                    return;
                }
            }
            
            // Now that we have the item ID we can find the RecipeLine we're after.
            RecipeLine ingredientLine = null;
            for (RecipeLine recipeLine : recipe.getIngredientLines()) {
                // If two lines share the same item ID, the last match wins because the loop does
                // not stop early.
                if (recipeLine.getItem().getId() == itemId) {
                    ingredientLine = recipeLine;
                }
            }
            if (ingredientLine == null) {
                System.out.println("That's not the item you're looking for...");
                return;
            } else {
                System.out.println("What's the new quantity?");
                Integer quantity;
                try {
                    quantity = CLIUtils.readInt();
                } catch (IOException ex) {
                    System.out.println("Let's say that's unknown.");
                    quantity = null;
                }
                // The line is changed in place inside the loaded recipe, so saving that recipe
                // stores the new quantity.
                ingredientLine.setQuantity(quantity);
                dataStore.modifyRecipe(recipe);
            }
            
        } else {
            System.out.println("No ingredients to modify!");
        }
    }

    
    
    
    /** Removes an ingredient from the recipe. 
     * 
     * Lists out the ingredients and allows the user to select which one.
     */
    private void removeIngredient() throws Exception {
        Recipe recipe = dataStore.getRecipe(recipeId);
        // The list is printed even when empty, and the user is still asked for an ID.
        for (RecipeLine recipeLine : recipe.getIngredientLines()) { // Loop through RecipeLines
                System.out.println(Formatter.format(recipeLine));
        }
        System.out.println("What's the item ID?");
        int itemId;
        try {
            itemId = CLIUtils.readInt();
        } catch (IOException ex) {
            System.out.println("Err, that's supposed to be an integer.");
            return;
        }

        // The ID is handed to the Recipe unchecked; what happens when no line has that item
        // depends on removeIngredientLine.
        recipe.removeIngredientLine(itemId);
        dataStore.modifyRecipe(recipe);
    }

    
    
    
    /** Sets the method of a recipe. 
     * 
     * Lists out the available methods and allows the user to select which one.
     */
    private void setRecipeMethod() throws Exception {
        List<RecipeMethod> recipeMethods = dataStore.getAllRecipeMethods();
        for (RecipeMethod recipeMethod : recipeMethods) { // Loop through the found RecipeMethods 
            System.out.println(Formatter.format(recipeMethod));     // Display each RecipeMethod
        }
        // Now we have a list of RecipeMethods, we can step in and ask the user which we'd like to apply to this recipe.
        System.out.println("What's the recipe method ID?");
        int recipeMethodId;
        try {
            // The ID is not checked against the methods listed before calling getRecipeMethod.
            recipeMethodId = CLIUtils.readInt();
        } catch (IOException ex) {
            System.out.println("Err, that's supposed to be an integer.");
            return;
        }
        RecipeMethod recipeMethod = dataStore.getRecipeMethod(recipeMethodId);
        Recipe recipe = dataStore.getRecipe(recipeId);
        recipe.setRecipeMethod(recipeMethod);
        dataStore.modifyRecipe(recipe);
    }

    
    
    
    /** Adds a product to the recipe. 
     * 
     * Lists out the available products, then asks which one/how many will be added.
     */
    private void addProduct() throws Exception {
        // This works the same way as addIngredient, but uses the store's list of possible products
        // and the product lines.
        List<Item> products = dataStore.getPotentialProducts(recipeId);
        if (!products.isEmpty()) {
            for (Item item : products) {             // Loop through all the products.
                System.out.println(Formatter.format(item));     // Display the item.
            }
            System.out.println("What's the item ID?");
            int itemId;
            try {
                itemId = CLIUtils.readInt();
            } catch (IOException ex) {
                System.out.println("Err, that's supposed to be an integer.");
                return;
            }
            System.out.println("What's the quantity?");
            Integer quantity;
            try {
                // A bad quantity becomes null (unknown) rather than cancelling the add.
                quantity = CLIUtils.readInt();
            } catch (IOException ex) {
                System.out.println("Let's say that's unknown.");
                quantity = null;
            }
            Item product = dataStore.getItem(itemId);
            RecipeLine productLine = new RecipeLine(quantity, product);
            Recipe recipe = dataStore.getRecipe(recipeId);
            recipe.addProductLine(productLine);
            dataStore.modifyRecipe(recipe);
        } else {
            System.out.println("Sorry, no available products.");
        }
    }
    
    
    
    /** Modifies the quantity of a given product. 
     * 
     * Identifies all the products, chooses one.
     */
    private void modifyProductQuantity() throws Exception {
        Recipe recipe = dataStore.getRecipe(recipeId);
        int itemId;
        
        if (!recipe.getProductLines().isEmpty()) {
            
            for (RecipeLine recipeLine : recipe.getProductLines()) { // Loop through RecipeLines
                System.out.println(Formatter.format(recipeLine));
            }
            // With a single product its ID is used directly, with no prompt.
            if (recipe.getProductLines().size() == 1) {
                itemId = recipe.getProductLines().get(0).getItem().getId();
            } else {
                System.out.println("What's the item ID?");
                try {
                    itemId = CLIUtils.readInt();
                } catch (IOException ex) {
                    System.out.println("Err, that's supposed to be an integer.");
                    return;
                }
            }
            
            // Now that we have the item ID we can find the RecipeLine we're after.
            RecipeLine productLine = null;
            for (RecipeLine recipeLine : recipe.getProductLines()) {
                // The last product line with a matching item ID is the one that gets updated.
                if (recipeLine.getItem().getId() == itemId) {
                    productLine = recipeLine;
                }
            }
            if (productLine == null) {
                System.out.println("That's not the item you're looking for...");
                return;
            } else {
                System.out.println("What's the new quantity?");
                Integer quantity;
                try {
                    quantity = CLIUtils.readInt();
                } catch (IOException ex) {
                    System.out.println("Let's say that's unknown.");
                    quantity = null;
                }
                // The line is changed inside the loaded recipe, and that whole recipe is saved.
                productLine.setQuantity(quantity);
                dataStore.modifyRecipe(recipe);
            }
            
        } else {
            System.out.println("No products to modify!");
        }
    }
    
    
    
    
    /** Removes a product from the recipe. 
     * 
     * Lists out the products and allows the user to select which one.
     */
    private void removeProduct() throws Exception {
        Recipe recipe = dataStore.getRecipe(recipeId);
        for (RecipeLine recipeLine : recipe.getProductLines()) { // Loop through RecipeLines
                System.out.println(Formatter.format(recipeLine));
        }
        System.out.println("What's the item ID?");
        int itemId;
        try {
            itemId = CLIUtils.readInt();
        } catch (IOException ex) {
            System.out.println("Err, that's supposed to be an integer.");
            return;
        }

        // The ID typed in is passed to removeProductLine without checking it against the list
        // shown.
        recipe.removeProductLine(itemId);
        dataStore.modifyRecipe(recipe);
    }

    
    
    
    /** Prompts the user for some text to be set as the extra details for the recipe. 
     */
    private void setExtraDetails() throws Exception {
        System.out.println("Enter extra details.");
        // An empty line is allowed and sets the note to "", which clears it.
        String extraDetails = CLIUtils.readLine();
        Recipe recipe = dataStore.getRecipe(recipeId);
        recipe.setExtraDetails(extraDetails);
        dataStore.modifyRecipe(recipe);
    }
    
    
    
    
    
}
