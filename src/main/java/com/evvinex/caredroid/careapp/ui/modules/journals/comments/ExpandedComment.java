/*
 * Pairs a comment with its author contact so both can be shown together.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;

public class ExpandedComment {

    /**
     * Comment
     */
    public final Comment mComment;

    /**
     * Author
     */
    public final Contact mAuthor;

    public ExpandedComment(final Comment comment, final Contact author) {
        // A missing author is reported as a bug but does not stop construction, so getAuthor may
        // return null and callers must allow for it.
        if (author == null) {
            CareDroidBugReport.report(new IllegalStateException("No contact provided for author id: " + comment.getAuthorId()));
        }
        mComment = comment;
        mAuthor = author;
    }

    public Contact getAuthor() {
        return mAuthor;
    }

    public Comment getComment() {
        return mComment;
    }
}
