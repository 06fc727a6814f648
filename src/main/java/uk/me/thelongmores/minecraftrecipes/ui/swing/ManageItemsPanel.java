/*
 * Builds the main item screen: a filterable list of items on the left and, for the selected item,
 * its name, a 50-pixel icon and two recipe tabs on the right. The filter box and each edit action
 * query or update the DataStore, then rebuild the list through updateItemsView. A change of list
 * selection drives updateSelectedItemView, which loads the icon and recipes for the chosen item.
 * The list stays empty until setDataStore is called, and until then the detail side shows only the
 * placeholder name and default image. Failed list reads and store writes are reported in a message
 * dialog that ends the action, while a failed image read just falls back to the default picture.
 */
package uk.me.thelongmores.minecraftrecipes.ui.swing;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import uk.me.thelongmores.minecraftrecipes.database.DataStore;
import uk.me.thelongmores.minecraftrecipes.model.Item;

public class ManageItemsPanel extends JPanel {

	// *************************************************************************
	// Private constants.
	// *************************************************************************

	private static final long serialVersionUID = 1134821877917567505L;
	private static final int FILTER_COLUMNS = 10;
	/**
	 * Width and height in pixels that every item image is scaled to; the source aspect ratio is
	 * not kept.
	 */
	private static final int ITEM_ICON_LENGTH = 50;
	/**
	 * Chunk size for copying a downloaded image; a single read may return fewer bytes than this.
	 */
	private static final int IMAGE_BUFFER_SIZE = 1024;

	// *************************************************************************
	// Instance variables.
	// *************************************************************************

	private JTextField txtItemfilter;
	private JLabel lblItemName;
	private JLabel lblItemIcon;
	/**
	 * Holds the current filter result, and its single selection is the item that every button acts
	 * on.
	 */
	private JList<Item> listItems;
	/**
	 * Fills the "What makes this?" tab.
	 */
	private ListOfRecipesPanel panelToMake;
	private ListOfRecipesPanel panelMakes;
	/**
	 * Null until setDataStore is called; the guard in showEmptyItemDetails depends on that.
	 */
	private DataStore dataStore;

	// *************************************************************************
	// Constructors.
	// *************************************************************************

