package com.jalnetec.nb.data;

import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.navigation.RouteOptions;

/**
 * This class represents a chunk of text with the same format information.
 */
public class FormattedText
{
    /**
     * Large font size.
     */
    public static final byte   LARGE_SIZE  = 3;
    /**
     * Normal font size. This is default.
     */
    public static final byte   NORMAL_SIZE = 2;
    /**
     * Small font size.
     */
    public static final byte   SMALL_SIZE  = 1;

    /**
     * Bold font style.
     */
    public static final byte   BOLD_STYLE  = 1;
    /**
     * Italic font style.
     */
    public static final byte   ITALIC_STYLE   = 3;
    /**
     * Normal font style. This is default.
     */
    public static final byte   NORMAL_STYLE   = 2;

    /**
     * New line string.
     */
    public static final String NEW_LINE = "\n";

    /**
     * Each constructor sets only one of location, phone, routeSettings and text. getText checks
     * them in the order location, phone, routeSettings, then text.
     */
    private PhoneNumber phone;
    private Location    location;
    private String      text;
    /**
     * Packed as 0xRRGGBB. It stays 0 until a constructor or setColor sets it.
     */
    private int         color;
    /**
     * Size and style codes share the values 1 to 3, so the two fields can't be told apart by
     * value. The defaults are NORMAL_SIZE and NORMAL_STYLE.
     */
    private byte        fontSize            = NORMAL_SIZE;
    private boolean     newLine;
    private byte        fontStyle           = NORMAL_STYLE;
    private String      href;
    private RouteOptions routeSettings;

    /**
     * Constructs a FormattedText instance.
     */
    public FormattedText()
    {
        // Empty.
    }

