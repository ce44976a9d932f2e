package com.jalnetec.nb.data;

/**
 * The kind of a fuel: its type name and code, and the brand's product name.
 */
public class FuelType {

	private String typeName;

	private String typeCode;

	private String brandName;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
