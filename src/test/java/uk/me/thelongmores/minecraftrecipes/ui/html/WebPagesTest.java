/*
 * Serves the JSP pages from an embedded Jetty and fetches them over HTTP. The server is started
 * once for the whole class, on a free port. The database is written to assets/recipes.db under the
 * test's working directory, and the test relies on the web app reading that same file. The data is
 * Coal (item 1), which has an image and a Mining recipe with the note "Deep down", and Torch (item
 * 2), made as 4 Torch from 1 Coal. The tests compare the image bytes and look for HTML fragments
 * in the pages.
 */
package uk.me.thelongmores.minecraftrecipes.ui.html;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/** Serves src/main/webapp from an embedded Jetty, over a database of the test's own in assets/. */
public class WebPagesTest {

    /**
     * These bytes are only checked to come back from the servlet unchanged.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        final File db = new File("assets/recipes.db");
        db.getParentFile().mkdirs();
        // Any file left by an earlier run is deleted first, so ids start again at 1, as the links
        // to item 1 and item 2 need.
        db.delete();
        final DataStore dataStore = new DataStore(db.getPath());
        dataStore.addItem(new Item(0, "Coal"));
        dataStore.addItem(new Item(0, "Torch"));
        dataStore.setItemImage(1, IMAGE);
        dataStore.addRecipeMethod(new RecipeMethod(0, "Mining"));
        dataStore.addRecipe(new Recipe(0, new ArrayList<RecipeLine>(), dataStore.getRecipeMethod(1),
                Collections.singletonList(new RecipeLine(1, dataStore.getItem(1))), "Deep down"));
        dataStore.addRecipe(new Recipe(0, Collections.singletonList(new RecipeLine(1, dataStore.getItem(1))),
                dataStore.getRecipeMethod(1), Collections.singletonList(new RecipeLine(4, dataStore.getItem(2))),
                null));

        // Port 0 lets the operating system pick a free port, which get reads back from the
        // connector.
        server = new Server(0);
        final WebAppContext context = new WebAppContext();
        // The basedir system property locates the project; without it, a path two folders up is
        // assumed.
        context.setResourceBase(new File(System.getProperty("basedir", "../.."), "src/main/webapp").getPath());
        context.setContextPath("/");
        // Classes are looked up in the test's classpath first, so the pages use the same DataStore
        // classes as this test.
        context.setParentLoaderPriority(true);
        // This initializer lets Jetty compile and run the JSP pages.
        context.addServletContainerInitializer(new JettyJasperInitializer());
        server.setHandler(context);
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static byte[] get(final String path) throws Exception {
        final int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        // An error status makes openStream throw, which fails the test.
        try (InputStream in = new URL("http://localhost:" + port + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String page(final String path) throws Exception {
        return new String(get(path), StandardCharsets.UTF_8);
    }

    @Test
    public void itemImageAnswersTheStoredBytes() throws Exception {
        assertArrayEquals(IMAGE, get("/ItemImage?item=1"));
    }

    @Test
    public void searchPageListsMatchesOrSaysThereAreNone() throws Exception {
        // With no search parameter, the page lists every item as a link to its page.
        final String all = page("/");
        assertTrue(all.contains("<a href=\"item.jsp?item=1\">Coal</a>"));
        assertTrue(all.contains("<a href=\"item.jsp?item=2\">Torch</a>"));
        // "orc" occurs inside Torch but not inside Coal, so only Torch is listed.
        final String torch = page("/index.jsp?search=orc");
        assertTrue(torch.contains("Torch"));
        assertFalse(torch.contains("Coal"));
        assertTrue(page("/index.jsp?search=gem").contains("No matching items!"));
    }

    @Test
    public void itemPageShowsTheImageAndBothRecipeLists() throws Exception {
        final String coal = page("/item.jsp?item=1");
        assertTrue(coal.contains("<img src=\"ItemImage?item=1\">"));
        // The page's two section headings, which split it into its two lists.
        final int makes = coal.indexOf("What makes this?");
        final int made = coal.indexOf("What can I make?");
        // The producing recipes must come before the consuming ones.
        assertTrue(makes >= 0 && made > makes);
        // The recipe that makes Coal, with its note.
        assertTrue(coal.substring(makes, made).contains("Extra details: Deep down"));
        // The recipe that uses Coal, whose product links to Torch's page.
        assertTrue(coal.substring(made).contains("Products: 4 <a href=\"item.jsp?item=2\">Torch</a>"));
    }
}
