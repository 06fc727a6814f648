/*
 * Shows one recipe's ingredients, method, products and extra details as label/value pairs, with
 * Edit and Delete buttons underneath. setRecipe must be called first: it stores the data store and
 * recipe id that the display, edit and delete paths all read, then fills the value labels. Edit
 * opens EditRecipeDialog on a freshly read copy of the recipe and refreshes the labels once
 * setVisible returns. Delete asks for confirmation and hides the panel on success. Database
 * failures appear as error message boxes and leave the display as it was.
 */
package uk.me.thelongmores.minecraftrecipes.ui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;

public class ViewRecipePanel extends JPanel {

    private static final long serialVersionUID = -1655288576695238903L;

    private DataStore dataStore;
    private int recipeId;

    // View panel display attributes
    private JLabel lblRecipeingredients;
    private JLabel lblRecipemethod;
    private JLabel lblRecipeproducts;
    private JLabel lblRecipeextradetails;
    private JButton btnEdit;
    private JButton btnDelete;

    /**
     * Create the panel.
     */
    public ViewRecipePanel() {
        // Two columns hold the caption and its value; five rows hold the four recipe fields and
        // then the button row.
        setLayout(new MigLayout("", "[][]", "[][][][][]"));

        JLabel lblIngredients = new JLabel("Ingredients");
        add(lblIngredients, "cell 0 0");

        // This placeholder text stays visible until setRecipe loads a recipe.
        lblRecipeingredients = new JLabel("recipeIngredients");
        add(lblRecipeingredients, "cell 1 0");

        JLabel lblMethod = new JLabel("Method");
        add(lblMethod, "cell 0 1");

        lblRecipemethod = new JLabel("recipeMethod");
        add(lblRecipemethod, "cell 1 1");

        JLabel lblProducts = new JLabel("Products");
        add(lblProducts, "cell 0 2");

        lblRecipeproducts = new JLabel("recipeProducts");
        add(lblRecipeproducts, "cell 1 2");

        JLabel lblExtraDetails = new JLabel("Extra Details");
        add(lblExtraDetails, "cell 0 3");

        lblRecipeextradetails = new JLabel("recipeExtraDetails");
        add(lblRecipeextradetails, "cell 1 3");

        btnEdit = new JButton("Edit...");
        btnEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showEditRecipeDialog();
            }
        });
        add(btnEdit, "cell 0 4");

        btnDelete = new JButton("Delete...");
        btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteRecipe();
            }
        });

        add(btnDelete, "cell 1 4");
    }

    /**
     * Both buttons read the data store and id stored here, so this must run before either button
     * is pressed.
     */
    public final void setRecipe(
            final DataStore aDataStore,
            final int aRecipeId
            ) {

        this.dataStore = aDataStore;
        this.recipeId = aRecipeId;

        updateRecipeView();
    }

    private void updateRecipeView() {
        Recipe recipe;
        try {
            recipe = dataStore.getRecipe(this.recipeId);
        } catch (Exception e) {
            // The early return leaves every label with its previous text, so a failed read never
            // shows a half-updated recipe.
            JOptionPane.showMessageDialog(
                    this,
                    e.getMessage(),
                    "Uh-oh, problems reading database...",
                    JOptionPane.ERROR_MESSAGE);

            return;
        }

        // The lists are shown through their own toString output, with no formatting of individual
        // lines.
        String ingredients = recipe.getIngredientLines().toString();
        String products = recipe.getProductLines().toString();
        this.lblRecipeingredients.setText(ingredients);
        this.lblRecipemethod.setText(recipe.getRecipeMethod().toString());
        this.lblRecipeproducts.setText(products);
        this.lblRecipeextradetails.setText(recipe.getExtraDetails());
    }

    public final void showEditRecipeDialog() {

        // Prepare the dialog
        EditRecipeDialog dialog = new EditRecipeDialog();

        // Tell dialog what to do when it closes.
        dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Tell dialog what recipe to edit
        try {
            // The recipe is read again rather than reused, so the dialog edits the current stored
            // version.
            Recipe recipe = this.dataStore.getRecipe(this.recipeId);
            // False tells the dialog it is editing an existing recipe rather than creating one.
            boolean isNewRecipe = false;
            dialog.setRecipe(
                    this.dataStore,
                    recipe,
                    isNewRecipe);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                    this,
                    e.getMessage(),
                    "Uh-oh, problems reading database...",
                    JOptionPane.ERROR_MESSAGE);

            // Returning here means the dialog is never shown when the recipe cannot be read.
            return;
        }
        // The labels are refreshed once this call returns, re-reading the recipe so any saved
        // edits appear.
        dialog.setVisible(true);

        // When the dialog closes:
        updateRecipeView();
    }

    // Deletes the recipe shown in this panel, after confirmation.
    private void deleteRecipe() {

        // Confirm the deletion
        int choice = JOptionPane.showConfirmDialog(
                this,
                "Are you sure you want to delete?",
                "Delete recipe...",
                JOptionPane.YES_NO_OPTION);

        // Choosing No or closing the confirmation box leaves the recipe untouched.
        if (choice == JOptionPane.YES_OPTION) {
            try {
                dataStore.deleteRecipe(recipeId);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(
                        this,
                        e.getMessage(),
                        "Uh-oh, problems deleting the recipe...",
                        JOptionPane.ERROR_MESSAGE);

                // The panel stays visible when deletion fails, so the recipe is still shown.
                return;
            }

            // The panel is hidden because its recipe is gone, though recipeId still holds the
            // deleted id.
            setVisible(false);
        }

    }

}
