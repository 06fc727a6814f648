/*
 * Pairs an item with a quantity that may be null. A null quantity means no count is shown, and
 * nothing is validated. For example, quantity 3 with item "Stick" prints "3 Stick", and a null
 * quantity prints just "Stick".
 */
package uk.me.thelongmores.minecraftrecipes.model;

public class RecipeLine {

    private Integer quantity;
    private Item item;

    public RecipeLine(Integer theQuantity, Item theItem) {
        quantity = theQuantity;
        item = theItem;
    }

    public final Item getItem() {
        return item;
    }

    public final void setItem(final Item anItem) {
        item = anItem;
    }

    public final Integer getQuantity() {
        return quantity;
    }

    public final void setQuantity(final Integer aQuantity) {
        quantity = aQuantity;
    }

    @Override
    public final String toString() {
        if (quantity == null) {
            return item.toString();
        } else {
            return quantity + " " + item.toString();
        }
    }

}
