/*
 * Drives the Swing program through its real main and its dialogs, as a user would. Each read or
 * change of a component runs on the event thread through onEdt, which waits for the result. A
 * click that may open a modal dialog goes through later, which does not wait, since waiting would
 * block until the dialog closed. The test thread then polls for the dialog with waitForWindow and
 * answers it. It calls settle to wait until the clicked action has returned before checking
 * labels, lists or the database. setUp empties the database file that the program and the test
 * share, and tearDown disposes every window.
 */
package uk.me.thelongmores.minecraftrecipes.ui.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/**
 * Starts the Swing program as its main does, on a database of the test's own in assets/, and
 * works its controls and JOptionPane dialogs as a user would. Needs a display (xvfb-run).
 */
public class MinecraftRecipesSwingAppTest {

    /**
     * Holds only the PNG files of the image test and the working directory of the Exit process.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A second DataStore on the program's file, so tests can seed data before start and check
     * results afterwards.
     */
    private DataStore dataStore;
    /**
     * Set only by start, so the helpers that read the item list need start to have run.
     */
    private MinecraftRecipesSwingApp frame;

    @Before
    public void setUp() throws Exception {
        new File("assets").mkdirs();
        // Deleting any leftover file makes ids count from 1 again, which torchRecipe and
        // getRecipe(4) rely on.
        new File("assets/recipes.db").delete();
        dataStore = new DataStore("assets/recipes.db");
    }

