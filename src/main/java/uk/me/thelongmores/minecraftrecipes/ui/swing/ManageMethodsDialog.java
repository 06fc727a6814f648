/*
 * Modal dialog that lists recipe methods from the DataStore in one combo box and adds, renames or
 * deletes them. setDataStore must be called before use, because it loads the methods. Each action
 * writes to the store and then rebuilds the whole combo box through updateMethodsView. After an
 * add or a rename, the method is found again by name and reselected. A store error is shown in a
 * message dialog and ends the action.
 */
package uk.me.thelongmores.minecraftrecipes.ui.swing;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.RecipeMethod;

public class ManageMethodsDialog extends JDialog {

	// *************************************************************************
	// Private constants.
	// *************************************************************************

	private static final int DEFAULT_WIDTH = 450;
	private static final int DEFAULT_HEIGHT = 300;
	private static final long serialVersionUID = 5714401174790938869L;
	private static final int DEFAULT_X = 100;
	private static final int DEFAULT_Y = 100;

	// *************************************************************************
	// Instance variables.
	// *************************************************************************

	private JComboBox<RecipeMethod> comboBoxMethods;
	/**
	 * Null until setDataStore is called; starting the dialog through main leaves it null.
	 */
	private DataStore dataStore;

	// *************************************************************************
	// Programme entry point.
	// *************************************************************************

