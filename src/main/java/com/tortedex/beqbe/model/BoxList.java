/*
 * Concrete ArrayList of Box. Its superclass keeps the element type visible to Jackson when JSON
 * arrays are bound.
 */
package com.tortedex.beqbe.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class BoxList extends ArrayList<Box> {

}
