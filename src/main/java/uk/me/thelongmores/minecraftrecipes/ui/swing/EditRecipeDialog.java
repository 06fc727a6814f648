package uk.me.thelongmores.minecraftrecipes.ui.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

/**
 * Modal editor for one recipe. It edits a copy of the recipe passed to setRecipe, so the caller's
 * recipe is untouched unless OK stores the copy through the data store.
 */
public class EditRecipeDialog extends JDialog {

	/**
	 * Quantity combos hold a blank entry at index 0 followed by 1..max, so a quantity's index
	 * equals its value.
	 */
	private static final int MAX_PRODUCT_QUANTITY = 16;
	private static final int MAX_INGREDIENT_QUANTITY = 9;
	private static final int TEXT_COLUMNS = 10;
	private static final long serialVersionUID = -6716169827983192100L;
	private static final int DEFAULT_X = 100;
	private static final int DEFAULT_Y = 100;
	private static final int DEFAULT_WIDTH = 450;
	private static final int DEFAULT_HEIGHT = 300;
	private static final int INSET = 5;
	
	private final JPanel contentPanel = new JPanel();
	private JTextField txtIngredientsSummary;
	private JTextField txtProductsSummary;
	private JList<Item> listIngredients;
	private JList<Item> listProducts;
	private JComboBox<Item> comboBoxIngredientItems;
	private JComboBox<Integer> comboBoxIngredientQuantities;
	private JComboBox<Item> comboBoxProductItems;
	private JComboBox<Integer> comboBoxProductQuantities;
	private JComboBox<RecipeMethod> comboBoxMethods;
	private JTextField txtExtraDetails;

	private DataStore dataStore;
	private Recipe recipe;
	private boolean isNewRecipe;
	