	/**
	 * Launch the dialog on its own, without a data store.
	 */
	public static void main(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					final ManageMethodsDialog dialog = new ManageMethodsDialog();
					dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					dialog.setVisible(true);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// *************************************************************************
	// Constructors.
	// *************************************************************************

	public ManageMethodsDialog() {
		// Modal, so setVisible(true) blocks the caller until the dialog is disposed; the main
		// frame depends on this to refresh only after editing ends.
		setModal(true);
		setResizable(false);
		setTitle("Manage Methods");
		setBounds(ManageMethodsDialog.DEFAULT_X, ManageMethodsDialog.DEFAULT_Y,
				ManageMethodsDialog.DEFAULT_WIDTH,
				ManageMethodsDialog.DEFAULT_HEIGHT);
		getContentPane().setLayout(new MigLayout("", "[][][]", "[][][]"));

		final JLabel lblRecipeMethods = new JLabel("Recipe Methods");
		getContentPane().add(lblRecipeMethods, "cell 0 0");

		final JButton btnAddMethod = new JButton("Add Method...");
		btnAddMethod.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				addMethod();
			}
		});
		// Spans columns 1 and 2, pushed to the right edge.
		getContentPane().add(btnAddMethod, "cell 1 0 2 1,alignx right");

		comboBoxMethods = new JComboBox<RecipeMethod>();
		// Spans all three columns, so it is as wide as the row of buttons below.
		getContentPane().add(comboBoxMethods, "cell 0 1 3 1,growx");

		final JButton btnDelete = new JButton("Delete...");
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				deleteMethod();
			}
		});
		getContentPane().add(btnDelete, "cell 0 2");

		final JButton btnRename = new JButton("Rename...");
		btnRename.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				renameMethod();
			}
		});
		getContentPane().add(btnRename, "cell 1 2");

		final JButton btnOkay = new JButton("Okay");
		btnOkay.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Only closes the dialog; each change was written to the store when it was made,
				// so there is nothing left to save.
				dispose();
			}
		});
		getContentPane().add(btnOkay, "cell 2 2");
		// Replaces the width and height from setBounds with the preferred size; the 100,100
		// position stays.
		pack();
	}

	// *************************************************************************
	// Public methods.
	// *************************************************************************

	public final void setDataStore(final DataStore aDataStore) {
		dataStore = aDataStore;
		updateMethodsView();
	}

	// *************************************************************************
	// Private methods.
	// *************************************************************************

	private void updateMethodsView() {
		List<RecipeMethod> allRecipeMethods;
		try {
			allRecipeMethods = dataStore.getAllRecipeMethods();
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Uh-oh, problems reading database...",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		final RecipeMethod[] array = allRecipeMethods.toArray(new RecipeMethod[0]);
		// A DefaultComboBoxModel built from a non-empty array selects its first element, so after
		// every reload the first method is selected; an empty array leaves the selection null.
		final ComboBoxModel<RecipeMethod> model = new DefaultComboBoxModel<RecipeMethod>(
				array);
		comboBoxMethods.setModel(model);
		// Repacks because the combo box width follows the longest method name and the user cannot
		// resize the dialog.
		pack();
	}

	private void addMethod() {
		final String methodName = JOptionPane.showInputDialog(this,
				"What's the method called?", "Add method...",
				JOptionPane.QUESTION_MESSAGE);
		if (methodName != null) {
			if (methodName.isEmpty()) {
				JOptionPane.showMessageDialog(this,
						"All methods must have a name!", "Add method...",
						JOptionPane.WARNING_MESSAGE);
			} else {
				try {
					// The new method is built with id 0; the reload and the name lookup below find
					// it again, not an id.
					final RecipeMethod recipeMethod = new RecipeMethod(0,
							methodName);
					dataStore.addRecipeMethod(recipeMethod);
				} catch (final Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"Uh-oh, problems adding the method...",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				updateMethodsView();
				// Moves the selection from the first method, where the reload left it, to the one
				// just added.
				setSelectedMethod(methodName);
			}
		}
	}

	private void renameMethod() {
		// getSelectedItem returns Object, hence the cast; it is null only when there are no
		// methods.
		final RecipeMethod selectedMethod = (RecipeMethod) comboBoxMethods
				.getSelectedItem();
		if (selectedMethod == null) {
			JOptionPane.showMessageDialog(this, "No method selected!",
					"Rename method...", JOptionPane.WARNING_MESSAGE);
		} else {
			final int id = selectedMethod.getId();
			final String methodName = JOptionPane.showInputDialog(this,
					"What's the method called?", "Rename method...",
					JOptionPane.QUESTION_MESSAGE);
			if (methodName != null) {
				if (methodName.isEmpty()) {
					JOptionPane.showMessageDialog(this,
							"All methods must have a name!", "Rename method...",
							JOptionPane.WARNING_MESSAGE);
				} else {
					try {
						final RecipeMethod updatedRecipeMethod = new RecipeMethod(
								id, methodName);
						dataStore.modifyRecipeMethod(updatedRecipeMethod);
					} catch (final Exception e) {
						JOptionPane.showMessageDialog(this, e.getMessage(),
								"Uh-oh, problems renaming the method...",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					updateMethodsView();
					setSelectedMethod(methodName);
				}
			}
		}
	}

	private void setSelectedMethod(final String methodName) {
		for (int i = 0; i < comboBoxMethods.getItemCount(); i++) {
			final RecipeMethod method = comboBoxMethods.getItemAt(i);
			// When names repeat, the first match wins; no match keeps the first method selected.
			if (method.getName().equals(methodName)) {
				comboBoxMethods.setSelectedIndex(i);
				break;
			}
		}
	}

	private void deleteMethod() {
		final RecipeMethod selectedMethod = (RecipeMethod) comboBoxMethods
				.getSelectedItem();
		if (selectedMethod == null) {
			JOptionPane.showMessageDialog(this, "No method selected!",
					"Delete method...", JOptionPane.WARNING_MESSAGE);
		} else {
			final int id = selectedMethod.getId();
			final int choice = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to delete: "
							+ selectedMethod.getName() + "?", "Delete method...",
					JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the confirm box, keeps the method.
			if (choice == JOptionPane.YES_OPTION) {
				try {
					dataStore.deleteRecipeMethod(id);
				} catch (final Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"Uh-oh, problems deleting the method...",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// After a delete, the reload selects the first remaining method.
				updateMethodsView();
			}
		}
	}

}
