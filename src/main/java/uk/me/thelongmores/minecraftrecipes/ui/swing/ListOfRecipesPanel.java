package uk.me.thelongmores.minecraftrecipes.ui.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/**
 * Lists the recipes that use an item, or that make it, with a button to add a new recipe built
 * around that item.
 */
public class ListOfRecipesPanel extends JPanel {
	private static final long serialVersionUID = 5863122904715266695L;
	
	private DataStore dataStore;
	private int itemId;
	private JPanel panelRecipes;
	private boolean isIngredientItem;

	/**
	 * Create the panel.
	 */
	public ListOfRecipesPanel() {
		// One growing column, with the button row above a growing scroll area.
		setLayout(new MigLayout("", "[grow]", "[][grow]"));
		
		JButton btnAddRecipe = new JButton("Add Recipe...");
		btnAddRecipe.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					showEditRecipeDialog();
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, 
							e.getMessage(), 
							"Uh-oh, problems adding the recipe...", 
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		add(btnAddRecipe, "cell 0 0");
		
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, "cell 0 1,grow");
		
		panelRecipes = new JPanel();
		scrollPane.setViewportView(panelRecipes);
		panelRecipes.setLayout(new BoxLayout(panelRecipes, BoxLayout.Y_AXIS));
	}
	
	/**
	 * Sets the id of the Item whose recipes are to be viewed in this pane.
	 * 
	 * @param aDataStore
	 *            the data to retrieve from
	 * @param anItemId
	 *            the id of the Item to be used as key into the data
	 * @param isAnIngredientItem
	 *            <code>true</code> if the Item should be viewed as an
	 *            (possibly) ingredient; <code>false</code> if the Item should
	 *            be viewed as a (possibly) product
	 */
	public final void setRecipes(DataStore aDataStore, int anItemId,
			boolean isAnIngredientItem) {
		this.dataStore = aDataStore;
		this.itemId = anItemId;
		this.isIngredientItem = isAnIngredientItem;		
		updateRecipesView();		
	}
	
	private void updateRecipesView() {
		List<Integer> recipeIds;
		try {
			if (isIngredientItem) {
				// On a read failure the method returns before clearing the panel, so the previous
				// rows stay on screen.
				recipeIds = dataStore.getRecipeIdsMadeFromItem(itemId);
			} else {
				recipeIds = dataStore.getRecipeIdsWhichMakeItem(itemId);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, 
					e.getMessage(), 
					"Uh-oh, problems reading database...", 
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Old rows are removed before new ones are added, so repeat refreshes never pile up
		// duplicates.
		this.panelRecipes.removeAll();
		int rowCount = 0;
		for (int recipeId : recipeIds) {
			rowCount++;
			ViewRecipePanel recipePanel = new ViewRecipePanel();
			recipePanel.setRecipe(this.dataStore, recipeId);
			// Alternate row colours
			Color color = Color.orange;
			// Odd rows are orange and even rows yellow. Example: rows 1, 2, 3 come out orange,
			// yellow, orange.
			if (rowCount % 2 == 0) {
				color = Color.yellow;
			}
			recipePanel.setBackground(color);
			this.panelRecipes.add(recipePanel);
		}
		// revalidate runs after the batch of adds so the scroll pane lays out the panel at its new
		// size, and repaint clears rows that were removed.
		this.panelRecipes.revalidate();
		this.panelRecipes.repaint();
	}
	
	private void showEditRecipeDialog() throws Exception {
		EditRecipeDialog dialog = new EditRecipeDialog();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// An id of 0 is treated as "no item selected"; the dialog created above is then dropped
		// without being shown.
		if (itemId == 0) {
			JOptionPane.showMessageDialog(this, 
					"No item selected!", 
					"Add recipe...", 
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		ArrayList<RecipeLine> recipeLines = new ArrayList<RecipeLine>();
		Item item = dataStore.getItem(itemId);
		RecipeLine recipeLine = new RecipeLine(1, item);
		recipeLines.add(recipeLine);
		ArrayList<RecipeLine> emptyLines = new ArrayList<RecipeLine>();
		Recipe recipe;
		List<RecipeMethod> recipeMethods = dataStore.getAllRecipeMethods();
		if (recipeMethods.size() == 0) {
			JOptionPane.showMessageDialog(this, 
					"Can't add a recipe until some recipe methods exist!", 
					"Add recipe...", 
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		// New recipes start with the first method the data store returns, which is why an empty
		// method list is refused above.
		RecipeMethod recipeMethod = recipeMethods.get(0);
		String extraDetails = "";
		// The current item is placed on the side that this panel lists, so the new recipe shows up
		// here once it is saved.
		if (isIngredientItem) {
			// Id 0 marks the recipe as not yet stored; setRecipe is told it is new, so saving adds
			// it.
			recipe = new Recipe(0, recipeLines, recipeMethod, emptyLines, extraDetails);
		} else {
			recipe = new Recipe(0, emptyLines, recipeMethod, recipeLines, extraDetails);
		}
		
		boolean isNewRecipe = true;
		dialog.setRecipe(dataStore, recipe, isNewRecipe);
		// The dialog is modal, so this call blocks until it closes. The refresh after it therefore
		// sees any recipe that was saved.
		dialog.setVisible(true);
		updateRecipesView();
	}
}
