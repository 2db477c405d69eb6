// Stand-in for the Waps ad and offer-wall service (cn.waps): the answer to a points query.
package cn.waps;

public interface UpdatePointsListener {
    void getUpdatePoints(String currencyName, int points);

    void getUpdatePointsFailed(String error);
}
