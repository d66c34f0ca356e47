/*
 * Suggestion item typed as DataTypes.EVENTS that holds one category string; the second constructor
 * passes its flag on to Item along with the type.
 */
package com.valneza.dudegenie.discovery.suggestion.items;

import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.suggestion.Item;

public class EventItem extends Item {

	private String category;

	public EventItem(){
		super(DataTypes.EVENTS);
	}
	
	public EventItem(boolean isDefault){
		super(DataTypes.EVENTS, isDefault);
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	public String getCategory(){
		return category;
	}
	
}
