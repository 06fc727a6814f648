package uk.me.thelongmores.minecraftrecipes.ui.cli;

import java.util.List;

import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/** Some utilities to format tidied models as strings.
 * 
 *
 */
final class Formatter {
    
    
    /** Private constructor to disallow instantiation.
     */
    private Formatter() {
    }
    
    
    
    
    /** Formats an Item.
     * 
     * 
     * @param item
     * @return A formatted answer.
     */
    static String format(Item item) {
        // The ID is right-aligned in five columns, so item 42 named Stick prints as "   42:
        // Stick"; IDs wider than five digits push the name along rather than being cut.
        return String.format("%5d: %s", item.getId(), item.getName());
    }
    
    
    
    
    /** Formats a RecipeMethod.
     * 
     * 
     * @param recipeMethod
     * @return A formatted answer.
     */
    static String format(RecipeMethod recipeMethod) {
        return String.format("%5d: %s", recipeMethod.getId(), recipeMethod.getName());
    }
    
    
    
    
    /** Builds a string describing a RecipeLine (which could be an ingredient, a product, etc.)
     * 
     * 
     * @param recipeLine
     * @return The string representing the provided RecipeLine.
     */
    public static String format(RecipeLine recipeLine) {
        
        // The item part is built first so the quantity, when known, can be put in front of it.
        String recipeLineString = format(recipeLine.getItem());
        
        // Check if we actually know the quantity
        if (recipeLine.getQuantity() != null) {
            // Example: quantity 3 of item 42 Stick gives "    3 of    42: Stick".
            recipeLineString = String.format("%5d of %s", recipeLine.getQuantity(), recipeLineString); // Add the quantity
        }
        
        return recipeLineString;
    }
    
    
    
    
    /** Formats a Recipe with each recipe line on a separate line.
     * 
     * 
     * @param recipe
     * @return A formatted answer.
     */
    static String format(Recipe recipe) {
        // The first line carries the recipe ID in five columns; the later lines are indented seven
        // spaces so their labels line up under "Ingredients".
        String s = String.format("%5d: %-15s%s%n", recipe.getId(), "Ingredients", stringOfItemNames(recipe.getIngredientLines()));
        String extraDetails = recipe.getExtraDetails();
        // A null note prints as an empty Note field instead of the text "null".
        if (extraDetails == null) extraDetails = "";
        s = s + String.format("%7s%-15s%s%n", "", "Method", recipe.getRecipeMethod().getName());
        s = s + String.format("%7s%-15s%s%n", "", "Products", stringOfItemNames(recipe.getProductLines()));
        // The last line has no trailing newline because the caller prints it with println.
        s = s + String.format("%7s%-15s%s", "", "Note", extraDetails);
        
        return s;
    }
    
    
    
    
    
    /** Used to translate the list of ingredients, products, etc. that a recipe requires/produces into a string resource.
     * 
     * 
     * @param recipeLines
     * @return A formatted answer.
     */
    private static String stringOfItemNames(List<RecipeLine> recipeLines) {
        // An empty list shows "[None]" so the field never appears blank.
        if (recipeLines.isEmpty()) {
            return "[None]";
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < recipeLines.size(); i++) {
                
                // Check if we need to add commas to separate the entries...
                String comma = ", ";
                // The separator goes only before the second and later entries, so [2 Stick, Coal]
                // gives "2 Stick, Coal".
                if (i == 0) {
                    comma = "";
                }
                sb.append(comma);

                // Grab the current line.
                RecipeLine thisLine = recipeLines.get(i);
                
                // Check if we know what the quantities are. If we do know, we add them in first.
                if (thisLine.getQuantity() != null) {
                    // A null quantity is left out entirely rather than printed as "null".
                    sb.append(thisLine.getQuantity());
                    sb.append(" ");
                }
                sb.append(thisLine.getItem().getName());
            }
            return sb.toString();
        }
    }

    
    
    
}
