/*
 * Item with a fixed id and a name that must not be blank. The constructor and setName check the
 * requested name and throw InvalidStateException before assigning it. They then check the stored
 * field again and throw RuntimeException if that check fails.
 */
package uk.me.thelongmores.minecraftrecipes.model;

public class Item {

    private final int id;
    private String name;

    public Item(final int theId, final String theName) throws InvalidStateException {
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
        // The name is trimmed first, so a name of only spaces, such as "  ", is rejected too; a
        // null name throws NullPointerException here.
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

}
