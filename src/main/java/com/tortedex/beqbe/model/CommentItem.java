package com.tortedex.beqbe.model;

import java.io.Serializable;

/**
 * Element of Cube.last_comments: {"comment": {...}}.
 */
public class CommentItem implements Serializable {
    public Comment comment;
}
