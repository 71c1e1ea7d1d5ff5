/*
 * Generic ArrayList subclass whose element type is left to the caller as T.
 */
package com.tortedex.beqbe.model;

import java.util.ArrayList;

public class ListWrapper<T> extends ArrayList<T> {
}
