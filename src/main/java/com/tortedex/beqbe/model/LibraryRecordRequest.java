/*
 * Holds a QubeIdRequestWrapper under library_record, which nests it as an object; the field starts
 * null.
 */
package com.tortedex.beqbe.model;

public class LibraryRecordRequest {
	QubeIdRequestWrapper library_record;

	public QubeIdRequestWrapper getLibrary_record() {
		return library_record;
	}

	public void setLibrary_record(QubeIdRequestWrapper library_record) {
		this.library_record = library_record;
	}
	
}
