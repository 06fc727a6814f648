package uk.me.thelongmores.minecraftrecipes.ui.cli;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;

/** This presents the user with the top-level menu. Returns: true to go back into the loop, or false to quit.
 * 
 */
class MainScreen {
    
    /**
     * The same store is passed to every sub-screen, so changes made in one menu show in the
     * others.
     */
    private DataStore dataStore;
    
    /** The starting point for the app.
     */
    MainScreen(DataStore theDataStore) {
        this.dataStore = theDataStore;
    }
    
    
    
    
    /** Renders the full choice of options, detects the choice and then carries out any operations.
     */
    boolean showOptionsAndProcess() throws Exception {
        // Display the options to the user.
        System.out.println("");
        System.out.println("What would you like to do?");
        System.out.println("1 Items");
        System.out.println("2 Methods");
        System.out.println("3 Recipes");
        System.out.println("0 Quit");
        System.out.println("");
        
        // Detect the user's choice and call the relevant processing method.
        String s = CLIUtils.readLine();
        // Returning false here is what ends the main loop in MinecraftRecipesCLIApp.
        return processChoice(s);
    }
    
    
    
    
    /** Detects and actions the user's selection.
     * 
     * @param choice A string representing the choice that the user has selected.
     * @return true if the user is to stay in this menu, or false if they are to be returned to the caller.
     * @throws Exception 
     */
    private boolean processChoice(String choice) throws Exception {
        // Only "0" returns false; any other text, including an empty line, keeps the main menu
        // running.
        switch (choice) {
            case ("0"):
                return false;
            case ("1"):
                manageItems();
                return true;
            case ("2"):
                manageRecipeMethods();
                return true;
            case ("3"):
                manageRecipes();
                return true;
            default:
                System.out.println("Huh?");
                return true;
        }
    }
    
    
    
    
    /** The item management loop. It will return to the mainScreen loop when the user is finished.
     */
    private void manageItems() throws Exception {
        // A new screen is made each time the menu is entered, so no state is carried between
        // visits.
        ItemScreen itemScreen = new ItemScreen(dataStore);
        // The loop ends only when the sub-screen returns false from its Back option; any exception
        // goes up to main.
        while (itemScreen.showOptionsAndProcess()) {
            System.out.println("");
        }
    }

    
    
    
    /** The recipeMethod management loop. It will return to the mainScreen loop when the user is finished.
     */
    private void manageRecipeMethods() throws Exception {
        RecipeMethodScreen recipeMethodScreen = new RecipeMethodScreen(dataStore);
        while (recipeMethodScreen.showOptionsAndProcess()) {
            System.out.println("");
        }
    }

    
    
    
    /** The recipe management loop. It will return to the mainScreen loop when the user is finished.
     */
    private void manageRecipes() throws Exception {
        RecipeScreen recipeScreen = new RecipeScreen(dataStore);
        while (recipeScreen.showOptionsAndProcess()) {
            System.out.println("");
        }
    }
}
