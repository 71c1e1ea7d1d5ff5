package com.tortedex.beqbe.model;

import java.util.ArrayList;

// Matches a JSON array of objects:
//     [{...}, {...}, {...}] 
@SuppressWarnings("serial")
public class QubeList extends ArrayList<Qube> {
}
