/*
 * Concrete ArrayList of Message, with no Jackson annotations attached.
 */
package com.tortedex.beqbe.model;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message>{
}
