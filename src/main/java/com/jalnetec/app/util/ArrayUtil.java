package com.jalnetec.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Array filters that return a new array (of the type of the given empty array) and keep the order.
 */
public class ArrayUtil<T> {

    /**
     * Drops every element equal to value.
     */
    public T[] filterValue(T[] array, T value, T[] type) {
        List<T> list = new ArrayList<T>();
        for (T element : array) {
            if (!value.equals(element)) {
                list.add(element);
            }
        }
        return list.toArray(type);
    }

    public T[] filterNullValue(T[] array, T[] type) {
        List<T> list = new ArrayList<T>();
        for (T element : array) {
            if (element != null) {
                list.add(element);
            }
        }
        return list.toArray(type);
    }

    /**
     * Trims every string in place and returns the same array.
     */
    public static String[] trimString(String[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = array[i].trim();
        }
        return array;
    }
}
