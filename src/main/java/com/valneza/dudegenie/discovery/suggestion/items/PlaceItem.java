/*
 * Suggestion item typed as DataTypes.PLACES that holds one category string; the boolean
 * constructor passes its flag on to Item along with the type.
 */
package com.valneza.dudegenie.discovery.suggestion.items;

import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.suggestion.Item;

public class PlaceItem extends Item {

	private String category;

	public PlaceItem(){
		super(DataTypes.PLACES);
	}
	
	public PlaceItem(boolean isDefault){
		super(DataTypes.PLACES, isDefault);
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	public String getCategory(){
		return category;
	}
	
}