    @After
    public void tearDown() throws Exception {
        // Disposes any dialog that a failed test left open, along with the frame.
        onEdt(() -> {
            for (final Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    /** With Exit chosen from the File menu, the program must end this process on its own. */
    public static void main(final String[] args) throws Exception {
        // Run by aboutShowsAndExitQuits in a separate JVM. The first item of the first menu is
        // clicked through later, and main returns right after queuing it, so the process ends only
        // if the program ends it.
        MinecraftRecipesSwingApp.main(args);
        final JMenu file = waitForFrame().getJMenuBar().getMenu(0);
        later(() -> file.getItem(0).doClick());
    }

    // ------------------------------------------------------------------ helpers

    private static <T> T onEdt(final Callable<T> call) throws Exception {
        // Carries the callable's result from the event thread back to the caller.
        final AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // Checked exceptions are wrapped, and invokeAndWait then reports them to the
                // caller as an InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /**
     * A latch for the most recent later action; earlier ones are not waited for. Its initial count
     * of 0 lets settle return at once before any click.
     */
    private static CountDownLatch pending = new CountDownLatch(0);

    /** Runs the action on the event thread without waiting, as it may open a modal dialog. */
    private static void later(final Runnable action) {
        final CountDownLatch done = new CountDownLatch(1);
        pending = done;
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                // The latch is released in finally, so an action that throws cannot leave settle
                // waiting for its full time.
                done.countDown();
            }
        });
    }

    /** Waits until the last action run by later has finished, dialogs and all. */
    private static void settle() throws Exception {
        // A dialog left unanswered keeps its action running, and then this fails after 10 seconds.
        assertTrue("the action finishes", pending.await(10, TimeUnit.SECONDS));
    }

    private static MinecraftRecipesSwingApp waitForFrame() throws Exception {
        // Any showing window of the program's frame class will do.
        return waitForWindow(MinecraftRecipesSwingApp.class, f -> true);
    }

    private void start() throws Exception {
        MinecraftRecipesSwingApp.main(new String[0]);
        // main may return before the frame is showing, so it is polled for.
        frame = waitForFrame();
    }

    /** The showing dialog with this title, or whose JOptionPane shows this message. */
    private static JDialog waitForDialog(final String text) throws Exception {
        // && binds tighter than ||, so the message is compared only when the dialog holds a
        // JOptionPane.
        return waitForDialog(d -> text.equals(d.getTitle()) || !find(d, JOptionPane.class).isEmpty()
                && text.equals(find(d, JOptionPane.class).get(0).getMessage()));
    }

    private static JDialog waitForDialog(final Predicate<JDialog> wanted) throws Exception {
        return waitForWindow(JDialog.class, wanted);
    }

    /** Waits for a showing window of this type that is wanted. */
    private static <T extends Window> T waitForWindow(final Class<T> type, final Predicate<T> wanted)
            throws Exception {
        // 200 tries 50 ms apart give roughly 10 seconds before the AssertionError.
        for (int i = 0; i < 200; i++) {
            final T found = onEdt(() -> {
                for (final Window w : Window.getWindows()) {
                    // Only showing windows count, so a dialog that has already closed is not found
                    // again.
                    if (type.isInstance(w) && w.isShowing() && wanted.test(type.cast(w))) {
                        return type.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such " + type.getSimpleName());
    }

    /** Types the text (if any) into the dialog's field and presses its first button, OK or Yes. */
    private static void answer(final String title, final String text) throws Exception {
        final JDialog dialog = waitForDialog(title);
        onEdt(() -> {
            // Null is for confirmations, which have no text field.
            if (text != null) {
                find(dialog, JTextField.class).get(0).setText(text);
            }
            find(dialog, JButton.class).get(0).doClick();
            return null;
        });
    }

    /** Reads and dismisses the message dialog with this title. */
    private static Object message(final String title) throws Exception {
        final JDialog dialog = waitForDialog(title);
        return onEdt(() -> {
            // The message is read before the click closes the dialog.
            final Object text = find(dialog, JOptionPane.class).get(0).getMessage();
            find(dialog, JButton.class).get(0).doClick();
            return text;
        });
    }

    private static <T extends Component> List<T> find(final Container root, final Class<T> type) {
        // Searches depth first in component order, without the root itself, so the get(0) and
        // get(n) picks in the tests depend on the order of the layout.
        final List<T> found = new ArrayList<>();
        for (final Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static JButton button(final Container root, final String text) {
        // Matches the exact button text, so relabelling a button in the program breaks these
        // lookups.
        for (final JButton b : find(root, JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void click(final Container root, final String text) {
        final JButton b = button(root, text);
        // Returns at once; it is followed by answer, message or settle.
        later(() -> b.doClick());
    }

    private static List<String> texts(final Container root) throws Exception {
        // Waits first, so the labels show the finished action.
        settle();
        final List<String> texts = new ArrayList<>();
        for (final JLabel l : find(root, JLabel.class)) {
            texts.add(l.getText());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private JList<Item> itemList() {
        return find(frame, JList.class).get(0);
    }

    private List<String> shownItems() throws Exception {
        // Reads the list's model after the last action has finished, so after filter it gives only
        // the items left showing.
        settle();
        return onEdt(() -> {
            final List<String> names = new ArrayList<>();
            for (int i = 0; i < itemList().getModel().getSize(); i++) {
                names.add(itemList().getModel().getElementAt(i).getName());
            }
            return names;
        });
    }

    private void select(final String name) throws Exception {
        onEdt(() -> {
            // When no entry has that name the selection stays as it was.
            for (int i = 0; i < itemList().getModel().getSize(); i++) {
                if (itemList().getModel().getElementAt(i).getName().equals(name)) {
                    itemList().setSelectedIndex(i);
                }
            }
            return null;
        });
    }

    /** Types into the item filter; the list follows on each key release. */
    private void filter(final String text) throws Exception {
        onEdt(() -> {
            final JTextField field = find(frame, JTextField.class).get(0);
            field.setText(text);
            // setText fires no key event, so a key release is sent by hand to make the list
            // refilter.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 'T'));
            return null;
        });
    }

    /** Shows the tab and returns its recipe panel. */
    private ListOfRecipesPanel tab(final String title) throws Exception {
        return onEdt(() -> {
            final JTabbedPane tabs = find(frame, JTabbedPane.class).get(0);
            // Chosen by tab title; the cast assumes that each tab holds a ListOfRecipesPanel.
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return (ListOfRecipesPanel) tabs.getSelectedComponent();
        });
    }

    private static List<RecipeLine> line(final int quantity, final Item item) {
        // A mutable list, so torchRecipe can append a second line with addAll.
        return new ArrayList<>(Arrays.asList(new RecipeLine(quantity, item)));
    }

    /** Coal and Stick are mined; 3 Coal and 2 Stick make 4 Torch. */
    private int torchRecipe() throws Exception {
        // Coal, Stick and Torch become items 1, 2 and 3; Crafting and Mining become methods 1 and
        // 2.
        for (final String name : new String[] {"Coal", "Stick", "Torch"}) {
            dataStore.addItem(new Item(0, name));
        }
        dataStore.addRecipeMethod(new RecipeMethod(0, "Crafting"));
        dataStore.addRecipeMethod(new RecipeMethod(0, "Mining"));
        final RecipeMethod mining = dataStore.getRecipeMethod(2);
        // Recipes 1 and 2 mine Coal and Stick from nothing, so both may appear as ingredients.
        dataStore.addRecipe(new Recipe(0, new ArrayList<RecipeLine>(), mining, line(1, dataStore.getItem(1)), ""));
        dataStore.addRecipe(new Recipe(0, new ArrayList<RecipeLine>(), mining, line(1, dataStore.getItem(2)), ""));
        final List<RecipeLine> ingredients = line(3, dataStore.getItem(1));
        ingredients.addAll(line(2, dataStore.getItem(2)));
        // Recipe 3; its id is returned to the caller.
        return dataStore.addRecipe(new Recipe(0, ingredients, dataStore.getRecipeMethod(1),
                line(4, dataStore.getItem(3)), "Coal above stick"));
    }

    private static File png(final File file, final Color color) throws Exception {
        // The image is 8 by 8 and filled with one colour, so the centre pixel that iconColour
        // reads has that colour even after scaling.
        final BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    private Color iconColour() throws Exception {
        settle();
        return onEdt(() -> {
            for (final JLabel label : find(frame, JLabel.class)) {
                final Icon icon = label.getIcon();
                if (icon != null) {
                    final BufferedImage shown = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                            BufferedImage.TYPE_INT_RGB);
                    icon.paintIcon(label, shown.getGraphics(), 0, 0);
                    // Paints the first label that has an icon and returns its centre pixel.
                    return new Color(shown.getRGB(icon.getIconWidth() / 2, icon.getIconHeight() / 2));
                }
            }
            // Null when no label shows an icon.
            return null;
        });
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void itemsAreAddedFilteredRenamedAndDeleted() throws Exception {
        start();
        click(frame, "Add...");
        answer("Add item...", "Coal");
        click(frame, "Add...");
        answer("Add item...", "Stick");
        // The list keeps the order in which the items were added.
        assertEquals(Arrays.asList("Coal", "Stick"), shownItems());

        filter("ST");
        // "ST" matches Stick but not Coal, so the filter ignores case.
        assertEquals(Arrays.asList("Stick"), shownItems());
        // Clearing the filter brings the whole list back before select.
        filter("");

        select("Stick");
        click(frame, "Rename...");
        answer("Rename item...", "Twig");
        settle();
        // The renamed item stays selected.
        assertEquals("Twig", onEdt(() -> itemList().getSelectedValue().getName()));
        assertTrue(texts(frame).contains("Twig"));

        click(frame, "Delete...");
        answer("Delete item...", null);
        assertEquals(Arrays.asList("Coal"), shownItems());
        assertEquals("[Coal]", dataStore.getAllItems().toString());
    }

    @Test
    public void itemActionsNeedASelectionAndANameAndItemsInUseStay() throws Exception {
        torchRecipe();
        start();
        // With nothing selected, each action must show the same message. The titles follow from
        // the button text, and both image actions share one title.
        for (final String action : new String[] {"Rename...", "Delete...", "Image File...", "Image Web..."}) {
            click(frame, action);
            assertEquals("No item selected!", message(action.startsWith("Image") ? "Modify item image..."
                    : action.replace("...", " item...")));
        }
        // Adding a recipe from a tab also needs a selected item.
        click(tab("What makes this?"), "Add Recipe...");
        assertEquals("No item selected!", message("Add recipe..."));

        click(frame, "Add...");
        // The refusal appears in a message dialog with the same title as the input dialog it
        // replaced.
        answer("Add item...", "");
        assertEquals("All items must have a name!", message("Add item..."));
        select("Coal");
        click(frame, "Rename...");
        answer("Rename item...", "");
        assertEquals("All items must have a name!", message("Rename item..."));
        // Coal is used by recipes 1 and 3, so its delete fails with a problem message.
        click(frame, "Delete...");
        answer("Delete item...", null);
        message("Uh-oh, problems deleting the item...");
        // The failed delete removed nothing from the list.
        assertEquals(Arrays.asList("Coal", "Stick", "Torch"), shownItems());
    }

    @Test
    public void itemImagesComeFromAFileAndFromAUrlAndShowAsTheIcon() throws Exception {
        dataStore.addItem(new Item(0, "Coal"));
        start();
        select("Coal");

        final File red = png(folder.newFile("red.png"), Color.RED);
        click(frame, "Image File...");
        // The chooser dialog is found by its JFileChooser, not by its title.
        final JDialog chooser = waitForDialog(d -> !find(d, JFileChooser.class).isEmpty());
        onEdt(() -> {
            final JFileChooser fileChooser = find(chooser, JFileChooser.class).get(0);
            fileChooser.setSelectedFile(red);
            // approveSelection acts as pressing the chooser's approve button.
            fileChooser.approveSelection();
            return null;
        });
        settle();
        // The stored image equals the file byte for byte.
        assertArrayEquals(Files.readAllBytes(red.toPath()), dataStore.getItemImage(1));
        assertEquals(Color.RED, iconColour());

        final File blue = png(folder.newFile("blue.png"), Color.BLUE);
        click(frame, "Image Web...");
        // A file: URL, which Java's URL reading opens like any other address.
        answer("Image download", blue.toURI().toURL().toString());
        settle();
        assertArrayEquals(Files.readAllBytes(blue.toPath()), dataStore.getItemImage(1));
        assertEquals(Color.BLUE, iconColour());
    }

    @Test
    public void recipesAreEditedWithTheirQuantitiesKeptAndDeleted() throws Exception {
        final int torch = torchRecipe();
        start();
        select("Torch");
        final ListOfRecipesPanel makes = tab("What makes this?");
        // Torch is selected, so this tab shows the torch recipe with its ingredients.
        assertTrue(texts(makes).contains("[3 Coal, 2 Stick]"));

        click(makes, "Edit...");
        final JDialog editor = waitForDialog("Recipe");
        // The editor's first text field shows the ingredients; the third field, index 2, is the
        // note.
        assertEquals("[3 Coal, 2 Stick]", onEdt(() -> find(editor, JTextField.class).get(0).getText()));
        onEdt(() -> {
            find(editor, JTextField.class).get(2).setText("Keep dry");
            button(editor, "OK").doClick();
            return null;
        });
        settle();
        assertTrue(texts(makes).contains("Keep dry"));
        // Changing only the note keeps the quantities 3 and 2.
        assertEquals("[3 Coal, 2 Stick]", dataStore.getRecipe(torch).getIngredientLines().toString());

        click(makes, "Delete...");
        answer("Delete recipe...", null);
        settle();
        // Three recipes were seeded, and the torch recipe is gone.
        assertEquals(2, dataStore.getAllRecipes().size());
        // With its recipe deleted, the view panel is hidden.
        assertFalse(onEdt(() -> find(makes, ViewRecipePanel.class).get(0).isVisible()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addRecipePutsTheItemOnTheSideOfItsTab() throws Exception {
        torchRecipe();
        start();
        select("Stick");

        final ListOfRecipesPanel canMake = tab("What can I make?");
        click(canMake, "Add Recipe...");
        final JDialog editor = waitForDialog("Recipe");
        onEdt(() -> {
            final List<JList> lists = find(editor, JList.class);
            // On this tab the selected item is already chosen as an ingredient in the first list,
            // and no product is chosen.
            assertEquals("[Stick]", lists.get(0).getSelectedValuesList().toString());
            assertTrue(lists.get(1).getSelectedValuesList().isEmpty());
            // Index 2 of the product list is Torch, the third item added.
            lists.get(1).addSelectionInterval(2, 2);
            final JComboBox<Integer> productQuantity = find(editor, JComboBox.class).get(3);
            // The fourth combo box sets the product's quantity; index 8 gives the 8 asserted
            // below.
            productQuantity.setSelectedIndex(8);
            button(editor, "OK").doClick();
            return null;
        });
        settle();
        assertEquals(4, dataStore.getAllRecipes().size());
        // The new recipe gets id 4, after the three seeded ones.
        final Recipe added = dataStore.getRecipe(4);
        // The ingredient keeps the quantity 1 it was given by default.
        assertEquals("[1 Stick]", added.getIngredientLines().toString());
        assertEquals("[8 Torch]", added.getProductLines().toString());
        assertTrue(texts(canMake).contains("[8 Torch]"));
        assertTrue("the rows' scroll pane takes the new row", onEdt(() -> {
            final Component rows = find(canMake, JScrollPane.class).get(0).getViewport().getView();
            // The rows panel grew at least to its preferred height once the new row was added.
            return rows.getHeight() >= rows.getPreferredSize().height;
        }));

        click(tab("What makes this?"), "Add Recipe...");
        final JDialog other = waitForDialog("Recipe");
        onEdt(() -> {
            final List<JList> lists = find(other, JList.class);
            assertTrue(lists.get(0).getSelectedValuesList().isEmpty());
            // From this tab, Stick starts as a product instead.
            assertEquals("[Stick]", lists.get(1).getSelectedValuesList().toString());
            button(other, "Cancel").doClick();
            return null;
        });
        // Cancel saved nothing.
        assertEquals(4, dataStore.getAllRecipes().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void methodsAreAddedRenamedAndDeletedButNotWhileInUse() throws Exception {
        torchRecipe();
        start();
        // Opened through later, since the methods dialog is modal.
        later(() -> frame.getJMenuBar().getMenu(1).getItem(0).doClick());
        final JDialog methods = waitForDialog("Manage Methods");
        final JComboBox<RecipeMethod> combo = find(methods, JComboBox.class).get(0);

        click(methods, "Add Method...");
        answer("Add method...", "Smelting");
        settle();
        // Adding a method selects it in the combo box.
        assertEquals("Smelting", onEdt(() -> combo.getSelectedItem().toString()));
        click(methods, "Rename...");
        answer("Rename method...", "Furnace");
        settle();
        assertEquals("Furnace", onEdt(() -> combo.getSelectedItem().toString()));
        click(methods, "Delete...");
        answer("Delete method...", null);
        settle();
        // Furnace, the renamed Smelting, was deleted, leaving the two seeded methods.
        assertEquals(2, dataStore.getAllRecipeMethods().size());

        onEdt(() -> {
            // Index 0 is Crafting, which the torch recipe uses, so the delete below must fail.
            combo.setSelectedIndex(0);
            return null;
        });
        click(methods, "Delete...");
        answer("Delete method...", null);
        message("Uh-oh, problems deleting the method...");
        settle();
        assertEquals("[Crafting, Mining]", dataStore.getAllRecipeMethods().toString());
        onEdt(() -> {
            // Closing the dialog lets the action queued by later return.
            button(methods, "Okay").doClick();
            return null;
        });
    }

    @Test
    public void aboutShowsAndExitQuits() throws Exception {
        start();
        later(() -> frame.getJMenuBar().getMenu(2).getItem(0).doClick());
        // The message dialog is found by its text and dismissed.
        message("Minecraft Recipes - The Example Family 2013.");

        // The child's working directory needs an assets folder for the database.
        new File(folder.getRoot(), "assets").mkdir();
        // Runs this class's main in a new JVM; inheritIO sends the child's output to the test's
        // own console.
        final Process process = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                getClass().getName()).directory(folder.getRoot()).inheritIO().start();
        final boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        process.destroyForcibly();
        // ended is checked before exitValue, which would throw on a process still running.
        assertTrue("Exit ends the program", ended);
        // An exit code of 0 shows that Exit ended the program normally.
        assertEquals(0, process.exitValue());
    }
}
