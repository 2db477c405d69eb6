// Stand-in for the Waps ad and offer-wall service (cn.waps): the offer wall's close callback.
package cn.waps;

public interface AppListener {
    void onOffersClose();
}