	public ManageItemsPanel() {
		// MigLayout grid of eight columns and three rows; only the last column grows sideways and
		// only the last row grows downwards, so the list and the tabs take the spare space.
		setLayout(new MigLayout("", "[][][][][][][][grow]", "[][][grow]"));

		final JLabel lblItems = new JLabel("Items");
		add(lblItems, "cell 0 0");

		final JButton btnAdd = new JButton("Add...");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				addItem();
			}
		});
		add(btnAdd, "cell 1 0");

		lblItemIcon = new JLabel("ItemIcon");
		// Spans one column and two rows so the icon sits beside both image buttons.
		add(lblItemIcon, "cell 3 0 1 2");

		final JButton btnImageFile = new JButton("Image File...");
		btnImageFile.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				modifyItemImageFromFile();
			}
		});
		add(btnImageFile, "cell 4 0,growx");

		lblItemName = new JLabel("ItemName");
		add(lblItemName, "cell 6 0");

		txtItemfilter = new JTextField();
		// Each key release queries the store again with the whole filter text, so typing and
		// deleting both refresh the list at once.
		txtItemfilter.addKeyListener(new KeyAdapter() {
			public void keyReleased(final KeyEvent e) {
				updateItemsView();
			}
		});
		add(txtItemfilter, "cell 0 1 2 1,growx");
		txtItemfilter.setColumns(ManageItemsPanel.FILTER_COLUMNS);

		final JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		// Spans all three rows and splits the list side from the detail side.
		add(separator, "cell 2 0 1 3,growy");

		final JButton btnDelete = new JButton("Delete...");
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				deleteItem();
			}
		});

		final JButton btnImageWeb = new JButton("Image Web...");
		btnImageWeb.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				modifyItemImageFromWeb();
			}
		});
		add(btnImageWeb, "cell 4 1");
		add(btnDelete, "cell 6 1");

		final JButton btnRename = new JButton("Rename...");
		btnRename.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				renameItem();
			}
		});
		add(btnRename, "cell 7 1");

		final JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, "cell 0 2 2 1,grow");

		listItems = new JList<Item>();
		listItems.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				updateSelectedItemView();
			}
		});
		// Single selection keeps getSelectedValue pointing at the one item that rename, delete and
		// the image buttons change.
		listItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(listItems);

		final JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// Spans columns 3 to 7 of the growing bottom row.
		add(tabbedPane, "cell 3 2 5 1,grow");

		panelToMake = new ListOfRecipesPanel();
		tabbedPane.addTab("What makes this?", null, panelToMake, null);

		panelMakes = new ListOfRecipesPanel();
		tabbedPane.addTab("What can I make?", null, panelMakes, null);

		// Runs while dataStore is still null and nothing is selected, so it only sets the
		// placeholder name and default icon.
		updateSelectedItemView();
	}

	// *************************************************************************
	// Public methods.
	// *************************************************************************

	public final void setDataStore(final DataStore aDataStore) {
		dataStore = aDataStore;
		// The list is first filled here, from the current filter text.
		updateItemsView();
	}

	// *************************************************************************
	// Private methods.
	// *************************************************************************

	private void updateItemsView() {
		List<Item> allMatchingItems;
		try {
			allMatchingItems = dataStore.getAllMatchingItems(txtItemfilter
					.getText());
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage(),
					"Uh-oh, problems reading database...",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// setListData swaps in a new list model, which clears the selection; the selection
		// listener then shows the empty details, so a caller that wants an item selected must
		// reselect it afterwards.
		final Item[] array = allMatchingItems.toArray(new Item[0]);
		listItems.setListData(array);
	}

	private void addItem() {
		final String itemName = JOptionPane.showInputDialog(this,
				"What's the item called?", "Add item...",
				JOptionPane.QUESTION_MESSAGE);
		// Null means the dialog was cancelled and is ignored; an empty string means OK with no
		// text and is refused.
		if (itemName != null) {
			if (itemName.isEmpty()) {
				JOptionPane.showMessageDialog(this,
						"All items must have a name!", "Add item...",
						JOptionPane.WARNING_MESSAGE);
			} else {
				try {
					// The new item is built with id 0; no id is read back, the list is just
					// reloaded, and the new item is not selected.
					final Item item = new Item(0, itemName);
					dataStore.addItem(item);
				} catch (final Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"Uh-oh, problems adding the item...",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				updateItemsView();
			}
		}
	}

	private void renameItem() {
		final Item selectedItem = listItems.getSelectedValue();
		if (selectedItem == null) {
			JOptionPane.showMessageDialog(this, "No item selected!",
					"Rename item...", JOptionPane.WARNING_MESSAGE);
		} else {
			// The id is read before the dialog, so the update goes to this item even though it is
			// rebuilt with the new name.
			final int id = selectedItem.getId();
			final String itemName = JOptionPane.showInputDialog(this,
					"What's the item called?", "Rename item...",
					JOptionPane.QUESTION_MESSAGE);
			if (itemName != null) {
				if (itemName.isEmpty()) {
					JOptionPane.showMessageDialog(this,
							"All items must have a name!", "Rename item...",
							JOptionPane.WARNING_MESSAGE);
				} else {
					try {
						final Item updatedItem = new Item(id, itemName);
						dataStore.modifyItem(updatedItem);
					} catch (final Exception e) {
						JOptionPane.showMessageDialog(this, e.getMessage(),
								"Uh-oh, problems renaming the item...",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					updateItemsView();
					// Reselects by name because the reload cleared the selection; if the new name
					// does not pass the current filter, nothing ends up selected.
					setSelectedItem(itemName);
				}
			}
		}
	}

	private void deleteItem() {
		final Item selectedItem = listItems.getSelectedValue();
		if (selectedItem == null) {
			JOptionPane.showMessageDialog(this, "No item selected!",
					"Delete item...", JOptionPane.WARNING_MESSAGE);
		} else {
			final int id = selectedItem.getId();
			// Any answer other than Yes, including closing the confirm box, leaves the item in
			// place.
			final int choice = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to delete: "
							+ selectedItem.getName() + "?", "Delete item...",
					JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION) {
				try {
					dataStore.deleteItem(id);
				} catch (final Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"Uh-oh, problems deleting the item...",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The reload clears the selection, so the detail side goes back to the empty
				// state.
				updateItemsView();
			}
		}
	}

	/**
	 * Public so the main frame can reload the details after methods are edited in their own
	 * dialog.
	 */
	public final void updateSelectedItemView() {
		final Item selectedItem = listItems.getSelectedValue();
		if (selectedItem == null) {
			showEmptyItemDetails();
		} else {
			lblItemName.setText(selectedItem.getName());
			Image image;
			try {
				final byte[] imageBytes = dataStore.getItemImage(selectedItem
						.getId());
				// ImageIO.read returns null when no installed reader recognises the bytes, so the
				// null check below is needed as well as the catch.
				image = ImageIO.read(new ByteArrayInputStream(imageBytes));
			} catch (final Exception e) {
				// Any exception while fetching or decoding falls back to the default picture
				// instead of leaving the old icon.
				image = getDefaultImage();
			}
			if (image == null) {
				image = getDefaultImage();
			}
			setItemIcon(image);

			final int itemId = selectedItem.getId();
			panelMakes.setRecipes(dataStore, itemId, true);
			panelToMake.setRecipes(dataStore, itemId, false);
			repaint();
		}
	}

	private void showEmptyItemDetails() {
		lblItemName.setText("Select an item...");
		setItemIcon(getDefaultImage());
		// Id 0 is no item, so the tabs empty and Add Recipe asks for a selection. Before the store
		// is set no recipes are shown yet.
		if (dataStore != null) {
			panelMakes.setRecipes(dataStore, 0, true);
			panelToMake.setRecipes(dataStore, 0, false);
		}
	}

	private Image getDefaultImage() {
		BufferedImage image;
		try {
			// The path is relative, so it is resolved against the working directory; if reading
			// throws, a 1x1 black image is returned instead.
			image = ImageIO.read(new File("assets/minecraft.jpg"));
		} catch (final IOException e) {
			image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		}
		return image;
	}

	private void setItemIcon(final Image image) {
		// Scales to a square whatever the source shape, so a 16x32 image is stretched to 50x50.
		final Image rescaledImage = image.getScaledInstance(
				ManageItemsPanel.ITEM_ICON_LENGTH,
				ManageItemsPanel.ITEM_ICON_LENGTH, Image.SCALE_DEFAULT);
		final ImageIcon icon = new ImageIcon(rescaledImage);
		lblItemIcon.setIcon(icon);
		// Removes the placeholder text the label was created with, so only the icon shows.
		lblItemIcon.setText(null);
	}

	/**
	 * Linear scan of the list model; when names repeat the first match is selected, and no match
	 * leaves the selection empty.
	 */
	private void setSelectedItem(final String itemName) {
		for (int i = 0; i < listItems.getModel().getSize(); i++) {
			final Item item = listItems.getModel().getElementAt(i);
			if (item.getName().equals(itemName)) {
				listItems.setSelectedIndex(i);
				break;
			}
		}
	}

	private void modifyItemImageFromWeb() {
		final Item selectedItem = listItems.getSelectedValue();
		if (selectedItem == null) {
			JOptionPane.showMessageDialog(this, "No item selected!",
					"Modify item image...", JOptionPane.WARNING_MESSAGE);
		} else {
			final int id = selectedItem.getId();
			final String address = JOptionPane.showInputDialog(this,
					"Enter the image url", "Image download",
					JOptionPane.QUESTION_MESSAGE);
			// Cancel gives null and an empty entry is ignored without a message.
			if (address != null && !address.isEmpty()) {
				byte[] image;
				// The stream is closed however the download ends.
				try (final InputStream in = new BufferedInputStream(
						new URL(address).openStream())) {
					final ByteArrayOutputStream out = new ByteArrayOutputStream();
					final byte[] buf = new byte[ManageItemsPanel.IMAGE_BUFFER_SIZE];
					int n = 0;
					// Copies until read returns -1, writing only the n bytes each read filled; a
					// 2500-byte body might arrive as 1024, 1024 and 452.
					while (-1 != (n = in.read(buf))) {
						out.write(buf, 0, n);
					}
					out.close();
					image = out.toByteArray();
				} catch (final IOException e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"Uh-oh, problems downloading the image...",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// A zero-length download gives a warning and nothing is stored.
				if (image == null || image.length == 0) {
					JOptionPane.showMessageDialog(this,
							"Image download empty", "Modify item image...",
							JOptionPane.WARNING_MESSAGE);
				} else {
					try {
						dataStore.setItemImage(id, image);
					} catch (final Exception e) {
						JOptionPane.showMessageDialog(this, e.getMessage(),
								"Uh-oh, problems storing the image...",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Redisplays so the new icon is decoded from what the store now holds.
					updateSelectedItemView();
				}
			}
		}
	}

	private void modifyItemImageFromFile() {
		final Item selectedItem = listItems.getSelectedValue();
		if (selectedItem == null) {
			JOptionPane.showMessageDialog(this, "No item selected!",
					"Modify item image...", JOptionPane.WARNING_MESSAGE);
		} else {
			final int id = selectedItem.getId();
			final JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				byte[] image;
				try {
					final Path path = Paths.get(chooser.getSelectedFile()
							.getAbsolutePath());
					// Reads the whole file into memory; the bytes are stored without checking that
					// they decode as an image.
					image = Files.readAllBytes(path);
				} catch (final IOException e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"Uh-oh, problems reading the image...",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				try {
					dataStore.setItemImage(id, image);
				} catch (final Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage(),
							"Uh-oh, problems storing the image...",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Redisplays so the icon comes from the newly stored bytes.
				updateSelectedItemView();
			}
		}
	}

}