    /**
     * Constructs a FormattedText instance with location.
     * 
     * @param location
     *            the location.
     * @param color
     *            the color for font.
     * @param fontSize
     *            font size.
     * @param fontStyle
     *            font style.
     * @param newLine
     *            flag to insert a new line after this object.
     */
    public FormattedText(Location location, int color, byte fontSize, byte fontStyle, boolean newLine)
    {
        this.location = location;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    /**
     * Constructs a FormattedText instance with phone number.
     * 
     * @param phone
     *            the phone number.
     * @param color
     *            the color for font.
     * @param fontSize
     *            font size.
     * @param fontStyle
     *            font style.
     * @param newLine
     *            flag to insert a new line after this object.
     */
    public FormattedText(PhoneNumber phone, int color, byte fontSize, byte fontStyle, boolean newLine)
    {
        this.phone = phone;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    /**
     * Constructs a FormattedText instance with route settings.
     * 
     * @param routeSettings
     *            the route options.
     * @param color
     *            the color for font.
     * @param fontSize
     *            font size.
     * @param fontStyle
     *            font style.
     * @param newLine
     *            flag to insert a new line after this object.
     */
    public FormattedText(RouteOptions routeSettings, int color, byte fontSize, byte fontStyle, boolean newLine)
    {
        this.routeSettings = routeSettings;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    /**
     * Constructs a FormattedText instance with text.
     * 
     * @param text
     *            the text.
     * @param color
     *            the color for font.
     * @param fontSize
     *            font size.
     * @param fontStyle
     *            font style.
     * @param newLine
     *            flag to insert a new line after this object.
     */
    public FormattedText(String text, int color, byte fontSize, byte fontStyle, boolean newLine)
    {
        this.text = text;
        this.color = color;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.newLine = newLine;
    }

    /**
     * Constructs a FormattedText instance with text, taking size and style
     * from a font string.
     * 
     * @param text
     *            the text.
     * @param color
     *            the color for font.
     * @param font
     *            font string.
     * @param newLine
     *            flag to insert a new line after this object.
     */
    public FormattedText(String text, int color, String font, boolean newLine)
    {
        this.text = text;
        this.color = color;
        this.newLine = newLine;

        // Both parsers call toLowerCase on font, so a null font throws NullPointerException here,
        // before any field but text, color and newLine is set.
        this.fontSize = getFontSize(font);
        this.fontStyle = getFontStyle(font);
    }

    /**
     * Gets the location information (location name or lat-lon) object.
     * 
     * @return
     *         the location information (location name or lat-lon) object. This
     *         may return null, which means getPhoneNumber() or getText() does.
     */
    public Location getLocation()
    {
        return location;
    }

    /**
     * Gets the phone number object.
     * 
     * @return
     *         the phone number object. This may return null, which means
     *         getLocation() and getText() does.
     */
    public PhoneNumber getPhoneNumber()
    {
        return phone;
    }

    /**
     * Gets the {@link com.jalnetec.nb.navigation.RouteOptions}
     * object.
     * 
     * @return
     *         the {@link com.jalnetec.nb.navigation.RouteOptions}
     *         object. This may return null, which means getLocation() and
     *         getText() does.
     */
    public RouteOptions getRouteSettings()
    {
        return routeSettings;
    }

    /**
     * Gets the string.
     * 
     * @return
     *         the string. This may return null, which means getLocation() or
     *         getPhoneNumber() does.
     */
    public String getText()
    {
        // A non-null location, phone or routeSettings takes precedence and is formatted through
        // the client config on every call. text, including anything given to setText, is returned
        // only when all three are null.
        if(location != null)
            return NBInternal.getNBInternal().getClientConfig().formatLocation(location);
        else if(phone != null)
            return NBInternal.getNBInternal().getClientConfig().formatPhoneNum(phone);
        else if(routeSettings != null)
            return NBInternal.getNBInternal().getClientConfig().formatRouteSettings(routeSettings);
        return text;
    }

    /**
     * Sets the text
     * 
     * @param text
     *            text in this formatter.
     */
    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Gets the font size.
     * 
     * @return
     *         font size.
     */
    public byte getFontSize()
    {
        return fontSize;
    }

    /**
     * Sets font size.
     * 
     * @param size
     *            font size.
     */
    public void setFontSize(byte size)
    {
        this.fontSize = size;
    }

    /**
     * Gets new line flag.
     * 
     * @return
     *         true if new line.
     */
    public boolean isNewLine()
    {
        return newLine;
    }

    /**
     * Sets new line flag. If this is true, new line will be inserted after this
     * object.
     * 
     * @param newLine
     *            true to insert new line.
     */
    public void setNewLine(boolean newLine)
    {
        this.newLine = newLine;
    }

    /**
     * Sets the text color.
     * 
     * @param r
     *            red.
     * @param g
     *            green.
     * @param b
     *            blue.
     */
    public void setColor(int r, int g, int b)
    {
        // Each channel is masked to its low 8 bits before shifting. For example, setColor(255,
        // 128, 0) gives 0xFF8000, and a channel value of 256 becomes 0.
        color = ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    /**
     * Gets text color.
     * 
     * @return
     *         RGB values with each 8 bit.
     */
    public int getColor()
    {
        return color;
    }

    /**
     * Translate font string to font size.
     * 
     * @param font
     *            font string.
     * @return
     *         font size.
     */
    public static byte getFontSize(String font)
    {
        String f = font.toLowerCase();
        // Case-insensitive substring match. "large" is tested first, so a string containing both
        // words yields LARGE_SIZE. A string with neither word gives NORMAL_SIZE.
        if(f.indexOf("large") > -1)
            return LARGE_SIZE;
        else if(f.indexOf("small") > -1)
            return SMALL_SIZE;
        else
            return NORMAL_SIZE;
    }

    /**
     * Translate font string to font style.
     * 
     * @param font
     *            font string.
     * @return
     *         font style.
     */
    public static byte getFontStyle(String font)
    {
        String f = font.toLowerCase();
        // Matches the same way as getFontSize. "bold" is tested before "italic", so "BoldItalic"
        // yields BOLD_STYLE. A string with neither word gives NORMAL_STYLE.
        if(f.indexOf("bold") > -1)
            return BOLD_STYLE;
        else if(f.indexOf("italic") > -1)
            return ITALIC_STYLE;
        else
            return NORMAL_STYLE;
    }

    /**
     * Gets the font style.
     * 
     * @return
     *         font style.
     */
    public byte getFontStyle()
    {
        return fontStyle;
    }

    /**
     * Sets the font style.
     * 
     * @param fontStyle
     *            font style.
     */
    public void setFontStyle(byte fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    /**
     * Gets the hyper link.
     * 
     * @return
     *         hyper link string.
     */
    public String getHref()
    {
        return href;
    }

    /**
     * Sets the hyper link.
     * 
     * @param link
     *            hyper link string.
     */
    public void setHref(String link)
    {
        this.href = link;
    }

}
