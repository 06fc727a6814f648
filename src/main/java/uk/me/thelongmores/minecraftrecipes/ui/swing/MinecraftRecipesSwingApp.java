/*
 * Starts the application: it opens the recipe database file, builds the main window whose content
 * is the item panel, and hands the store to that panel before the window is shown. The menu bar
 * offers exit, the method manager and an about box. The store is opened once in main and shared,
 * and each newly opened methods dialog is given the same store.
 */
package uk.me.thelongmores.minecraftrecipes.ui.swing;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;

public class MinecraftRecipesSwingApp extends JFrame {

	// *************************************************************************
	// Private constants.
	// *************************************************************************

	private static final int DEFAULT_WIDTH = 450;
	private static final int DEFAULT_HEIGHT = 300;
	private static final long serialVersionUID = -5140130269488428102L;
	private static final int DEFAULT_X = 100;
	private static final int DEFAULT_Y = 100;

	// *************************************************************************
	// Instance variables.
	// *************************************************************************

	private ManageItemsPanel contentPane;
	private DataStore dataStore;

	// *************************************************************************
	// Programme entry point.
	// *************************************************************************

	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		// Both the store and the frame are created on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				DataStore aDataStore;
				try {
					 // The relative path is resolved against the working directory; if opening
					 // fails, an error dialog is shown and no window is ever created.
					 aDataStore = new DataStore("assets/recipes.db");
				} catch (final Exception e) {
					JOptionPane.showMessageDialog(null, e.getMessage(),
							"Uh-oh, problems initialising the database...",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				try {
					final MinecraftRecipesSwingApp frame = new MinecraftRecipesSwingApp();
					// The store is set before the frame is shown, so the item list is already
					// loaded when the window appears.
					frame.setDataStore(aDataStore);
					frame.setVisible(true);
				} catch (final Exception e) {
					JOptionPane.showMessageDialog(null, e.getMessage(),
							"Uh-oh, problems starting the application frame...",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
	}

	// *************************************************************************
	// Constructors.
	// *************************************************************************

	public MinecraftRecipesSwingApp() {
		setTitle("Minecraft Recipes");
		// Closing the window ends the JVM, just as File > Exit does.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(MinecraftRecipesSwingApp.DEFAULT_X,
				MinecraftRecipesSwingApp.DEFAULT_Y,
				MinecraftRecipesSwingApp.DEFAULT_WIDTH,
				MinecraftRecipesSwingApp.DEFAULT_HEIGHT);

		final JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		final JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);

		final JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				fileExit();
			}
		});
		mnFile.add(mntmExit);

		final JMenu mnEdit = new JMenu("Edit");
		menuBar.add(mnEdit);

		final JMenuItem mntmManageMethods = new JMenuItem("Manage Methods...");
		mntmManageMethods.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				showManageMethodsDialog();
			}
		});
		mnEdit.add(mntmManageMethods);

		final JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);

		final JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				helpAbout();
			}
		});
		mnHelp.add(mntmAbout);

		contentPane = new ManageItemsPanel();
		// The item panel fills the whole content area below the menu bar.
		setContentPane(contentPane);
	}

	// *************************************************************************
	// Public methods.
	// *************************************************************************

	public final void fileExit() {
		System.exit(0);
	}

	public final void helpAbout() {
		JOptionPane.showMessageDialog(this,
				"Minecraft Recipes - The Example Family 2013.");
	}

	public final void showManageMethodsDialog() {
		final ManageMethodsDialog dialog = new ManageMethodsDialog();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// A new dialog is built on every open and given the shared store, so it always lists the
		// current methods.
		dialog.setDataStore(dataStore);
		dialog.setVisible(true);
		// Runs only after the modal dialog closes, and reads the selected item's details again so
		// that method edits show.
		contentPane.updateSelectedItemView();
	}

	// *************************************************************************
	// Private methods.
	// *************************************************************************

	private void setDataStore(final DataStore aDataStore) {
		dataStore = aDataStore;
		contentPane.setDataStore(dataStore);
		// Sized only after the panel has loaded its list, so the preferred size includes the
		// loaded items.
		updateModelView();
	}

	private void updateModelView() {
		// The window cannot then be shrunk below the size its filled content asks for.
		setMinimumSize(getPreferredSize());
	}

}
