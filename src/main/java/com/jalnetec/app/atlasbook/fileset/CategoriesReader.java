package com.jalnetec.app.atlasbook.fileset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;

/**
 * This class reads the category configuration and creates tree (Category) of POI categories.
 * Categories reader accepts categories of any depth.
 * 
 */
public class CategoriesReader {

	private Category rootCategory;
	private Category defaultCategory;
	private Category hiddenCategory;
	private Category eventTypesCategory;
	private String uiLabel;
	private String scheme;

	/**
	 * Initialize the POI categories from the configuration, create category tree.
	 * @param root configuration root element
	 * @param ctx context
	 * @throws NimAppException
	 */
	public CategoriesReader(ConfigElement root, Context ctx) throws NimAppException {

		if (!root.getName().equals("catconfig")) {
			throw new NimAppException(0, this);
		}
		try {
			scheme = root.getString("scheme");
			for (int i = 0; i < root.getElementCount(); i++) {
				ConfigElement ce = root.getElement(i);
				if (ce != null) {
					// getSafe never returns null, so a missing role shows up as "". Role-less
					// elements are used only when named "Hidden Categories".
					String role = getSafe(ce, "role");
					if (role == null || role.length() == 0) {
						if (ce.getString("name").equals("Hidden Categories")) {
							hiddenCategory = new Category();
							hiddenCategory.setIcon(getCategoryIcon(ce.getString("icon")));
							readCategories(ce, hiddenCategory);
						}
						continue;
					} else if (role.equals("yp")) {
						uiLabel = ce.getString("name");
						rootCategory = new Category();
						rootCategory.setIcon(getCategoryIcon(ce.getString("icon")));
						readCategories(ce, rootCategory);
					} else if (role.equals("et")) {
						eventTypesCategory = new Category();
						eventTypesCategory.setIcon(getCategoryIcon(ce.getString("icon")));
						readCategories(ce, eventTypesCategory);
					}
				}
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}
	
	/**
	 * Find a category by its code.
	 * @param code category code
	 * @return Category
	 */
	public Category getCategoryByCode(String code) {
		Category cat = null;
		// Hidden categories are searched only when a root tree exists. Event types are searched
		// whenever nothing has been found yet.
		if(rootCategory != null) {
			cat = rootCategory.getCategoryByCode(code);
			// If we did not find category in root categories, 
			// it could be hidden category so let's try to find it there
			if (cat == null && hiddenCategory != null) {
				cat = hiddenCategory.getCategoryByCode(code);
			}
		}
		// If category is not found in both root and hidden categories
		// let's find it in event type categories
		if (cat == null && eventTypesCategory != null) {
			cat = eventTypesCategory.getCategoryByCode(code);
		}
		return cat;
	}
	
	/**
	 * Get default category (with role = "ypdefault")
	 * @return Category
	 */
	public Category getDefaultCategory() {
		return defaultCategory;
	}
	
	/**
	 * Get an event types category
	 * @return Category
	 */
	public Category getEventTypeCategory() {
		return eventTypesCategory;
	}
	/**
	 * Get an event types category
	 * @param name 
	 * 			null if event type categories root categories
	 * 			category name if the other category's subcategories
	 * @return Category
	 */
	public Category getEventTypesCategories(String name) {
		// With a non-null name, eventTypesCategory must already be set. Only direct children are
		// checked, and the first one with a matching name is returned.
		if (name != null) {
			for (int i = 0, size = eventTypesCategory.getSubcategoryCount(); i < size; i++) {
				if (eventTypesCategory.getSubcategory(i).getName().equals(name)) {
					return eventTypesCategory.getSubcategory(i);
				}
			}
			return null;
		} else {
			return eventTypesCategory;
		}
	}
	

	/**
	 * Get a hidden category
	 * @return Category
	 */
	public Category getHiddenCategory() {
		return hiddenCategory;
	}
	
	/**
	 * Get the root POI category
	 * @return Category
	 */
	public Category getRootCategory() {
		return rootCategory;
	}
	
	/**
	 * Get the scheme the categories belong to.
	 * @return scheme
	 */
	public String getScheme() {
		return scheme;
	}
	
	/**
	 * Return the UI label of root POI category that should be used to access the category tree
	 * @return UI label
	 */
	public String getUILabel() {
		return uiLabel == null ? "" : uiLabel;
	}
	
	/**
	 * Reads an attribute without throwing. A missing key or a failed read yields "", never null.
	 */
	private String getSafe(ConfigElement el, String key) {
		String res = null;
		try {
			res = new String(el.getString(key));
		} catch (Exception e) {
		}
		if (res == null) {
			res = "";
		}
		return res;
	}

	
	// Creates subcategories of the parent category and adds them to it
	protected void readCategories(ConfigElement parent, Category rootParent) throws ConfigException, NimAppException {
		for (int i = 0; i < parent.getElementCount(); i++) {
			ConfigElement ce = parent.getElement(i);
			if (ce != null) {
				Category category = new Category();
				String categoryName = ce.getString("name");
				category.setName(categoryName);
				String categoryCaption = getSafe(ce, "caption");
				if (categoryCaption == null || categoryCaption.length() == 0) {
					category.setCaption(categoryName);
				} else {
					category.setCaption(categoryCaption);
				}
				String categoryTitle = getSafe(ce, "title");
				if (categoryTitle == null || categoryTitle.length() == 0) {
					category.setTitle(categoryName);
				} else {
					category.setTitle(categoryTitle);
				}
				String catCode = getSafe(ce, "code");
				category.setCode(catCode);
				String iconStr = getSafe(ce, "icon");
				if (iconStr == null || iconStr.length() == 0) {
					category.setIcon(rootParent.getIcon());
				} else {
					category.setIcon(getCategoryIcon(getSafe(ce, "icon")));
				}

				// Only the first "ypdefault" met in document order is kept. That search spans
				// every tree read: hidden, root and event types.
				if (defaultCategory == null) {
					String role = getSafe(ce, "role");
					if (role != null && role.equals("ypdefault")) {
						defaultCategory = category;
					}
				}
				
				// Each category is added to its parent before its children are read, so trees are
				// filled parent first and depth first.
				rootParent.addCategory(category);
	
				if (ce.getElementCount() > 0) {
					readCategories(ce, category);
				}
			}
		}
	}
	

	/**
	 * Shared method to create an icon representation by name
	 * @param iconName
	 * @return Bitmap
	 * @throws NimAppException 
	 */
	protected Bitmap getCategoryIcon(String iconName) throws NimAppException {
		// iconName must be non-null. An empty name returns null without opening the fileset, and a
		// missing or unloadable icon is logged and also gives null.
		Bitmap ret = null;
		
		if (iconName.length() == 0) {
			return null;
		}

		try {
			Fileset ft = UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(
					new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(4)));
			ft.getProperty().setEncoding(UiEngine.getInstance().getConfigEngine().getFilesetEncoding());
	
			
			byte[] icon = ft.getFileData(iconName);
			// if no icon found with this name, no icon is used
			if (icon == null) {
				Nimlog.e(this,"Icon "+iconName+"Can't found");
				ret = null;
			} else {
				// BitmapFactory returns null for data it cannot decode, so callers may get a null
				// icon here too.
				ret = BitmapFactory.decodeByteArray(icon,0,icon.length);	
			}
			
		} catch (FilesetException e) {
			Nimlog.e(this,"Icon "+iconName+"Can't load with error "+e.toString());
			
			ret = null;
		}
		
		return ret;
	}
}
