/*
 * Concrete ArrayList of LibraryRecord, without the Jackson annotations that the other list classes
 * carry.
 */
package com.tortedex.beqbe.model;

import java.util.ArrayList;

public class LibraryRecordList extends ArrayList<LibraryRecord>{
}
