/*
 * Recipe method with a fixed id and a name that must not be blank, checked exactly as Item checks
 * its name. The requested name is checked and InvalidStateException is thrown before assigning.
 * The stored field is then checked again, throwing RuntimeException if that check fails.
 */
package uk.me.thelongmores.minecraftrecipes.model;

public class RecipeMethod {

    private final int id;
    private String name;

    public RecipeMethod(final int theId, final String theName) throws InvalidStateException {
        checkRequestedStateValid(theName);
        id = theId;
        name = theName;
        checkCurrentStateValid();
    }

    private static void checkRequestedStateValid(final String theName) throws InvalidStateException {
        String error = validateState(theName);
        if (!error.isEmpty()) {
            throw new InvalidStateException(error);
        }
    }

    private void checkCurrentStateValid() {
        String error = validateState(name);
        if (!error.isEmpty()) {
            throw new RuntimeException(error);
        }
    }

    private static String validateState(final String someName) {
        String error = "";
        // The name is trimmed first, so a whitespace-only name is rejected; a null name throws
        // NullPointerException.
        if (someName.trim().isEmpty()) {
            error += "The name mustn't be empty! ";
        }
        return error;
    }

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String aName) throws InvalidStateException {
        checkRequestedStateValid(aName);
        name = aName;
        checkCurrentStateValid();
    }

    @Override
    public final String toString() {
        return name;
    }

    public final RecipeMethod copy() throws InvalidStateException {
        // The copy goes through the constructor, so the name is validated again; both objects
        // share the same immutable name string.
        return new RecipeMethod(id, name);
    }

}
