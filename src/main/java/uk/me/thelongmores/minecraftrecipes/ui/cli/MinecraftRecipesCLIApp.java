/*
 * Starts the console program by printing a banner, opening one DataStore, then running
 * MainScreen's menu repeatedly until it reports a quit, and finally printing a farewell banner.
 * That single store is handed to MainScreen, which passes it on to each sub-screen it creates. An
 * exception from opening the store or from any menu action ends the program with a stack trace on
 * standard error.
 */
package uk.me.thelongmores.minecraftrecipes.ui.cli;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;

/** A 'somewhat' CLI UI used to demonstrate the backend modules.
 * 
 *
 */
public final class MinecraftRecipesCLIApp {
    
    /** Private constructor to disallow instantiation.
     */
    private MinecraftRecipesCLIApp() {
    }
    
    
    
    
    /** The main method for MinecraftRecipes.CLI.
     */
    public static void main(String[] args) {
        welcomeMessage(); // Give the user a warm, friendly welcome.

        DataStore dataStore;
        try {
            // If construction fails, main returns before any menu is shown, since every screen
            // works through this store.
            dataStore = new DataStore("assets/recipes.db");
        } catch (Exception ex) {
            System.err.println("Uh-oh, problems initialising the database:");
            ex.printStackTrace();
            return;
        }
        
        MainScreen mainScreen = new MainScreen(dataStore);
        try {
            // This returns false only when the user enters "0" at the top-level menu; any other
            // input, including unrecognised text, returns true and loops again.
            while (mainScreen.showOptionsAndProcess()) {
                System.out.println("Let's keep going!");
            }
        } catch (Exception ex) {
            System.err.println("Oops, that wasn't supposed to happen:");
            ex.printStackTrace();
            // Returning here skips the goodbye banner, so the farewell appears only after a normal
            // quit.
            return;
        }
        
        
        goodbyeMessage();

    }
    
    
    
    
    

    
    
    /** Displays a welcome message in the console. 
     */
    private static void welcomeMessage() {
        System.out.println("");
        System.out.println("################################");
        System.out.println("#                              #");
        System.out.println("# Welcome to MinecraftRecipes! #");
        System.out.println("#    Being epic since 2013!    #");
        System.out.println("#                              #");
        System.out.println("################################");
    }

    
    
    
    /** Displays a goodbye message in the console. 
     */
    private static void goodbyeMessage() {
        System.out.println("");
        System.out.println("################################");
        System.out.println("#                              #");
        System.out.println("#  Farewell, brave and noble   #");
        System.out.println("#      miner of worlds...      #");
        System.out.println("#                              #");
        System.out.println("################################");
    }
    
    
}
