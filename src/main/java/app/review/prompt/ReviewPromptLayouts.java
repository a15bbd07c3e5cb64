/*
 * Holds the prompt's layout resource id as a constant for use elsewhere.
 */
package app.review.prompt;

import com.snap.hi.translator.R;

/**
 * Layout of the review / cross-promotion prompt.
 */
public class ReviewPromptLayouts {
    public static final int review_prompt_dialog = R.layout.review_prompt_dialog;
}
