package cn.lightsky.infiniteindicator.page;

/**
 * Stands in for infiniteindicator's OnPageClickListener (the infiniteindicator library can't be had here): told the index of a tapped page.
 */
public interface OnPageClickListener {

    void onPageClick(int position, Page page);
}
