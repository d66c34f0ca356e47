/*
 * Suggestion item typed as DataTypes.FOOD, not a separate restaurant type, that holds a single
 * cuisines string; the boolean constructor passes its flag on to Item.
 */
package com.valneza.dudegenie.discovery.suggestion.items;

import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.suggestion.Item;

public class RestaurantItem extends Item{

	private String cuisines;

	public RestaurantItem(){
		super(DataTypes.FOOD);	
	}
	
	public RestaurantItem(boolean isDefault){
		super(DataTypes.FOOD, isDefault);	
	}
	
	public String getCuisines() {
		return cuisines;
	}

	public void setCuisines(String cuisines) {
		this.cuisines = cuisines;
	}
	
}
