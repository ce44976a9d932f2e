package com.jalnetec.app.atlasbook.preference;

import android.content.Context;

/**
 * Builds a group of category spinners of one class, one per stored code, that watch each
 * other: a category picked in one spinner is cleared from any other showing it.
 */
public class SpinnerGroupFactory {
	private static SpinnerGroupFactory instance;

	public static synchronized SpinnerGroupFactory getInstance() {
		if (instance == null) {
			instance = new SpinnerGroupFactory();
		}
		return instance;
	}

	/**
	 * @param className a CategorySpinner subclass with a (Context, String code) constructor
	 * @param codes the code each spinner starts on (null: none)
	 */
	public CategorySpinner[] construct(String className, Context context, String[] codes) {
		CategorySpinner[] group = new CategorySpinner[codes.length];
		try {
			Class<?> spinnerClass = Class.forName(className);
			for (int i = 0; i < codes.length; i++) {
				group[i] = (CategorySpinner) spinnerClass.getConstructor(Context.class, String.class)
						.newInstance(context, codes[i]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(className, e);
		}
		for (int i = 0; i < group.length; i++) {
			for (int j = 0; j < group.length; j++) {
				if (i != j) {
					group[i].addObserver(group[j]);
				}
			}
		}
		return group;
	}
}
