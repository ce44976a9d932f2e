package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * This class represents a block of formatted text.
 * <p>
 * <p> A FormattedTextBlock contains of a list of {@link FormattedText}objects.
 * 
 * @see
 *      FormattedText
 */
public class FormattedTextBlock
{
    /**
     * Elements keep insertion order, so index i is the i-th text added. The Vector starts with
     * capacity 1 and grows as texts are added.
     */
    private Vector formattedTexts = new Vector(1);

    /**
     * Constructs an empty instance of formatted text block.
     */
    public FormattedTextBlock()
    {
        // Empty
    }

    /**
     * Get the amount of formatted text objects this block contains.
     * 
     * 
     * @return int number of {@link FormattedText}objects.
     */
    public int getFormattedTextCount()
    {
        return formattedTexts.size();
    }

    /**
     * Get a specific FormattedText at index.
     * 
     * @param idx
     *            location of FormattedText.
     * 
     * @return FormattedText
     * 
     * @throws IndexOutOfBoundsException
     *             if index is out of bounds.
     */
    public FormattedText getFormattedText(int idx) throws IndexOutOfBoundsException
    {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException, a subclass of the declared
        // exception, for idx below 0 or not below the count.
        return (FormattedText) formattedTexts.elementAt(idx);
    }

    /**
     * Appends the specified formatted text to this block.
     * 
     * @param formattedBlock
     *            the formatted text to add to the current block.
     */
    public void addFormattedText(FormattedText formattedBlock)
    {
        // There is no null check. A null is stored and counted like any other element.
        formattedTexts.addElement(formattedBlock);
    }
}
