package com.valneza.dudegenie.model;

/**
 * Reviews Object holding a review's content and its source
 */
public class ReviewsItem {

    /**
     * Review content, held as a String
     */
    private String content;

    /**
     * Has no accessor and no constructor, so only code in this class can set it.
     */
    private String source;

}
