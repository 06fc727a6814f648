package uk.me.thelongmores.minecraftrecipes.ui.cli;

import java.io.IOException;
import java.util.List;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/** This presents the user with options for managing RecipeMethods in the dataStore. Returns: true to go back into the loop, or false to go back to the mainScreen loop.
 * 
 */
class RecipeMethodScreen {
    
    /**
     * RecipeMethodScreen keeps the shared store passed in by MainScreen.
     */
    private DataStore dataStore;
    
    /** The starting point for working with RecipeMethods.
     */
    RecipeMethodScreen(DataStore theDataStore) {
        this.dataStore = theDataStore;
    }
    
    
    
    
    /** Renders the full choice to manage methods, detects the choice and then carries out any operations.
     */
    boolean showOptionsAndProcess() throws Exception {
        // Display the options to the user.
        System.out.println("Methods: What would you like to do?");
        System.out.println("1 List Methods");
        System.out.println("2 Add Method");
        System.out.println("3 Modify Method");
        System.out.println("4 Delete Method");
        System.out.println("0 Back");
        System.out.println("");
        
        // Detect the user's choice and call the relevant processing method.
        String s = CLIUtils.readLine();
        // Anything that is not a listed digit keeps the user in this menu.
        return processChoice(s);
    }
    
    
    
    
    /**
     * 
     * @param choice A string representing the choice that the user has selected.
     * @return true if the user is to stay in this menu, or false if they are to be returned to the caller.
     * @throws Exception
     */
    private boolean processChoice(String choice) throws Exception {
        // The choice is compared as exact trimmed text, just as in ItemScreen.
        switch (choice) {
            case ("0"):
                return false;
            case ("1"):
                listRecipeMethods();
                return true;
            case ("2"):
                addRecipeMethod();
                return true;
            case ("3"):
                modifyRecipeMethod();
                return true;
            case ("4"):
                deleteRecipeMethod();
                return true;
            default:
                System.out.println("Huh?");
                return true;
        }
    }
    
    
    
    
    /** Lists all the methods held in the dataStore.
     */
    private void listRecipeMethods() throws Exception {
        System.out.println("List Methods...");
        List<RecipeMethod> recipeMethods = dataStore.getAllRecipeMethods();
        // The count is shown even when it is zero.
        System.out.println("Number of Methods: " + recipeMethods.size()); // Show how many methods are stored.
        
        // Now, display a list of the methods found.
        for (RecipeMethod recipeMethod : recipeMethods) {
            System.out.println(Formatter.format(recipeMethod));
        }
    }
    
    
    
    
    /** Grabs the user's intent to add a new RecipeMethod, attempts to write it to the dataStore and then returns back to the manageRecipeMethods loop.
     */
    private void addRecipeMethod() throws Exception {
        System.out.println("Add Method...");
        System.out.println("What's the method called?");
        String recipeMethodName = CLIUtils.readLine();
        // A blank name is refused, since readLine has already trimmed away spaces.
        if (recipeMethodName.isEmpty()) {
            System.out.println("All methods must have a name!");
        } else {
            // The ID of 0 is only a placeholder passed to addRecipeMethod; this screen never uses
            // the resulting ID.
            RecipeMethod recipeMethod = new RecipeMethod(0, recipeMethodName); // Create a method record to pass to the dataStore.
            dataStore.addRecipeMethod(recipeMethod);
        }
    }
    
    
    
    
    /** Grabs the user's intent to modify an existing RecipeMethod, attempts to write it to the dataStore and then returns back to the manageRecipeMethods loop.
     */
    private void modifyRecipeMethod() throws Exception {
        System.out.println("Modify Method...");
        System.out.println("What's the method ID?");
        int id;
        try {
            // A bad ID cancels before the name is asked for.
            id = CLIUtils.readInt();
        } catch (IOException ex) {
            System.out.println("Err, that's supposed to be an integer.");
            return;
        }
        System.out.println("What's the new name for the method?");
        String recipeMethodName = CLIUtils.readLine();
        // An empty new name cancels the change, so no method can be renamed to blank.
        if (recipeMethodName.isEmpty()) {
            System.out.println("All methods must have a name!");
        } else {
            // The update is sent by ID without first checking that the method exists.
            RecipeMethod updatedRecipeMethod = new RecipeMethod(id, recipeMethodName); // Create a method record to pass to the dataStore.
            dataStore.modifyRecipeMethod(updatedRecipeMethod);
        }
    }
    
    
    
    
    /** Grabs the user's intent to remove an existing RecipeMethod, attempts to delete it from the dataStore and then returns back to the manageRecipeMethods loop.
     * 
     * I.e. given a method's ID, wipe that record from the dataStore.
     */
    private void deleteRecipeMethod() throws Exception {
        System.out.println("Delete Method...");
        System.out.println("What's the method ID?");
        int id;
        try {
            id = CLIUtils.readInt();
        } catch (IOException ex) {
            System.out.println("Yoda says, an integer that should be, hmmm?");
            return;
        }
        // The ID is sent to the store unchecked; whether recipes that use this method block the
        // delete is up to deleteRecipeMethod.
        dataStore.deleteRecipeMethod(id);
    }
    
    
    
    
}
