package com.jalnetec.app.atlasbook.fileset;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One node of the POI category tree read by CategoriesReader. A node without a code has "".
 */
public class Category {

	private String code = "";
	private String name;
	private String caption;
	private String title;
	private Bitmap icon;
	private ArrayList<Category> subcategories = new ArrayList<Category>();

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The caption, else the name (as CategoriesReader does for a category without one).
	 */
	public String getCaption() {
		return caption != null ? caption : name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void addCategory(Category category) {
		subcategories.add(category);
	}

	public Category getSubcategory(int index) {
		return subcategories.get(index);
	}

	public int getSubcategoryCount() {
		return subcategories.size();
	}

	/**
	 * Depth-first search of this node and all its descendants; the first match in pre-order wins.
	 */
	public Category getCategoryByCode(String code) {
		if (this.code.equals(code)) {
			return this;
		}
		for (Category sub : subcategories) {
			Category found = sub.getCategoryByCode(code);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
