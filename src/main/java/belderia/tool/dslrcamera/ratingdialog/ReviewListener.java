package belderia.tool.dslrcamera.ratingdialog;

/**
 * Gets a rating above the dialog's upper bound.
 */
public interface ReviewListener {

    void onReview(int rating);
}
