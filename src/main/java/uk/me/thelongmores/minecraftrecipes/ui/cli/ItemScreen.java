package uk.me.thelongmores.minecraftrecipes.ui.cli;

import java.io.IOException;
import java.util.List;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;

/** This presents the user with options for managing Items in the dataStore. Returns: true to go back into the loop, or false to go back to the mainScreen loop.
 * 
 */
class ItemScreen {
    
    /**
     * ItemScreen keeps the store handed in by MainScreen and never replaces it.
     */
    private DataStore dataStore;
    
    /** The starting point for working with Items.
     */
    ItemScreen(DataStore theDataStore) {
        this.dataStore = theDataStore;
    }
    
    
    
    
    /** Renders the full choice to manage items, detects the choice and then carries out any operations.
     */
    boolean showOptionsAndProcess() throws Exception {
        // Display the options to the user.
        System.out.println("Items: What would you like to do?");
        System.out.println("1 List Items");
        System.out.println("2 Add Item");
        System.out.println("3 Modify Item");
        System.out.println("4 Delete Item");
        System.out.println("0 Back");
        System.out.println("");
        
        // Detect the user's choice and call the relevant processing method.
        String s = CLIUtils.readLine();
        // Any text other than the listed digits, including an empty line, reaches the default
        // branch and keeps the user in this menu.
        return processChoice(s);
    }
    
    
    
    
    /**
     * 
     * @param choice A string representing the choice that the user has selected.
     * @return true if the user is to stay in this menu, or false if they are to be returned to the caller.
     * @throws Exception
     */
    private boolean processChoice(String choice) throws Exception {
        // The choice is matched as exact text; readLine has trimmed it, but "01" is not treated as
        // "1".
        switch (choice) {
            case ("0"):
                return false;
                
            case ("1"):
                listItems();
                return true;
                
            case ("2"):
                addItem();
                return true;
                
            case ("3"):
                modifyItem();
                return true;
                
            case ("4"):
                deleteItem();
                return true;
                
            default:
                System.out.println("Huh?");
                return true;
        }
    }
    
    
    
    
    /** Lists all the items held in the dataStore.
     */
    private void listItems() throws Exception {
        System.out.println("List Items...");
        List<Item> items = dataStore.getAllItems();
        // The count is printed even when it is zero, so an empty store still gives a visible
        // answer.
        System.out.println("Number of items: " + items.size()); // Show how many items are stored.
        
        // Now, display a list of the items found.
        for (Item item : items) {
            System.out.println(Formatter.format(item));
        }
    }
    
    
    
    
    /** Grabs the user's intent to add a new Item, attempts to write it to the dataStore and then returns back to the manageItems loop.
     */
    private void addItem() throws Exception {
        System.out.println("Add Item...");
        System.out.println("What's the item called?");
        String itemName = CLIUtils.readLine();
        if (itemName.isEmpty()) {
            System.out.println("All items must have a name!");
        } else {
            // The ID of 0 is only a placeholder; this screen never reads back the ID the store
            // gives the new item.
            Item item = new Item(0, itemName); // Create an item record to pass to the dataStore.
            dataStore.addItem(item);
        }
    }
    
    
    
    
    /** Grabs the user's intent to modify an existing Item, attempts to write it to the dataStore and then returns back to the manageItems loop.
     */
    private void modifyItem() throws Exception {
        System.out.println("Modify Item...");
        System.out.println("What's the item ID?");
        int id;
        // The ID is read before the name so a bad number ends the step without asking for anything
        // else.
        try {
            id = CLIUtils.readInt();
        } catch (IOException ex) {
            System.out.println("Err, that's supposed to be an integer.");
            return;
        }
        System.out.println("What's the new name for the item?");
        String itemName = CLIUtils.readLine();
        // An empty name cancels the change, so no item can be renamed to blank.
        if (itemName.isEmpty()) {
            System.out.println("All items must have a name!");
        } else {
            // A new Item with the given ID stands for the update; this screen does not first check
            // that the ID exists.
            Item updatedItem = new Item(id, itemName); // Create an item record to pass to the dataStore.
            dataStore.modifyItem(updatedItem);
        }
    }
    
    
    
    
    /** Grabs the user's intent to remove an existing Item, attempts to delete it from the dataStore and then returns back to the manageItems loop.
     * 
     * I.e. given an item's ID, wipe a record from the dataStore.
     */
    private void deleteItem() throws Exception {
        System.out.println("Delete Item...");
        System.out.println("What's the item ID?");
        int id;
        try {
            // A non-numeric ID cancels the delete; a numeric one is sent to the store without
            // checking it first.
            id = CLIUtils.readInt();
        } catch (IOException ex) {
            System.out.println("Yoda says, an integer that should be, hmmm?");
            return;
        }
        dataStore.deleteItem(id);
    }
    
    
    
    
}
