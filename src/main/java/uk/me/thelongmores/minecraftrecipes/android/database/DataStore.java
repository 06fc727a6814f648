/*
 * Copies a bundled SQLite database from the app assets into the app's database directory the first
 * time an instance is built, then answers read-only lookups against that copy. Each public query
 * opens its own read-only connection, runs one or more raw SQL queries, and closes the cursor and
 * connection in a finally block. Rows become model objects: Item, RecipeMethod, RecipeLine and
 * Recipe. Building them runs the model validation, which can fail with InvalidStateException. A
 * lookup that finds no row fails with InvalidDataException.
 */
package uk.me.thelongmores.minecraftrecipes.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.me.thelongmores.minecraftrecipes.database.InvalidDataException;
import uk.me.thelongmores.minecraftrecipes.model.InvalidStateException;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

public class DataStore {

    /**
     * The log tag is the runtime simple class name, so a subclass would log under its own name.
     */
    private final String tag = getClass().getSimpleName();

    private Context context;
    /**
     * Serves as both the asset name that is read and the file name under the app's database
     * directory, so the copy and every later open use the same file.
     */
    private final String dbName = "recipes_v2.db";
    private static final int BUFFER_SIZE = 1024;

    /**
     * The copy runs here, so a built instance can be queried at once; an IOException from opening
     * or writing the files reaches the caller.
     */
    public DataStore(Context theContext) throws IOException {
        this.context = theContext;
        copyAssetDb();
    }

    /**
     * copyAssetDb and openDatabase both resolve the path here, so they always agree on the file.
     */
    private File appDbFile() {
        return context.getDatabasePath(dbName);
    }

