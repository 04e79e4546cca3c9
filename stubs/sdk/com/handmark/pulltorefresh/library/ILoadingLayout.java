// Stand-in for Handmark (Chris Banes) Android-PullToRefresh's ILoadingLayout (not served by Maven
// Central): the labels of the pull header/footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
