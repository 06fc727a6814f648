/*
 * Builds HTML fragments for a web UI. Items become links to item.jsp carrying the item ID, item
 * lists become one paragraph per item, and each recipe becomes a boxed paragraph of ingredients,
 * method, products and extra details. Recipe formatting is built from line formatting, which is
 * built from item links. The two public recipe methods ask the DataStore for recipe IDs linked to
 * an item, then fetch and format each recipe in turn. Names, the method name and extra details
 * pass through escapeHtml before insertion; IDs and quantities are inserted unescaped.
 */
package uk.me.thelongmores.minecraftrecipes.ui.html;

import java.util.List;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;

/**
 * Utilities to make HTML that I keep using
 */
public final class Formatter {

	private Formatter() {
		// Private constructor so this utility class can't be instantiated
	}

	public static String format(final Item item) {
		// For example, item 7 named A&B gives <a href="item.jsp?item=7">A&amp;B</a>; a null name
		// is escaped to null, which %s prints as the text null.
		return String.format("<a href=\"item.jsp?item=%d\">%s</a>", item.getId(), escapeHtml(item.getName()));
	}

	public static String format(final List<Item> items) {
		final StringBuilder builder = new StringBuilder();
		// An empty list gives one message paragraph instead of an empty string.
		if (items.isEmpty()) {
			builder.append("<p>No matching items!</p>\n");
		} else {
			for (final Item item : items) {
				builder.append("<p>");
				builder.append(format(item));
				builder.append("</p>\n");
			}
		}
		return builder.toString();
	}

	private static String format(final RecipeLine recipeLine) {
		String quantity = "";
		// A null quantity is left out; quantity 3 gives "3 " followed by the item link.
		if (recipeLine.getQuantity() != null) {
			quantity += recipeLine.getQuantity() + " ";
		}
		return quantity + format(recipeLine.getItem());
	}

	private static String format(final Recipe recipe) {
		StringBuilder builder = new StringBuilder();
		builder.append("<div style=\"display: inline-block; padding: 0.5em\">\n");
		builder.append("<div style=\"outline:black solid; background-color: greenyellow; padding-top: 0.1em; padding-bottom: 0.1em; padding-left: 1em; padding-right: 1em\">\n");
		builder.append("<p>");
		builder.append("Ingredients: ");
		if (recipe.getIngredientLines().isEmpty()) {
			builder.append("None");
		} else {
			// A comma goes before every entry except the first, so three lines read "a, b, c".
			for (int i = 0; i < recipe.getIngredientLines().size(); i++) {
				if (i > 0) {
					builder.append(", ");
				}
				final RecipeLine recipeLine = recipe.getIngredientLines().get(i);
				builder.append(format(recipeLine));
			}
		}
		builder.append("<br/>\n");
		builder.append("Method: ");
		builder.append(escapeHtml(recipe.getRecipeMethod().getName()));
		builder.append("<br/>\n");
		builder.append("Products: ");
		if (recipe.getProductLines().isEmpty()) {
			builder.append("None");
		} else {
			for (int i = 0; i < recipe.getProductLines().size(); i++) {
				if (i > 0) {
					builder.append(", ");
				}
				final RecipeLine recipeLine = recipe.getProductLines().get(i);
				builder.append(format(recipeLine));
			}
		}
		builder.append("<br/>\n");
		builder.append("Extra details: ");
		String extraDetails = recipe.getExtraDetails();
		// Null and empty extra details both show as None.
		if (extraDetails == null || extraDetails.isEmpty()) {
			extraDetails = "None";
		}
		builder.append(escapeHtml(extraDetails));
		builder.append("</p>\n");
		builder.append("</div>\n");
		builder.append("</div>\n");
		return builder.toString();
	}

	public static String formatRecipesWhichMakeItem(final DataStore dataStore, final int itemId) throws Exception {
		StringBuilder builder = new StringBuilder();
		// One getRecipe call is made per returned ID, in list order, so three IDs mean four data
		// store calls.
		final List<Integer> recipeIds = dataStore.getRecipeIdsWhichMakeItem(itemId);
		for (int recipeId : recipeIds) {
			final Recipe recipe = dataStore.getRecipe(recipeId);
			builder.append(format(recipe));
		}
		return builder.toString();
	}

	public static String formatRecipesMadeFromItem(final DataStore dataStore, final int itemId) throws Exception {
		StringBuilder builder = new StringBuilder();
		final List<Integer> recipeIds = dataStore.getRecipeIdsMadeFromItem(itemId);
		for (int recipeId : recipeIds) {
			final Recipe recipe = dataStore.getRecipe(recipeId);
			builder.append(format(recipe));
		}
		return builder.toString();
	}

	/**
	 * Only null is replaced; an empty string is returned as it is.
	 */
	public static String ifNull(final String original, final String ifNull) {
		return original != null ? original : ifNull;
	}

	/**
	 * Escapes the five characters with special meaning in HTML text and quoted attributes; e.g.
	 * a<b becomes a&lt;b. Null stays null.
	 */
	private static String escapeHtml(final String text) {
		if (text == null) {
			return null;
		}
		// The builder starts at the input length and grows when a character expands into an
		// entity.
		final StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
