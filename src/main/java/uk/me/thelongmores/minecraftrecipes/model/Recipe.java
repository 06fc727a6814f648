/*
 * Recipe holds a method, free-text extra details, and two lists of lines: ingredients and
 * products. Every change to a list is made on a new copy first. The copy is checked with
 * validateState, which throws InvalidStateException on failure. Only then is it swapped in, so a
 * failed change leaves the recipe as it was. The rules are that at least one list is non-empty and
 * that no item id is on both sides. The method and extra details are set without any checks.
 */
package uk.me.thelongmores.minecraftrecipes.model;

import java.util.ArrayList;
import java.util.List;

public class Recipe {
    private final int id;
    private RecipeMethod recipeMethod;
    private String extraDetails;
    /**
     * Each list is a private copy made in the constructor or a mutator, so later changes to the
     * caller's list do not reach the recipe. The getters, however, return these lists themselves.
     */
    private ArrayList<RecipeLine> ingredientLines;
    private ArrayList<RecipeLine> productLines;

    public Recipe(final int theId,
                  final List<RecipeLine> theIngredientLines,
                  final RecipeMethod theRecipeMethod,
                  final List<RecipeLine> theProductLines,
                  final String theExtraDetails)
            throws InvalidStateException {
        // The arguments are checked before any field is assigned, so an invalid pair never becomes
        // a stored state.
        checkRequestedStateValid(theIngredientLines, theProductLines);
        id = theId;
        recipeMethod = theRecipeMethod;
        extraDetails = theExtraDetails;
        ingredientLines = new ArrayList<RecipeLine>(theIngredientLines);
        productLines = new ArrayList<RecipeLine>(theProductLines);
        // This repeats the same validation on the stored copies and throws unchecked
        // RuntimeException. Since the copies hold the same lines that just passed, it can only
        // fire if the stored state differs from what was checked.
        checkCurrentStateValid();
    }

    private static void checkRequestedStateValid(final List<RecipeLine> theIngredientLines,
                                                 final List<RecipeLine> theProductLines) throws InvalidStateException {
        String error = validateState(theIngredientLines, theProductLines);
        if (!error.isEmpty()) {
            throw new InvalidStateException(error);
        }
    }

    private void checkCurrentStateValid() {
        String error = validateState(ingredientLines, productLines);
        if (!error.isEmpty()) {
            throw new RuntimeException(error);
        }
    }

    private static String validateState(final List<RecipeLine> someIngredientLines,
                                        final List<RecipeLine> someProductLines) {
        String error = "";
        // For example, a recipe with no ingredients and one product passes this check, but two
        // empty lists fail it.
        if (someIngredientLines.isEmpty() && someProductLines.isEmpty()) {
            error += "A recipe must have at least one ingredient or one product. ";
        }
        // Can't have the same item as an ingredient and a product
        for (RecipeLine ingredientLine : someIngredientLines) {
            for (RecipeLine productLine : someProductLines) {
                // Lines are matched by item id, not by object. If ingredient item 5 is also
                // product item 5, the text becomes "Item 5 appears as an ingredient and a
                // product." Each matching pair adds its own sentence.
                if (ingredientLine.getItem().getId() == productLine.getItem().getId()) {
                    error += "Item " + ingredientLine.getItem().getId() + " appears as an ingredient and a product. ";
                }
            }
        }
        return error;
    }

    public final int getId() {
        return id;
    }

    public final List<RecipeLine> getIngredientLines() {
        return ingredientLines;
    }

    public final RecipeMethod getRecipeMethod() {
        return recipeMethod;
    }

    public final List<RecipeLine> getProductLines() {
        return productLines;
    }

    public final String getExtraDetails() {
        return extraDetails;
    }

    public final void addIngredientLine(final RecipeLine ingredientLine) throws InvalidStateException {
        // The new line goes into a copy, the copy is validated, and only then does it replace the
        // field, so a rejected line leaves ingredientLines unchanged.
        ArrayList<RecipeLine> newIngredientLines = new ArrayList<RecipeLine>(ingredientLines);
        newIngredientLines.add(ingredientLine);
        checkRequestedStateValid(newIngredientLines, productLines);
        ingredientLines = newIngredientLines;
        checkCurrentStateValid();
    }

    public final void removeIngredientLine(final int itemId) throws InvalidStateException {
        // Every line with that item id is dropped, and an id that matches nothing leaves the same
        // contents. Removing the only ingredient from a recipe that has no products empties both
        // lists, so the method throws and keeps the old list.
        ArrayList<RecipeLine> newIngredientLines = copyAllExcept(ingredientLines, itemId);
        checkRequestedStateValid(newIngredientLines, productLines);
        ingredientLines = newIngredientLines;
        checkCurrentStateValid();
    }

    private ArrayList<RecipeLine> copyAllExcept(ArrayList<RecipeLine> recipeLines, int itemId) {
        ArrayList<RecipeLine> newItemLines = new ArrayList<RecipeLine>();
        for (RecipeLine recipeLine : recipeLines) {
            if (recipeLine.getItem().getId() != itemId) {
                newItemLines.add(recipeLine);
            }
        }
        return newItemLines;
    }

    public final void setRecipeMethod(final RecipeMethod aRecipeMethod) {
        recipeMethod = aRecipeMethod;
    }

    public final void addProductLine(final RecipeLine productLine) throws InvalidStateException {
        ArrayList<RecipeLine> newProductLines = new ArrayList<RecipeLine>(productLines);
        newProductLines.add(productLine);
        checkRequestedStateValid(ingredientLines, newProductLines);
        productLines = newProductLines;
        checkCurrentStateValid();
    }

    public final void removeProductLine(final int itemId) throws InvalidStateException {
        ArrayList<RecipeLine> newProductLines = copyAllExcept(productLines, itemId);
        checkRequestedStateValid(ingredientLines, newProductLines);
        productLines = newProductLines;
        checkCurrentStateValid();
    }

    public final void setExtraDetails(final String someExtraDetails) {
        extraDetails = someExtraDetails;
    }

    public final Recipe copy() throws InvalidStateException {
        int cId = id;
        // The RecipeMethod is copied through its own copy method, but the new line lists hold the
        // same RecipeLine objects, so editing a line's quantity affects both recipes. A null
        // method throws NullPointerException here.
        RecipeMethod cRecipeMethod = recipeMethod.copy();
        String cExtraDetails = extraDetails;
        List<RecipeLine> cIngredientLines = copy(ingredientLines);
        List<RecipeLine> cProductLines = copy(productLines);
        // The copy goes through the constructor, so it is validated again.
        return new Recipe(cId, cIngredientLines, cRecipeMethod, cProductLines, cExtraDetails);
    }

    private List<RecipeLine> copy(ArrayList<RecipeLine> someRecipeLines) {
        return new ArrayList<RecipeLine>(someRecipeLines);
    }

}
