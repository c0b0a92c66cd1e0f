package cn.lightsky.infiniteindicator.page;

/**
 * Stands in for infiniteindicator's Page (the infiniteindicator library can't be had here): one page of an InfiniteIndicator. data is the
 * caller's own value; res is what the ImageLoader shows (an image address String or a drawable id
 * Integer).
 */
public class Page {

    public String data;
    public Object res;
    public OnPageClickListener onPageClickListener;

    public Page(String data, Object res, OnPageClickListener listener) {
        this.data = data;
        this.res = res;
        this.onPageClickListener = listener;
    }
}
