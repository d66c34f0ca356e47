/*
 * Suggestion item typed as DataTypes.MOVIES that holds one genre string; the boolean constructor
 * passes its flag on to Item along with the type.
 */
package com.valneza.dudegenie.discovery.suggestion.items;

import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.suggestion.Item;

public class MovieItem extends Item {

	private String genre;

	public MovieItem(){
		super(DataTypes.MOVIES);
	}
	
	public MovieItem(boolean isDefault){
		super(DataTypes.MOVIES, isDefault);
	}
	
	public void setGenre(String genre){
		this.genre = genre;
	}
	
	public String getGenre(){
		return genre;
	}
	
}
