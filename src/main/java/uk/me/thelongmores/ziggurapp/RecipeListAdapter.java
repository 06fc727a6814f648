package uk.me.thelongmores.ziggurapp;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import uk.me.thelongmores.minecraftrecipes.model.Item;
import uk.me.thelongmores.minecraftrecipes.model.Recipe;
import uk.me.thelongmores.minecraftrecipes.model.RecipeLine;

/**
 * Adapter for displaying recipes in the recipe list in a neat way.
 * A group for what makes this item, and a second for what this item can be used for.
 * Within the group, each recipe is split into columns, to make it easy to read.
 */
public class RecipeListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Adapter with two fixed groups: index 0 is recipes that make the item, index 1 is recipes the
	 * item can make; headings and getGroup depend on that order.
	 */
	private Context context;
	
    private ArrayList<List<Recipe>> groupsOfRecipes;

    RecipeListAdapter(
    		final Context theContext,
            final List<Recipe> recipesWhichMakeThis,
            final List<Recipe> recipesWhichThisCanMake
    		) {
    	this.context = theContext;
    	
    	this.groupsOfRecipes = new ArrayList<List<Recipe>>();
    	this.groupsOfRecipes.add(recipesWhichMakeThis);
    	this.groupsOfRecipes.add(recipesWhichThisCanMake);
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are safe to call stable: group ids are positions, and child ids are recipe ids.
        return true;
    }

    @Override
    public final boolean isChildSelectable(
    		final int groupPosition,
    		final int childPosition
    		) {
        return true;
    }

    // Return the number of groups of recipes.
    // Which will be zero, one or two, depending on how many of the below aren't empty:
    // - Recipes which make this item
    // - Recipes which this item can be used to make
    @Override
    public final int getGroupCount() {
    	
    	int count = 0;
    	
    	// Group 1 is only counted when group 0 is non-empty, so an item only used as an ingredient
    	// shows no groups, and a null group 0 is never reached by getGroup.
    	if (this.groupsOfRecipes.get(0) != null
    			&& !this.groupsOfRecipes.get(0).isEmpty()) {
    		count++;
    		if (this.groupsOfRecipes.get(1) != null
        			&& !this.groupsOfRecipes.get(1).isEmpty()) {
    			count++;
    		}
    	}

        return count;
    }

    // Return a group of recipes, either which make the currently selected item, or which the item can be used to make.
    @Override
    public final List<Recipe> getGroup(final int groupPosition) {
        // Positions map straight onto the list built in the constructor; no remapping for empty
        // groups.
        return this.groupsOfRecipes.get(groupPosition);
    }

    @Override
    public final long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    // Gets a view that displays the given group.
    @Override
    public final View getGroupView(
            final int groupPosition,
            final boolean isExpanded,
            final View convertView,
            final ViewGroup parent
    		) {
    	
    	View view;
    	TextView txtHeading;
    	
    	if (convertView == null) {
    		
    		// Build a view to display the group header
    		LayoutInflater inflater = LayoutInflater.from(this.context);
    		view = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
    		
    		txtHeading = (TextView) view.findViewById(android.R.id.text1);
    		
    		// The heading TextView is kept as the tag so recycled views skip findViewById.
    		view.setTag(txtHeading);
    	} else {
    		view = convertView;
    		txtHeading = (TextView) view.getTag();
    	}
    	
    	// Set the group text, either "What makes this" or "What this can make"
    	String heading = this.context.getString(R.string.heading_what_makes_this);
    	// Heading follows the fixed group order: position 0 "what makes this", 1 "what this can
    	// make".
    	if (groupPosition == 1) {
    		heading = this.context.getString(R.string.heading_what_can_this_make);
    	}

        txtHeading.setText(heading);

        return view;
    }

    @Override
    public final int getChildrenCount(
    		final int groupPosition
    		) {
        // Throws if the group list is null; getGroupCount only exposes non-empty groups.
        return getGroup(groupPosition).size();
    }

    @Override
    public final Recipe getChild(
    		final int groupPosition,
    		final int childPosition
    		) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public final long getChildId(
    		final int groupPosition,
    		final int childPosition
    		) {
        return getChild(groupPosition, childPosition).getId();
    }

    // Return a comma separated string for the list of items.
    // Each item's quantity, if known, is shown before the item name.
    private String recipeItemsText(
    		final List<RecipeLine> recipeLines
    		) {
    	StringBuilder builder = new StringBuilder();
    	
    	// An empty list shows "None" rather than a blank cell.
    	if (recipeLines.isEmpty()) {
    		builder.append("None");
    	} else {
    		for (int i = 0; i < recipeLines.size(); i++) {
    			if (i > 0) {
    				builder.append(", ");
    			}

    			RecipeLine recipeLine = recipeLines.get(i);
    			Integer quantity = recipeLine.getQuantity();
    			// A null quantity leaves only the name, e.g. lines (2, Stick) and (null, Plank)
    			// give "2 Stick, Plank".
    			if (quantity != null) {
    				builder.append(quantity);
    				builder.append(" ");
    			}
    			builder.append(recipeLine.getItem().getName());
    		}
    	}
    	
    	return builder.toString();
    }
    
    // Gets a view that displays the data of the specified childPosition within the specified groupPosition.
    @Override
    public final View getChildView(
            final int groupPosition,
            final int childPosition,
            final boolean isLastChild,
            final View convertView,
            final ViewGroup parent
    		) {
    	
    	View view;
    	ChildViewParts childViewParts;
    	
    	if (convertView == null) {
    		
    		// Build the content view
    		LayoutInflater inflater = LayoutInflater.from(this.context);
    		view = inflater.inflate(R.layout.recipe, parent, false);
    		
    		// Also create a new object to hold all the reference views for child contents.
    		childViewParts = new ChildViewParts();
    		childViewParts.txtIngredients = (TextView) view.findViewById(R.id.recipe_ingredients);
    		childViewParts.txtMethod = (TextView) view.findViewById(R.id.recipe_method);
    		childViewParts.txtProducts = (TextView) view.findViewById(R.id.recipe_products);
    		childViewParts.txtDetailsLabel = (TextView) view.findViewById(R.id.recipe_details_label);
    		childViewParts.txtDetails = (TextView) view.findViewById(R.id.recipe_details);
    		
    		// Tag the view with the holder items
    		view.setTag(childViewParts);
    	} else {
    		view = convertView;
    		childViewParts = (ChildViewParts) view.getTag();
    	}

        // Get the recipe for this position in the list of recipes
        Recipe recipe = getChild(groupPosition, childPosition);

        // Interrogate the recipe object for its values
        String ingredients = recipeItemsText(recipe.getIngredientLines());
        childViewParts.txtIngredients.setText(ingredients);
        // Links are added after setText, since Linkify works on the text already in the view.
        addItemLinks(childViewParts.txtIngredients, recipe.getIngredientLines());
        
        String method = recipe.getRecipeMethod().getName();
        childViewParts.txtMethod.setText(method);

        String products = recipeItemsText(recipe.getProductLines());
        childViewParts.txtProducts.setText(products);
        addItemLinks(childViewParts.txtProducts, recipe.getProductLines());
        
        // Both label and text are cleared so a recycled view shows no details left over from
        // another recipe.
        if (recipe.getExtraDetails() == null
        		|| recipe.getExtraDetails().isEmpty()) {
        	childViewParts.txtDetailsLabel.setText("");
        	childViewParts.txtDetails.setText("");
        } else {
        	String label = context.getString(R.string.label_details);
        	childViewParts.txtDetailsLabel.setText(label);
        	String details = recipe.getExtraDetails();
        	childViewParts.txtDetails.setText(details);
        }

        return view;
    }

    // Turns each item name in the text view into a link to that item.
    private void addItemLinks(
    		final TextView txtView,
    		final List<RecipeLine> recipeLines
    		) {
    	
    	// Link target handled by ItemListActivity's view intent, which reads the id query
    	// parameter.
    	String schemeRoot = "uk.me.thelongmores.minecraftrecipes://itemlink?id=";
    	
    	// Extract item names in recipe list.
    	for (RecipeLine recipeLine : recipeLines) {
    		
    		Item item = recipeLine.getItem();

    		// The name is quoted so characters in it match literally; every occurrence of the name
    		// in the text becomes a link.
    		Pattern p = Pattern.compile(Pattern.quote(item.getName()));
    		String scheme = schemeRoot
    			+ item.getId()
    			+ "&";
            Linkify.addLinks(txtView, p, scheme);
    	}
    }

    // Container used to hold references to the parts of each child view
    private static class ChildViewParts {
    	private TextView txtIngredients;
    	private TextView txtMethod;
    	private TextView txtProducts;
    	private TextView txtDetailsLabel;
    	private TextView txtDetails;
    }
}
