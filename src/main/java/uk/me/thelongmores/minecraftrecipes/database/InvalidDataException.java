/*
 * Checked exception that DataStore throws when a lookup by id finds no row.
 */
package uk.me.thelongmores.minecraftrecipes.database;

public class InvalidDataException extends Exception {

    private static final long serialVersionUID = 1235L;

    public InvalidDataException(String message) {
        super(message);
    }

}
