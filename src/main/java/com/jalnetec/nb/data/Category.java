package com.jalnetec.nb.data;

/**
 *  A category is an identifier for grouping a set of locations with relevant content.
 *  For example, there may be a category of "Superstores". This would then be
 *  inserted into an explicit field of a Location, allowing the location to be grouped
 *  with other similar locations in the detailed information about the location,
 *  or in a search where the category could be defined as criteria.
 *  <p>
 *  Category provides the category code, which is specific to the type of
 *  grouping being described, and the category name, i.e. "Service Stations".
 *  <p>
 *  This is useful for categories that may have long names but guarantee a fixed
 *  number of characters for the code.
 */
public class Category
{
    private String code;
    private String name;
    
    /**
     * Constructs a Category object, with assignment of category code and
     * category name.
     * 
     * @param code The category code.
     * @param name The category name, i.e. "Service Stations"
     *         
     * @throws IllegalArgumentException will be thrown if code or name null
     */    
    public Category(String code, String name)
    {
        if(code == null)
        {
            throw new IllegalArgumentException("code is null");
        }
        if(name == null)
        {
            throw new IllegalArgumentException("name is null");
        }        
        this.code = code;
        this.name = name;
    }    
    
    /**
     * Creates a deep copy of this Category object.
     *
     * @return A copy of this Category object
     */
    public synchronized Category copy()
    {
        // Goes back through the constructor. Code and name are never null here, because the
        // constructor and both setters reject null.
        final Category cat = new Category(new String(this.code), new String(this.name));
        return cat;
    }
    
    /**
     * Compares Category object to the specified object. The result is true if
     * and only if the argument is an object of type Category, and has the same
     * category code and category name as this Category object.
     * 
     * @param obj The object to compare this Category to.
     * @return true if the Objects are the equal, false otherwise.
     */
    public boolean equals(Object obj)
    {
        // Uses exact class comparison rather than instanceof, so a subclass instance never equals
        // a plain Category. This keeps equals symmetric.
        if(obj == null || !obj.getClass().equals(getClass()))
        {
            return false;
        }
        Category arg = (Category) obj;
        // No null guards are needed, because code and name can never be null.
        return arg.code.equals(code) && arg.name.equals(name);
    }    
    
    /**
     * Obtains the category code.
     * 
     * @return the category code (String).
     */    
    public String getCode()
    {
        return code;
    }

    /**
     * Obtains the category name.
     * 
     * @return the category name (String).
     */    
    public String getName()
    {
        return name;
    }
    
    /**
     * Calculates the hash code of this Category object.
     *
     * @return the hash code for this Category.
     */    
    public int hashCode()
    {
        // Hash = (8 * 37 + hash(code)) * 37 + hash(name) = 10952 + 37 * hash(code) + hash(name),
        // wrapping on int overflow. Field order matters, so swapping code and name usually changes
        // the hash. The setters change the hash, so a Category used as a Hashtable key must not be
        // modified while it is stored.
        int hash = 8;
        hash = hash * 37 + code.hashCode();
        hash = hash * 37 + name.hashCode();
        return hash;
    }
    
    /**
     * Sets the category code as per definition of this category.
     *
     * @param code the category code (String).
     * 
     * @throws IllegalArgumentException thrown if code is null.
     */
    public void setCode(String code)
    {
        if(code == null)
        {
            throw new IllegalArgumentException("code is null");
        }
        this.code = code;
    }

    /**
     * Sets the category name.
     *
     * @param name the category name, eg. "Grocery Stores" (String).
     * 
     * @throws IllegalArgumentException thrown if name is null
     */
    public void setName(String name)
    {
        if(name == null)
        {
            throw new IllegalArgumentException("name is null");
        }
        this.name = name;
    }
}
