package function;

/**
 * A ViewFlow indicator which should be controlled by {@link ViewFlow}
 * callbacks.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    /**
     * Bind the indicator to a {@link ViewFlow}.
     * 
     * @param view
     */
    void setViewFlow(ViewFlow view);

    /**
     * This method is called from the bound {@link ViewFlow} when it is
     * scrolled.
     * 
     * @param l
     * @param t
     * @param oldl
     * @param oldt
     */
    void onScrolled(int l, int t, int oldl, int oldt);
}
