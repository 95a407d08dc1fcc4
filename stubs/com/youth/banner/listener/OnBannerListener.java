// Stand-in for the youth banner's com.youth.banner.listener.OnBannerListener (served by no registry).
package com.youth.banner.listener;

public interface OnBannerListener {

    /**
     * @param position the clicked image's index in the list given to Banner.update, from 0
     */
    void OnBannerClick(int position);
}
