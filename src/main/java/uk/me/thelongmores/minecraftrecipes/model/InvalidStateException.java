/*
 * Checked exception for rejected model state; only classes in this package can construct it.
 */
package uk.me.thelongmores.minecraftrecipes.model;

public class InvalidStateException extends Exception {

    private static final long serialVersionUID = 1234L;

    InvalidStateException(String message) {
        super(message);
    }

}
