package com.jalnetec.ab.fileset;

/**
 * Wrapper class for fileset's metadata
 */
public class FilesetProperty {

    /**
     * FilesetProperty constructor
     *
     * @param name Name of the fileset
     * @param storeName the name given to Fileset. Generally this vale equals to the name of the fileset which is same as a table in the database. However it may be different in the special cases where the update required field has to be tracked for a particular field. In which case this value will acutually equal to the table name, while the name will be §xyz where xyz is the related fieldname.
     */
    public FilesetProperty(String name, String storeName) {
        this.name = name;
        this.storeName = storeName;
    }

    /**
     * Constructs the FilesetProperty object with specified name
     *
     * @param name Name of the fileset
     */
    public FilesetProperty(String name) {
        // The store name defaults to the fileset name when no separate table field is tracked.
        this(name, name);
    }

    /**
     * Returns the Name attribute value
     *
     * @return Name of the fileset
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the Name attribute with the specified value
     *
     * @param name Name of the fileset
     */
    public void setName(String name) {
        // FilesetHandlerImpl keys its shared fileset table by this name. Renaming after a fileset
        // is registered makes later lookups miss it. storeName keeps its constructor value.
        this.name = name;
    }

    /**
     * Get the update required flag. The flag has a default value of false.
     */
    public boolean isUpdateRequired() {
        return updateRequired;
    }

    /**
     * Sets the updateRequiredAttribute.
     *
     * @param updateRequired updareRequired acts as a flag. Listeners can use this field to check if an update is required. Once the listener has processed, this field should be reset back to false.
     */
    public void setUpdateRequired(boolean updateRequired) {
        // FilesetHandlerImpl.updateStatus sets this to true when no fileset is registered under
        // the name, or when its timestamp differs from the one reported.
        this.updateRequired = updateRequired;
    }

    /**
     * Get the name that was given as the Fileset's store name.
     *
     * @return the name that was given as the Fileset's store name.
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * This method is used to indicate whether an in-memory cache should be used or not while processing the Fileset. The default value is set to true.
     * @return true if in-memory cache needs to be used while processing the Fileset, else false.
     */
    public boolean isCachingEnabled() {
        return enableCaching;
    }

    /**
     * This method sets the caching option of Fileset object while processing it.
     * @param enableCache true if the caching needs to used in memory, else false.
     */
    public void setCaching(boolean enableCache) {
        this.enableCaching = enableCache;
    }

    /**
     * Get the encoding of the data in the Fileset.
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Set the encoding method of the data.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    private String name;
    private String storeName;
    private boolean updateRequired;
    /**
     * Caching defaults to on, updateRequired to false, and encoding to null.
     */
    private boolean enableCaching = true;
    private String encoding;
}