	/**
	 * Create the dialog.
	 */
	public EditRecipeDialog() {
		super();
		setResizable(true);
		setModal(true);
		setTitle("Recipe");
		setBounds(DEFAULT_X, DEFAULT_Y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(INSET, INSET, INSET, INSET));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel
				.setLayout(new MigLayout("", "[][grow][][][][grow][][]", "[][grow][][]"));

		JLabel lblIngredients = new JLabel("Ingredients");
		contentPanel.add(lblIngredients, "cell 0 0,alignx trailing");

		txtIngredientsSummary = new JTextField();
		txtIngredientsSummary.setText("IngredientsSummary");
		txtIngredientsSummary.setEditable(false);
		contentPanel.add(txtIngredientsSummary, "cell 1 0 3 1,growx");
		txtIngredientsSummary.setColumns(TEXT_COLUMNS);

		JLabel lblProducts = new JLabel("Products");
		contentPanel.add(lblProducts, "cell 4 0,alignx trailing");

		txtProductsSummary = new JTextField();
		txtProductsSummary.setEditable(false);
		txtProductsSummary.setText("ProductsSummary");
		contentPanel.add(txtProductsSummary, "cell 5 0 3 1,growx");
		txtProductsSummary.setColumns(TEXT_COLUMNS);

		JScrollPane scrollPaneIngredients = new JScrollPane();
		contentPanel.add(scrollPaneIngredients, "cell 1 1 3 1,grow");

		listIngredients = new JList<Item>();
		// Selecting or deselecting items rebuilds the copied recipe's lines once the selection
		// has settled. This listener needs setRecipe to have run first, because it reads the
		// recipe field.
		listIngredients.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			@Override
			public void valueChanged(javax.swing.event.ListSelectionEvent e) {
				// Update the actual recipe according to the selection 
				if (!e.getValueIsAdjusting()) {
					updateRecipeLines(listIngredients.getSelectedValuesList(),
							recipe.getIngredientLines());
				}
			}
		});
		scrollPaneIngredients.setViewportView(listIngredients);

		JScrollPane scrollPaneProducts = new JScrollPane();
		contentPanel.add(scrollPaneProducts, "cell 5 1 3 1,grow");

		listProducts = new JList<Item>();
		listProducts.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			@Override
			public void valueChanged(javax.swing.event.ListSelectionEvent e) {
				// Update the actual recipe according to the selection 
				if (!e.getValueIsAdjusting()) {
					updateRecipeLines(listProducts.getSelectedValuesList(), recipe.getProductLines());
				}
			}
		});
		scrollPaneProducts.setViewportView(listProducts);

		comboBoxIngredientItems = new JComboBox<Item>();
		comboBoxIngredientItems.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Item selectedItem = (Item)comboBoxIngredientItems.getSelectedItem();
				updateSelectedItemQuantity(selectedItem, recipe.getIngredientLines(),
						comboBoxIngredientQuantities);
			}
		});
		contentPanel.add(comboBoxIngredientItems, "cell 1 2,growx");

		comboBoxIngredientQuantities = new JComboBox<Integer>();
		comboBoxIngredientQuantities.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Setting the selected index in updateSelectedItemQuantity fires this listener
				// too, so showing an item's quantity writes that same quantity back to its line.
				updateRecipeLineQuantity(
						(Item)comboBoxIngredientItems.getSelectedItem(), 
						(Integer)comboBoxIngredientQuantities.getSelectedItem(), 
						recipe.getIngredientLines());
			}
		});
		contentPanel.add(comboBoxIngredientQuantities, "cell 3 2,growx");

		comboBoxProductItems = new JComboBox<Item>();
		comboBoxProductItems.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Item selectedItem = (Item)comboBoxProductItems.getSelectedItem();
				updateSelectedItemQuantity(selectedItem, recipe.getProductLines(),
						comboBoxProductQuantities);
			}
		});
		contentPanel.add(comboBoxProductItems, "cell 5 2,growx");

		comboBoxProductQuantities = new JComboBox<Integer>();
		comboBoxProductQuantities.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateRecipeLineQuantity(
						(Item)comboBoxProductItems.getSelectedItem(), 
						(Integer)comboBoxProductQuantities.getSelectedItem(), 
						recipe.getProductLines());
			}
		});
		contentPanel.add(comboBoxProductQuantities, "cell 7 2,growx");

		JLabel lblMethod = new JLabel("Method");
		contentPanel.add(lblMethod, "cell 0 3,alignx trailing");

		comboBoxMethods = new JComboBox<RecipeMethod>();
		contentPanel.add(comboBoxMethods, "cell 1 3 3 1,growx");

		JLabel lblExtraDetails = new JLabel("Extra Details");
		contentPanel.add(lblExtraDetails, "cell 4 3,alignx trailing");

		txtExtraDetails = new JTextField();
		contentPanel.add(txtExtraDetails, "cell 5 3 3 1,growx");
		txtExtraDetails.setColumns(TEXT_COLUMNS);

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The dialog closes even if the save fails; the error has been reported by
						// then.
						saveRecipe();
						dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			EditRecipeDialog dialog = new EditRecipeDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param item
	 * @param quantity
	 * @param recipeLines
	 */
	protected final void updateRecipeLineQuantity(Item item, Integer quantity,
			List<RecipeLine> recipeLines) {
		
		for (RecipeLine recipeLine : recipeLines) {
			// Lines are matched by item id, not by object identity, because the list items and the
			// line items can be different instances.
			if (recipeLine.getItem().getId() == item.getId()) {
				recipeLine.setQuantity(quantity);
			}
		}
		// Only the summaries are refreshed here; rebuilding the item combos would reset their
		// selection while the user is choosing.
		updateSummariesFromRecipe();
	}

	/**
	 * @param selectedItem
	 * @param recipeLines
	 * @param comboBoxQuantities 
	 */
	protected final void updateSelectedItemQuantity(Item selectedItem, 
			List<RecipeLine> recipeLines,
			JComboBox<Integer> comboBoxQuantities) {
		
		// Transcribe the selection to the displayed quantity combo
		if (selectedItem != null) {
			// The loop keeps the last line whose item id matches.
			RecipeLine selectedRecipeLine = null;
			for (RecipeLine recipeLine : recipeLines) {
				// If the item we see in the combobox of ingredient items matches a recipe of which the user is composing...
				if (recipeLine.getItem().getId() == selectedItem.getId()) {
					selectedRecipeLine = recipeLine;
				}
			}
			
			// Fill in the quantity based on what we find in the recipe line
			Integer quantity = selectedRecipeLine.getQuantity();
			// A null quantity maps to the blank entry at index 0. Any other value is used as the
			// index directly, which works because entry i holds quantity i.
			if (quantity == null) {
				comboBoxQuantities.setSelectedIndex(0);
			} else {
				comboBoxQuantities.setSelectedIndex(quantity);
			}
		} else {
			// No ingredient item was selected, so blank
			comboBoxQuantities.setSelectedIndex(0);
		}
	}
	
	/**
	 * Populates <code>recipeLines</code> with the selected list of items, keeping quantities of pre-existing items synchronised.
	 * @param selectedItems the user-selected items from the UI list
	 * @param recipeLines the actual recipeLines which will be used to store the ingredients
	 */
	protected final void updateRecipeLines(List<Item> selectedItems, List<RecipeLine> recipeLines) {
		
		// Remove recipeLines whose items aren't selected in the UI list
		for (int i = 0; i < recipeLines.size(); i++) {
			RecipeLine recipeLine = recipeLines.get(i);
			Item lineItem = recipeLine.getItem();
			boolean found = false;
			for (int j = 0; j < selectedItems.size(); j++) {
				Item uiItem = selectedItems.get(j);
				if (uiItem.getId() == lineItem.getId()) {
					found = true;
				}
			}
			if (!found) {
				recipeLines.remove(i);
				i--;
			}
		}
		
		// Add recipeLines for items which don't exist but are selected in the UI list
		for (int j = 0; j < selectedItems.size(); j++) {
			Item uiItem = selectedItems.get(j);
			boolean found = false;
			for (int i = 0; i < recipeLines.size(); i++) {
				RecipeLine recipeLine = recipeLines.get(i);
				Item lineItem = recipeLine.getItem();
				if (uiItem.getId() == lineItem.getId()) {
					found = true;
				}
			}
			// New lines start at quantity 1. Lines that already exist keep their quantity, which
			// is how edits survive a change of selection.
			if (!found) {
				RecipeLine newLine = new RecipeLine(1, uiItem);
				recipeLines.add(newLine);
			}
		}

		// The whole display is rebuilt, because the set of lines that can take a quantity may have
		// changed.
		updateDisplayFromRecipe();
	}

	private void updateDisplayFromRecipe() {
		updateSummariesFromRecipe();
		updateQuantityItemsFromRecipe(recipe.getIngredientLines(), 
				this.comboBoxIngredientQuantities,
				this.comboBoxIngredientItems);
		updateQuantityItemsFromRecipe(recipe.getProductLines(), 
				this.comboBoxProductQuantities,
				this.comboBoxProductItems);
	}

	private void updateSummariesFromRecipe() {
		updateSummaryFromRecipe(recipe.getIngredientLines(), this.txtIngredientsSummary);
		updateSummaryFromRecipe(recipe.getProductLines(), this.txtProductsSummary);
	}

	/**
	 * @param recipeLines
	 * @param comboBoxQuantities
	 * @param comboBoxItems
	 */
	private void updateQuantityItemsFromRecipe(List<RecipeLine> recipeLines, 
			JComboBox<Integer> comboBoxQuantities,
			JComboBox<Item> comboBoxItems) {
		
		ArrayList<Item> itemsToDisplay = new ArrayList<Item>();
		for (RecipeLine recipeLine : recipeLines) {
			itemsToDisplay.add(recipeLine.getItem());
		}
		Item[] array = itemsToDisplay.toArray( new Item[ itemsToDisplay.size() ] );
		ComboBoxModel<Item> model = new DefaultComboBoxModel<Item>(array);
		comboBoxItems.setModel(model);
		
		// Setting the selection fires the item combo's listener, which shows that line's quantity
		// in the quantity combo.
		if (array.length > 0) {
			// Default selection is the last item in the combo
			int selectedIndex = array.length-1;
			comboBoxItems.setEnabled(true);
			comboBoxQuantities.setEnabled(true);
			comboBoxItems.setSelectedIndex(selectedIndex);
		} else {
			// Can't choose an empty combo
			comboBoxItems.setEnabled(false);
			comboBoxQuantities.setEnabled(false);
		}
	}
	
	/**
	 * Initialises the editor dialog with the recipe, control sets and database.
	 * @param aDataStore
	 * @param aRecipe
	 * @param isANewRecipe
	 * @throws Exception 
	 */
	public final void setRecipe(DataStore aDataStore, Recipe aRecipe,
			boolean isANewRecipe) throws Exception {
		// Store the real recipe; we will revert to this if the user presses Cancel
		this.dataStore = aDataStore;
		// Existing lines are kept from here on; the lists below read the original only to set the
		// starting selection.
		this.recipe = aRecipe.copy();
		this.isNewRecipe = isANewRecipe;
		
		// Initialise the combobox quantities
		initialiseItemQuantities(this.comboBoxIngredientQuantities, MAX_INGREDIENT_QUANTITY);
		initialiseItemQuantities(this.comboBoxProductQuantities, MAX_PRODUCT_QUANTITY);
		
		// Initialise the lists
		initialiseList(dataStore.getAllItems(), aRecipe.getIngredientLines(), this.listIngredients);
		initialiseList(dataStore.getAllItems(), aRecipe.getProductLines(), this.listProducts);
		
		// Initialise the combo boxes
		initialiseComboBox(dataStore.getAllRecipeMethods(), aRecipe.getRecipeMethod(), this.comboBoxMethods);
		
		this.txtExtraDetails.setText(aRecipe.getExtraDetails());
		this.txtExtraDetails.setMinimumSize(this.comboBoxMethods.getPreferredSize());
		// The window is packed to fit its content, then that size becomes the minimum so the user
		// cannot shrink it below the packed layout.
		pack();
		setMinimumSize(this.getPreferredSize());
	}

	/**
	 * @param comboBoxQuantities
	 * @param maxQuantity 
	 */
	private void initialiseItemQuantities(JComboBox<Integer> comboBoxQuantities, int maxQuantity) {
		// Put all possible quantities into the combobox
		Integer[] array = new Integer[maxQuantity+1];
		// Index 0 is a blank entry meaning "no quantity". Example: a maximum of 9 gives 10
		// entries, null followed by 1..9.
		array[0] = null;
		for (int i = 1; i <= maxQuantity; i++) {
			array[i] = Integer.valueOf(i);
		}
		ComboBoxModel<Integer> model = new DefaultComboBoxModel<Integer>(array);
		comboBoxQuantities.setModel(model);
	}

	/**
	 * @param itemsToDisplay
	 * @param lineItemsToSelect
	 * @param uiList
	 */
	private static void initialiseList(List<Item> itemsToDisplay,
			List<RecipeLine> lineItemsToSelect, JList<Item> uiList) {

		// Set the list content
		Item[] array = itemsToDisplay.toArray( new Item[ itemsToDisplay.size() ] );
		uiList.setListData(array);
		
		// Set the default selected ingredients, as one change, so the lines keep their quantities
		uiList.setValueIsAdjusting(true);
		for (int iDisplay = 0; iDisplay < uiList.getModel().getSize(); iDisplay++) {
			for (RecipeLine recipeLine : lineItemsToSelect) {
				Item item = recipeLine.getItem();
				if (uiList.getModel().getElementAt(iDisplay).getId() == item.getId()) {
					uiList.addSelectionInterval(iDisplay, iDisplay);
				}
			}
		}
		uiList.setValueIsAdjusting(false);
	}

	/**
	 * @param methodsToDisplay
	 * @param methodToSelect
	 * @param comboBox
	 */
	private static void initialiseComboBox(List<RecipeMethod> methodsToDisplay,
			RecipeMethod methodToSelect, JComboBox<RecipeMethod> comboBox) {

		// Set the list content
		RecipeMethod [] array = methodsToDisplay.toArray( new RecipeMethod[ methodsToDisplay.size() ] );
		ComboBoxModel<RecipeMethod> model = new DefaultComboBoxModel<RecipeMethod>(array);
		comboBox.setModel(model);
		
		// Select the recipe's method
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			RecipeMethod method = comboBox.getItemAt(i);
			if (method.getId() == methodToSelect.getId()) {
				comboBox.setSelectedIndex(i);
			}
		}
	}

	/**
	 * Updates the view according to the given recipeline and text view
	 * @param list the recipeLines to make a summary of
	 * @param summary the view to hold the summary
	 */
	private static void updateSummaryFromRecipe(List<RecipeLine> list, JTextField summary) {
		// The summary shows whatever the list's toString produces.
		summary.setText(list.toString());
	}
	
	/**
	 * Saves the user view to the recipe, and updates recipe and store, based on recipe state
	 */
	private void saveRecipe() {
		RecipeMethod method = (RecipeMethod)this.comboBoxMethods.getSelectedItem();
		this.recipe.setRecipeMethod(method);
		this.recipe.setExtraDetails(this.txtExtraDetails.getText());
		
		try {
			// A new recipe is added and an existing one is modified. Failures are shown to the
			// user and not passed on to the caller.
			if (this.isNewRecipe) {
				this.dataStore.addRecipe(recipe);
			} else {
				this.dataStore.modifyRecipe(recipe);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, 
					e.getMessage(), 
					"Uh-oh, problems storing the recipe...", 
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
