/*
 * Suggestion item typed as DataTypes.BUSINESS that carries one category string; the boolean
 * constructor also passes its flag on to Item.
 */
package com.valneza.dudegenie.discovery.suggestion.items;

import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.suggestion.Item;

public class BusinessItem extends Item {

	private String categories;

	public BusinessItem(){
		super(DataTypes.BUSINESS);
	}
	
	public BusinessItem(boolean isDefault){
		super(DataTypes.BUSINESS, isDefault);
	}
	
	public void setCategory(String category){
		this.categories = category;
	}
	
	public String getCategory(){
		return categories;
	}
	
}