    private void copyAssetDb() throws IOException {
        File appDbFile = appDbFile();
        // The copy happens only when the file is missing; an existing file is kept even if the
        // bundled asset has changed.
        if (!appDbFile.exists()) {
            File parent = appDbFile.getParentFile();
            // The directory is created first because FileOutputStream cannot create a file in a
            // directory that does not exist.
            if (!parent.exists()) {
                parent.mkdirs();
                Log.i(tag, "Made parent directory "+ parent);
            }
            // Once both streams are open they are closed however the copy ends; if read or write
            // throws, the partly written file is deleted, so a later construction copies again.
            InputStream ins = context.getAssets().open(dbName);
            Log.i(tag, "Opened input stream for assets " + dbName);

            OutputStream outs = new FileOutputStream(appDbFile);
            Log.i(tag, "Opened output stream for " + appDbFile);

            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead;
                // read returns -1 at the end of the stream, and only bytesRead bytes are written,
                // so a last partial chunk (say 300 of 1024 bytes) is not padded.
                while((bytesRead = ins.read(buffer)) > 0) {
                    outs.write(buffer, 0, bytesRead);
                }
                outs.flush();
            } catch (IOException e) {
                appDbFile.delete();
                throw e;
            } finally {
                outs.close();
                ins.close();
            }
            Log.i(tag, "Copied database to " + appDbFile);
            Log.i(tag, "Database size " + appDbFile.length() + " bytes");
        }
    }

    /**
     * Returns items whose lowercased name contains the lowercased search text, sorted by name.
     */
    public final List<Item> getAllMatchingItems(String itemSearch) throws InvalidStateException {
        List<Item> items = new ArrayList<Item>();
        // For example, "Iron" becomes "%iron%". An empty search gives "%%", which matches every
        // name. Any % or _ typed by the user acts as a LIKE wildcard, and a null search throws
        // NullPointerException here.
        String likeParam = "%" + itemSearch.toLowerCase() + "%";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabase();
            String query = "SELECT id, name FROM item WHERE LOWER(name) LIKE ? ORDER BY name";
            cursor = db.rawQuery(query, new String[]{likeParam});
            Log.i(tag, "Opened cursor for " + query);
            Log.i(tag, "Cursor row count " + cursor.getCount());
            // Column numbers follow the order of the SELECT list: id first, then name.
            int idColNumber = 0;
            int nameColNumber = 1;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idColNumber);
                String name = cursor.getString(nameColNumber);
                // A blank name in any row makes the Item constructor throw InvalidStateException,
                // which aborts the whole list; the finally block still closes the cursor and
                // connection.
                Item item = new Item(id, name);
                items.add(item);
            }
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        Log.i(tag, "Loaded " + items.size() + " items");
        return items;
    }

    /**
     * A new read-only connection is opened on every call; no connection is kept or shared between
     * calls.
     */
    private SQLiteDatabase openDatabase() {
        File appDbFile = appDbFile();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(appDbFile.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Log.i(tag, "Opened database " + appDbFile);
        return db;
    }

    /**
     * These null guards matter because openDatabase or rawQuery can fail before the variable is
     * assigned, leaving it null when the finally block runs.
     */
    private void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public final List<Item> getAllItems() throws InvalidStateException {
        // The empty search text becomes the pattern "%%", which matches every item.
        return this.getAllMatchingItems("");
    }

    public final Item getItem(int itemId) throws InvalidDataException, InvalidStateException {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabase();
            String query = "SELECT name FROM item WHERE id=" + itemId;
            cursor = db.rawQuery(query, new String[]{});
            Log.i(tag, "Opened cursor for " + query);
            Log.i(tag, "Cursor row count " + cursor.getCount());
            int nameColNumber = 0;
            // Only the first row is used. When the id has no row, the method throws
            // InvalidDataException instead of returning null.
            if (cursor.moveToNext()) {
                String name = cursor.getString(nameColNumber);
                Item item = new Item(itemId, name);
                return item;
            } else {
                throw new InvalidDataException("Could not get item details");
            }
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
    }

    public final byte[] getItemImage(int itemId) throws InvalidDataException {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabase();
            String query = "SELECT image FROM item WHERE id=" + itemId;
            cursor = db.rawQuery(query, new String[]{});
            int imgColNumber = 0;
            // Behaves like getItem: the first row's blob is returned, and an unknown id throws
            // InvalidDataException.
            if (cursor.moveToNext()) {
                byte[] imgBytes = cursor.getBlob(imgColNumber);
                return imgBytes;
            } else {
                throw new InvalidDataException("Could not get item image");
            }
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
    }

    public final List<Integer> getRecipeIdsWhichMakeItem(int itemId) {
        List<Integer> recipeIds = new ArrayList<Integer>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabase();
            // Finds recipes that list the item as a product. DISTINCT returns each recipe once
            // even if it lists the item twice, and an item no recipe produces gives an empty list.
            String query = "SELECT DISTINCT recipe_id FROM recipe_product WHERE item_id=" + itemId;
            cursor = db.rawQuery(query, new String[]{});
            int recipeIdColNumber = 0;
            while (cursor.moveToNext()) {
                int recipeId = cursor.getInt(recipeIdColNumber);
                recipeIds.add(recipeId);
            }
            return recipeIds;
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
    }

    public final List<Integer> getRecipeIdsMadeFromItem(int itemId) {
        List<Integer> recipeIds = new ArrayList<Integer>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openDatabase();
            // Does the same as getRecipeIdsWhichMakeItem, but on the ingredient side: it finds
            // recipes that consume the item.
            String query = "SELECT DISTINCT recipe_id FROM recipe_ingredient WHERE item_id=" + itemId;
            cursor = db.rawQuery(query, new String[]{});
            int recipeIdColNumber = 0;
            while (cursor.moveToNext()) {
                int recipeId = cursor.getInt(recipeIdColNumber);
                recipeIds.add(recipeId);
                Log.i(tag, "Item " + itemId + " makes recipe " + recipeId);
            }
            return recipeIds;
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
    }

    /**
     * Builds a full recipe in three queries on the caller's connection, which the caller must
     * close. Each cursor is closed once it has been read.
     */
    private Recipe getRecipe(SQLiteDatabase db, int recipeId) throws InvalidStateException, InvalidDataException {
        // Recipe properties
        String query = "SELECT rm.id, rm.name, r.extra_details FROM recipe_method rm, recipe r "
                + "WHERE rm.id=r.recipe_method_id AND r.id=" + recipeId;
        // The join needs both the recipe row and its method row, so an unknown recipe id or a
        // dangling method id gives no row.
        Cursor cursor = db.rawQuery(query, new String[]{});
        int recipeMethodIdColNumber = 0;
        int recipeMethodNameColNumber = 1;
        int extraDetailsColNumber = 2;
        String extraDetails;
        RecipeMethod recipeMethod;
        if (cursor.moveToNext()) {
            int recipeMethodId = cursor.getInt(recipeMethodIdColNumber);
            String recipeMethodName = cursor.getString(recipeMethodNameColNumber);
            extraDetails = cursor.getString(extraDetailsColNumber);
            recipeMethod = new RecipeMethod(recipeMethodId, recipeMethodName);
        } else {
            // The cursor is closed before throwing because the caller closes only the connection.
            closeCursor(cursor);
            throw new InvalidDataException("Could not get recipe details");
        }
        closeCursor(cursor);

        // Ingredients
        List<RecipeLine> ingredientLines = new ArrayList<RecipeLine>();
        query = "SELECT DISTINCT i.id, i.name, ri.quantity FROM item i, recipe_ingredient ri "
                + "WHERE i.id=ri.item_id AND ri.recipe_id=" + recipeId + " ORDER BY i.name";
        cursor = db.rawQuery(query, new String[]{});
        int itemIdColNumber = 0;
        int itemNameColNumber = 1;
        int quantityColNumber = 2;
        while (cursor.moveToNext()) {
            int itemId = cursor.getInt(itemIdColNumber);
            String itemName = cursor.getString(itemNameColNumber);
            Item ingredient = new Item(itemId, itemName);
            Integer quantity;
            // A NULL quantity stays null instead of being read as a number, so RecipeLine later
            // prints the item name with no count.
            if (cursor.isNull(quantityColNumber)) {
                quantity = null;
            } else {
                quantity = cursor.getInt(quantityColNumber);
            }
            RecipeLine ingredientLine = new RecipeLine(quantity, ingredient);
            ingredientLines.add(ingredientLine);
        }
        closeCursor(cursor);

        // Products
        List<RecipeLine> productLines = new ArrayList<RecipeLine>();
        query = "SELECT DISTINCT i.id, i.name, rp.quantity FROM item i, recipe_product rp "
                + "WHERE i.id=rp.item_id AND rp.recipe_id=" + recipeId + " ORDER BY i.name";
        // The ingredient column numbers are reused because both SELECT lists are id, name and
        // quantity, in that order.
        cursor = db.rawQuery(query, new String[]{});
        while (cursor.moveToNext()) {
            int itemId = cursor.getInt(itemIdColNumber);
            String itemName = cursor.getString(itemNameColNumber);
            Item product = new Item(itemId, itemName);
            Integer quantity;
            if (cursor.isNull(quantityColNumber)) {
                quantity = null;
            } else {
                quantity = cursor.getInt(quantityColNumber);
            }
            RecipeLine productLine = new RecipeLine(quantity, product);
            productLines.add(productLine);
        }
        closeCursor(cursor);

        // The constructor throws InvalidStateException if both lists are empty or if an item
        // appears on both sides, so bad data surfaces here.
        Recipe recipe = new Recipe(recipeId, ingredientLines, recipeMethod, productLines,
                extraDetails);
        return recipe;
    }

    public final Recipe getRecipe(int recipeId) throws InvalidStateException, InvalidDataException {
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            // The connection is closed in the finally block whether the private builder returns or
            // throws.
            return getRecipe(db, recipeId);
        } finally {
            closeDatabase(db);
        }
    }

}
