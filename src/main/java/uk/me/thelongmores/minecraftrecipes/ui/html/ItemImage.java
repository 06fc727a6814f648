/*
 * Serves an item's stored image bytes for a GET request. It parses the "item" parameter as an int,
 * opens a DataStore on a path resolved against the working directory and writes the bytes to the
 * response. Any failure, including a missing or non-numeric parameter, is rethrown wrapped in
 * ServletException.
 */
package uk.me.thelongmores.minecraftrecipes.ui.html;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;

/**
 * A servlet for returning images associated with an item,
 * selected by the "item" request parameter.
 */
public class ItemImage extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected final void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException {
		response.setContentType("image");
		try {
			final int itemId = Integer.parseInt(request.getParameter("item"));
			// A new DataStore is opened for every request.
			final DataStore dataStore = new DataStore("assets/recipes.db");
			final byte[] imageBytes = dataStore.getItemImage(itemId);
			response.getOutputStream().write(imageBytes);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
