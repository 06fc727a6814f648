/*
 * Stores items, recipe methods and recipes, with their ingredient and product lines, in a SQLite
 * file through JDBC. The constructor creates the schema if it is absent and then prints image
 * statistics. After that, every public method opens its own connection through openConnection,
 * runs its SQL and closes the connection in a finally block, so no connection or state other than
 * the file path is shared between calls. Recipe writes and deletes run as one transaction: the
 * recipe's lines are replaced, a whole-database ingredient check runs, and then the transaction
 * commits, or it rolls back and rethrows.
 */
package uk.me.thelongmores.minecraftrecipes.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.SQLiteConfig;

import uk.me.thelongmores.minecraftrecipes.model.InvalidStateException;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

public class DataStore {

	/**
	 * Path of the SQLite file, appended to the "jdbc:sqlite:" URL on every connection. It is set
	 * once in the constructor.
	 */
	private String dbFile;

	public DataStore(String theDbFile) throws ClassNotFoundException,
			SQLException {
		dbFile = theDbFile;
		// Tables must exist before logInfo runs, because logInfo queries the item table.
		createTables();
		logInfo();
	}

	/**
	 * Prints diagnostics to standard error and changes nothing. On an empty item table it prints
	 * nothing.
	 */
	private void logInfo() throws ClassNotFoundException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			Statement statement = conn.createStatement();
			// LENGTH of a BLOB counts bytes. SQLite sorts NULL lowest, so in DESC order items
			// without an image come last. If every image is NULL, the first row's NULL length
			// reads as 0 through getInt.
			String sql = "SELECT LENGTH(image), name FROM item ORDER BY LENGTH(image) DESC";
			ResultSet resultSet = statement.executeQuery(sql);
			if (resultSet.next()) {
				int length = resultSet.getInt(1);
				String name = resultSet.getString(2);
				System.err
						.println(name + " has longest image, " + length + " bytes");
			}
			sql = "SELECT name FROM item WHERE image IS NULL ORDER BY name";
			resultSet = statement.executeQuery(sql);
			while (resultSet.next()) {
				String name = resultSet.getString(1);
				System.err.println(name + " has no image");
			}
		} finally {
			closeConnection(conn);
		}
	}

	/**
	 * Every statement uses IF NOT EXISTS, so opening an existing file leaves its tables and data
	 * as they are.
	 */
	private void createTables() throws ClassNotFoundException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			Statement statement = conn.createStatement();
			// The NOT NULL, UNIQUE and CHECK constraints make addItem and modifyItem throw
			// SQLException for an empty or duplicate name.
			String sql = "CREATE TABLE IF NOT EXISTS item (id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE CHECK(LENGTH(name)>0), image BLOB)";
			statement.executeUpdate(sql);
			sql = "CREATE TABLE IF NOT EXISTS recipe_method (id INTEGER PRIMARY KEY, name TEXT NOT NULL UNIQUE CHECK(LENGTH(name)>0))";
			statement.executeUpdate(sql);
			sql = "CREATE TABLE IF NOT EXISTS recipe (id INTEGER PRIMARY KEY, recipe_method_id INTEGER NOT NULL "
					+ "  REFERENCES recipe_method, extra_details TEXT)";
			statement.executeUpdate(sql);
			sql = "CREATE INDEX IF NOT EXISTS recipe_index_method "
					+ "  ON recipe(recipe_method_id)";
			statement.executeUpdate(sql);
			// UNIQUE (recipe_id, item_id) allows each item at most once per recipe on the
			// ingredient side. The same holds for the product table below.
			sql = "CREATE TABLE IF NOT EXISTS recipe_ingredient (id INTEGER PRIMARY KEY, recipe_id INTEGER NOT NULL REFERENCES recipe, item_id INTEGER NOT NULL REFERENCES item, quantity INTEGER, UNIQUE (recipe_id, item_id))";
			statement.executeUpdate(sql);
			sql = "CREATE INDEX IF NOT EXISTS recipe_ingredient_index_recipe "
					+ "   ON recipe_ingredient(recipe_id)";
			statement.executeUpdate(sql);
			sql = "CREATE INDEX IF NOT EXISTS recipe_ingredient_index_item "
					+ "   ON recipe_ingredient(item_id)";
			statement.executeUpdate(sql);
			sql = "CREATE TABLE IF NOT EXISTS recipe_product (id INTEGER PRIMARY KEY, recipe_id INTEGER NOT NULL REFERENCES recipe, item_id INTEGER NOT NULL REFERENCES item, quantity INTEGER, UNIQUE (recipe_id, item_id))";
			statement.executeUpdate(sql);
			sql = "CREATE INDEX IF NOT EXISTS recipe_product_index_recipe "
					+ "   ON recipe_product(recipe_id)";
			statement.executeUpdate(sql);
			sql = "CREATE INDEX IF NOT EXISTS recipe_product_index_item "
					+ "   ON recipe_product(item_id)";
			statement.executeUpdate(sql);
		} finally {
			closeConnection(conn);
		}
	}

	/**
	 * Builds a fresh connection on every call. SQLite turns on foreign key enforcement per
	 * connection, so the setting has to be applied here each time, or the REFERENCES clauses would
	 * not be checked.
	 */
	private Connection openConnection() throws ClassNotFoundException,
			SQLException {
		Class.forName("org.sqlite.JDBC");
		SQLiteConfig config = new SQLiteConfig();
		config.enforceForeignKeys(true);
		Connection conn =
				DriverManager.getConnection("jdbc:sqlite:" + dbFile,
						config.toProperties());
		conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		return conn;
	}

	/**
	 * Logs a failed close and swallows it. This runs in finally blocks, so an exception thrown
	 * here would replace the exception already propagating from the try body.
	 */
	private void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				System.err.print("Could not close connection: " + e);
			}
		}
	}

	public final void addItem(Item item) throws ClassNotFoundException,
			SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			// Only the name is written. The id comes from the INTEGER PRIMARY KEY, and the image
			// stays NULL until setItemImage is called.
			String sql = "INSERT INTO item (name) VALUES (?)";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, item.getName());
			statement.executeUpdate();
		} finally {
			closeConnection(conn);
		}
	}

	public final void deleteItem(int itemId) throws ClassNotFoundException,
			SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			// Foreign keys are enforced, so deleting an item that any ingredient or product row
			// still references throws SQLException. A missing id deletes nothing and raises no
			// error.
			String sql = "DELETE FROM item WHERE id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, itemId);
			statement.executeUpdate();
		} finally {
			closeConnection(conn);
		}
	}

	public final List<Item> getAllMatchingItems(String itemSearch)
			throws ClassNotFoundException, SQLException, InvalidStateException {
		List<Item> items = new ArrayList<Item>();
		Connection conn = null;
		try {
			conn = openConnection();
			// The lowercased search text is wrapped in % on both sides to make a substring match.
			// For example, "Iron" becomes "%iron%" and matches "Iron Ingot". Any % or _ inside the
			// search text also acts as a LIKE wildcard.
			String sql = "SELECT id, name FROM item WHERE LOWER(name) LIKE ? ORDER BY name";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, "%" + itemSearch.toLowerCase() + "%");
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				int id = resultSet.getInt("id");
				String name = resultSet.getString("name");
				items.add(new Item(id, name));
			}
		} finally {
			closeConnection(conn);
		}
		return items;
	}

	public final List<Item> getAllItems() throws ClassNotFoundException,
			SQLException, InvalidStateException {
		// An empty search gives the pattern "%%", which matches every item because name is NOT
		// NULL.
		return getAllMatchingItems("");
	}

	public final void modifyItem(Item item) throws ClassNotFoundException,
			SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			// If no row has the item's id, the update changes nothing and no error is raised.
			String sql = "UPDATE item SET name=? WHERE id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, item.getName());
			statement.setInt(2, item.getId());
			statement.executeUpdate();
		} finally {
			closeConnection(conn);
		}
	}

	public final void addRecipeMethod(RecipeMethod recipeMethod)
			throws ClassNotFoundException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			String sql = "INSERT INTO recipe_method (name) VALUES (?)";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, recipeMethod.getName());
			statement.executeUpdate();
		} finally {
			closeConnection(conn);
		}
	}

	public final void deleteRecipeMethod(int recipeMethodId)
			throws ClassNotFoundException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			// Fails with SQLException while any recipe still references this method, because of
			// the enforced recipe_method_id foreign key.
			String sql = "DELETE FROM recipe_method WHERE id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeMethodId);
			statement.executeUpdate();
		} finally {
			closeConnection(conn);
		}
	}

	public final List<RecipeMethod> getAllRecipeMethods()
			throws ClassNotFoundException, SQLException, InvalidStateException {
		List<RecipeMethod> recipeMethods = new ArrayList<RecipeMethod>();
		Connection conn = null;
		try {
			conn = openConnection();
			Statement statement = conn.createStatement();
			String sql = "SELECT id, name FROM recipe_method ORDER BY name";
			ResultSet resultSet = statement.executeQuery(sql);
			while (resultSet.next()) {
				int id = resultSet.getInt("id");
				String name = resultSet.getString("name");
				recipeMethods.add(new RecipeMethod(id, name));
			}
		} finally {
			closeConnection(conn);
		}
		return recipeMethods;
	}

	public final void modifyRecipeMethod(RecipeMethod recipeMethod)
			throws ClassNotFoundException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			String sql = "UPDATE recipe_method SET name=? WHERE id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setString(1, recipeMethod.getName());
			statement.setInt(2, recipeMethod.getId());
			statement.executeUpdate();
		} finally {
			closeConnection(conn);
		}
	}

	public final int addRecipe(Recipe recipe) throws ClassNotFoundException,
			InvalidDataException, SQLException {
		return addOrModifyRecipe(recipe, true);
	}

	public final void modifyRecipe(Recipe recipe)
			throws ClassNotFoundException, InvalidDataException, SQLException {
		addOrModifyRecipe(recipe, false);
	}

	/**
	 * Shared by addRecipe and modifyRecipe. Both paths run the same update and line replacement;
	 * they differ only in whether the recipe row is inserted first to obtain its id. Autocommit is
	 * off, so every step below either commits together or is rolled back.
	 */
	private int addOrModifyRecipe(Recipe recipe, boolean add)
			throws ClassNotFoundException, InvalidDataException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			conn.setAutoCommit(false);
			PreparedStatement statement;
			String sql;
			int recipeId;
			if (add) {
				sql = "INSERT INTO recipe (recipe_method_id) VALUES (?)";
				// The generated key is requested so the new row's id can be read back and used for
				// the recipe's lines.
				statement = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, recipe.getRecipeMethod().getId());
				statement.executeUpdate();
				ResultSet resultSet = statement.getGeneratedKeys();
				if (resultSet != null && resultSet.next()) {
					recipeId = resultSet.getInt(1);
				} else {
					throw new InvalidDataException("Could not get id of new recipe");
				}
				resultSet.close();
				statement.close();
			} else {
				// When the recipe is modified and no row has this id, the update below changes
				// nothing. The first line insert then breaks the recipe_id foreign key, and the
				// whole transaction rolls back.
				recipeId = recipe.getId();
			}
			// Runs on both paths, so a new recipe gets its extra_details here. The insert above
			// only filled the NOT NULL method column.
			sql = "UPDATE recipe SET recipe_method_id=?, extra_details=? WHERE id=?";
			statement = conn.prepareStatement(sql);
			int i = 1;
			statement.setInt(i++, recipe.getRecipeMethod().getId());
			statement.setString(i++, recipe.getExtraDetails());
			statement.setInt(i++, recipeId);
			statement.executeUpdate();
			statement.close();
			// Old ingredient lines are deleted before the current ones are inserted, which turns a
			// modify into a full replacement. Without this step, the UNIQUE (recipe_id, item_id)
			// constraint would reject lines that were kept.
			sql = "DELETE FROM recipe_ingredient WHERE recipe_id=?";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			statement.executeUpdate();
			statement.close();
			sql = "INSERT INTO recipe_ingredient (recipe_id, item_id, quantity) VALUES (?,?,?)";
			statement = conn.prepareStatement(sql);
			for (RecipeLine recipeLine : recipe.getIngredientLines()) {
				i = 1;
				statement.setInt(i++, recipeId);
				statement.setInt(i++, recipeLine.getItem().getId());
				Integer quantity = recipeLine.getQuantity();
				// A null quantity is stored as SQL NULL. getRecipe reads it back as null by
				// checking wasNull.
				if (quantity == null) {
					statement.setNull(i++, java.sql.Types.INTEGER);
				} else {
					statement.setInt(i++, recipeLine.getQuantity());
				}
				statement.executeUpdate();
			}
			statement.close();
			sql = "DELETE FROM recipe_product WHERE recipe_id=?";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			statement.executeUpdate();
			statement.close();
			sql = "INSERT INTO recipe_product (recipe_id, item_id, quantity) VALUES (?,?,?)";
			statement = conn.prepareStatement(sql);
			for (RecipeLine recipeLine : recipe.getProductLines()) {
				i = 1;
				statement.setInt(i++, recipeId);
				statement.setInt(i++, recipeLine.getItem().getId());
				Integer quantity = recipeLine.getQuantity();
				if (quantity == null) {
					statement.setNull(i++, java.sql.Types.INTEGER);
				} else {
					statement.setInt(i++, recipeLine.getQuantity());
				}
				statement.executeUpdate();
			}
			statement.close();
			// The check runs inside the open transaction, before commit. A failure throws
			// InvalidDataException, and the catch block rolls back every change made above.
			checkRecipeDataValid(conn);
			conn.commit();
			return recipeId;
		} catch (Exception e) {
			rollbackTransaction(conn);
			// The original exception is rethrown unchanged. Java allows this because the caught
			// exception can only be one of the checked exceptions the method declares.
			throw e;
		} finally {
			closeConnection(conn);
		}
	}

	// Fails if any ingredient item is not produced by some other recipe
	private void checkRecipeDataValid(Connection conn) throws SQLException,
			InvalidDataException {
		// Checks the whole database, not only the recipe just written. Example: an item used as an
		// ingredient in recipe 3 and produced only by recipe 7 passes. An item produced only by
		// recipe 5 and used as an ingredient in recipe 5 is reported.
		Statement statement = conn.createStatement();
		String sql = "SELECT DISTINCT i.id, i.name "
				+ " FROM item i, recipe_ingredient ri WHERE i.id = ri.item_id "
				+ "  AND ri.item_id NOT IN ("
				+ "     SELECT DISTINCT rp.item_id "
				+ "      FROM recipe_product rp "
				+ "     WHERE rp.recipe_id != ri.recipe_id) ORDER BY i.id";
		ResultSet resultSet = statement.executeQuery(sql);
		String invalidIngredients = "";
		while (resultSet.next()) {
			int id = resultSet.getInt("id");
			String name = resultSet.getString("name");
			// Builds a message such as "12:'Stick' 40:'Plank' ", with items in ascending id order.
			// An empty string means no item failed the check.
			invalidIngredients += id + ":'" + name + "' ";
		}
		resultSet.close();
		statement.close();
		if (!invalidIngredients.isEmpty()) {
			throw new InvalidDataException(
					"An attempt was made to modify the database leaving these items as ingredients without existing as products:- "
							+ invalidIngredients);
		}
	}

	/**
	 * Swallows rollback errors so that the caller's catch block can still rethrow the original
	 * exception.
	 */
	private void rollbackTransaction(Connection conn) {
		if (conn != null) {
			try {
				conn.rollback();
			} catch (Exception e) {
				System.err
						.print("Problem rolling back transaction (it should rollback on connection close anyway): "
								+ e);
			}
		}
	}

	public final void deleteRecipe(int recipeId)
			throws ClassNotFoundException, InvalidDataException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			conn.setAutoCommit(false);
			// Child rows are deleted before the recipe row, because enforced foreign keys would
			// reject deleting a recipe that lines still reference.
			String sql = "DELETE FROM recipe_ingredient WHERE recipe_id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			statement.executeUpdate();
			statement.close();
			sql = "DELETE FROM recipe_product WHERE recipe_id=?";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			statement.executeUpdate();
			statement.close();
			sql = "DELETE FROM recipe WHERE id=?";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			statement.executeUpdate();
			statement.close();
			// Removing a recipe can leave another recipe's ingredient with no producer. In that
			// case the check throws, and the delete is rolled back.
			checkRecipeDataValid(conn);
			conn.commit();
		} catch (Exception e) {
			rollbackTransaction(conn);
			throw e;
		} finally {
			closeConnection(conn);
		}
	}

	public final List<Recipe> getAllRecipes() throws ClassNotFoundException,
			InvalidStateException, InvalidDataException, SQLException {
		List<Recipe> recipes = new ArrayList<Recipe>();
		Connection conn = null;
		try {
			conn = openConnection();
			// Autocommit is turned off so the id query and each per-recipe read run in one
			// transaction and see one consistent state. Nothing is written, so the transaction
			// simply ends when the connection closes.
			conn.setAutoCommit(false);
			List<Integer> recipeIds = new ArrayList<Integer>();
			Statement statement = conn.createStatement();
			String sql = "SELECT id FROM recipe ORDER BY id";
			ResultSet resultSet = statement.executeQuery(sql);
			while (resultSet.next()) {
				int recipeId = resultSet.getInt("id");
				recipeIds.add(recipeId);
			}
			for (int recipeId : recipeIds) {
				// Reuses the open connection, so the recipes are not each loaded on a separate
				// connection.
				recipes.add(getRecipe(conn, recipeId));
			}
		} finally {
			closeConnection(conn);
		}
		return recipes;
	}

	public final List<Integer> getRecipeIdsWhichMakeItem(int itemId)
			throws ClassNotFoundException, InvalidStateException,
			InvalidDataException, SQLException {
		List<Integer> recipeIds = new ArrayList<Integer>();
		Connection conn = null;
		try {
			conn = openConnection();
			String sql =
					"SELECT DISTINCT recipe_id FROM recipe_product WHERE item_id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, itemId);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				int recipeId = resultSet.getInt("recipe_id");
				recipeIds.add(recipeId);
			}
		} finally {
			closeConnection(conn);
		}
		return recipeIds;
	}

	public final List<Integer> getRecipeIdsMadeFromItem(int itemId)
			throws ClassNotFoundException, InvalidStateException,
			InvalidDataException, SQLException {
		List<Integer> recipeIds = new ArrayList<Integer>();
		Connection conn = null;
		try {
			conn = openConnection();
			String sql =
					"SELECT DISTINCT recipe_id FROM recipe_ingredient WHERE item_id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, itemId);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				int recipeId = resultSet.getInt("recipe_id");
				recipeIds.add(recipeId);
			}
		} finally {
			closeConnection(conn);
		}
		return recipeIds;
	}

	/**
	 * The inner join on recipe_method means a missing recipe id throws InvalidDataException.
	 * Ingredient and product lines come back sorted by item name.
	 */
	private Recipe getRecipe(Connection conn, int recipeId)
			throws InvalidDataException, InvalidStateException, SQLException {
		String sql =
				"SELECT rm.id, rm.name, r.extra_details "
						+ "FROM recipe_method rm, recipe r "
						+ "WHERE rm.id=r.recipe_method_id AND r.id=?";
		PreparedStatement statement = conn.prepareStatement(sql);
		statement.setInt(1, recipeId);
		ResultSet resultSet = statement.executeQuery();
		if (resultSet != null && resultSet.next()) {
			int recipeMethodId = resultSet.getInt("id");
			String recipeMethodName = resultSet.getString("name");
			String extraDetails = resultSet.getString("extra_details");
			RecipeMethod recipeMethod =
					new RecipeMethod(recipeMethodId, recipeMethodName);
			List<RecipeLine> ingredientLines = new ArrayList<RecipeLine>();
			sql =
					"SELECT DISTINCT i.id, i.name, ri.quantity "
							+ "FROM item i, recipe_ingredient ri "
							+ "WHERE i.id=ri.item_id AND ri.recipe_id=? ORDER BY i.name";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				int id = resultSet.getInt("id");
				String name = resultSet.getString("name");
				Item item = new Item(id, name);
				// getInt returns 0 for SQL NULL, so wasNull tells a stored 0 apart from an unset
				// quantity.
				Integer quantity = resultSet.getInt("quantity");
				if (resultSet.wasNull()) {
					quantity = null;
				}
				RecipeLine recipeLine = new RecipeLine(quantity, item);
				ingredientLines.add(recipeLine);
			}
			List<RecipeLine> productLines = new ArrayList<RecipeLine>();
			sql =
					"SELECT DISTINCT i.id, i.name, rp.quantity "
							+ "FROM item i, recipe_product rp "
							+ "WHERE i.id=rp.item_id AND rp.recipe_id=? ORDER BY i.name";
			statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				int id = resultSet.getInt("id");
				String name = resultSet.getString("name");
				Item item = new Item(id, name);
				Integer quantity = resultSet.getInt("quantity");
				if (resultSet.wasNull()) {
					quantity = null;
				}
				RecipeLine recipeLine = new RecipeLine(quantity, item);
				productLines.add(recipeLine);
			}
			return new Recipe(recipeId, ingredientLines, recipeMethod,
					productLines, extraDetails);
		} else {
			throw new InvalidDataException("Could not get recipe details");
		}
	}

	/**
	 * Opens a connection only for this lookup and closes it in finally, even when getRecipe
	 * throws.
	 */
	public final Recipe getRecipe(int recipeId) throws ClassNotFoundException,
			InvalidStateException, InvalidDataException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			conn.setAutoCommit(false);
			return getRecipe(conn, recipeId);
		} finally {
			closeConnection(conn);
		}
	}

	/**
	 * Offers items that some recipe produces and that are not yet an ingredient or product of this
	 * recipe. Example: if Plank is produced by recipe 2 and already an ingredient of recipe 4, it
	 * is offered for recipe 3 but not for recipe 4. An id with no lines excludes nothing.
	 */
	public final List<Item> getPotentialIngredients(int recipeId)
			throws ClassNotFoundException, SQLException, InvalidStateException {
		List<Item> items = new ArrayList<Item>();
		Connection conn = null;
		try {
			conn = openConnection();
			String sql =
					"SELECT DISTINCT i.id, i.name FROM item i, recipe_product rp WHERE i.id=rp.item_id "
							+ "  AND rp.item_id NOT IN "
							+ "   (SELECT ri.item_id "
							+ "    FROM recipe_ingredient ri "
							+ "    WHERE ri.recipe_id=?) "
							+ "  AND rp.item_id NOT IN "
							+ "   (SELECT rp2.item_id "
							+ "    FROM recipe_product rp2 "
							+ "    WHERE rp2.recipe_id=?) "
							+ "ORDER BY i.name";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			statement.setInt(2, recipeId);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				int id = resultSet.getInt("id");
				String name = resultSet.getString("name");
				items.add(new Item(id, name));
			}
		} finally {
			closeConnection(conn);
		}
		return items;
	}

	/**
	 * Offers every item not already on either side of this recipe, whether or not any recipe
	 * produces it. An item that is already an ingredient cannot also be chosen as a product.
	 */
	public final List<Item> getPotentialProducts(int recipeId)
			throws ClassNotFoundException, SQLException, InvalidStateException {
		List<Item> items = new ArrayList<Item>();
		Connection conn = null;
		try {
			conn = openConnection();
			String sql =
					"SELECT DISTINCT i.id, i.name FROM item i "
							+ "WHERE i.id NOT IN "
							+ "   (SELECT ri.item_id "
							+ "    FROM recipe_ingredient ri "
							+ "    WHERE ri.recipe_id=?) "
							+ "  AND i.id NOT IN "
							+ "   (SELECT rp.item_id "
							+ "    FROM recipe_product rp "
							+ "    WHERE rp.recipe_id=?) "
							+ "ORDER BY i.name";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeId);
			statement.setInt(2, recipeId);
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				int id = resultSet.getInt("id");
				String name = resultSet.getString("name");
				items.add(new Item(id, name));
			}
		} finally {
			closeConnection(conn);
		}
		return items;
	}

	public final Item getItem(int itemId) throws ClassNotFoundException,
			InvalidDataException, InvalidStateException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			// A missing id throws InvalidDataException rather than returning null.
			String sql = "SELECT name FROM item WHERE id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, itemId);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet != null && resultSet.next()) {
				String name = resultSet.getString("name");
				return new Item(itemId, name);
			}
			throw new InvalidDataException("Could not get item details");
		} finally {
			closeConnection(conn);
		}
	}

	public final void setItemImage(int itemId, byte[] image)
			throws ClassNotFoundException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			// Replaces the stored image bytes for this id. A missing id updates nothing.
			String sql = "UPDATE item SET image=? WHERE id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setBytes(1, image);
			statement.setInt(2, itemId);
			statement.executeUpdate();
		} finally {
			closeConnection(conn);
		}
	}

	public final byte[] getItemImage(int itemId) throws ClassNotFoundException,
			SQLException, InvalidDataException {
		Connection conn = null;
		try {
			conn = openConnection();
			String sql = "SELECT image FROM item WHERE id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, itemId);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet != null && resultSet.next()) {
				// Returns null when the item exists but has no image. A missing item throws
				// InvalidDataException instead, which lets callers tell the two cases apart.
				return resultSet.getBytes("image");
			}
			throw new InvalidDataException("Could not get item image");
		} finally {
			closeConnection(conn);
		}
	}

	public final RecipeMethod getRecipeMethod(int recipeMethodId)
			throws ClassNotFoundException, InvalidDataException,
			InvalidStateException, SQLException {
		Connection conn = null;
		try {
			conn = openConnection();
			// A missing id throws InvalidDataException rather than returning null.
			String sql = "SELECT name FROM recipe_method WHERE id=?";
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, recipeMethodId);
			ResultSet resultSet = statement.executeQuery();
			if (resultSet != null && resultSet.next()) {
				String name = resultSet.getString("name");
				return new RecipeMethod(recipeMethodId, name);
			}
			throw new InvalidDataException("Could not get method details");
		} finally {
			closeConnection(conn);
		}
	}
}
