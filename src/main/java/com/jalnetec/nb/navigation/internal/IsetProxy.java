/*
 * Package-private holder pairing a set's name and config with an InstructionSet. The set is
 * created in the constructor but filled only when load runs, and loaded records that step.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.IConfigData;

/**
 * A private holder for information about an instruction set.
 */
class IsetProxy {

	public String name;

	public IConfigData configData;

	public InstructionSet iset;

	public boolean loaded;

	IsetProxy(String name, IConfigData configData) {
		// A null config is rejected here, so InstructionSets.add fails before the key is stored.
		if (null == configData){
			throw new IllegalArgumentException("fileset is null.");
		}
		this.name = name;
		this.configData = configData;
		this.iset = new InstructionSet();
		this.loaded = false;
	}

	void load() {
		this.iset.load(this.configData);
		this.loaded = true;
	}
}
